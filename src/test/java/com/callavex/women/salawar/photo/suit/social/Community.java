/*
 * Runs a local replacement HTTP server and fills it through the same web API client the app
 * builds, so the social tests start from real server data. start must run before any helper that
 * calls the API, and stop must run after the test. server and folder are static and shared by
 * every test class in the package. register, post and postsOf make blocking calls on the test
 * thread, while logIn only writes the local login row that the screens read. waitFor and tap drive
 * the main looper so the app's asynchronous work can finish between checks.
 */
package com.callavex.women.salawar.photo.suit.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.women.salawar.photo.suit.http.WebAPI;
import com.callavex.women.salawar.photo.suit.salmodels.Post;
import com.callavex.women.salawar.photo.suit.salmodels.UserData;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import replacement.ReplacementServer;
import saldbmodel.UserDetail;

/** The replacement server with users and posts made through the app's own web API, for the social tests. */
final class Community {
    /**
     * Stays null until start manages to bind the port. stop sets it back to null so the next start
     * loop builds a fresh server.
     */
    static ReplacementServer server;
    /**
     * A new temporary directory on each start, which the server stores its data in. A report test
     * reads social/social.json under it.
     */
    static File folder;

    /** Signs the package (the web API's key is its signature) and starts the server on the port the app uses. */
    static void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        // Clears login rows saved by an earlier test, so each test begins with no user logged in
        // unless it calls logIn.
        UserDetail.deleteAll(UserDetail.class);
        Robolectric.setupContentProvider(PicassoProvider.class); // the system would start the manifest's provider
        folder = Files.createTempDirectory("server").toFile();
        // Binding is retried every 300 ms for up to 120 seconds. After that, the last
        // BindException is rethrown and the test fails.
        long end = System.currentTimeMillis() + 120_000;
        while (server == null) {
            try {
                server = new ReplacementServer(ReplacementServer.PORT, folder);
            } catch (BindException busy) { // another build's test holds the port
                if (System.currentTimeMillis() > end) throw busy;
                Thread.sleep(300);
            }
        }
        server.start();
    }

    static void stop() {
        if (server != null) server.stop();
        server = null;
    }

    static WebAPI api() {
        return new AppUtils(RuntimeEnvironment.getApplication()).webApi;
    }

    /**
     * The uid and social id in the returned UserData are what logIn, post and postsOf send with
     * their requests.
     */
    static UserData register(String socialId, String name) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        map.put("social_id", socialId);
        map.put("type", "1");
        map.put("full_name", name);
        map.put("user_name", name);
        return api().GetUserData(AppUtils.appSignature, map).execute().body().getUserData();
    }

    /** The local login row, as the login screen keeps it. */
    static UserDetail logIn(UserData user, String uploads) {
        // uid comes first and social id second. The caller's uploads string fills the last field:
        // the folder tests pass "0" for a user sent straight to the upload screen and "3" for one
        // offered a video.
        UserDetail detail = new UserDetail(user.getUid(), user.getSocialId(), "1", "1", "", "", "", "", "", "", uploads);
        detail.save();
        return detail;
    }

    static void post(UserData user, String description) throws IOException {
        File png = savePng(new File(RuntimeEnvironment.getApplication().getCacheDir(), "post.png"), Color.RED);
        // Posting takes two calls. The PNG is uploaded as multipart part "file", and the response
        // message, the stored name, is then sent to AddPost as post_image along with the
        // description.
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", png.getName(),
                RequestBody.create(MediaType.parse("image/png"), png));
        String name = api().uploadPost(AppUtils.appSignature, RequestBody.create(MediaType.parse("text/plain"),
                user.getUid()), part).execute().body().getResponseMsg();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user.getUid());
        map.put("social_id", user.getSocialId());
        map.put("post_image", name);
        map.put("post_description", description);
        map.put("app_name", "Suit");
        map.put("image_app_url", "https://example.org/app");
        api().AddPost(AppUtils.appSignature, map).execute();
    }

    /** The first page of the user's posts on the server (null when none). */
    static List<Post> postsOf(String uid) throws IOException {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", uid);
        // A list_count of "0" asks for the first page only, so a user with more posts than one
        // page holds is not fully listed.
        map.put("list_count", "0");
        return api().GetUserPost(AppUtils.appSignature, map).execute().body().getPost();
    }

    static File savePng(File file, int color) throws IOException {
        // A 16 by 16 bitmap of one colour. The quality argument of 100 has no effect on PNG, which
        // is lossless.
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs the main looper until the condition holds (server answers arrive on it). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 15 seconds and throws AssertionError after that. The looper is idled
        // before every check so that callbacks posted since the last pass have run, and the 20 ms
        // sleep gives the server and client threads time to answer.
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** A finger's tap on the list's row at position. */
    static void tap(RecyclerView list, int position) {
        // The row must be laid out and bound, or the view holder lookup returns null.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, so x and y are the row's centre in the
        // list's coordinates, which is where dispatchTouchEvent expects them.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart make a short tap, well under the
        // long-press timeout, so the row sees a click.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
