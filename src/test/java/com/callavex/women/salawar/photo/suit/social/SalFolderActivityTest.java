/*
 * Checks the saved-creations screen against two PNGs written into the app folder, the older one
 * back-dated a minute. Each test starts the replacement server and stops it afterwards. The tests
 * cover handing a picked creation back to the feed and the empty state. They also cover three
 * outcomes of the upload button in the full-size dialog, which depend on the local login row: a
 * user with uploads "0" goes to the upload screen, a user with "3" is offered a video, and with no
 * row the screen sends the user to login.
 */
package com.callavex.women.salawar.photo.suit.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.salactivities.SalFolderActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalLoginActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalUploadActivity;
import com.callavex.women.salawar.photo.suit.salmodels.Post;
import com.callavex.women.salawar.photo.suit.salmodels.UserData;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import saldbmodel.UserDetail;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalFolderActivityTest {
    private File older, newer;

    @Before
    public void saveTwoCreations() throws Exception {
        Community.start();
        // Clears the static upload listener, so a listener set by an earlier test is not called
        // for this test's upload.
        SalUploadActivity.setUploadListener(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // The folder path is joined to the file name by plain concatenation, so it is expected to
        // end with a separator.
        String folder = new AppUtils(RuntimeEnvironment.getApplication()).getAppFolderPath();
        older = Community.savePng(new File(folder + "WSPSE_1000.png"), Color.BLUE);
        newer = Community.savePng(new File(folder + "WSPSE_2000.png"), Color.GREEN);
        // Back-dating older by 60 seconds puts it after newer when the list is sorted newest
        // first, so position 0 is newer and position 1 is older.
        older.setLastModified(System.currentTimeMillis() - 60_000);
    }

    @After
    public void stopServer() {
        Community.stop();
    }

    private SalFolderActivity open(Intent intent) {
        // Idling after setup lets work posted during creation, such as filling the list from the
        // folder, finish before the test reads the views.
        SalFolderActivity activity = Robolectric.buildActivity(SalFolderActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the picture at position and, in the full-size dialog, its upload button. */
    private void uploadFromZoom(SalFolderActivity activity, int position) {
        // The picture's tap opens the full-size dialog. Where its upload button leads depends on
        // the login row the test saved, or on its absence.
        Community.tap(activity.findViewById(R.id.rv_saved_images), position);
        Dialog zoom = ShadowDialog.getLatestDialog();
        zoom.findViewById(R.id.iv_upload).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheCreationsNewestFirstAndReturnsThePickedOneToThePost() {
        // With "from" set to "Post", a tap does not open the dialog. Instead the screen finishes
        // with RESULT_OK and the picture's path in "filePath", so tapping position 1 must return
        // older.
        SalFolderActivity activity = open(new Intent().putExtra("from", "Post"));
        RecyclerView list = activity.findViewById(R.id.rv_saved_images);
        assertEquals(2, list.getAdapter().getItemCount());

        Community.tap(list, 1);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(older.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void anEmptyFolderShowsItsEmptyState() {
        // Both files are removed before the screen opens, so its listing finds no creations.
        older.delete();
        newer.delete();
        SalFolderActivity activity = open(new Intent());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_nofav).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_saved_images).getVisibility());
    }

    @Test
    public void aUserWithoutUploadsPostsTheCreationWithADescription() throws Exception {
        UserData user = Community.register("g-1", "Asha");
        // Uploads "0" on a user the server knows sends the upload button straight to the upload
        // screen.
        Community.logIn(user, "0");
        SalFolderActivity activity = open(new Intent());
        uploadFromZoom(activity, 0);

        Intent start = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalUploadActivity.class.getName(), start.getComponent().getClassName());
        SalUploadActivity upload = Robolectric.buildActivity(SalUploadActivity.class, start).setup().get();
        ((EditText) upload.findViewById(R.id.et_description)).setText("My new suit");
        upload.findViewById(R.id.bt_upload).performClick();
        // The upload screen finishes only after the server has answered. The posts are then read
        // back from the server to prove that the description arrived.
        Community.waitFor(upload::isFinishing);

        List<Post> posts = Community.postsOf(user.getUid());
        assertEquals(1, posts.size());
        assertEquals("My new suit", posts.get(0).getPostDescription());
    }

    @Test
    public void otherUsersAreAskedToWatchAVideoAndToldNoneIsAvailable() {
        // This uid is not registered on the server. Uploads "3" makes the upload button show a
        // dialog with a watch option instead of the upload screen.
        new UserDetail("7", "g-7", "1", "1", "", "", "", "", "", "", "3").save();
        SalFolderActivity activity = open(new Intent());
        uploadFromZoom(activity, 0);

        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No video can load here, so the watch option only shows the no-video toast, and no
        // activity is started.
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aLoggedOutUserIsSentToTheLoginScreen() {
        // start has deleted every login row, so the upload button must lead to the login screen.
        SalFolderActivity activity = open(new Intent());
        uploadFromZoom(activity, 0);
        assertEquals(SalLoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
