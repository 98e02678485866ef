/*
 * Shows a full-screen instruction panel that slides up from the bottom when created and slides out
 * again when the close button or back is pressed. The activity finishes, with a fade transition,
 * only after the slide-out animation ends. The overridden start methods record that this activity
 * launched another one. onPause combines that flag with the running task list to decide whether to
 * set the home-feed refresh preference.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.cta;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.Preferences;
import talnenix.crafts.diyprojects.util.animation.AnimationEndListener;
import talnenix.crafts.diyprojects.util.animation.AnimationHelper;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.List;

public class CTAInstructionsActivity extends Activity implements View.OnClickListener {

  private Button mCloseButton;
  /**
   * Set by either start override so that onPause does not treat a launch made from here as leaving
   * the app. It is cleared only inside the refresh branch of onPause, so after one launch it stays
   * true until that branch runs.
   */
  private boolean mIsStarting;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_create_cta_instructions);
    overrideTransition();

    // The panel is made visible and its slide-in animation started straight away, so it enters
    // from the bottom on top of the fade transition applied just before.
    Animation slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
    findViewById(R.id.layout_full).setAnimation(slideUp);
    findViewById(R.id.layout_full).setVisibility(View.VISIBLE);
    slideUp.start();
    
    initializeView();
  }

  private void initializeView() {
    mCloseButton = (Button) findViewById(R.id.button_close);
    mCloseButton.setOnClickListener(this);
    mCloseButton.setTypeface(FontManager.mRegularTypeface);

    ((TextView) findViewById(R.id.textview_title)).setTypeface(FontManager.mSemiboldTypeface);
    ((TextView) findViewById(R.id.textview_intro)).setTypeface(FontManager.mRegularTypeface);
    ((TextView) findViewById(R.id.textview_step1)).setTypeface(FontManager.mRegularTypeface);
    ((TextView) findViewById(R.id.textview_step2)).setTypeface(FontManager.mRegularTypeface);
    ((TextView) findViewById(R.id.textview_howto_start)).setTypeface(FontManager.mSemiboldTypeface);
    ((TextView) findViewById(R.id.textview_howto_start_step_one)).setTypeface(FontManager.mRegularTypeface);
    ((TextView) findViewById(R.id.textview_howto_start_step_two)).setTypeface(FontManager.mRegularTypeface);
  }

  private void overrideTransition() {
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override
  public void onBackPressed() {
    // Back does not finish at once. The panel slides out first, and hiding it and finishing happen
    // only in the animation's end callback, the same path a click on the close button takes.
    AnimationHelper.slideOutAnimation(this, findViewById(R.id.layout_full), new AnimationEndListener() {

      @Override
      public void onAnimationEnd(Animation animation) {
        findViewById(R.id.layout_full).setVisibility(View.GONE);
        finish();
        overrideTransition();

      }
    });
  }

  @Override
  protected void onStop() {
    super.onStop();
    // Reapplies the same fade pair that overrideTransition uses each time the activity stops.
    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
  }

  @Override
  public void onClick(View v) {
    // The only view given this listener is the close button, so every click here means close.
    AnimationHelper.slideOutAnimation(this, findViewById(R.id.layout_full), new AnimationEndListener() {

      @Override
      public void onAnimationEnd(Animation animation) {
        findViewById(R.id.layout_full).setVisibility(View.GONE);
        finish();
        overrideTransition();

      }
    });
  }
  
  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    mIsStarting = true;
    super.startActivityForResult(intent, requestCode);
  }

  @Override
  public void startActivity(Intent intent) {
    mIsStarting = true;
    super.startActivity(intent);
  }
  
  @Override
  protected void onPause() {
    super.onPause();
   
    // Flags the home feed for refresh when this is the app's last activity finishing,
    // or when the app leaves the foreground without starting another activity.
    ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
    List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
    boolean isFinishing = isFinishing();
    boolean isLastActivity = false;
    boolean isTopActivity = false;
    for (RunningTaskInfo task : runningTaskInfos) {
      // Only the first task whose top activity belongs to this app's package is inspected. The
      // break leaves later tasks unread, and with no match both flags stay false.
      if (task.topActivity.getPackageName().startsWith("talnenix.crafts.diyprojects")) {
        isLastActivity = task.numRunning == 1;
        isTopActivity = task.topActivity.equals(getComponentName());
        break;
      }
    }
    // Example: finishing while the task has one running activity passes the first clause. Pausing
    // while still on top, not finishing and with nothing started from here passes the second.
    if ((isFinishing && isLastActivity) || (!isFinishing && isTopActivity && !mIsStarting)) {
      mIsStarting = false;
      Preferences.getInstance().setRefreshHomeFeed(true);
    }
  }
}
