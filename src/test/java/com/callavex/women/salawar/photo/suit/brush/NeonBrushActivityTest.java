/*
 * Exercises NeonBrushActivity the way SalFinalActivity opens it: a 200x200 white PNG is written to
 * AppConstants.IMAGE_PATH, a result listener is registered, and the activity is built and settled.
 * drawStroke() finds the editor's DrawingView by searching the view tree and sends a horizontal
 * stroke across its middle. save() clicks the save control and decodes the written file. The tests
 * count pixels of an exact colour to check that a stroke was drawn, undone, redone or saved, and
 * received holds the bitmap passed to the listener.
 */
package com.callavex.women.salawar.photo.suit.brush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.salactivities.NeonBrushActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.flask.colorpicker.ColorPickerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import ja.burhanrashid52.photoeditor.DrawingView;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeonBrushActivityTest {
    private NeonBrushActivity activity;
    private Bitmap received;

    @Before
    public void startAsSalFinalActivityDoes() throws Exception {
        new AppUtils(RuntimeEnvironment.getApplication());
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        new Canvas(photo).drawColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(AppConstants.IMAGE_PATH)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Registered on a separate instance before the activity under test is built; the colour
        // test expects this listener to be called on save.
        new NeonBrushActivity().setResultListener(bitmap -> received = bitmap);
        activity = Robolectric.buildActivity(NeonBrushActivity.class).setup().get();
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

    /**
     * Depth-first search that returns the first view of the type in child order, or null when
     * there is none. The root itself counts as a match.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both 0. Each event is recycled after dispatch to return it
        // to MotionEvent's pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void drawStroke() throws InterruptedException {
        DrawingView drawing = find(activity.findViewById(R.id.photoEditorView), DrawingView.class);
        float y = drawing.getHeight() / 2f;
        touch(drawing, MotionEvent.ACTION_DOWN, drawing.getWidth() * 0.2f, y);
        // MOVE points run at 30% through 80% of the width, between the DOWN at 20% and the UP at
        // 80%, all at half height.
        for (int i = 3; i <= 8; i++) touch(drawing, MotionEvent.ACTION_MOVE, drawing.getWidth() * i / 10f, y);
        touch(drawing, MotionEvent.ACTION_UP, drawing.getWidth() * 0.8f, y);
        settle();
    }

    /**
     * Counts only exact ARGB matches, so blended edge pixels are left out. For that reason the
     * tests ask for more than 100 rather than an exact count.
     */
    private static int count(Bitmap bitmap, int color) {
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if (bitmap.getPixel(x, y) == color) n++;
        return n;
    }

    private Bitmap save() throws InterruptedException {
        activity.findViewById(R.id.linearSave).performClick();
        settle();
        return BitmapFactory.decodeFile(AppConstants.IMAGE_PATH);
    }

    @Test
    public void strokeInChosenColourIsSavedAndHandedBack() throws Exception {
        activity.findViewById(R.id.linearBrush).performClick();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ColorPickerView picker = find(dialog.getWindow().getDecorView(), ColorPickerView.class);
        // The radius is 90% of half the smaller side, and the tap is 98% of that from the centre,
        // so it lands just inside the wheel's left edge.
        float radius = Math.min(picker.getWidth(), picker.getHeight()) / 2f * 0.9f;
        // the wheel's left edge is hue 180 at full saturation: cyan
        float x = picker.getWidth() / 2f - radius * 0.98f, y = picker.getHeight() / 2f;
        touch(picker, MotionEvent.ACTION_DOWN, x, y);
        touch(picker, MotionEvent.ACTION_UP, x, y);
        // Confirming the dialog has to apply the picked colour to the brush before the stroke is
        // drawn.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();

        drawStroke();
        Bitmap saved = save();

        assertTrue(count(saved, Color.CYAN) > 100);
        assertNotNull(received);
        assertTrue(count(received, Color.CYAN) > 100);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undoRemovesTheStrokeAndRedoBringsItBack() throws Exception {
        drawStroke();
        activity.findViewById(R.id.linearUndo).performClick();
        settle();
        PhotoEditorView editor = activity.findViewById(R.id.photoEditorView);
        // With no colour picked, the stroke is expected in red, and after undo no red pixel may
        // remain in a capture of the editor.
        assertEquals(0, count(AppUtils.getBitmapFromView(editor), Color.RED));

        activity.findViewById(R.id.linearRedo).performClick();
        settle();
        // Uses save() so the redone stroke is checked in the written file, not only on screen.
        assertTrue(count(save(), Color.RED) > 100);
    }
}
