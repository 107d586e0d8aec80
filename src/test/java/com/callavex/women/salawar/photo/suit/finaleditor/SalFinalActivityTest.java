/*
 * Drives the final editor screen through Robolectric the way a user would, starting from a plain
 * green 300×300 picture in the working image file. Each test taps menu lists, sheets and dialogs
 * with synthetic touches, then checks the views placed on the editor, the picture it shows, the
 * working file or the next activity started. Static fields of SalFinalActivity and SalArtActivity
 * are read or called directly where a test stands in for another screen. Between steps, settle
 * lets background threads and the main looper run, so views and posted work exist before they are
 * looked up.
 */
package com.callavex.women.salawar.photo.suit.finaleditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.constants.AppConstants;
import com.callavex.women.salawar.photo.suit.editor.AddTextDialogFragment;
import com.callavex.women.salawar.photo.suit.editor.EditorView;
import com.callavex.women.salawar.photo.suit.fragments.EmojiStickerDialog;
import com.callavex.women.salawar.photo.suit.salactivities.MosaicActivity;
import com.callavex.women.salawar.photo.suit.salactivities.NeonBrushActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalArtActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalBlurActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalFinalActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalFolderActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalMagicBrushActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.callavex.women.salawar.photo.suit.utils.ScreenScaler;
import com.callavex.women.salawar.photo.suit.utils.StickerView;
import com.callavex.women.salawar.photo.suit.utils.TextArtView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalFinalActivityTest {
    /**
     * Colour of the starting picture; the reset test expects exactly this value back at the centre
     * of the working file.
     */
    private static final int GREEN = 0xFF00A000;
    private SalFinalActivity activity;
    private EditorView editor;

    @Before
    public void startAsSalFirstActivityDoes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, because setup() runs onCreate at once and any
        // permission check there already sees this state.
        shadowOf(app).grantPermissions(AppConstants.STORAGE_PERMISSIONS);
        // The composite SalFirstActivity writes: plain green.
        Bitmap composite = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        composite.eraseColor(GREEN);
        new AppUtils(app);
        // PNG at quality 100 is lossless, so pixels read back from this file are exactly GREEN.
        try (FileOutputStream out = new FileOutputStream(AppConstants.TEMP_IMAGE_PATH)) {
            composite.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(app, SalFinalActivity.class).putExtra("editedFile", AppConstants.TEMP_IMAGE_PATH);
        // setup() runs create, start and resume in one call, so the activity is already on screen
        // when it returns.
        activity = Robolectric.buildActivity(SalFinalActivity.class, intent).setup().get();
        // Settles before the lookup so the editor view has been laid out and its picture loaded.
        settle();
        editor = activity.findViewById(R.id.photoEditorView);
    }

    /** Lets Glide's threads, posted and delayed work and layout passes run. */
    private static void settle() throws InterruptedException {
        // Twenty-five rounds, each with 20 ms of real sleep and 50 ms of virtual main-looper time:
        // about 0.5 s of wall time and 1.25 s of looper time in all. The real sleep lets worker
        // threads make progress, and idleFor then runs what they posted.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Taps item position of a RecyclerView, as a finger does. */
    private static void tap(RecyclerView list, int position) throws InterruptedException {
        // Returns null for an item that has not been laid out, so only positions already on screen
        // can be tapped.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // Centre of the item in the list's own coordinates, the space dispatchTouchEvent expects;
        // an item at left 0 and width 100 is hit at x 50.
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, well under the long-press timeout, so the list sees a tap and
        // not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    private void tapMenu(int recyclerId, int position) throws InterruptedException {
        tap(activity.findViewById(recyclerId), position);
    }

    /** The list of the sheet's page (0 Sticker, 1 Emoji). */
    private RecyclerView sheetPage(int page) {
        EmojiStickerDialog sheet = fragment(EmojiStickerDialog.class);
        ViewPager pager = sheet.getDialog().findViewById(R.id.bottom_sheet_viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.rvEmoji);
            // Pages are told apart by adapter type and not by child index, since a ViewPager's
            // child order need not follow page order. Page 1 wants the EmojiAdapter list; page 0
            // takes the first list with any other adapter.
            if ((list.getAdapter() instanceof EmojiStickerDialog.EmojiAdapter) == (page == 1)) return list;
        }
        throw new AssertionError("no page " + page);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first fragment of the requested type in the manager's list; a test fails
        // with AssertionError when none is attached.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private void placeSticker() throws InterruptedException {
        tapMenu(R.id.rv_bottom, 0); // Sticker
        tap(sheetPage(0), 0);        // emoji_1: a red disc
    }

    private void typeText(String text) throws InterruptedException {
        // Needs the text dialog to be open already, as a tap on the Text menu entry does.
        AddTextDialogFragment dialog = fragment(AddTextDialogFragment.class);
        ((EditText) dialog.getView().findViewById(R.id.add_text_edit_text)).setText(text);
        dialog.getView().findViewById(R.id.add_text_done_tv).performClick();
        settle();
    }

    private int count(Class<?> type) {
        int n = 0;
        // Counts only direct children of the editor, which is where placed stickers and texts are
        // expected to sit.
        for (int i = 0; i < editor.getChildCount(); i++) if (type.isInstance(editor.getChildAt(i))) n++;
        return n;
    }

    private static int pixels(Bitmap bitmap, boolean red) {
        int[] all = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(all, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        int n = 0;
        for (int c : all) {
            // Thresholds leave room for anti-aliased edges. GREEN (red 0, green 160, blue 0)
            // matches neither test, so the background never adds to either count.
            boolean white = Color.red(c) > 200 && Color.green(c) > 200 && Color.blue(c) > 200;
            boolean isRed = Color.red(c) > 180 && Color.green(c) < 90 && Color.blue(c) < 90;
            if (red ? isRed : white) n++;
        }
        return n;
    }

    private Bitmap shownPicture() {
        // The cast expects the editor's source image to hold a BitmapDrawable.
        return ((BitmapDrawable) editor.getSource().getDrawable()).getBitmap();
    }

    @Test
    public void aStickerAndATextPlacedAndSavedAreInTheSavedPicture() throws Exception {
        // The sticker and the text are placed before saving, so the one saved file must hold both.
        placeSticker();
        assertEquals(1, count(StickerView.class));
        tapMenu(R.id.rv_bottom, 1); // Text
        typeText("Hello");
        assertEquals(1, count(TextArtView.class));

        tapMenu(R.id.rv_bottom, 3); // Save
        // Only files named with the WSPSE_ prefix count, and exactly one is expected, so the app
        // folder must hold no such file when the test starts.
        File[] saved = new File(new AppUtils(activity).getAppFolderPath()).listFiles((d, n) -> n.startsWith("WSPSE_"));
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // More than 200 red pixels leaves room for the disc's scaling and edges while still
        // requiring most of it.
        assertTrue(pixels(picture, true) > 200);  // the sticker
        assertTrue(pixels(picture, false) > 20);  // the white text
    }

    @Test
    public void anEmojiFromTheEmojiTabIsPlacedAndItsCloseButtonTakesItOff() throws Exception {
        tapMenu(R.id.rv_bottom, 0);
        tap(sheetPage(1), 0);
        TextView emoji = editor.findViewById(R.id.tv_emoji_text);
        // Code point 0x1F600 lies outside the Basic Multilingual Plane, so Character.toChars
        // yields a surrogate pair, two chars long.
        assertEquals(new String(Character.toChars(0x1F600)), emoji.getText().toString());
        // The emoji's whole view, whose close button is under test, is the grandparent of its text
        // view.
        View emojiView = (View) emoji.getParent().getParent();
        emojiView.findViewById(R.id.iv_close).performClick();
        // -1 from indexOfChild means the view is no longer a child of the editor.
        assertEquals(-1, editor.indexOfChild(emojiView));
    }

    @Test
    public void aDoubleTapOnATextEditsIt() throws Exception {
        tapMenu(R.id.rv_bottom, 1);
        typeText("Old");
        TextView text = editor.findViewById(R.id.textviewart);
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < 2; i++) {
            // Two taps 100 ms apart at (10, 10) in the text view's own coordinates, close enough
            // together to count as a double tap.
            text.dispatchTouchEvent(MotionEvent.obtain(now + i * 100, now + i * 100, MotionEvent.ACTION_DOWN, 10, 10, 0));
            text.dispatchTouchEvent(MotionEvent.obtain(now + i * 100, now + i * 100 + 20, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        settle();
        // The double tap should have reopened the text dialog, filled in with the current text.
        AddTextDialogFragment dialog = fragment(AddTextDialogFragment.class);
        assertEquals("Old", ((EditText) dialog.getView().findViewById(R.id.add_text_edit_text)).getText().toString());
        typeText("New");
        // The same TextView instance must now show the new text, so the edit changes it in place
        // and does not add a second text.
        assertEquals("New", text.getText().toString());
    }

    @Test
    public void withoutAReadablePictureTheEditorCloses() throws Exception {
        // Without the file and without the editedFile extra, the second activity has no picture to
        // load.
        assertTrue(new File(AppConstants.TEMP_IMAGE_PATH).delete());
        SalFinalActivity second = Robolectric.buildActivity(SalFinalActivity.class).setup().get();
        assertTrue(second.isFinishing());
    }

    @Test
    public void eachMenuEntryOpensItsScreen() throws Exception {
        Class<?>[] effects = {SalBlurActivity.class, SalMagicBrushActivity.class, MosaicActivity.class, SalArtActivity.class};
        for (int i = 0; i < effects.length; i++) {
            tapMenu(R.id.rv_header, i);
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own tap produced.
            assertEquals(effects[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // After the effect screens open, the working file's path is expected to be the last entry
        // of the static list.
        assertEquals(AppConstants.TEMP_IMAGE_PATH, SalFinalActivity.imagePaths.get(SalFinalActivity.imagePaths.size() - 1));
        tapMenu(R.id.rv_bottom, 2);
        assertEquals(NeonBrushActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        tapMenu(R.id.rv_bottom, 4);
        assertEquals(SalFolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withAStickerOnTheCartoonMergesItFirstAndTheResultComesBackOntoThePicture() throws Exception {
        placeSticker();
        tapMenu(R.id.rv_header, 3); // Cartoon
        // With a sticker placed, the Cartoon entry first shows a dialog asking to merge; the
        // positive button accepts.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(SalArtActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The working file handed to the art screen must already hold the merged red sticker.
        assertTrue(pixels(BitmapFactory.decodeFile(AppConstants.TEMP_IMAGE_PATH), true) > 200); // the art screen's input
        assertNotNull(SalFinalActivity.tempBitmap);

        Bitmap art = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        art.eraseColor(Color.BLUE);
        // Calls the static listener directly with a solid blue picture, in place of a result from
        // the art screen.
        SalArtActivity.applyListener.onToonBitmapReady(art); // as the art screen hands back its result
        settle();
        // The very bitmap passed in is expected on screen, with the stickers cleared and the
        // working file rewritten; (150, 150) is the centre of the 300×300 picture.
        assertSame(art, shownPicture());
        assertEquals(0, count(StickerView.class));
        assertEquals(Color.BLUE, BitmapFactory.decodeFile(AppConstants.TEMP_IMAGE_PATH).getPixel(150, 150));
    }

    @Test
    public void theDoodleResultComesBackOntoThePictureAndResetBringsBackTheFirstPicture() throws Exception {
        tapMenu(R.id.rv_bottom, 2); // Doodle
        Intent doodle = shadowOf(activity).getNextStartedActivity();
        assertEquals(NeonBrushActivity.class.getName(), doodle.getComponent().getClassName());
        // Builds the doodle screen from the very intent the editor sent, so it gets the same
        // extras.
        NeonBrushActivity neon = Robolectric.buildActivity(NeonBrushActivity.class, doodle).setup().get();
        settle();
        neon.findViewById(R.id.linearSave).performClick();
        settle();
        assertTrue(neon.isFinishing());
        Bitmap doodled = shownPicture();
        // After the doodle save, the editor shows a picture other than the original one.
        assertNotSame(SalFinalActivity.originalBitmap, doodled);
        placeSticker();

        tapMenu(R.id.rv_header, 4); // Reset
        // Reset must bring back the original bitmap instance, remove the sticker placed after the
        // doodle and rewrite the working file as plain green with no red left.
        assertSame(SalFinalActivity.originalBitmap, shownPicture());
        assertEquals(0, count(StickerView.class));
        Bitmap working = BitmapFactory.decodeFile(AppConstants.TEMP_IMAGE_PATH);
        assertEquals(GREEN, working.getPixel(working.getWidth() / 2, working.getHeight() / 2));
        assertEquals(0, pixels(working, true));
    }

    @Test
    public void anItalicTextGetsItsColourTypefaceAndStyle() throws Exception {
        tapMenu(R.id.rv_bottom, 1);
        typeText("Hello");
        TextArtView art = null;
        for (int i = 0; i < editor.getChildCount(); i++) {
            // Keeps the last TextArtView among the editor's children.
            if (editor.getChildAt(i) instanceof TextArtView) art = (TextArtView) editor.getChildAt(i);
        }
        art.applyText("Hi", Color.RED, Typeface.SERIF, Typeface.ITALIC);
        TextView text = art.findViewById(R.id.textviewart);
        assertEquals(Color.RED, text.getCurrentTextColor());
        // Android's TextView fakes italic with a text skew when a typeface has no italic form, so
        // either outcome counts.
        assertTrue(text.getTypeface().isItalic() || text.getPaint().getTextSkewX() != 0);
    }

    @Test
    public void theTextDialogRecreatedWithTheScreenWorksWithTheNewScreen() throws Exception {
        // Builds a second activity with its own controller, which this test needs for recreate();
        // the field then points at it.
        ActivityController<SalFinalActivity> controller = Robolectric.buildActivity(
                SalFinalActivity.class, new Intent(RuntimeEnvironment.getApplication(), SalFinalActivity.class)
                        .putExtra("editedFile", AppConstants.TEMP_IMAGE_PATH)).setup();
        activity = controller.get();
        settle();
        tapMenu(R.id.rv_bottom, 1);
        // recreate() destroys the activity and builds a new one, restoring the open dialog
        // fragment.
        controller.recreate();
        activity = controller.get();
        settle();
        // The restored dialog's hostActivity field must be the new activity and not the destroyed
        // one.
        assertSame(activity, ReflectionHelpers.getField(fragment(AddTextDialogFragment.class), "hostActivity"));
    }

    @Test
    public void stickerSizesInDpFollowTheScreenDensityNotItsMeasuredDpi() {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Only xdpi changes; density stays the same. At density 2.0, 50 dp must come out as
        // Math.round(100.0) = 100 px, whatever xdpi says.
        metrics.xdpi = metrics.densityDpi * 1.3f; // a panel finer than its density bucket
        assertEquals(Math.round(50 * metrics.density), ScreenScaler.toPixels(activity, 50));
    }
}
