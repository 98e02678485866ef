/*
 * Base activity for creation screens that shows upload progress for the guide being built.
 * checkUploadingStatus or showUploadingView starts mHandlerTask. The task reads CreateManager's
 * percentage and reschedules itself every INTERVAL milliseconds until the value reaches 100, then
 * hides the bar and shows the drop shadow. onStop removes any pending run, so polling stops along
 * with the activity.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create;

import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;

public class CreateActivity extends TalnenixToolbarActivity {

    protected ProgressBar mProgressBar ;
    protected Handler mHandler = new Handler();
    private static final int INTERVAL = 1000; //1 second

    /**
     * The only stopping condition is exactly 100, which getGuideProgress returns once the uploaded
     * count reaches the step count.
     */
    protected Runnable mHandlerTask = new Runnable()
    {
        @Override
        public void run() {
            int progress = CreateManager.getInstance().getGuideProgress();

            if(progress == 100){
                mProgressBar.setVisibility(View.GONE);
                findViewById(R.id.dropshadow).setVisibility(View.VISIBLE);
            }else{
                mProgressBar.setVisibility(View.VISIBLE);
                findViewById(R.id.dropshadow).setVisibility(View.GONE);
                mProgressBar.setProgress(progress);

                mHandler.postDelayed(mHandlerTask, INTERVAL);
            }
        }
    };

    protected void checkUploadingStatus(){
        int progress = CreateManager.getInstance().getGuideProgress();

        if(progress != 100){
            showUploadingView();
        }else{
            findViewById(R.id.dropshadow).setVisibility(View.VISIBLE);
        }
    }

    public void showUploadingView(){
        // On the first call the bar is only looked up here; the task run below sets its visibility
        // either way.
        if(mProgressBar == null){
            mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        }else{
            mProgressBar.setVisibility(View.VISIBLE);
            findViewById(R.id.dropshadow).setVisibility(View.GONE);
        }

        // The first poll runs at once on the calling thread; later polls arrive through mHandler.
        mHandlerTask.run();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        if(mHandler != null)
            mHandler.removeCallbacks(mHandlerTask);
    }
}
