/*
 * Drives guide creation end to end under Robolectric: profile completion, steps from a gallery
 * picker and a camera, captions, title, cover and supplies, then submission. The draft the local
 * server stores is checked along the way. A Camera shadow and a media-store provider supply
 * photos, and photo() writes JPEG files to external storage. Child screens are opened from
 * recorded start intents, so next() finds the right intent and returnTo() hands a child's result
 * back to a paused parent controller. Other tests seed the shared CreateDraftItem singleton
 * through loadInstance, or load draft d1 from the server, to check the order of the submit checks,
 * upload progress, a retried failed upload, the picker's done button, and supplies back.
 */
package talnenix.crafts.diyprojects.user.currentuser.maker;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;
import talnenix.crafts.diyprojects.R;
import talnenix.crafts.diyprojects.Screens;
import talnenix.crafts.diyprojects.home.HomeActivity;
import talnenix.crafts.diyprojects.home.SplashActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.CreateDraftItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.caption.CreateCaptionActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.previewstep.CompleteProfileActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.CreateStepsItem;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.picker.GCCameraActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.steps.picker.ImagePickerActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.submit.CreateSubmitActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.submit.CreateSubmitedActivity;
import talnenix.crafts.diyprojects.user.currentuser.maker.create.supplies.CreateSuppliesActivity;
import talnenix.crafts.diyprojects.util.IntentManager;

import static talnenix.crafts.diyprojects.Screens.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Job 16, creating a guide, and the rules it rests on: the submit checks, the upload count, the supplies list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CreateGuideTest.JpegCamera.class)
public class CreateGuideTest {

