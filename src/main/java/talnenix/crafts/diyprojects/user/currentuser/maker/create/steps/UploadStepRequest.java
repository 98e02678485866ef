/*
 * Uploads one step image file to a fixed S3 bucket through a TransferManager supplied by the
 * caller, keyed by the step id. doInBackground only starts the transfer and attaches the caller's
 * progress listener. TransferManager.upload runs asynchronously, so completion and failure reach
 * the caller only through that listener, not through this task's result.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.steps;

import android.net.Uri;
import android.os.AsyncTask;

import com.amazonaws.event.ProgressListener;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;

import java.io.File;

public class UploadStepRequest extends AsyncTask<Void, Void, Void> {

	private final String AWS_STEP_KEY_PREFIX = "steps/step_";
	private final String AWS_BUCKET = "talnenix-ugc";
	private final String AWS_FILE_EXTENSION = ".png";
	
	private ProgressListener mProgressListener;
	private TransferManager mTransferManager;
	private String mStepId;
	private Uri mUri;
	
	public UploadStepRequest(ProgressListener progressListener, TransferManager transferManager, String id, Uri uri) {
		mProgressListener = progressListener;
		mTransferManager = transferManager;
		mStepId = id;
		mUri = uri;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		
		// The Uri's path is used directly as a local file path, which fits the scheme-less paths
		// GCCameraActivity produces.
		File f = new File(mUri.getPath());
		PutObjectRequest por = new PutObjectRequest(AWS_BUCKET, getObjectKey(mStepId), f);
		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setCacheControl("max-age=1296000"); // 15 days
		por.setMetadata(metadata);
		// Returns as soon as the transfer is queued; the Upload handle is not kept beyond
		// attaching the listener.
		Upload upload = mTransferManager.upload( por);
		upload.addProgressListener(mProgressListener);
		
		return null;
	}
	
	private String getObjectKey(String stepId) {
		// Step id 42 gives the key steps/step_42.png.
		return AWS_STEP_KEY_PREFIX + stepId + AWS_FILE_EXTENSION;
	}
	
}
