/*
 * Shows each supply string as a row with a remove icon. It reads from the list it was given rather
 * than from a copy, so it always sees the same entries as CreateSuppliesActivity's mSupplies. Rows
 * are recycled through a SuppliesHolder stored as the view's tag. Clicking a row's remove icon
 * deletes that index from the shared list and refreshes.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.supplies;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

public class CreateSuppliesAdapter extends BaseAdapter {

    private List<String> mSupplies;

    private Context mContext;

    private LayoutInflater mInflater;

    public CreateSuppliesAdapter(Context context, List<String> supplies) {
        this.mContext = context;
        this.mSupplies = supplies;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The holder is built only when no recycled view is passed in. The remove listener is set
     * again on every call, so it captures the position the row shows now, not the one it was first
     * inflated for.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final String currentSupply = mSupplies.get(position);
        SuppliesHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_create_supplies_item, parent, false);
            holder = new SuppliesHolder();
            holder.suppliesText = (TextView) convertView.findViewById(R.id.textview_supplies);
            holder.suppliesText.setTypeface(FontManager.mRegularTypeface);
            holder.suppliesRemove = (ImageView) convertView.findViewById(R.id.image_remove);
            convertView.setTag(holder);
        } else {
            holder = (SuppliesHolder) convertView.getTag();
        }
        holder.suppliesText.setText(currentSupply);
        holder.suppliesRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSupplies.remove(position);
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public int getCount() {
        return mSupplies.size();
    }

    @Override
    public Object getItem(int position) {
        return mSupplies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every row, so item ids carry no identity.
        return 0;
    }

    private static class SuppliesHolder {
        TextView suppliesText;

        ImageView suppliesRemove;
    }
}