    /** Robolectric's camera, focusing at once and delivering a real JPEG as a device's does. */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * The shadowed Camera, passed back to the app in each callback.
         */
        @RealObject Camera camera;

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Reports focus success synchronously, so a caller that waits for focus before taking
            // a picture goes on at once.
            callback.onAutoFocus(true, camera);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The shutter callback runs first, then the jpeg callback with a 160×120 blue JPEG.
            // The raw callback is never called.
            shutter.onShutter();
            jpeg.onPictureTaken(jpeg(Color.BLUE), camera);
        }
    }

    /** The device's media store, listing the gallery's photos. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so the test can fill it while Robolectric owns the provider instance. Tests clear
         * it before adding their photos.
         */
        static final List<String> sPhotos = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (int i = 0; i < sPhotos.size(); i++) {
                // Each row has three values: the photo path, an id counting from 1, and 0. The
                // query's projection must therefore name exactly three columns in the order the
                // app expects.
                cursor.addRow(new Object[] {sPhotos.get(i), i + 1, 0});
            }
            return cursor;
        }
    }

    static byte[] jpeg(int color) {
        // A 160×120 bitmap filled with one colour, compressed to JPEG at quality 90; the colour
        // tells the photos apart.
        Bitmap bitmap = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    static String photo(String name, int color) throws Exception {
        // Files are written at the root of external storage under the given name, so the same name
        // rewrites the same file.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(color));
        }
        // Robolectric's native graphics fill their JNI class table on the first file decode, and two threads doing
        // that at once can abort the JVM; a device has it filled, so the first decode happens here.
        BitmapFactory.decodeFile(file.getPath());
        // The absolute path serves both as a gallery row and, through Uri.parse, as a picker
        // result.
        return file.getAbsolutePath();
    }

    /** Waits while the clock moves on, so the screens' once-a-second upload polls run. */
    static void waitTicking(BooleanSupplier condition) {
        Screens.waitFor(() -> {
            // Each poll advances the main looper by 500 ms of fake time, so a once-a-second poll
            // gets a chance to run at least every second poll.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return condition.getAsBoolean();
        });
    }

    /** Runs the main looper a frame at a time: the supplies list's drop animation waits for the clock. */
    static void frames() {
        ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
        // Runs at most 100 tasks with 16 ms of clock each, about 1.6 s, and stops early once the
        // looper is idle. The cap keeps a task that keeps posting itself from looping forever.
        for (int i = 0; i < 100 && !main.isIdle(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            main.runOneTask();
        }
    }

    /** The next started activity of the given type (passing over others, such as the first-run help). */
    static Intent next(Activity activity, Class<?> type) {
        Intent intent;
        // Every start intent read here is consumed, so intents of other types that are passed over
        // are lost to later calls.
        do {
            intent = Screens.nextStarted(activity);
        } while (!intent.getComponent().getClassName().equals(type.getName()));
        return intent;
    }

    /** Hands a finished child's result back to its paused parent, which then resumes. */
    static void returnTo(ActivityController<?> parent, Intent request, Activity child) {
        // Passes the child's result code and data to the parent, then resumes the parent, as the
        // system would when the child closes.
        Shadows.shadowOf(parent.get()).receiveResult(request, Shadows.shadowOf(child).getResultCode(),
                Shadows.shadowOf(child).getResultIntent());
        parent.resume();
        Screens.waitFor(() -> true);
    }

    static void press(Activity activity, int menuItem) {
        Shadows.shadowOf(activity).clickMenuItem(menuItem);
        Screens.waitFor(() -> true);
    }

    static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) activity.findViewById(id);
        edit.requestFocus();
        Shadows.shadowOf(activity).setCurrentFocus(edit); // Robolectric reports a focused view only when told
        edit.setText(text);
        Screens.waitFor(() -> true);
    }

    static String error(Activity activity) {
        View error = activity.findViewById(R.id.textview_error);
        // Returns null while the error view is hidden, so a null from error() means no message is
        // shown.
        return error.getVisibility() == View.VISIBLE ? ((TextView) error).getText().toString() : null;
    }

    static JSONObject draft(String id) throws Exception {
        return new JSONObject(Screens.http("GET", "api/drafts/" + id));
    }

    @Test
    public void createAGuideFromAnIncompleteProfileToSubmitted() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u4"); // no bio, no location
        // The provider is registered under the media authority and then filled with the red and
        // green photos the picker will list.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        MediaStoreProvider.sPhotos.clear();
        MediaStoreProvider.sPhotos.addAll(Arrays.asList(photo("red.jpg", Color.RED), photo("green.jpg", Color.GREEN)));
        // Camera id 0 is registered so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        // Home's create button asks for the missing profile fields first.
        Activity home = Screens.launch(next(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class));
        home.findViewById(R.id.floating_button_create).performClick();
        CompleteProfileActivity profile = Screens.launch(next(home, CompleteProfileActivity.class));
        // Waits until the username, sam.lee, is filled in from the server before editing the form.
        Screens.waitFor(() -> text(profile.getWindow().getDecorView(), R.id.edit_username).equals("sam.lee"));
        type(profile, R.id.edit_bio, "Lamps from old jars.");
        type(profile, R.id.edit_location, "Bristol");
        press(profile, R.id.action_save);
        // The steps screen is built through a controller so it can be paused and resumed around
        // its child screens.
        ActivityController<CreateStepsActivity> stepsScreen = Robolectric.buildActivity(CreateStepsActivity.class,
                next(profile, CreateStepsActivity.class)).setup();
        CreateStepsActivity steps = stepsScreen.get();
        // The location typed on the profile screen must already be on the server's user object.
        assertEquals("Bristol", new JSONObject(Screens.http("GET", "parse/User/u4")).getString("location"));
        // Waits for the draft to get an id; did is then used for every server check on the draft.
        Screens.waitFor(() -> CreateDraftItem.getInstance().getId() != null && !CreateDraftItem.getInstance().getId().isEmpty());
        String did = CreateDraftItem.getInstance().getId();

        // Two photos from the gallery, then one from the camera.
        steps.findViewById(R.id.button_gallery).performClick();
        Intent pickerRequest = next(steps, ImagePickerActivity.class);
        // The parent is paused before the child launches, as on a device.
        stepsScreen.pause();
        ImagePickerActivity picker = Screens.launch(pickerRequest);
        GridView gallery = (GridView) picker.findViewById(R.id.gallery_grid);
        ViewGroup picked = (ViewGroup) picker.findViewById(R.id.selected_photos_container);
        for (int i = 0; i < 2; i++) {
            final int n = i + 1;
            // Picks gallery item i, then waits until its thumbnail n appears and its spinner
            // hides, that is until the pick has finished saving.
            gallery.performItemClick(gallery.getChildAt(i), i, i);
            Screens.waitFor(() -> picked.getChildCount() == n
                    && picked.getChildAt(n - 1).findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        }
        press(picker, R.id.action_done);
        returnTo(stepsScreen, pickerRequest, picker);

        steps.findViewById(R.id.button_camera).performClick();
        Intent cameraRequest = next(steps, GCCameraActivity.class);
        stepsScreen.pause();
        GCCameraActivity camera = Screens.launch(cameraRequest);
        ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf((SurfaceView) camera.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        // Iterating a copy leaves the holder's own list free to change while each callback runs.
        // Calling surfaceCreated by hand is what tells the camera screen its surface is ready.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        camera.findViewById(R.id.take_picture).performClick();
        // The take-picture button shows again once the picture has been handled.
        Screens.waitFor(() -> camera.findViewById(R.id.take_picture).getVisibility() == View.VISIBLE);
        // Back closes the camera screen with its result for the steps screen.
        camera.onBackPressed();
        returnTo(stepsScreen, cameraRequest, camera);

        // Each step uploads as it is added: the rows' spinners and the top bar go once all three are on the server.
        ListView list = (ListView) steps.findViewById(R.id.list_steps);
        // Two gallery photos plus one camera photo make three rows. The top progress bar hides
        // only once all of them are on the server.
        waitTicking(() -> list.getChildCount() == 3 && steps.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, list.getChildAt(i).findViewById(R.id.progress_step).getVisibility());
            // Each row's step id must have an uploaded picture and sit at the same index in the
            // server draft, so the uploads keep the list order.
            String sid = CreateDraftItem.getInstance().getSteps().get(i).getId();
            assertNotNull(Screens.http("GET", "static/steps/step_" + sid + ".png"));
            assertEquals(sid, draft(did).getJSONArray("steps").getJSONObject(i).getString("id"));
        }

        // Captions for the first two steps, opened from the first row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        CreateCaptionActivity captions = Screens.launch(next(steps, CreateCaptionActivity.class));
        caption(captions, 1, "Clean the jar.");
        ((ViewPager) captions.findViewById(R.id.viewpager_caption)).setCurrentItem(1);
        Screens.waitFor(() -> true);
        caption(captions, 2, "Add the lights.");
        press(captions, R.id.action_save);
        // Captions are saved asynchronously, so the test waits for step 2's text on the server
        // before reading step 1's.
        Screens.waitFor(() -> {
            try {
                return draft(did).getJSONArray("steps").getJSONObject(1).getString("content").equals("Add the lights.");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals("Clean the jar.", draft(did).getJSONArray("steps").getJSONObject(0).getString("content"));

        // Title and cover, with two harmless mistakes: a short title, then no supplies.
        press(steps, R.id.action_next);
        ActivityController<CreateSubmitActivity> submitScreen = Robolectric.buildActivity(CreateSubmitActivity.class,
                next(steps, CreateSubmitActivity.class)).setup();
        CreateSubmitActivity submit = submitScreen.get();
        // "Lamp", 4 characters, is rejected as too short.
        type(submit, R.id.edit_title, "Lamp");
        press(submit, R.id.action_submit);
        assertEquals(submit.getString(R.string.create_submit_error_title_short), error(submit));
        type(submit, R.id.edit_title, "Jar night light");
        ((ViewGroup) submit.findViewById(R.id.layout_covers)).getChildAt(2).performClick();
        press(submit, R.id.action_submit);
        // With an accepted title and a cover, the missing supplies are the next error.
        assertEquals(submit.getString(R.string.create_submit_error_supplies), error(submit));

        // Supplies, the last dragged to the top.
        submit.findViewById(R.id.layout_supplies).performClick();
        submitScreen.pause();
        CreateSuppliesActivity supplies = Screens.launch(next(submit, CreateSuppliesActivity.class));
        for (String supply : new String[] {"Glass jar", "Fairy lights", "Glue"}) {
            type(supplies, R.id.edit_supplies, supply);
            supplies.findViewById(R.id.button_send_supplies).performClick();
            Screens.waitFor(() -> true);
        }
        ListView supplyList = (ListView) supplies.findViewById(R.id.listview);
        // Drags row 2, "Glue", onto row 0.
        drag(supplies, supplyList, 2, 0);
        assertEquals("Glue", text(supplyList.getChildAt(0), R.id.textview_supplies));
        press(supplies, R.id.action_save);
        // Resuming the submit screen makes it show the new supplies count of 3.
        submitScreen.resume();
        assertEquals("3", text(submit.getWindow().getDecorView(), R.id.textview_supplies_number));

        // The title edited once more and submitted at once; the submitted screen follows.
        type(submit, R.id.edit_title, "Jar night light lamp");
        press(submit, R.id.action_submit);
        CreateSubmitedActivity done = Screens.launch(next(submit, CreateSubmitedActivity.class));
        assertEquals(View.VISIBLE, done.findViewById(R.id.textview_thanks).getVisibility());
        assertEquals(done.getString(R.string.create_submited_review), text(done.getWindow().getDecorView(), R.id.textview_review));
        JSONObject sent = draft(did);
        assertEquals("Jar night light lamp", sent.getString("title"));
        assertEquals(true, sent.getBoolean("inreview"));
        // The order after the drag is Glue, Glass jar, Fairy lights.
        assertEquals(new JSONArray(Arrays.asList("Glue", "Glass jar", "Fairy lights")).toString(), sent.getJSONArray("supplies").toString());
        assertEquals(true, sent.getJSONArray("steps").getJSONObject(2).getBoolean("isCover"));
    }

    @Test
    public void submitChecksTheTitleLengthBeforeTheCover() {
        // The draft has one supply, two steps and no cover, so only the title and cover checks can
        // fail.
        CreateDraftItem.loadInstance("{\"id\":\"d1\",\"supplies\":[\"Buttons\"],\"steps\":[{\"id\":\"s140\"},{\"id\":\"s141\"}]}");
        CreateSubmitActivity submit = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CreateSubmitActivity.class));
        // Exactly 50 characters. Adding one "s" gives 51, which is too long, while 50 passes the
        // title check and reaches the cover check.
        String fifty = "Fifty characters of a title for a lamp made of jar";
        String[][] cases = {
            {"", submit.getString(R.string.create_submit_error_title_empty)},
            {fifty + "s", submit.getString(R.string.create_submit_error_title_long)},
            {fifty, submit.getString(R.string.create_submit_error_cover)},
            {"Lamps!", submit.getString(R.string.create_submit_error_cover)},
        };
        for (String[] c : cases) {
            type(submit, R.id.edit_title, c[0]);
            press(submit, R.id.action_submit);
            // The title is the assertion message, so a failure names its case. The cases show that
            // title errors come before the cover error.
            assertEquals(c[0], c[1], error(submit));
        }
    }

    @Test
    public void uploadProgressCountsLoadedRemovedAndAddedSteps() throws Exception {
        StubServer server = Screens.startServer();
        Screens.signIn("session-u1");
        // EXTRA_GUIDE_UID "d1" makes the screen load that draft from the server, which has two
        // steps already uploaded.
        ActivityController<CreateStepsActivity> screen = Robolectric.buildActivity(CreateStepsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateStepsActivity.class).putExtra(IntentManager.EXTRA_GUIDE_UID, "d1")).setup();
        CreateStepsActivity steps = screen.get();
        ListView list = (ListView) steps.findViewById(R.id.list_steps);
        View bar = steps.findViewById(R.id.progress_bar);
        Screens.waitFor(() -> list.getChildCount() == 2);
        assertEquals(View.GONE, bar.getVisibility()); // the loaded steps are uploaded

        // The first loaded step is removed, then one gallery photo is added, which keeps two rows.
        list.getChildAt(0).findViewById(R.id.image_remove).performClick();
        steps.findViewById(R.id.button_gallery).performClick();
        Intent request = next(steps, ImagePickerActivity.class);
        screen.pause();
        Intent result = new Intent().putExtra(ImagePickerActivity.TAG_IMAGE_URI, new Uri[] {Uri.parse(photo("blue.jpg", Color.BLUE))});
        synchronized (server) { // the stub server answers nothing, the upload included, until this block ends
            Shadows.shadowOf(steps).receiveResult(request, Activity.RESULT_OK, result);
            screen.resume();
            Screens.waitFor(() -> list.getChildCount() == 2);
            assertEquals(View.VISIBLE, bar.getVisibility());
            assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.progress_step).getVisibility());
        }
        // Once the server answers, the bar and the new row's spinner hide.
        waitTicking(() -> bar.getVisibility() == View.GONE);
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.progress_step).getVisibility());
        CreateStepsItem added = CreateDraftItem.getInstance().getSteps().get(1);
        assertNotNull(Screens.http("GET", "static/steps/step_" + added.getId() + ".png"));
        Screens.waitFor(() -> {
            try {
                return draft("d1").getJSONArray("steps").length() == 2;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        // The removed step is gone from the server draft, which leaves s141 first.
        assertEquals("s141", draft("d1").getJSONArray("steps").getJSONObject(0).getString("id"));
    }

    /** Adds a gallery photo on the steps screen, as the picker returns it. */
    static void addStep(ActivityController<CreateStepsActivity> screen, String photo) {
        screen.get().findViewById(R.id.button_gallery).performClick();
        Intent request = next(screen.get(), ImagePickerActivity.class);
        screen.pause();
        Shadows.shadowOf(screen.get()).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(ImagePickerActivity.TAG_IMAGE_URI, new Uri[] {Uri.parse(photo)}));
        screen.resume();
    }

    @Test
    public void failedStepUploadIsSentAgainWithTheNextStep() throws Exception {
        Screens.startServer();
        Screens.signIn("session-u1");
        ActivityController<CreateStepsActivity> screen = Robolectric.buildActivity(CreateStepsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CreateStepsActivity.class).putExtra(IntentManager.EXTRA_GUIDE_UID, "d1")).setup();
        ListView list = (ListView) screen.get().findViewById(R.id.list_steps);
        Screens.waitFor(() -> list.getChildCount() == 2);
        // The server is stopped after the load, so the next step's upload has nothing to reach.
        Screens.startServer().stop();
        addStep(screen, photo("blue.jpg", Color.BLUE));
        Screens.settle(2000); // the upload fails at once: nothing listens on the port

        Screens.startServer();
        addStep(screen, photo("red.jpg", Color.RED));
        // Two loaded steps plus two added make four rows. The bar hides only after both added
        // steps, the failed one included, are uploaded.
        waitTicking(() -> list.getChildCount() == 4 && screen.get().findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        // Indices 2 and 3 are the two added steps, each of which must now have a picture on the
        // server.
        for (int i = 2; i < 4; i++) {
            assertNotNull(Screens.http("GET", "static/steps/step_" + CreateDraftItem.getInstance().getSteps().get(i).getId() + ".png"));
        }
    }

    @Test
    public void doneWhileAPickIsSavingReturnsTheOthers() throws Exception {
        Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY);
        MediaStoreProvider.sPhotos.clear();
        MediaStoreProvider.sPhotos.add(photo("red.jpg", Color.RED));
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class).setup().get();
        GridView gallery = (GridView) picker.findViewById(R.id.gallery_grid);
        gallery.performItemClick(gallery.getChildAt(0), 0, 0);
        // Done is pressed right after the pick, before its saving has finished, and the result
        // must still be OK with one Uri.
        Shadows.shadowOf(picker).clickMenuItem(R.id.action_done);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
        assertEquals(1, Shadows.shadowOf(picker).getResultIntent().getParcelableArrayExtra(ImagePickerActivity.TAG_IMAGE_URI).length);
    }

    @Test
    public void suppliesBackKeepsTheSavedList() {
        // Starts from two supplies. Needle is added and the first row removed, then back must
        // leave the saved list as it was.
        CreateDraftItem.loadInstance("{\"id\":\"d1\",\"supplies\":[\"Buttons\",\"Elastic\"],\"steps\":[]}");
        CreateSuppliesActivity supplies = Screens.launch(new Intent(RuntimeEnvironment.getApplication(), CreateSuppliesActivity.class));
        type(supplies, R.id.edit_supplies, "Needle");
        supplies.findViewById(R.id.button_send_supplies).performClick();
        ListView list = (ListView) supplies.findViewById(R.id.listview);
        Screens.waitFor(() -> list.getChildCount() == 3);
        list.getChildAt(0).findViewById(R.id.image_remove).performClick();
        supplies.onBackPressed();
        assertEquals(Arrays.asList("Buttons", "Elastic"), CreateDraftItem.getInstance().getSupplies());
    }

    static void caption(CreateCaptionActivity activity, int step, String text) {
        ViewGroup pager = (ViewGroup) activity.findViewById(R.id.viewpager_caption);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // Pages are matched by their "Step n" label. If no page matches, the AssertionError
            // below is thrown.
            if (text(page, R.id.textview_number).equals("Step " + step)) {
                ((EditText) page.findViewById(R.id.edit_caption)).setText(text);
                return;
            }
        }
        throw new AssertionError("no page for step " + step);
    }

    /** Drags a row by its handle, as a finger does, onto another row. */
    static void drag(Activity activity, ListView list, int from, int to) {
        View handle = list.getChildAt(from).findViewById(R.id.drag_handle);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        // The touch starts at the centre of the handle.
        int x = at[0] + handle.getWidth() / 2;
        int y = at[1] + handle.getHeight() / 2;
        list.getChildAt(to).getLocationOnScreen(at);
        // The target is a quarter of the way down the destination row, in its upper part.
        int toY = at[1] + list.getChildAt(to).getHeight() / 4;
        View root = activity.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves are spaced evenly with integer steps of (toY - y) * i / 10, and frames run
        // before each move so the drag can follow the clock.
        for (int i = 1; i <= 10; i++) {
            frames();
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + (toY - y) * i / 10, 0));
        }
        // The finger lifts at the target height, then frames let the drop animation finish.
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, toY, 0));
        frames();
    }
}
