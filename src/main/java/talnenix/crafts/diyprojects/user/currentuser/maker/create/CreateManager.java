/*
 * Uploads step images one at a time through an S3 TransferManager and counts finished uploads for
 * the progress bar. add pushes a step onto a stack and calls upload, which starts an
 * UploadStepRequest for the top item only when no transfer is running. The shared ProgressListener
 * records each event; on completion it removes the item, marks it uploaded, starts the next upload
 * and raises the counter. getGuideProgress divides that counter by the step count of the
 * CreateDraftItem singleton.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.transfer.TransferManager;

import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.UploadStepRequest;

import java.util.Stack;

public class CreateManager {
    private static CreateManager instance = null;
    private final String AWS_ACCESS_KEY_ID = "YOUR_AWS_ACCESS_KEY_ID";
    private final String AWS_SECRET_KEY = "YOUR_AWS_SECRET_KEY";

    /**
     * upload() starts a transfer only while mLastEventCode is COMPLETED_EVENT_CODE, and sets it to
     * -1 while a transfer runs. A failed or canceled transfer sets it back to COMPLETED_EVENT_CODE
     * too. Keep the reset value in resetInstance the same.
     */
    private int mLastEventCode = ProgressEvent.COMPLETED_EVENT_CODE;
    /**
     * Counts finished uploads. remove lowers it for a step already marked uploaded, and
     * incrementProgress raises it without any transfer.
     */
    private int mStepsUploaded = 0;

    /**
     * Set by upload and read by the listener on completion, so it must name the single transfer in
     * flight, which the mLastEventCode gate ensures.
     */
    private CreateStepsItem mUploadingItem;
    /**
     * peek takes the most recently added step, so a newer step is sent before older ones still
     * waiting.
     */
    private Stack<CreateStepsItem> mStack;
    private TransferManager mTransferManager;

    ProgressListener mProgressListener = new ProgressListener() {
        @Override
        public void progressChanged(ProgressEvent event) {
            // Every event overwrites mLastEventCode, so only a COMPLETED_EVENT_CODE event lets the
            // next upload start. A failed or canceled transfer has ended too: its item stays queued
            // and is sent again with the next upload.
            mLastEventCode = event.getEventCode();
            if (mLastEventCode == ProgressEvent.FAILED_EVENT_CODE || mLastEventCode == ProgressEvent.CANCELED_EVENT_CODE) {
                mLastEventCode = ProgressEvent.COMPLETED_EVENT_CODE;
            }

            if(event.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE){
                // remove runs before setUploaded, so it does not lower the counter for this item;
                // the counter is raised once below.
                remove(mUploadingItem);
                mUploadingItem.setUploaded(true);
                upload();

                mStepsUploaded++;
            }
        }
    };
    protected CreateManager(){
        mStack = new Stack<>();

        AWSCredentials myCredentials = new BasicAWSCredentials(AWS_ACCESS_KEY_ID, AWS_SECRET_KEY);
        AmazonS3Client s3Client = new AmazonS3Client(myCredentials, getTransferManagerConfig());

        mTransferManager = new TransferManager(s3Client);
    }

    /**
     * The instance and its transfer manager are kept; only the queue, the counter and the gate are
     * reset.
     */
    public void resetInstance(){
        mStack.clear();
        mStepsUploaded = 0;
        mLastEventCode = ProgressEvent.COMPLETED_EVENT_CODE;
    }

    public static CreateManager getInstance(){
        if(instance == null) {
            instance = new CreateManager();
        }

        return instance;
    }

    public void add(CreateStepsItem step){
        mStack.push(step);

        upload();
    }

    /**
     * Lowers the count for any step marked uploaded, even one that is no longer queued.
     */
    public void remove(CreateStepsItem step){

        if(step.isUploaded())
            mStepsUploaded--;

        mStack.remove(step);
    }

    private void upload(){

        if(!mStack.isEmpty() && mLastEventCode == ProgressEvent.COMPLETED_EVENT_CODE) {

            mLastEventCode = -1;
            mUploadingItem = mStack.peek();

            new UploadStepRequest(mProgressListener,mTransferManager,
                    mUploadingItem.getId(), mUploadingItem.getStepImage()).execute();
        }
    }

    /**
     * Allows at most three connections, a ten-minute socket timeout, a one-minute connect timeout
     * and up to ten retries per request.
     */
    private ClientConfiguration getTransferManagerConfig(){
        ClientConfiguration s3Config = new ClientConfiguration();
        s3Config.setMaxConnections(3);
        s3Config.setSocketTimeout(600000);
        s3Config.setConnectionTimeout(60000);
        s3Config.setMaxErrorRetry(10);
        return s3Config;
    }

    /**
     * Returns an integer percentage, rounded down and capped at 100. For example, with 2 of 3
     * steps uploaded, 2*100/3 gives 66; with 3 or more uploaded, the result is 100.
     */
    public int getGuideProgress(){
        int stepsNumber = CreateDraftItem.getInstance().getSteps().size();

        if(mStepsUploaded >= stepsNumber){
            return 100;
        }else{
            return (mStepsUploaded * 100 / stepsNumber);
        }
    }

    public void incrementProgress(){
        mStepsUploaded++;
    }
}
