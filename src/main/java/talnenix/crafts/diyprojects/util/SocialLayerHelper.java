/*
 * Keeps the signed-in user's liked guide ids and followed user ids in two static sets, and uses
 * them to choose like and follow icons and to toggle those states on click. Each click handler
 * first sends a Google Analytics event. If a user is signed in, it then flips set membership,
 * swaps the icon, adjusts a shown like count and starts a server request; otherwise it opens
 * sign-up. addSocialInfo fills the sets from a JSON response and clearSocialInfo empties them, and
 * the toggles keep the sets current locally in between. Liking, following and commenting also
 * update the Appirater social count; unliking and unfollowing do not.
 */
package talnenix.crafts.diyprojects.util;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixCraftsApplication;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.guide.comment.GuideUserCommentRequest;
import talnenix.crafts.diyprojects.guide.like.GuideUserLikeRequest;
import talnenix.crafts.diyprojects.guide.list.GuideItem;
import talnenix.crafts.diyprojects.user.UserFollowRequest;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialLayerHelper {
	/**
	 * Ids of guides the signed-in user has liked; read through hasLikedGuide and getNumGuideLikes.
	 */
	private static HashSet<String> userLikes = new HashSet<String>();
	/**
	 * Ids of users the signed-in user follows; public, so other code can read or change it
	 * directly.
	 */
	public static HashSet<String> userFollows = new HashSet<String>();
	
	/**
	 * Three cases: the user's own id hides the widget; a followed id shows the following icon;
	 * anything else shows the follow icon, and that includes every signed-out case.
	 */
	public static void setFollowStatus(Context context, ParseUser signedUser, String userId, ImageView status){
		if (signedUser != null && signedUser.getObjectId().equals(userId)){
			status.setVisibility(View.GONE);
		}else if (signedUser != null && userFollows.contains(userId)){
			status.setVisibility(View.VISIBLE);
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.following_user_selector));
		}else{
			status.setVisibility(View.VISIBLE);
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.follow_user_selector));
		}
	}
	
	/**
	 * Click handler for social status widget on user profile
	 * @return change in follow count: 1 when followed, -1 when unfollowed, 0 when not signed in
	 */
	public static int handleFollowClick(Context context, ParseUser signedUser, String userId, String username, ImageView status){
		//track social action
		TalnenixCraftsApplication.getInstance().getTagManager().getGaTracker().send(
				MapBuilder
					.createEvent("ui_action", "Android_Social_Follow", null, null)
					.build());
		
		// Stays 0 when nobody is signed in, so a caller adding the result to a shown count leaves
		// it unchanged.
		int followChange = 0;
		
		//user is logged in. if following, unfollow, if not following follow
		if (signedUser != null){
			// Set membership decides the direction, and both handlers update the set, so a second
			// click reverses the first.
			if (userFollows.contains(userId)){
				handleUnfollow(context, signedUser, userId, status);
				followChange = -1;
			}else{
				handleFollow(context, signedUser, userId, username, status);
				followChange = 1;
			}
			
		//user is not logged in, make him sign up
		}else{
			IntentManager.signUpIntent(context);
		}
		
		return followChange;
	}
	
	/**
	 * status may be null; the set update and the server request still happen.
	 */
	private static void handleFollow(Context context, ParseUser signedUser, String userId, String username, ImageView status){
		
		//set the list drawable for the user that was just followed 				
		if(status != null) {
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.following_user_selector));
		}

		userFollows.add(userId);
		
		// The final true marks a follow; handleUnfollow sends false.
		new UserFollowRequest(signedUser.getObjectId(), userId, true).execute();
	
		// new social action
		AppiraterManager.updateSocialCount(context);
	}		
	
	/**
	 * Mirrors handleFollow, but does not update the social count.
	 */
	private static void handleUnfollow(Context context, ParseUser signedUser, String userId, ImageView status){
		
		//set the list drawable for the user that was just unfollowed
		if(status != null) {
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.follow_user_selector));
		}	
		
		userFollows.remove(userId);
		
		new UserFollowRequest(signedUser.getObjectId(), userId, false).execute();
	
	}
	
	/**
	 * Click handler for guide comment. Tracks social action and starts GuideUserCommentRequest
	 */
	public static void handleGuideComment(Context context, String username, GuideItem guide, String comment){
		//track social action
		TalnenixCraftsApplication.getInstance().getTagManager().getGaTracker().send(
				MapBuilder
					.createEvent("ui_action", "Android_Social_Comment", null, null)
					.build());
	
		// The final false here and true in handleRemoveGuideComment is the only difference between
		// adding and removing a comment.
		new GuideUserCommentRequest(username, guide.getId(), comment, false).execute();
		
		// new social action
		AppiraterManager.updateSocialCount(context);
				
	}
	
	/**
	 * Sends no analytics event and does not change the social count.
	 */
	public static void handleRemoveGuideComment(String username, String guideId, String comment){
		new GuideUserCommentRequest(username, guideId, comment, true).execute();
	}
	
	/**
	 * Does nothing if context or status is null; a signed-out user always gets the unliked icon.
	 */
	public static void setGuideLikeStatus(Context context, ParseUser signedUser, String id, ImageView status){
		if (context != null && status != null){
			if (signedUser != null && userLikes.contains(id)){
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.guide_liked_selector));
			}else{
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.guide_like_selector));				
			}
		}
	}
	
	/**
	 * The guide's own author gets the collection_liked icon. Only the last branch forces the view
	 * visible. A null context, guide, status or object id raises NullPointerException, which is
	 * caught and printed, leaving the icon as it was.
	 */
	public static void setGuideLikeStatus(Context context, ParseUser signedUser, GuideItem guide, ImageView status){
		try{
		if (signedUser != null && signedUser.getObjectId().equals(guide.getUid())){
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_liked));
			}else if (signedUser != null && userLikes.contains(guide.getId())){
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.guide_liked_selector));
			}else{
				status.setVisibility(View.VISIBLE);
				status.setImageDrawable(context.getResources().getDrawable(R.drawable.guide_like_selector));				
			}
		}catch(NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	public static boolean hasLikedGuide(String id){
		return userLikes.contains(id);
	}
	
	/**
	 * Counts only the ids in the local set, that is, those loaded by addSocialInfo plus local
	 * likes minus unlikes.
	 */
	public static int getNumGuideLikes(){
		return userLikes.size();
	}
	
	/**
	 * Click handler for social status widget on guide item.
	 * If guide is liked, click unlikes it. If guide is unliked, it likes it.
	 * @return change in like count: 1 when liked, -1 when unliked, 0 when not signed in
	 */
	public static int handleGuideLikeClick(Context context, ParseUser signedUser, GuideItem guide, ImageView status, TextView guideLikes){
		
		//track social action
		TalnenixCraftsApplication.getInstance().getTagManager().getGaTracker().send(
				MapBuilder
					.createEvent("ui_action", "Android_Social_Like", null, null)
					.build());
				
		// Stays 0 when signed out, so the caller's shown count is unchanged.
		int likeChange = 0;
		
		//user is logged in
		if (signedUser != null){
			if (userLikes.contains(guide.getId())){
				handleGuideUnlike(context, signedUser, guide, status, guideLikes);
				likeChange = -1;
			}else{
				handleGuideLike(context, signedUser, guide, status, guideLikes);
				likeChange = 1;
			}
		
		//user is not signed in, intent to sign up activity
		}else{
			IntentManager.signUpIntent(context);
		}
			
		return likeChange;
	}
	
	/**
	 * The id is added before the request starts, so the icon and set show the like even before the
	 * server answers.
	 */
	private static void handleGuideLike(Context context, ParseUser signedUser, GuideItem guide, ImageView status, TextView guideLikes){
		userLikes.add(guide.getId());
		if (status != null) {
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_liked));
		}
		
		// Empty text skips the update; otherwise the text must be a plain integer or parseInt
		// throws. A shown "12" becomes "13", written to both the view and the guide.
		if (guideLikes != null && !guideLikes.getText().toString().equals("")){
			int numLikes = Integer.parseInt(guideLikes.getText().toString());
			numLikes++;
			guideLikes.setText(Integer.toString(numLikes));
			guide.setLikes(Integer.toString(numLikes));
		}
		new GuideUserLikeRequest(signedUser.getObjectId(), guide.getId(), true).execute();
		
		// new social action
		AppiraterManager.updateSocialCount(context);
	}
	
	/**
	 * Mirrors handleGuideLike with the collection_like icon and a false request; it does not
	 * update the social count.
	 */
	private static void handleGuideUnlike(Context context, ParseUser signedUser, GuideItem guide, ImageView status, TextView guideLikes){
		userLikes.remove(guide.getId());
		if (status != null) {
			status.setImageDrawable(context.getResources().getDrawable(R.drawable.collection_like));
		}
		
		if (guideLikes != null && !guideLikes.getText().toString().equals("")){
			// A shown "12" becomes "11".
			int numLikes = Integer.parseInt(guideLikes.getText().toString());
			numLikes--;
			guideLikes.setText(Integer.toString(numLikes));
			guide.setLikes(Integer.toString(numLikes));
		}
		new GuideUserLikeRequest(signedUser.getObjectId(), guide.getId(), false).execute();
	}
	
	/**
	 * Empties both sets; like and follow icons then show the unset state until addSocialInfo runs
	 * again.
	 */
	public static void clearSocialInfo(){
		userFollows.clear();
		userLikes.clear();
	}
	
	/**
	 * Expects an object with optional "likes" and "following" arrays of string ids, such as
	 * {"likes":["a","b"],"following":["u1"]}, which adds a and b to userLikes and u1 to
	 * userFollows. Ids are added to what the sets already hold, and duplicates are ignored by
	 * HashSet.
	 */
	public static void addSocialInfo(String result){
		try {
			JSONObject resultObject = new JSONObject(result);
			
			if (resultObject.has("likes")) {
				JSONArray likesArray = resultObject.getJSONArray("likes");
		
				for (int i = 0; i < likesArray.length(); i++) {
				
					// A non-string element throws ClassCastException, which the JSONException
					// catch does not handle.
					userLikes.add((String) likesArray.get(i));
					
				}
			}
			
			if (resultObject.has("following")) {
				JSONArray followingArray = resultObject.getJSONArray("following");
				
				for (int i = 0; i < followingArray.length(); i++) {
				
					userFollows.add((String) followingArray.get(i));
				}
			}
		} catch (JSONException e) {
			// On malformed JSON the trace is printed, and ids added before the failure stay in the
			// sets.
			e.printStackTrace();
		}
	}
	
}
