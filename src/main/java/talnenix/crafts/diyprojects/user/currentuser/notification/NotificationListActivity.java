/*
 * Shows the signed-in user's notifications in a list and opens the matching screen when one is
 * tapped. onCreate starts a NotificationListRequest and shows a loading dialog, and the request
 * reports back through onNotificationsSuccess or onNotificationsError, both of which dismiss that
 * dialog. On success the JSON reply is parsed into mActivityList, a watermark request is sent for
 * the same user, and either the list or an empty-state text is shown. The adapter, the click
 * handler and the parser all share mActivityList, so a row's position is also its index in that
 * list.
 */
package talnenix.crafts.diyprojects.user.currentuser.notification;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseUser;

import talnenix.crafts.diyprojects.TalnenixToolbarActivity;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.util.IntentManager;
import talnenix.crafts.diyprojects.util.view.CustomProgressDialog;
import talnenix.crafts.diyprojects.util.view.ErrorDialog;
import talnenix.crafts.diyprojects.util.view.text.FontManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListActivity extends TalnenixToolbarActivity implements AdapterView.OnItemClickListener, NotificationListRequest.NotificationsCallback {
    private ListView mActivityListView;
    private List<NotificationItem> mActivityList;
    private NotificationListAdapter mActivityAdapter;
    private ParseUser mCurrentUser;
    private Dialog mLoadingDialog;
    /**
     * Created on the first error and then kept, so later errors reuse it rather than stacking new
     * dialogs; success dismisses it if it is still showing.
     */
    private ErrorDialog mErrorDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        mCurrentUser = ParseUser.getCurrentUser();
        mActivityList = new ArrayList<NotificationItem>();

        initializeToolbarWithTitle(getString(R.string.screen_title_user_notifications));

        sendAnalyticsScreen(getString(R.string.analytics_me));

        initializeView();

        // The request is started before the loading dialog exists; this works because its callback
        // is posted to the UI thread, which is still busy running onCreate, so mLoadingDialog is
        // set before either callback reads it.
        handleNotificationsRequest();

        mLoadingDialog = CustomProgressDialog.show(this, "", "");
    }

    private void initializeView() {
        mActivityListView = (ListView)findViewById(R.id.list_notifications);
    }

    private void handleNotificationsRequest() {
        NotificationListRequest request = new NotificationListRequest(this, mCurrentUser.getObjectId());
        request.execute();
    }

    private void handleNoNotificationsView() {
        final TextView noNotifications = (TextView) findViewById(R.id.textview_no_notifications);
        // Reveals the empty-state text after a 250 ms delay with a grow-and-fade animation,
        // switching it to the semibold font at the same moment.
        noNotifications.postDelayed(new Runnable() {
            @Override
            public void run() {
                Animation animation = AnimationUtils.loadAnimation(NotificationListActivity.this, R.anim.grow_and_fade_in);
                noNotifications.setTypeface(FontManager.mSemiboldTypeface);
                noNotifications.setVisibility(View.VISIBLE);
                noNotifications.startAnimation(animation);
            }
        }, 250);
    }

    private void handleNotificationsView() {
        // The adapter and click listener are set up only once; later calls leave the existing
        // adapter in place.
        if (mActivityAdapter == null) {
            mActivityAdapter = new NotificationListAdapter(this, mActivityList);
            mActivityListView.setAdapter(mActivityAdapter);
            mActivityListView.setVisibility(View.VISIBLE);
            mActivityListView.setOnItemClickListener(this);
        }
    }

    /**
     * Each entry of the "results" array becomes a NotificationItem with whichever of code,
     * content, gid and uid are present. A JSON error stops the loop but keeps the entries already
     * added.
     */
    private void parseNotifications(String result) {
        try {
            JSONObject response = new JSONObject(result);
            if (response.has("results")) {
                JSONArray results = response.getJSONArray("results");

                if (results.length() > 0) {
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject notificationObject = results.getJSONObject(i);
                        NotificationItem notification = new NotificationItem();

                        if (notificationObject.has("code")) {
                            notification.setNotificationId(notificationObject.getString("code"));
                        }
                        if (notificationObject.has("content")) {
                            notification.setContent(notificationObject.getString("content"));
                        }
                        if (notificationObject.has("gid")) {
                            notification.setGuideId(notificationObject.getString("gid"));
                        }
                        if (notificationObject.has("uid")) {
                            notification.setUserId(notificationObject.getString("uid"));
                        }
                        // Entries whose content contains "doesn't qualify", "suspended" or
                        // "rejected" are left out of the list, so they are never shown or
                        // clickable.
                        if (!notification.getContent().contains("doesn't qualify") &&
                                !notification.getContent().contains("suspended") &&
                                !notification.getContent().contains("rejected")) {
                            mActivityList.add(notification);
                        }
                    }
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public void onNotificationsSuccess(String result) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        if (mErrorDialog != null && mErrorDialog.isShowing()) {
            mErrorDialog.dismiss();
        }

        parseNotifications(result);

        // Sent after each successful load without waiting for it; nothing reads its outcome.
        NotificationRaiseWatermarkRequest raiseWatermarkRequest =
                new NotificationRaiseWatermarkRequest(mCurrentUser.getObjectId());
        raiseWatermarkRequest.execute();

        if (mActivityList.isEmpty()) {
            handleNoNotificationsView();
        }
        else {
            handleNotificationsView();
        }
    }

    /**
     * The error dialog appears only when nothing has been loaded yet; if entries are already
     * listed, the error is dropped once the loading dialog closes.
     */
    @Override
    public void onNotificationsError(String error) {
        try {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            if (mActivityList.isEmpty()) {
                if (mErrorDialog == null) {
                    mErrorDialog = new ErrorDialog(this, error) {
                        @Override
                        public void onRetryPressed(ErrorDialog dialog) {
                            NotificationListActivity.this.handleNotificationsRequest();
                        }
                    };
                }
                // When the dialog is already up, only its animation is cleared instead of showing
                // it again.
                if (mErrorDialog.isShowing()) {
                    mErrorDialog.clearAnimation();
                }
                else {
                    mErrorDialog.show();
                }
            }
        }
        catch(WindowManager.BadTokenException bte) {
            bte.printStackTrace();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotificationItem currentNotification = mActivityList.get(position);
        String notificationId = currentNotification.getNotificationId();

        // Routing by notification code, compared case-insensitively: GULIK and GUAPP open the
        // guide by its gid, SOCOM, SOLIK and SOFOL open the profile of the uid, and any other code
        // opens the signed-in user's own profile.
        if (notificationId.equalsIgnoreCase("GULIK") ||
                notificationId.equalsIgnoreCase("GUAPP")) {
            IntentManager.detailGuideIntent(NotificationListActivity.this,
                    currentNotification.getGuideId());
        }
        else if (notificationId.equalsIgnoreCase("SOCOM") ||
                notificationId.equalsIgnoreCase("SOLIK") ||
                notificationId.equalsIgnoreCase("SOFOL")) {
            IntentManager.userProfileIntent(NotificationListActivity.this,
                    currentNotification.getUserId());
        }
        else {
            IntentManager.currentUserProfileIntent(NotificationListActivity.this);
        }
    }
}
