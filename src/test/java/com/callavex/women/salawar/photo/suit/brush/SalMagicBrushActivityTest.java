/*
 * Tests SalMagicBrushActivity against a 200x200 white PNG written to AppConstants.IMAGE_PATH.
 * Setup registers an edit listener, then builds and settles the activity. Each test touches the
 * draw view or presses done, reset, back or an item in the brush list. It then checks the written
 * file, the bitmap handed to the listener, and how SalFinalActivity.tempBitmap is restored on
 * back. Pixels of exactly STAMP are counted to tell where stamps landed. The last test sets the
 * activity's rewardedAd field by reflection to reach the unlock path of a locked brush.
 */
package com.callavex.women.salawar.photo.suit.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.salactivities.SalFinalActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalMagicBrushActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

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

import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalMagicBrushActivityTest {
    /** Colour of the placeholder stamp `d`, the stamp of brush 1 (selected at start). */
    private static final int STAMP = 0xFFE53935;
    private SalMagicBrushActivity activity;
    private Bitmap received;

    @Before
    public void startAsSalFinalActivityDoes() throws Exception {
        new AppUtils(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(AppConstants.IMAGE_PATH)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Set on a fresh instance before the activity is built; the stamp test expects the built
        // activity to call it on done.
        new SalMagicBrushActivity().setEditListener(bitmap -> received = bitmap);
        activity = Robolectric.buildActivity(SalMagicBrushActivity.class).setup().get();
        settle();
    }

    /**
     * Twenty rounds of a 20 ms real sleep and 50 ms of looper time give about 0.4 s of wall time
     * and 1 s of posted work.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    /**
     * Clicks done, lets the write finish, and decodes the file at IMAGE_PATH.
     */
    private Bitmap done() throws InterruptedException {
        activity.findViewById(R.id.imageViewDone).performClick();
        settle();
        return BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
    }

    @Test
    public void stampsAreSavedAndTheEraserRemovesThem() throws Exception {
        View drawView = activity.findViewById(R.id.drawView);
        // A stroke from (60,100) to (140,100) lays stamps along that row; stamps left of x=90 and
        // right of x=110 are counted separately.
        touch(drawView, MotionEvent.ACTION_DOWN, 60, 100);
        touch(drawView, MotionEvent.ACTION_MOVE, 140, 100);
        touch(drawView, MotionEvent.ACTION_UP, 140, 100);
        activity.findViewById(R.id.imageViewEraser).performClick();
        // erase the stamps around x=60, keep those around x=140
        touch(drawView, MotionEvent.ACTION_DOWN, 30, 66);
        // Zigzags the eraser between x=30 and x=96. Rows 74, 90, 106 and 122 (y%16==10) go to
        // x=96; rows 82, 98, 114 and 130 go to x=30. This sweeps the area around x=60 from y=66 to
        // 134 without reaching x=140.
        for (int y = 74; y <= 134; y += 8) touch(drawView, MotionEvent.ACTION_MOVE, y % 16 == 10 ? 96 : 30, y);
        touch(drawView, MotionEvent.ACTION_UP, 96, 134);
        // The eraser controls are expected to show once the eraser is chosen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linearEraser).getVisibility());

        Bitmap saved = done();

        assertEquals(200, saved.getWidth());
        int left = 0, right = 0;
        for (int y = 0; y < 200; y++)
            for (int x = 0; x < 200; x++)
                if (saved.getPixel(x, y) == STAMP) {
                    // Pixels between x=90 and x=110 fall in neither count, so stamps spreading
                    // toward the middle do not decide the result.
                    if (x < 90) left++;
                    else if (x > 110) right++;
                }
        assertEquals(0, left);
        assertTrue(right > 20);
        assertNotNull(received);
        assertTrue(count(received, STAMP) > 20);
    }

    @Test
    public void resetClearsThePainting() throws Exception {
        View drawView = activity.findViewById(R.id.drawView);
        touch(drawView, MotionEvent.ACTION_DOWN, 100, 100);
        activity.findViewById(R.id.imageViewReset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(0, count(done(), STAMP));
    }

    @Test
    public void backPutsBackThePictureFromBeforeTheScreen() throws Exception {
        // 50x40, unlike the 200x200 file, so the width check shows that back wrote tempBitmap
        // itself.
        Bitmap before = Bitmap.createBitmap(50, 40, Bitmap.Config.ARGB_8888);
        before.eraseColor(Color.BLUE);
        SalFinalActivity.tempBitmap = before;
        View drawView = activity.findViewById(R.id.drawView);
        // A stamp is laid first so that back has a change to throw away.
        touch(drawView, MotionEvent.ACTION_DOWN, 100, 100);
        activity.findViewById(R.id.imageViewBack).performClick();
        settle();
        Bitmap saved = BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
        assertEquals(50, saved.getWidth());
        assertEquals(Color.BLUE, saved.getPixel(25, 20));
        assertTrue(activity.isFinishing());
        // Back must not call the edit listener.
        assertEquals(null, received);
    }

    @Test
    public void lockedBrushOpensOnlyAfterTheReward() throws Exception {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Position 3 is the locked brush used throughout. Its view holder must already be laid out
        // after settle, or the lookup returns null.
        View item = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.VISIBLE, item.findViewById(R.id.relativeLocked).getVisibility());

        item.findViewById(R.id.imageView).performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        unlock.findViewById(R.id.ll_watch).performClick();
        // With no ad loaded, watching shows the no-video toast and the brush stays locked.
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertFalse(new AppUtils(activity).isBrushAccessible(3));

        // a rewarded ad that gives its reward when shown (the stand-in never loads one)
        ReflectionHelpers.setField(activity, "rewardedAd", new RewardedAd() {
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
            }

            public void show(Activity a, OnUserEarnedRewardListener listener) {
                listener.onUserEarnedReward(new RewardItem() {
                });
            }
        });
        item.findViewById(R.id.imageView).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_watch).performClick();
        assertTrue(new AppUtils(activity).isBrushAccessible(3));

        // A third click selects the now unlocked brush. The item is looked up again after settle
        // so the check reads the currently bound view.
        item.findViewById(R.id.imageView).performClick();
        settle();
        item = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(View.GONE, item.findViewById(R.id.relativeLocked).getVisibility());
    }
}
