package talnenix.crafts.diyprojects.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

/**
 * Shop tab: the shop is not open yet, and a switch keeps whether the user wants to hear when it
 * opens.
 */
public class ShopFragment extends Fragment {

    public static ShopFragment newInstance() {
        return new ShopFragment();
    }

    public ShopFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        ((TextView) rootView.findViewById(R.id.textview_shop_title)).setTypeface(FontManager.mSemiboldTypeface);
        ((TextView) rootView.findViewById(R.id.textview_shop_text)).setTypeface(FontManager.mRegularTypeface);

        CompoundButton notify = (CompoundButton) rootView.findViewById(R.id.switch_shop_notify);
        notify.setTypeface(FontManager.mMediumTypeface);
        notify.setChecked(Preferences.getInstance().isSubscribedToShop());
        notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.getInstance().setSubscribedToShop(isChecked);
            }
        });

        return rootView;
    }
}
