/*
 * Holds one step of a draft: its server id, a local image Uri, a caption, and flags for cover and
 * uploaded state, as plain mutable fields. The caption starts empty and both flags start false.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker.create.steps;

import android.net.Uri;

public class CreateStepsItem {

	/**
	 * Null until set; UpdateStepRequest puts it into the step's URL path.
	 */
	private String id;
	private Uri stepImage;
	private String stepCaption = "";
	private boolean isCover = false;
	private boolean isUploaded = false;
	
	public CreateStepsItem() {
		
	}
	
	/**
	 * Leaves id unset, so the step has only its image until the other setters are called.
	 */
	public CreateStepsItem(Uri stepImage) {
		this.stepImage = stepImage;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Uri getStepImage() {
		return stepImage;
	}

	public void setStepImage(Uri stepImage) {
		this.stepImage = stepImage;
	}

	public String getStepCaption() {
		return stepCaption;
	}

	public void setStepCaption(String stepCaption) {
		this.stepCaption = stepCaption;
	}
	
	public boolean isCover() {
		return isCover;
	}

	public void setCover(boolean isCover) {
		this.isCover = isCover;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	
}
