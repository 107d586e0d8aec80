/*
 * Robolectric tests for MosaicActivity, started the way SalFinalActivity starts it. Setup writes a
 * black 200 by 200 PNG to IMAGE_PATH, adds that path to the static SalFinalActivity.imagePaths,
 * and sets a callback that fills received. The tile tests feed two single-colour images back as a
 * picker result, move the seek bar and save. They then decode the file at IMAGE_PATH to count red
 * and blue samples or to check that each grid cell is one colour. settle gives background work
 * real time and runs what it posts to the main looper.
 */
package com.callavex.women.salawar.photo.suit.blur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.salactivities.MosaicActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalFinalActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.sangcomz.fishbun.ui.picker.PickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MosaicActivityTest {
    /**
     * A one-element array lets the callback lambda store the bitmap it receives.
     */
    private final Bitmap[] received = new Bitmap[1];
    private MosaicActivity activity;

    /**
     * A square bitmap of one colour, encoded losslessly as PNG so colours survive decoding.
     */
    private static byte[] png(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A picked image as the picker returns it: a MediaStore content uri. */
    private static Uri mediaImage(int id, int color) {
        Uri uri = Uri.parse("content://media/external/images/media/" + id);
        // The shadow content resolver returns these bytes when the activity opens this uri.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(png(120, color)));
        return uri;
    }

    /** As SalFinalActivity.openMosaicActivity: the working picture joins imagePaths, then a plain intent. */
    @Before
    public void startAsSalFinalActivityDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        new AppUtils(app);
        try (FileOutputStream out = new FileOutputStream(AppConstants.IMAGE_PATH)) {
            out.write(png(200, Color.BLACK));
        }
        // A static field that another test may have set, cleared so Back and Save start from a
        // known state.
        SalFinalActivity.tempBitmap = null;
        // A static list, appended to in each setup rather than replaced.
        SalFinalActivity.imagePaths.add(AppConstants.IMAGE_PATH);
        new MosaicActivity().setMosaicCallback(bitmap -> received[0] = bitmap);
        activity = Robolectric.buildActivity(MosaicActivity.class, new Intent(app, MosaicActivity.class)).setup().get();
        settle();
    }

    private static void settle() throws InterruptedException {
        // 20 rounds, each with a 20 ms real sleep and 100 ms of main-looper time.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void pickedImagesBecomeTheTilesOfTheSavedPicture() throws Exception {
        activity.findViewById(R.id.linearGallery).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        // The gallery opens the picker for result with request code 27.
        assertEquals(27, picker.requestCode);

        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(mediaImage(1, Color.RED));
        picked.add(mediaImage(2, Color.BLUE));
        // The picked uris travel under the "intent_path" extra, as the picker returns them.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("intent_path", picked));
        // the user slides the photo's opacity up and then down to 0: only the tiles show
        activity.findViewById(R.id.linearOpacity).performClick();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        // SeekBar reports a change only when the value actually differs, so moving to 100 first
        // makes the move to 0 fire even if the bar already sat at 0.
        seekBar.setProgress(100);
        seekBar.setProgress(0);
        activity.findViewById(R.id.linearSave).performClick();
        settle();

        Bitmap saved = BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
        assertEquals(200, saved.getWidth());
        assertEquals(200, saved.getHeight());
        int red = 0, blue = 0;
        // Samples the centres of a 20 by 20 grid of 10 px squares, 400 points in all.
        for (int y = 5; y < 200; y += 10) {
            for (int x = 5; x < 200; x += 10) {
                int c = saved.getPixel(x, y);
                if (Color.red(c) > 200 && Color.blue(c) < 50) red++;
                else if (Color.blue(c) > 200 && Color.red(c) < 50) blue++;
            }
        }
        // Every sample is clearly red or blue, so at opacity 0 none of the black photo shows
        // through.
        assertEquals(400, red + blue);
        // Both picked images are used as tiles.
        assertTrue(red > 0 && blue > 0);
        assertNotNull(received[0]);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tileSizeSliderMakesFiveByFiveTiles() throws Exception {
        activity.findViewById(R.id.linearGallery).performClick();
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(mediaImage(1, Color.RED));
        picked.add(mediaImage(2, Color.BLUE));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_path", picked));
        // the user slides the tile size up, then down to 0 and lets go: gridSize 5
        activity.findViewById(R.id.linearSize).performClick();
        SeekBar seekBar = activity.findViewById(R.id.seekBar);
        seekBar.setProgress(100);
        seekBar.setProgress(0);
        // setProgress never fires the touch callbacks, so the activity's listener method is called
        // directly to act as the release.
        activity.onStopTrackingTouch(seekBar);
        activity.findViewById(R.id.linearSave).performClick();
        settle();

        // 1000/5 px tiles in the 1000 px mosaic: 40 px cells in the 200 px picture, each of one image
        Bitmap saved = BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
        for (int y = 0; y < 200; y += 40) {
            for (int x = 0; x < 200; x += 40) {
                // Points 5 px inside opposite corners of each 40 px cell must agree on whether red
                // or blue dominates.
                int a = saved.getPixel(x + 5, y + 5), b = saved.getPixel(x + 35, y + 35);
                assertEquals(Color.red(a) > Color.blue(a), Color.red(b) > Color.blue(b));
            }
        }
    }

    @Test
    public void backWritesTempBitmapBackToTheWorkingFile() throws Exception {
        Bitmap before = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        before.eraseColor(Color.GREEN);
        // Back must write this bitmap to IMAGE_PATH in place of the black picture.
        SalFinalActivity.tempBitmap = before;

        activity.onBackPressed();
        settle();

        assertEquals(Color.GREEN, BitmapFactory.decodeFile(AppConstants.IMAGE_PATH).getPixel(100, 100));
        assertTrue(activity.isFinishing());
    }
}
