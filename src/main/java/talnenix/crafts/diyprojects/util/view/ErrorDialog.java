/*
 * Full-screen, untitled error dialog with a retry button and a back-key rule. The context passed
 * in must be an Activity: it is cast to size the window to the display and to choose the back
 * behaviour. Pressing retry starts a rotate animation on the retry image and hands the dialog to
 * the subclass's onRetryPressed, which can later call clearAnimation. Back finishes a
 * SplashActivity, and from any other activity it returns to HomeActivity.
 */
package talnenix.crafts.diyprojects.util.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.home.SplashActivity;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

public abstract class ErrorDialog extends Dialog implements View.OnClickListener {

    private String mErrorString;
    private Context mContext;

    public ErrorDialog(Context context) {
        super(context, R.style.fullScreenDialog);
        // Window features must be requested before content is set, which happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        mErrorString = null;
    }

    public ErrorDialog(Context context, String errorText) {
        super(context, R.style.fullScreenDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mContext = context;
        mErrorString = errorText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_error);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);
        getWindow().setLayout(dm.widthPixels, dm.heightPixels);

        // Touches outside do not dismiss, leaving retry and the overridden back key as the ways
        // out.
        setCanceledOnTouchOutside(false);

        initializeView();
    }

    private void initializeView() {

        TextView errorText = ((TextView)findViewById(R.id.textview_error));
        errorText.setTypeface(FontManager.mSemiboldTypeface);

        // Null or empty text keeps whatever message the layout already shows.
        if (mErrorString != null && !mErrorString.equals("")) {
            errorText.setText(mErrorString);
        }

        findViewById(R.id.button_try_again).setOnClickListener(this);

        ((TextView)findViewById(R.id.text_try_again)).setTypeface(FontManager.mMediumTypeface);

    }

    @Override
    public void onBackPressed() {
        Activity currentActivity = (Activity) mContext;
        if (currentActivity instanceof SplashActivity) {
            // On the splash screen there is nothing to go back to, so the activity itself is
            // finished.
            handleFinish(currentActivity);
        } else {
            handleHomeIntent();
        }
    }

    private void handleFinish(Activity currentActivity) {
        dismiss();
        currentActivity.finish();
    }

    private void handleHomeIntent() {
        dismiss();
        Intent intent = new Intent(mContext, HomeActivity.class);
        // If a HomeActivity is already in the task, activities above it are cleared instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_try_again) {
            Animation rotateAnim = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
            findViewById(R.id.image_try_again).startAnimation(rotateAnim);
            // The dialog stays open and the spinner keeps running until the subclass dismisses it
            // or calls clearAnimation.
            onRetryPressed(this);
        }
    }

    public void clearAnimation() {
        findViewById(R.id.image_try_again).clearAnimation();
    }

    public abstract void onRetryPressed(ErrorDialog dialog);

}
