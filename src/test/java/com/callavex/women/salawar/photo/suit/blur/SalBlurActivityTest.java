/*
 * Drives SalBlurActivity under Robolectric with native graphics. Before each test, a 240x160
 * picture with a red left half and a blue right half is written as a PNG to
 * AppConstants.IMAGE_PATH. Each test then checks what the screen writes back to that file and what
 * it hands to its listener. start() builds and sets up the activity with a plain intent, then
 * calls settle() so background work and main-looper callbacks finish before any assertion. The
 * touch helpers send synthetic events to the blur layout, and guide() reads the bitmap of one
 * overlay child so the positions of the focus circle and the band can be checked by pixel alpha.
 */
package com.callavex.women.salawar.photo.suit.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.salactivities.SalBlurActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalFinalActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalBlurActivityTest {
    /**
     * One-slot array, so the listener lambda registered in setup can store the bitmap it receives.
     * It stays null unless the activity calls the listener, which the back test relies on.
     */
    private final Bitmap[] received = new Bitmap[1];
    private SalBlurActivity activity;

    /** The working picture SalFinalActivity keeps current: red left half, blue right half. */
    @Before
    public void writeWorkingPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Created with the application before any AppConstants path is used; the instance itself
        // is not kept.
        new AppUtils(app);
        Bitmap photo = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Fills columns 120..239 blue, so the two halves meet at the centre column. The done test
        // samples x=5 and x=234 to tell them apart.
        new Canvas(photo).drawRect(120, 0, 240, 160, blue);
        try (FileOutputStream out = new FileOutputStream(AppConstants.IMAGE_PATH)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Cleared because this static field is shared between tests, so a bitmap set by the back
        // test must not carry into the next one.
        SalFinalActivity.tempBitmap = null;
        // The listener is set through a fresh instance, not the activity under test. The done test
        // still expects received[0] to be filled, so the listener must reach the activity built
        // later.
        new SalBlurActivity().setListener(bitmap -> received[0] = bitmap);
    }

    /** As SalFinalActivity: new Intent(this, SalBlurActivity.class), no extras. */
    private void start() throws InterruptedException {
        activity = Robolectric.buildActivity(SalBlurActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SalBlurActivity.class)).setup().get();
        settle();
    }

    /** Lets the io thread, the Rx callbacks and the fade animations run. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of a 20 ms real sleep plus 100 ms of looper time give about 0.6 s for the
        // io thread and 3 s of posted work and animations.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private RelativeLayout blurLayout() {
        return activity.findViewById(R.id.layout_blur);
    }

    private void drag(float fromX, float fromY, float toX, float toY) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        RelativeLayout layout = blurLayout();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Four MOVE events at quarter steps. For example, drag(100,100,130,150) passes through
        // (107.5,112.5), (115,125), (122.5,137.5) and (130,150).
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 4, fromY + (toY - fromY) * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        settle();
    }

    /** The guide drawn by the overlay at childIndex (CrosshairView = 1, CenterCircleView = 3). */
    private Bitmap guide(int childIndex) {
        ImageView view = (ImageView) blurLayout().getChildAt(childIndex);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Scans rows fromY..toY of column x, clamped to the bitmap, and returns the highest alpha. A
     * result of 0 means no guide line crosses that stretch.
     */
    private static int maxAlphaInColumn(Bitmap bitmap, int x, int fromY, int toY) {
        int max = 0;
        for (int y = Math.max(0, fromY); y <= Math.min(bitmap.getHeight() - 1, toY); y++) {
            max = Math.max(max, Color.alpha(bitmap.getPixel(x, y)));
        }
        return max;
    }

    @Test
    public void doneWritesTheWorkingFileAtTheOriginalSizeAndHandsItToTheListener() throws Exception {
        start();
        // Checks that the layout holds four children before guide() indexes into it.
        assertEquals(4, blurLayout().getChildCount());

        activity.findViewById(R.id.iv_done).performClick();
        settle();

        Bitmap saved = BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
        // The saved file must keep the 240x160 size of the source picture.
        assertEquals(240, saved.getWidth());
        assertEquals(160, saved.getHeight());
        // The >200 and <50 thresholds allow slight blending but fail if the halves are swapped or
        // merged.
        assertTrue(Color.red(saved.getPixel(5, 80)) > 200 && Color.blue(saved.getPixel(5, 80)) < 50);
        assertTrue(Color.blue(saved.getPixel(234, 80)) > 200 && Color.red(saved.getPixel(234, 80)) < 50);
        assertNotNull(received[0]);
        assertEquals(240, received[0].getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWritesTempBitmapBackToTheWorkingFile() throws Exception {
        Bitmap before = Bitmap.createBitmap(240, 160, Bitmap.Config.ARGB_8888);
        before.eraseColor(Color.GREEN);
        SalFinalActivity.tempBitmap = before;
        start();

        activity.onBackPressed();
        settle();

        // Pixel (120,80) lies in the blue half of the setup picture, so green there shows that
        // tempBitmap replaced the file.
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(AppConstants.IMAGE_PATH).getPixel(120, 80));
        assertNull(received[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dragMovesTheFocusCircle() throws Exception {
        start();
        // width/2 is used for both the x and y of the circle's starting centre.
        int centre = blurLayout().getWidth() / 2;
        drag(100, 100, 130, 150);

        Bitmap circle = guide(3);
        // A drag of (+30, +50) must move the circle by the same amount: the offset point is drawn
        // and the old centre becomes transparent.
        assertTrue(Color.alpha(circle.getPixel(centre + 30, centre + 50)) > 0);
        assertEquals(0, Color.alpha(circle.getPixel(centre, centre)));
    }

    @Test
    public void squareModeDragMovesTheBand() throws Exception {
        start();
        activity.findViewById(R.id.iv_square).performClick();
        settle();
        int size = blurLayout().getWidth();
        drag(100, 100, 100, 140);

        // FocusController's band: centre (size/2, size/2) moved down 40, lines radius/2 = size*0.1875 off it.
        Bitmap lines = guide(1);
        // For a 480 px layout: 240 + 40 - 90 = 190. A line is looked for at rows 188..192, and
        // rows 200..220 below it must be empty.
        int top = Math.round(size / 2f + 40 - size * 0.1875f);
        assertTrue(maxAlphaInColumn(lines, size / 2, top - 2, top + 2) > 0);
        assertEquals(0, maxAlphaInColumn(lines, size / 2, top + 10, top + 30));
    }

    @Test
    public void unreadableWorkingFileClosesTheScreen() throws Exception {
        // With the PNG gone the picture cannot be read, and the screen is expected to finish on
        // its own.
        new File(AppConstants.IMAGE_PATH).delete();
        start();
        assertTrue(activity.isFinishing());
    }

    private void tap(float x, float y) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // DOWN then UP at the same point with no MOVE between them, unlike drag().
        blurLayout().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        blurLayout().dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    public void aTapMovesTheFocusCircleAndTheBandToIt() throws Exception {
        start();
        int size = blurLayout().getWidth();
        // Tapping a quarter of the way in moves the circle's centre there, which leaves the layout
        // centre transparent.
        tap(size / 4, size / 4);
        Bitmap circle = guide(3);
        assertTrue(Color.alpha(circle.getPixel(size / 4, size / 4)) > 0);
        assertEquals(0, Color.alpha(circle.getPixel(size / 2, size / 2)));

        activity.findViewById(R.id.iv_square).performClick();
        settle();
        tap(size / 2, size / 4);
        Bitmap lines = guide(1);
        // half is the line's offset from the band centre. For a 480 px layout it is 90, so after
        // tapping y=120 a line is sought near row 210, and the old line near row 330 must be gone.
        int half = Math.round(size * 0.1875f);
        assertTrue(maxAlphaInColumn(lines, size / 2, size / 4 + half - 2, size / 4 + half + 2) > 0);
        assertEquals(0, maxAlphaInColumn(lines, size / 2, size / 2 + half - 2, size / 2 + half + 2));
    }
}
