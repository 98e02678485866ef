package talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.picker;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * Shows the camera preview on the SurfaceView it is given, which stays where the layout put it.
 * The preview itself is added above it and draws nothing.
 */
class CameraPreview extends ViewGroup implements SurfaceHolder.Callback {

	private SurfaceHolder mHolder;
	private Camera mCamera;
	private boolean mHasSurface;

	CameraPreview(Context context, SurfaceView surfaceView) {
		super(context);
		mHolder = surfaceView.getHolder();
		mHolder.addCallback(this);
	}

	/**
	 * A new camera is shown at once if the surface exists, else when it is created. The same camera
	 * again (after each picture) keeps its display. Null only lets go of the camera.
	 */
	public void setCamera(Camera camera) {
		boolean isNew = camera != mCamera;
		mCamera = camera;
		if (isNew && camera != null && mHasSurface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			mCamera.stopPreview();
			mCamera.setPreviewDisplay(mHolder);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		// GCCameraActivity focuses before each picture.
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			mCamera.setParameters(parameters);
		}
		// Portrait, as the saved pictures are turned by 90 degrees too.
		mCamera.setDisplayOrientation(90);
		mCamera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mHasSurface = true;
		if (mCamera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		mHasSurface = false;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
	}
}
