/*
 * Checks SalEraserActivity, opened as SalFirstActivity opens it. A 200x200 white picture with a
 * red square from 60 to 140 is written to the pictures directory under
 * AppConstants.ERASE_FILE_NAME, and its path is passed in the eraseImage extra. The EraserView is
 * the second child of main_rel. Auto-erase taps are sent to it with the view's private offsetPx,
 * read by reflection, added to y so each tap lands at the intended picture point. The tests then
 * read the view's final bitmap, or the file at ERASED_IMAGE_PATH after save, and check per-pixel
 * alpha, undo and redo history, the result code, and on which thread listener calls arrive.
 */
package com.callavex.women.salawar.photo.suit.eraser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.editor.eraser.EraserView;
import com.callavex.women.salawar.photo.suit.salactivities.SalEraserActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalEraserActivityTest {
    private ActivityController<SalEraserActivity> controller;
    private SalEraserActivity activity;

    @Before
    public void startAsSalFirstActivityDoes() throws Exception {
        // A red square on white, written where SalFirstActivity writes the photo to erase.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        canvas.drawRect(60, 60, 140, 140, red);
        String path = new AppUtils(RuntimeEnvironment.getApplication()).getPicturesDirPath()
                + AppConstants.ERASE_FILE_NAME + ".png";
        try (FileOutputStream out = new FileOutputStream(path)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SalEraserActivity.class)
                .putExtra("eraseImage", path);
        // setup() takes the activity through create, start and resume before the first settle.
        controller = Robolectric.buildActivity(SalEraserActivity.class, intent).setup();
        activity = controller.get();
        settle();
    }

    /** Lets the delayed start, worker threads and Rx callbacks run. */
    private static void settle() throws InterruptedException {
        // Thirty rounds of a 20 ms real sleep and 50 ms of looper time give about 0.6 s of wall
        // time and 1.5 s of posted work.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private EraserView eraserView() {
        RelativeLayout mainRel = activity.findViewById(R.id.main_rel);
        // The cast fails if main_rel's second child is not an EraserView.
        return (EraserView) mainRel.getChildAt(1);
    }

    /** Taps Auto, then the white corner of the picture. */
    private void autoEraseWhite() throws InterruptedException {
        activity.findViewById(R.id.ll_auto).performClick();
        EraserView view = eraserView();
        // Adding offsetPx to y makes the fill start near the top-left corner, in the white area
        // outside the red square.
        int offset = ReflectionHelpers.getField(view, "offsetPx");
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5 + offset, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 5, 5 + offset, 0));
        settle();
    }

    private Bitmap save() throws InterruptedException {
        activity.findViewById(R.id.save_image_btn).performClick();
        settle();
        assertTrue(activity.isFinishing());
        // Save must finish with RESULT_OK, the signal for the caller to read ERASED_IMAGE_PATH.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return BitmapFactory.decodeFile(AppConstants.ERASED_IMAGE_PATH);
    }

    @Test
    public void autoEraseMakesTheTappedColourTransparentAndSavesWhatTheCallerReads() throws Exception {
        autoEraseWhite();
        Bitmap saved = save();
        // (2,2) is white, so it must be fully transparent. The centre is in the red square and
        // must stay opaque red with no green.
        assertEquals(0, Color.alpha(saved.getPixel(2, 2)));
        int centre = saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
        assertEquals(255, Color.alpha(centre));
        assertEquals(255, Color.red(centre));
        assertEquals(0, Color.green(centre));
    }

    @Test
    public void undoBringsAFillBackAndItStaysBackAfterTheNextFill() throws Exception {
        autoEraseWhite();
        View undo = activity.findViewById(R.id.iv_undo);
        undo.performClick();
        settle();
        // After undo, the white corner is opaque again.
        assertNotEquals(0, Color.alpha(eraserView().getFinalBitmap().getPixel(2, 2)));
        // A fill of the red square must not bring back the undone white fill.
        activity.findViewById(R.id.ll_auto).performClick();
        EraserView view = eraserView();
        int offset = ReflectionHelpers.getField(view, "offsetPx");
        // The centre of the final bitmap lies inside the red square, so this fill takes the red.
        int cx = view.getFinalBitmap().getWidth() / 2, cy = view.getFinalBitmap().getHeight() / 2;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, cx, cy + offset, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, cx, cy + offset, 0));
        settle();
        // Undo then redo of the red fill. Redo must reapply only that fill, so the corner undone
        // earlier stays opaque.
        undo.performClick();
        settle();
        activity.findViewById(R.id.iv_redo).performClick();
        settle();
        Bitmap result = eraserView().getFinalBitmap();
        assertEquals(0, Color.alpha(result.getPixel(cx, cy)));
        assertNotEquals(0, Color.alpha(result.getPixel(2, 2)));
    }

    @Test
    public void backReturnsCancelled() throws Exception {
        // Back without saving must finish with RESULT_CANCELED.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /** The red square's columns and rows in the eraser's picture: {left, top, right, bottom}. */
    private int[] redSquare() {
        Bitmap layer = eraserView().getFinalBitmap();
        // Starts at the picture centre, inside the square, and grows each edge while the next
        // pixel has zero green. White has full green, so each edge stops at the border. For
        // example, with the square at 60..139 in an unscaled 200 px picture, sq becomes {60, 60,
        // 139, 139}.
        int[] sq = {layer.getWidth() / 2, layer.getHeight() / 2, layer.getWidth() / 2, layer.getHeight() / 2};
        while (Color.green(layer.getPixel(sq[0] - 1, sq[1])) == 0) sq[0]--;
        while (Color.green(layer.getPixel(sq[2] + 1, sq[1])) == 0) sq[2]++;
        while (Color.green(layer.getPixel(sq[0], sq[1] - 1)) == 0) sq[1]--;
        while (Color.green(layer.getPixel(sq[0], sq[3] + 1)) == 0) sq[3]++;
        return sq;
    }

    private void autoEraseAt(int x, int y) throws InterruptedException {
        activity.findViewById(R.id.ll_auto).performClick();
        EraserView view = eraserView();
        int offset = ReflectionHelpers.getField(view, "offsetPx");
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y + offset, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, x, y + offset, 0));
        settle();
    }

    private int alphaAt(int x, int y) {
        return Color.alpha(eraserView().getFinalBitmap().getPixel(x, y));
    }

    @Test
    public void autoEraseTakesTheWholeTappedColourAndNoPixelBeyondIt() throws Exception {
        int[] sq = redSquare();
        int midX = (sq[0] + sq[2]) / 2, midY = (sq[1] + sq[3]) / 2;
        autoEraseWhite();
        Bitmap layer = eraserView().getFinalBitmap();
        // The bottom-right corner is also white, so a fill from the top-left corner must reach it
        // by going around the square.
        assertEquals(0, alphaAt(layer.getWidth() - 1, layer.getHeight() - 1));
        // The square's edge columns must stay opaque: the white fill may take no red pixel next to
        // white.
        assertEquals(255, alphaAt(sq[0], midY));
        assertEquals(255, alphaAt(sq[2], midY));
        // A tap on the square's top row takes the whole square; undo brings it back, redo takes it again.
        autoEraseAt(midX, sq[1]);
        // Checking the bottom row shows that a tap on the top row covers the square down to its
        // last row.
        assertEquals(0, alphaAt(midX, sq[3]));
        activity.findViewById(R.id.iv_undo).performClick();
        settle();
        assertEquals(255, alphaAt(midX, sq[1]));
        activity.findViewById(R.id.iv_redo).performClick();
        settle();
        assertEquals(0, alphaAt(midX, sq[1]));
        // Redo must also clear the square's bottom-left pixel.
        assertEquals(0, alphaAt(sq[0], sq[3]));
    }

    @Test
    public void theFillUpdatesTheUndoButtonOnTheMainThread() throws Exception {
        EraserView view = eraserView();
        // The activity's own listener is read by reflection and wrapped, so the screen still
        // updates while each call records whether it ran off the main looper.
        EraserView.UndoRedoListener screen = ReflectionHelpers.getField(view, "undoListener");
        boolean[] offMain = {false};
        view.setUndoRedoListener(new EraserView.UndoRedoListener() {
            @Override
            public void setUndoEnabled(boolean enable, int historyLength) {
                // The |= keeps a single off-main call recorded, even if later calls arrive on the
                // main thread.
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
                screen.setUndoEnabled(enable, historyLength);
            }

            @Override
            public void setRedoEnabled(boolean enable, int futureLength) {
                offMain[0] |= Looper.myLooper() != Looper.getMainLooper();
                screen.setRedoEnabled(enable, futureLength);
            }
        });
        autoEraseWhite();
        assertFalse(offMain[0]);
        // One fill gives a history length of 1, which the undo counter must show.
        assertEquals("1", ((TextView) activity.findViewById(R.id.tv_undo_counter)).getText().toString());
    }

    @Test
    public void aSaveThatCannotWriteThePictureSaysSoAndReportsNoSuccess() throws Exception {
        File out = new File(AppConstants.ERASED_IMAGE_PATH);
        out.delete();
        assertTrue(out.mkdir()); // a folder stands where the picture goes, so writing it fails
        activity.findViewById(R.id.save_image_btn).performClick();
        settle();
        // The failed write is expected to show the something-went-wrong toast and leave the result
        // code other than OK.
        assertEquals(activity.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast());
        assertNotEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
