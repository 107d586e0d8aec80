/*
 * Runs the login screen against a local server holding its data under a temporary folder, with the
 * package given a signing certificate in setup. Tests tick the privacy box, press a sign-in
 * button, answer the started sign-in activity with a result intent and wait for the screen to
 * finish. They then check the user stored through AppUtils, the server's social.json and the login
 * callback's count. Cancelled, unsigned and unticked paths check that nothing is stored and that
 * the screen stays open.
 */
package com.callavex.women.salawar.photo.suit.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.salactivities.SalLoginActivity;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.facebook.FacebookActivity;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import replacement.ReplacementServer;
import saldbmodel.UserDetail;

@RunWith(RobolectricTestRunner.class)
public class SalLoginActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private File serverDir;
    private ReplacementServer server;
    private SalLoginActivity activity;
    /**
     * Counts calls of the login callback set in setup; a successful login is expected to call it
     * exactly once.
     */
    private int tabsRebuilt;

    @Before
    public void startServerAndScreen() throws Exception {
        // An installed, signed package: the web API's Authorization is its certificate's hash.
        Application app = RuntimeEnvironment.getApplication();
        // Signatures are set on the package info Robolectric holds for this package, the one the
        // screen's package manager reports.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082016b30820114a0030201")};
        // Reset because the field is static and keeps its value from one test to the next within
        // the process.
        AppUtils.appSignature = "";
        serverDir = folder.newFolder();
        // Retries a busy port up to 301 times, 200 ms apart (about a minute), then rethrows the
        // last BindException; the loop ends as soon as a server is built.
        for (int i = 0; server == null; i++) {
            try {
                server = new ReplacementServer(ReplacementServer.PORT, serverDir);
            } catch (BindException e) { // the port of config.properties, busy while another test's server runs
                if (i == 300) throw e;
                Thread.sleep(200);
            }
        }
        server.start();
        // As the feed does before anyone logs in, then a start without extras.
        SalLoginActivity.setLoginCallback(() -> tabsRebuilt++);
        activity = Robolectric.buildActivity(SalLoginActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 20 ms sleep plus 20 ms of looper time; it returns early once done
        // holds and does not fail on timeout, leaving that to the asserts after it.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private IntentForResult click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null when the click started nothing for a result, as happens while the privacy
        // box is unticked.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private String serverData() throws Exception {
        File data = new File(serverDir, "social/social.json");
        // An absent file reads as an empty string, so the tests that expect nothing stored compare
        // with "".
        return data.isFile() ? new String(Files.readAllBytes(data.toPath()), "UTF-8") : "";
    }

    @Test
    public void googleLoginRegistersStoresAndCloses() throws Exception {
        // performClick toggles the box, which starts unticked, so here it ends ticked.
        activity.findViewById(R.id.cb_privacy).performClick();
        IntentForResult signIn = click(R.id.ll_login_google);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-1001").putExtra("email", "meera@example.com")
                .putExtra("displayName", "Meera Shah").putExtra("photoUrl", "https://example.com/m.png"));
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(1, tabsRebuilt);
        UserDetail user = new AppUtils(activity).getUserDetail();
        // The first user registered on an empty server is expected to get uid "1" and an upload
        // count of "0".
        assertEquals("1", user.uid);
        assertEquals("g-1001", user.social_id);
        assertEquals("0", user.uploads);
        String data = serverData();
        // Fields are matched in the order the server writes them, with type "1" for this sign-in.
        assertTrue(data, data.contains("\"uid\":\"1\",\"social_id\":\"g-1001\",\"type\":\"1\",\"full_name\":\"Meera Shah\""));
        assertTrue(data.contains("\"email\":\"meera@example.com\",\"image\":\"https://example.com/m.png\""));
    }

    @Test
    public void facebookLoginBuildsTheNameFromFirstAndLast() throws Exception {
        ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
        IntentForResult signIn = click(R.id.ll_login_facebook);
        assertEquals(FacebookActivity.class.getName(), signIn.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "fb-77").putExtra("name", "").putExtra("email", "asha@example.com")
                .putExtra("first_name", "Asha").putExtra("last_name", "Rao"));
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals(1, tabsRebuilt);
        assertEquals("fb-77", new AppUtils(activity).getUserDetail().social_id);
        assertTrue(serverData().contains("\"social_id\":\"fb-77\",\"type\":\"2\",\"full_name\":\"Asha Rao\""));
    }

    @Test
    public void facebookLoginWithoutAnEmailStillLogsIn() throws Exception {
        ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
        IntentForResult signIn = click(R.id.ll_login_facebook);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "fb-78").putExtra("name", "Ravi Kumar")); // email permission declined
        waitFor(activity::isFinishing);

        assertTrue(activity.isFinishing());
        assertEquals("fb-78", new AppUtils(activity).getUserDetail().social_id);
        assertTrue(serverData().contains("\"social_id\":\"fb-78\",\"type\":\"2\",\"full_name\":\"Ravi Kumar\""));
    }

    @Test
    public void cancelledTwitterLoginStoresNothing() throws Exception {
        ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
        IntentForResult signIn = click(R.id.ll_login_twitter);
        assertEquals(OAuthActivity.class.getName(), signIn.intent.getComponent().getClassName());
        // A null data intent together with RESULT_CANCELED.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.message_login_cancelled), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, tabsRebuilt);
        assertNull(new AppUtils(activity).getUserDetail());
        // Neither the local user detail nor the server file may be written on cancel.
        assertEquals("", serverData());
    }

    @Test
    public void withoutThePrivacyTickTheDialogAsksFirst() {
        // Unticked, the click starts no sign-in and shows the privacy dialog tagged txn_tag.
        assertNull(click(R.id.ll_login_google));
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("txn_tag");
        String policy = ((TextView) dialog.getDialog().findViewById(R.id.tv_privacy)).getText().toString();
        // Agreeing in the dialog ticks the box, after which the same click does start a sign-in.
        dialog.getDialog().findViewById(R.id.tv_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(policy.startsWith("Privacy Policy"));
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_privacy)).isChecked());
        assertTrue(click(R.id.ll_login_google) != null);
    }

    @Test
    public void anUnsignedPackageSendsNothing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no signatures, the screen has no certificate to hash for its request's
        // Authorization.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = null;
        AppUtils.appSignature = "";
        ((CheckBox) activity.findViewById(R.id.cb_privacy)).setChecked(true);
        IntentForResult signIn = click(R.id.ll_login_google);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("id", "g-9"));
        shadowOf(Looper.getMainLooper()).idle();

        // The screen shows the invalid_request toast, stays open and sends nothing to the server.
        assertEquals(activity.getString(R.string.invalid_request), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals("", serverData());
    }
}
