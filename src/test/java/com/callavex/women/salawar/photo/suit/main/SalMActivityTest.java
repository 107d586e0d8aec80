/*
 * Drives the main screen with storage and camera permissions granted and checks three of its
 * actions. The gallery card leads through a source chooser, a content pick and the cropper to the
 * suit editor. The post card opens the feed, and back asks before closing. Each test feeds results
 * to the activity through its shadow. It idles the main looper after each step so that posted work
 * has run before the next check.
 */
package com.callavex.women.salawar.photo.suit.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.salactivities.SalFirstActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalMActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalPostActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalMActivityTest {
    private SalMActivity activity;

    @Before
    public void startFromTheLauncher() {
        // The permissions are granted before the activity is built, so any check it makes on
        // creation or on a card click finds them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start and resume, so the cards found by id exist and have their
        // click listeners set by the time a test clicks them.
        activity = Robolectric.buildActivity(SalMActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryCardCropsAPickedPictureAndOpensTheSuitEditorOnIt() throws Exception {
        // A 40 by 30 blue PNG in the cache directory serves as the user's picked picture. Its
        // width is what the last assertion looks for after cropping.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.cardViewGallery).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog source = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the source chooser is taken as the gallery choice, so the activity is expected
        // to start a picker for a result.
        shadowOf(source.getListView()).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity shadow = shadowOf(activity);
        Intent getContent = shadow.getNextStartedActivityForResult().intent;
        // Answering the picker with RESULT_OK and the file's URI as data makes the activity start
        // the cropper next, which the following assertion checks.
        shadow.receiveResult(getContent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult cropStart = shadow.getNextStartedActivityForResult();
        assertEquals(CropImageActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        // The cropper runs on the exact intent the main screen built. The first child of its
        // content root is clicked as the crop action, and the cropper's own result code and intent
        // are handed back to the main screen.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropStart.intent).setup().get();
        ViewGroup cropRoot = (ViewGroup) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0);
        cropRoot.getChildAt(0).performClick();
        shadow.receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        Intent editor = shadow.getNextStartedActivity();
        assertEquals(SalFirstActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the cropped file through the "filePath" extra. A decoded width of 40
        // shows that the crop kept the picked picture's full width.
        Bitmap cropped = BitmapFactory.decodeFile(editor.getStringExtra("filePath"));
        assertNotNull(cropped);
        assertEquals(40, cropped.getWidth());
    }

    @Test
    public void postCardOpensTheCommunityFeed() {
        activity.findViewById(R.id.cardViewPost).performClick();
        assertEquals(SalPostActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksAndYesFinishes() {
        // Back does not close the screen directly but shows a dialog. Only clicking its btn_yes
        // must leave the activity finishing.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
