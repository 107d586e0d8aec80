/*
 * Drives the first editing screen, which shows a photo over a background with a suit on top,
 * through Robolectric with synthetic touches. Setup writes a 100×100 photo, a blue square inside a
 * 20 px white border, and starts the screen with its path. Tests use the bottom and header menus
 * to erase, move, change suit or background and press Next. They then check pixels drawn from the
 * rl_all layout or from the working file that Next writes for SalFinalActivity. Activities started
 * for a result are answered through shadowOf(activity).receiveResult, sometimes with a result
 * produced by really running the started activity.
 */
package com.callavex.women.salawar.photo.suit.first;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.salactivities.SalEraserActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalFinalActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalFirstActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.callavex.women.salawar.photo.suit.utils.DrawingView;
import com.callavex.women.salawar.photo.suit.utils.TouchTransformListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalFirstActivityTest {
    /**
     * BLUE is the photo's inner square, GREEN is the colour expected where the background shows
     * through, and MAGENTA fills a background picked in a test.
     */
    private static final int BLUE = Color.BLUE, GREEN = 0xFF4CAF50, MAGENTA = Color.MAGENTA;
    private SalFirstActivity activity;

    @Before
    public void startAsSalMActivityDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(AppConstants.STORAGE_PERMISSIONS);
        // The cropped photo: blue with a white border 20 px wide.
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.WHITE);
        Paint blue = new Paint();
        blue.setColor(BLUE);
        // The blue square covers 20 to 80 on both axes, leaving a white band 20 px wide on each
        // side.
        canvas.drawRect(20, 20, 80, 80, blue);
        Intent intent = new Intent(app, SalFirstActivity.class).putExtra("filePath", write(photo, "photo.png"));
        activity = Robolectric.buildActivity(SalFirstActivity.class, intent).setup().get();
        settle();
    }

    private static String write(Bitmap bitmap, String name) throws Exception {
        // Files go to the app's cache directory; an existing file of the same name is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Lets worker threads, Rx callbacks and layout passes run until done (at most about 20 s). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Runs at least 10 rounds even when done is already true, then keeps going until done
        // holds, for at most 300 rounds. With () -> true this is exactly 10 rounds: 200 ms of
        // sleep and 500 ms of looper time.
        for (int i = 0; i < 300 && (i < 10 || !done.getAsBoolean()); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void settle() throws InterruptedException {
        settle(() -> true);
    }

    /** Settles until the latest (progress) dialog has closed. */
    private static void settleWork() throws InterruptedException {
        // Expects some dialog to have been shown already; with none, getLatestDialog returns null
        // and the lambda throws.
        settle(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event is its own gesture moment, with down time equal to event time; views here
        // react to the action and position only.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Taps item position of a RecyclerView, as a finger does. */
    private void tap(int recyclerId, int position) throws InterruptedException {
        RecyclerView list = activity.findViewById(recyclerId);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Centre of the item in list coordinates, the space dispatchTouchEvent takes.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, x, y);
        touch(list, MotionEvent.ACTION_UP, x, y);
        settle();
    }

    private DrawingView photoView() {
        // The photo view is expected as the first child of rl_main.
        return (DrawingView) ((RelativeLayout) activity.findViewById(R.id.rl_main)).getChildAt(0);
    }

    /** Background, photo and suit as the screen shows them. */
    private Bitmap composite() {
        View all = activity.findViewById(R.id.rl_all);
        // rl_all must have been laid out: a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(all.getWidth(), all.getHeight(), Bitmap.Config.ARGB_8888);
        all.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void assertColour(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        // Each of red, green and blue may differ by up to 11, and alpha is ignored. So 0xFF0000FF
        // against 0xFF0505F6 passes (differences 5, 5 and 9), while a difference of 12 in any
        // channel fails.
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12
                && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    /** Presses Next and returns the composite handed to SalFinalActivity. */
    private Bitmap next() throws InterruptedException {
        // Position 4 of the header list is Next.
        tap(R.id.rv_header, 4);
        // Waits for the start itself, as the composite is produced before the next screen is
        // launched; peek leaves the intent in place for the line below.
        settle(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SalFinalActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(AppConstants.TEMP_IMAGE_PATH, started.getStringExtra("editedFile"));
        return BitmapFactory.decodeFile(AppConstants.TEMP_IMAGE_PATH);
    }

    private int shownSuit() {
        // The shadow reports the drawable resource the suit image was created from, so suits are
        // compared by resource id.
        return shadowOf(((ImageView) activity.findViewById(R.id.iv_suit)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void anErasedStrokeShowsTheBackgroundInTheSavedCompositeAndUndoBringsThePhotoBack() throws Exception {
        assertEquals(R.drawable.suit_large1, shownSuit());
        assertColour(BLUE, composite().getPixel(40, 40));
        tap(R.id.rv_bottom, 2); // Erase
        DrawingView view = photoView();
        // The stroke's y values add the view's vertical offset so that they land on row 40 of the
        // photo.
        int offset = view.verticalOffset;
        touch(view, MotionEvent.ACTION_DOWN, 20, 40 + offset);
        for (int x = 25; x <= 60; x += 5) {
            touch(view, MotionEvent.ACTION_MOVE, x, 40 + offset);
        }
        // Drawing the view into a throwaway bitmap runs its onDraw while the stroke is still in
        // progress, before ACTION_UP ends it.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(view, MotionEvent.ACTION_UP, 60, 40 + offset);

        Bitmap saved = next();
        // Where the stroke passed, the saved composite shows the green background; the photo at
        // (120, 120) stays blue.
        assertColour(GREEN, saved.getPixel(40, 40));
        assertColour(BLUE, saved.getPixel(120, 120));

        tap(R.id.rv_header, 1); // Undo
        // After Undo, Next saves again and the erased spot is blue once more.
        assertColour(BLUE, next().getPixel(40, 40));
    }

    @Test
    public void moveSwitchesBetweenMovingTheSuitAndMovingThePhoto() throws Exception {
        View suit = activity.findViewById(R.id.iv_suit);
        // Move is on at the start, with the suit moving
        for (boolean suitMoves : new boolean[]{false, true, false}) {
            tap(R.id.rv_bottom, 0);
            assertEquals(suitMoves, shadowOf(suit).getOnTouchListener() instanceof TouchTransformListener);
        }
    }

    @Test
    public void aFreeSuitShowsAtOnceALockedOneOnlyAfterTheReward() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An unlock of an earlier day has expired.
        app.getSharedPreferences(AppConstants.UNLOCKED_SUITS, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.UNLOCKED_SUITS, "3,01-01-2000").commit();
        tap(R.id.rv_bottom, 3); // Suit
        tap(R.id.rv_suit_back, 2);
        assertEquals(R.drawable.suit_large2, shownSuit());

        tap(R.id.rv_suit_back, 3);
        // The lock dialog's watch button is pressed with no video loaded, which only shows a toast
        // and leaves the suit unchanged.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch).performClick();
        settle();
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.suit_large2, shownSuit());

        // Only the test's own call delivers a reward, for the suit a shown video was for.
        ReflectionHelpers.setField(activity, "selectedIndex", 3);
        OnUserEarnedRewardListener reward = ReflectionHelpers.getField(activity, "rewardCallback");
        reward.onUserEarnedReward(new RewardItem() {
        });
        settle();
        assertEquals(R.drawable.suit_large3, shownSuit());
        RecyclerView list = activity.findViewById(R.id.rv_suit_back);
        // Once unlocked, the item's lock overlay at position 3 is hidden.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.rl_locked_suit).getVisibility());
        // The stored record is rewritten with today's date from AppUtils.getCurrentDate.
        assertEquals("3#3," + new AppUtils(app).getCurrentDate(), app.getSharedPreferences(AppConstants.UNLOCKED_SUITS,
                Context.MODE_PRIVATE).getString(AppConstants.UNLOCKED_SUITS, ""));
    }

    @Test
    public void anOwnBackgroundPickedThroughTheCropperShowsBehindThePhoto() throws Exception {
        // At (300, 20), right of the photo, the default background shows green.
        assertColour(GREEN, composite().getPixel(300, 20));
        // Opening the suit list and then the background list checks that the suit list's listener
        // no longer answers taps once the background list is shown.
        tap(R.id.rv_bottom, 3); // the suit list first: its listener must not answer the background list
        tap(R.id.rv_bottom, 4);
        tap(R.id.rv_suit_back, 0);
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the source dialog picks from the gallery; item 1 uses the camera.
        source.getListView().performItemClick(null, 0, 0); // from the gallery
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        picture.eraseColor(MAGENTA);
        Uri picked = Uri.fromFile(new File(write(picture, "picked.png")));
        // A file URI of a solid magenta picture is returned as the gallery result, which should
        // lead on to the cropper.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup content = cropper.findViewById(android.R.id.content);
        ((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick(); // Crop
        assertTrue(cropper.isFinishing());
        // The cropper's own result code and intent are passed back to the screen, as the system
        // would do.
        shadowOf(activity).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        settle();
        assertColour(MAGENTA, composite().getPixel(300, 20));
        // The new background shows magenta at (300, 20), while the photo keeps its blue at (40,
        // 40).
        assertColour(BLUE, composite().getPixel(40, 40));
    }

    @Test
    public void aCancelledCameraOpensNoCropper() throws Exception {
        tap(R.id.rv_bottom, 4);
        tap(R.id.rv_suit_back, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1); // camera
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled camera result must lead to no further activity start, such as the cropper.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, new Intent());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void autoRoundTripsThroughTheEraserAndACancelledEraserChangesNothing() throws Exception {
        DrawingView before = photoView();
        tap(R.id.rv_bottom, 1); // Auto
        // Auto prepares its input first, so the test waits until the eraser screen has been
        // started for a result.
        settle(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        Intent erase = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SalEraserActivity.class.getName(), erase.getComponent().getClassName());

        shadowOf(activity).receiveResult(erase, Activity.RESULT_CANCELED, new Intent());
        settle();
        // A cancelled eraser keeps the same DrawingView instance, so nothing on screen was
        // rebuilt.
        assertSame(before, photoView());

        // The eraser removes the white border with its Auto tool and saves.
        SalEraserActivity eraser = Robolectric.buildActivity(SalEraserActivity.class, erase).setup().get();
        // Waits until the eraser's progress dialog closes, after its picture has loaded.
        settleWork();
        eraser.findViewById(R.id.ll_auto).performClick();
        View eraserView = ((RelativeLayout) eraser.findViewById(R.id.main_rel)).getChildAt(1);
        // The eraser view's offsetPx field is added to y so that the tap lands on pixel (5, 5) of
        // the picture, inside the white border.
        int offset = ReflectionHelpers.getField(eraserView, "offsetPx");
        touch(eraserView, MotionEvent.ACTION_DOWN, 5, 5 + offset);
        touch(eraserView, MotionEvent.ACTION_UP, 5, 5 + offset);
        settleWork();
        eraser.findViewById(R.id.save_image_btn).performClick();
        // Waits until the eraser has finished, so its result code and intent are set.
        settle(eraser::isFinishing);
        shadowOf(activity).receiveResult(erase, shadowOf(eraser).getResultCode(), shadowOf(eraser).getResultIntent());
        settle();
        assertNotSame(before, photoView());
        Bitmap shown = composite();
        // At (10, 90) the removed white border now shows green background; (100, 100) still shows
        // the blue photo.
        assertColour(GREEN, shown.getPixel(10, 90));
        assertColour(BLUE, shown.getPixel(100, 100));
    }

    @Test
    public void nextDrawsTheCompositeOnTheMainThread() throws Exception {
        // A one-element array, because the anonymous class can only capture an effectively final
        // variable while the flag must change.
        boolean[] drawnElsewhere = {false};
        ((RelativeLayout) activity.findViewById(R.id.rl_all)).addView(new View(activity) {
            @Override
            public void draw(Canvas canvas) {
                // ORs in each draw, so a single draw off the main looper leaves the flag true for
                // good.
                drawnElsewhere[0] |= Looper.myLooper() != Looper.getMainLooper();
                super.draw(canvas);
            }
        }, new RelativeLayout.LayoutParams(10, 10));
        settle();
        next();
        assertFalse(drawnElsewhere[0]);
    }
}
