/*
 * Robolectric tests that drive SalArtActivity against a local ReplacementServer. Setup writes a
 * 300 by 200 gradient PNG to AppConstants.IMAGE_PATH, registers an apply listener that fills
 * handedBack, starts the screen and waits for three effect items. Each test taps an effect, Save
 * or Back, then checks the shown bitmap, the file at IMAGE_PATH, toasts, dialogs and handedBack.
 * Results arrive asynchronously, so every check goes through waitFor, which alternates real sleeps
 * with idling the main looper. Each test starts its own server on a fresh temporary folder, and
 * stopServer stops it unless the test already did.
 */
package com.callavex.women.salawar.photo.suit.art;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.salactivities.SalArtActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalFinalActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalArtActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReplacementServer server;
    private SalArtActivity activity;
    private RecyclerView effects;
    /**
     * A one-element array lets the listener lambda write the bitmap it receives.
     */
    private final Bitmap[] handedBack = new Bitmap[1];

    @Before
    public void startServerAndScreen() throws Exception {
        server = new ReplacementServer(ReplacementServer.PORT, folder.newFolder());
        server.start();
        // The working PNG SalFinalActivity leaves at IMAGE_PATH: a smooth red-to-blue gradient.
        Application app = RuntimeEnvironment.getApplication();
        new AppUtils(app);
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 300, 0, Color.RED, Color.BLUE, Shader.TileMode.CLAMP));
        new Canvas(photo).drawRect(0, 0, 300, 200, paint);
        // Overwritten in every setup, so each test starts from the same gradient.
        try (FileOutputStream out = new FileOutputStream(AppConstants.IMAGE_PATH)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // As SalFinalActivity does: the listener through a throw-away instance, then a start without extras.
        new SalArtActivity().setApplyListener(bitmap -> handedBack[0] = bitmap);
        activity = Robolectric.buildActivity(SalArtActivity.class).setup().get();
        effects = activity.findViewById(R.id.recyclerView);
        // Effects at adapter positions 0, 1 and 2 must be laid out, because tapEffect and the lock
        // checks read those view holders.
        waitFor(() -> effects.getAdapter() != null && effects.getChildCount() == 3);
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 20 ms: sleeping lets background threads progress, and idling runs
        // what they posted to the paused main looper.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(done.getAsBoolean());
    }

    private Bitmap shownBitmap() {
        // The cast requires the art ImageView to hold a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imageViewArt)).getDrawable()).getBitmap();
    }

    private void tapEffect(int position) {
        effects.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageView).performClick();
    }

    @Test
    public void cartoonFromServerIsShownSavedAndHandedBack() throws Exception {
        Bitmap before = shownBitmap();
        tapEffect(0); // "cartoon"
        // Identity comparison: a new bitmap object means the effect result has been set.
        waitFor(() -> shownBitmap() != before);
        Bitmap art = shownBitmap();
        // The server's result less the 32 cropped rows: 960 wide, 640 + 30 - 32 high.
        assertEquals(960, art.getWidth());
        assertEquals(638, art.getHeight());
        // Posterised: every channel on one of four levels, where the input was a smooth gradient.
        for (int x = 0; x < 960; x += 7) {
            int p = art.getPixel(x, 300);
            for (int c : new int[]{Color.red(p), Color.green(p), Color.blue(p)}) {
                assertTrue("level " + c, c == 0 || c == 85 || c == 170 || c == 255);
            }
        }
        // The centre pixel must differ from the original, not merely be posterised.
        assertNotEquals(before.getPixel(480, 300), art.getPixel(480, 300));

        activity.findViewById(R.id.linearSave).performClick();
        waitFor(() -> activity.isFinishing());
        // Save must hand back the very bitmap that is shown, not a copy.
        assertTrue(handedBack[0] == art);
        Bitmap saved = BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
        assertEquals(638, saved.getHeight());
        // The decoded file matches the shown bitmap in height and in a sampled pixel.
        assertEquals(art.getPixel(100, 300), saved.getPixel(100, 300));
    }

    @Test
    public void lockedEffectAsksForAVideoThatDoesNotCome() throws Exception {
        // Position 2 shows the lock overlay while position 0 does not.
        View lock = effects.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.relativeLocked);
        assertEquals(View.VISIBLE, lock.getVisibility());
        assertEquals(View.GONE, effects.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.relativeLocked).getVisibility());
        tapEffect(2); // "pencil-sketch", locked: the unlock dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch).performClick();
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        // After the failed video, the art with id "3" stays inaccessible.
        assertFalse(new AppUtils(activity).isArtAccessible("3"));
    }

    @Test
    public void withTheServerStoppedTheScreenSaysSoAndClosesItsDialog() throws Exception {
        server.stop();
        // Nulled so that stopServer does not stop it a second time.
        server = null;
        Bitmap before = shownBitmap();
        tapEffect(1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        // A failed request leaves the original bitmap object in place.
        assertTrue(shownBitmap() == before);
    }

    @Test
    public void aResultThatCannotBeDownloadedClosesTheDialog() throws Exception {
        // The server answers a file name, but the link to it leads nowhere (404).
        ReflectionHelpers.setField(activity, "outputFolderUrl", "http://127.0.0.1:" + ReplacementServer.PORT + "/art/missing/");
        Bitmap before = shownBitmap();
        tapEffect(1);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(shownBitmap() == before);
    }

    @Test
    public void backRestoresThePictureFromBeforeTheFlattening() throws Exception {
        // SalFinalActivity keeps the picture from before it flattened its stickers into the working file.
        Bitmap kept = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        kept.eraseColor(Color.GREEN);
        SalFinalActivity.tempBitmap = kept;
        try {
            activity.onBackPressed();
            waitFor(() -> activity.isFinishing());
        } finally {
            // A static field, reset so that later tests do not see this bitmap.
            SalFinalActivity.tempBitmap = null;
        }
        Bitmap restored = BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
        assertEquals(50, restored.getWidth());
        assertEquals(Color.GREEN, restored.getPixel(25, 20));
        // Back hands nothing to the apply listener.
        assertTrue(handedBack[0] == null);
    }
}
