/*
 * Tests the edit-profile screen, its camera and gallery picture sources, the change-password
 * screen and account removal against the local server. Results are checked both on screen and
 * through the server's REST endpoints. A content provider registered under MediaStore.AUTHORITY
 * answers the screen's media-store calls: call() turns a path into a file Uri, and query() returns
 * one row holding the gallery path set by the test. Helpers sign in, open the profile and edit
 * screens, fill fields and write JPEG files. sEditIntent keeps the intent that started the edit
 * screen so a test can hand the edit result back to the profile.
 */
package talnenix.crafts.diyprojects.user.currentuser.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.parse.ParseUser;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.user.currentuser.CurrentUserProfileActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 11: edit profile, picture, password and account removal, and the field rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest {

    /** Stands in for the media store: scans a camera's output file as itself, and gives a gallery pick's path. */
    public static class MediaStoreStandIn extends ContentProvider {
        /**
         * This is the path that every query returns. The gallery test sets it before delivering
         * the pick result. It is static because Robolectric creates the provider instance, so the
         * test cannot reach it through an instance.
         */
        static String sPickedPath;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The method name and extras are ignored. The path argument always comes back as a
            // file Uri under EXTRA_STREAM, so a camera output file maps to itself.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row carries one value, so the caller's projection must name exactly one column,
            // since MatrixCursor rejects rows of a different width.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {sPickedPath});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        Screens.startServer();
        // Registering under the system media authority routes the app's ContentResolver calls for
        // media to MediaStoreStandIn.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    private static CurrentUserProfileActivity profile(String session) throws Exception {
        Screens.signIn(session);
        CurrentUserProfileActivity profile = Robolectric.buildActivity(CurrentUserProfileActivity.class).setup().get();
        Screens.waitFor(() -> profile.findViewById(R.id.layout_profile).getVisibility() == View.VISIBLE);
        return profile;
    }

    /** Opens edit profile from the profile's entry (for its result) once its fields are filled in. */
    private static CurrentUserEditProfileActivity edit(Activity profile) {
        profile.findViewById(R.id.textview_edit_profile).performClick();
        // The intent is kept in a static so a test can later pass the same request to the
        // profile's receiveResult.
        sEditIntent = Screens.nextStarted(profile);
        CurrentUserEditProfileActivity edit = Screens.launch(sEditIntent);
        // The username field being filled is taken as the sign that the user's data has loaded
        // into the form.
        Screens.waitFor(() -> field(edit, R.id.edit_username).length() > 0);
        return edit;
    }

    private static Intent sEditIntent;

    private static String field(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static JSONObject serverUser(String uid) throws Exception {
        String body = Screens.http("GET", "api/users/" + uid);
        // A null body is read as the user no longer existing on the server, which the removal test
        // relies on.
        return body == null ? null : new JSONObject(body);
    }

    private static boolean serverPictureIsJpeg(String uid) {
        // Compares the first two characters of the stored picture's body with a fixed prefix. The
        // file is fetched under its .png path whatever format it holds.
        return Screens.http("GET", "static/users/user_" + uid + ".png").startsWith("\u00ff\u00d8");
    }

    private static File photo(String path) throws Exception {
        File file = new File(path);
        // Missing parent directories are created so the write works even on an output path the
        // camera intent names fresh.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 300×400 bitmap is compressed to JPEG at quality 90. Only the fact that it
            // decodes as a photo matters.
            Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Taps the picture and "Take photo", and returns the camera intent. */
    private static Intent camera(Activity edit) {
        edit.findViewById(R.id.image_profile_picture).performClick();
        // Item 0 of the picture dialog is the camera option; the gallery test clicks item 1.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        return Screens.nextStarted(edit);
    }

    private static String output(Intent camera) {
        // The camera intent names the file the photo must be written to. Tests write there
        // themselves, as a camera app would.
        return ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
    }

    @Test
    public void editedNameBioAndCameraPictureShowAfterReload() throws Exception {
        CurrentUserProfileActivity profile = profile("session-u1");
        CurrentUserEditProfileActivity edit = edit(profile);
        assertEquals("Maya Stone", field(edit, R.id.edit_fullname));
        // For u1 the remove-account row is hidden; u4 in the removal tests can use it.
        assertEquals(View.GONE, edit.findViewById(R.id.layout_remove_account).getVisibility());
        type(edit, R.id.edit_fullname, "Maya Stone-Ray");
        type(edit, R.id.edit_bio, "Paper, thread and glue.");

        Intent camera = camera(edit);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        photo(output(camera));
        // The result carries no data, so the screen has to read the photo from the output file it
        // chose.
        Shadows.shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);

        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // Saving finishes the screen only after the server calls, hence the wait before the result
        // code is read.
        Screens.waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        assertEquals("Maya Stone-Ray", serverUser("u1").getString("fullName"));
        assertEquals("Paper, thread and glue.", serverUser("u1").getString("bio"));
        Screens.waitFor(() -> serverPictureIsJpeg("u1"));

        // Handing RESULT_OK back to the profile makes it show the new name and bio.
        Shadows.shadowOf(profile).receiveResult(sEditIntent, Activity.RESULT_OK, null);
        Screens.waitFor(() -> field(profile, R.id.textview_name).equals("Maya Stone-Ray"));
        assertEquals("Paper, thread and glue.", field(profile, R.id.textview_bio));
    }

    @Test
    public void cameraPhotoReachesARecreatedScreenAndAnUnreadableOneKeepsThePicture() throws Exception {
        Screens.signIn("session-u1");
        ActivityController<CurrentUserEditProfileActivity> controller = Robolectric.buildActivity(CurrentUserEditProfileActivity.class).setup();
        Screens.waitFor(() -> field(controller.get(), R.id.edit_username).length() > 0);
        Intent first = camera(controller.get());
        // The system recreates the screen while the camera app is open.
        CurrentUserEditProfileActivity edit = controller.recreate().get();
        photo(output(first));
        Shadows.shadowOf(edit).receiveResult(first, Activity.RESULT_OK, null);

        Intent second = camera(edit);
        // The second capture writes bytes that are not an image. Saving must still succeed, and
        // the uploaded picture must still be a JPEG from the first capture.
        Files.write(new File(output(second)).toPath(), "not a photo".getBytes("UTF-8"));
        Shadows.shadowOf(edit).receiveResult(second, Activity.RESULT_OK, null);
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // No wait here: with only a picture changed, save finishes the screen right away and the
        // upload is checked afterwards.
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        Screens.waitFor(() -> serverPictureIsJpeg("u1"));
    }

    @Test
    public void galleryPictureAloneIsUploadedAndClosesAtOnce() throws Exception {
        Screens.signIn("session-u1");
        CurrentUserEditProfileActivity edit = Robolectric.buildActivity(CurrentUserEditProfileActivity.class).setup().get();
        Screens.waitFor(() -> field(edit, R.id.edit_username).length() > 0);
        edit.findViewById(R.id.image_profile_picture).performClick();
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Intent pick = Screens.nextStarted(edit);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The path is set before the result arrives so the query the pick triggers returns it. The
        // provider ignores the Uri, so the media id in it does not matter.
        MediaStoreStandIn.sPickedPath = photo(edit.getCacheDir() + "/picked.jpg").getPath();
        Shadows.shadowOf(edit).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        Screens.waitFor(() -> serverPictureIsJpeg("u1"));
        // The unchanged full name shows that only the picture was sent.
        assertEquals("Maya Stone", serverUser("u1").getString("fullName"));
    }

    @Test
    public void passwordIsChangedOnlyWhenTheConfirmationMatches() throws Exception {
        Screens.signIn("session-u1");
        CurrentUserEditProfileActivity edit = Robolectric.buildActivity(CurrentUserEditProfileActivity.class).setup().get();
        edit.findViewById(R.id.layout_password).performClick();
        Activity password = Screens.launch(Screens.nextStarted(edit));
        TextView error = (TextView) password.findViewById(R.id.textview_error);

        type(password, R.id.edit_password, "knots&loops");
        // The confirmation lacks the last character, so save must show the mismatch message and
        // keep the screen open.
        type(password, R.id.edit_password_confirmation, "knots&loop");
        Shadows.shadowOf(password).clickMenuItem(R.id.action_save);
        assertEquals(password.getString(R.string.sign_up_screen_error_password_does_not_match), error.getText().toString());
        assertEquals(View.VISIBLE, error.getVisibility());
        assertFalse(password.isFinishing());

        // The server can't be reached: the change-password message is shown.
        type(password, R.id.edit_password_confirmation, "knots&loops");
        // The confirmation now matches but the server is stopped, so any error comes from the
        // request.
        Screens.startServer().stop();
        Shadows.shadowOf(password).clickMenuItem(R.id.action_save);
        Screens.waitFor(() -> error.getText().toString().equals(password.getString(R.string.edit_profile_error_change_password)));
        assertFalse(password.isFinishing());

        // With the server back, the same entries save and the screen finishes.
        Screens.startServer();
        Shadows.shadowOf(password).clickMenuItem(R.id.action_save);
        Screens.waitFor(password::isFinishing);
    }

    @Test
    public void removedAccountIsGoneAndSignedOut() throws Exception {
        CurrentUserProfileActivity profile = profile("session-u4");
        // u4 sees neither drafts nor earnings on the profile.
        assertEquals(View.GONE, profile.findViewById(R.id.textview_drafts).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.textview_earnings).getVisibility());
        CurrentUserEditProfileActivity edit = edit(profile);
        edit.findViewById(R.id.layout_remove_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // After the dialog's positive button, the screen finishes with RESULT_DELETE and the
        // server no longer returns u4.
        Screens.waitFor(edit::isFinishing);
        assertEquals(CurrentUserEditProfileActivity.RESULT_DELETE, Shadows.shadowOf(edit).getResultCode());
        assertNull(serverUser("u4"));

        // Given RESULT_DELETE, the profile signs out and starts Home.
        Shadows.shadowOf(profile).receiveResult(sEditIntent, CurrentUserEditProfileActivity.RESULT_DELETE, null);
        assertEquals(HomeActivity.class.getName(), Screens.nextStarted(profile).getComponent().getClassName());
        assertNull(ParseUser.getCurrentUser());
    }

    @Test
    public void failedRemovalLeavesALaterSaveAsAnEdit() throws Exception {
        Screens.signIn("session-u4");
        CurrentUserEditProfileActivity edit = Robolectric.buildActivity(CurrentUserEditProfileActivity.class).setup().get();
        Screens.waitFor(() -> field(edit, R.id.edit_username).length() > 0);
        // The server is stopped only after the fields have loaded, so loading works but the
        // removal request fails.
        Screens.startServer().stop();
        edit.findViewById(R.id.layout_remove_account).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> field(edit, R.id.textview_error).equals(edit.getString(R.string.edit_profile_error_remove_account)));
        assertFalse(edit.isFinishing());

        Screens.startServer();
        type(edit, R.id.edit_fullname, "Sam Lee-Ward");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        Screens.waitFor(edit::isFinishing);
        // A later save ends with RESULT_OK rather than RESULT_DELETE, so the failed removal leaves
        // nothing that turns a save into a delete.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(edit).getResultCode());
        assertEquals("Sam Lee-Ward", serverUser("u4").getString("fullName"));
    }

    @Test
    public void invalidFieldsAndATakenUsernameKeepTheScreenWithTheirMessage() throws Exception {
        Screens.signIn("session-u1");
        CurrentUserEditProfileActivity edit = Robolectric.buildActivity(CurrentUserEditProfileActivity.class).setup().get();
        Screens.waitFor(() -> field(edit, R.id.edit_username).length() > 0);
        TextView error = (TextView) edit.findViewById(R.id.textview_error);
        // Builds a 141-character string of 'b' for the over-length bio case.
        String bio141 = new String(new char[141]).replace('\0', 'b');
        // Each row gives a field, the value to enter, and the message expected. The long full name
        // has 29 characters and the long username 21.
        Object[][] cases = {
                {R.id.edit_fullname, "", R.string.edit_profile_error_no_valid_name},
                {R.id.edit_fullname, "Maya Stone Maya Stone Maya St", R.string.edit_profile_error_fullname_length},
                {R.id.edit_username, "", R.string.edit_profile_error_no_valid_username},
                {R.id.edit_username, "maya.stone.maya.stone", R.string.edit_profile_error_username_length},
                {R.id.edit_website, "not a website", R.string.edit_profile_error_no_valid_website},
                {R.id.edit_bio, bio141, R.string.edit_profile_error_bio_length},
                {R.id.edit_email, "maya.example.com", R.string.edit_profile_error_no_valid_email},
        };
        for (Object[] c : cases) {
            String before = field(edit, (Integer) c[0]);
            type(edit, (Integer) c[0], (String) c[1]);
            // Clearing the error first makes each assertion see only the message set by this save.
            error.setText("");
            Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
            // The entered value is used as the assertion message, so a failure names its case.
            assertEquals((String) c[1], edit.getString((Integer) c[2]), error.getText().toString());
            assertFalse(edit.isFinishing());
            // Restoring the previous value keeps exactly one field invalid in each case.
            type(edit, (Integer) c[0], before);
        }
        // None of the rejected saves reached the server.
        assertEquals("maya.stone", serverUser("u1").getString("username"));

        type(edit, R.id.edit_username, "Leo Park");
        Shadows.shadowOf(edit).clickMenuItem(R.id.action_save);
        // This message is not one of the screen's own strings; it comes back from the server's
        // reply for the taken username.
        Screens.waitFor(() -> error.getText().toString().equals("That username is already taken."));
        assertFalse(edit.isFinishing());
    }
}
