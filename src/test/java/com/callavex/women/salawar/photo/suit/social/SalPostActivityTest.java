/*
 * Exercises the community feed, a ViewPager2 with an All tab and a My posts tab, against the
 * replacement server filled by Community. Each test starts the server, registers two users, and
 * logs one in only when the case needs it. The helpers find a tab's view by fragment class, count
 * rows of view type 0 as posts, and act on the views of row 0. Most checks wait on the main looper
 * until server answers change those lists. The tests cover paging, the empty state, likes and
 * unlikes, remade views, deleting, reporting and its failure, login, the upload flow and push
 * notifications.
 */
package com.callavex.women.salawar.photo.suit.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.callavex.women.salawar.photo.suit.R;
import com.callavex.women.salawar.photo.suit.fcm.MyFirebaseMessagingService;
import com.callavex.women.salawar.photo.suit.fragments.AllPostFragment;
import com.callavex.women.salawar.photo.suit.fragments.MyPostFragment;
import com.callavex.women.salawar.photo.suit.salactivities.SalFolderActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalPostActivity;
import com.callavex.women.salawar.photo.suit.salactivities.SalUploadActivity;
import com.callavex.women.salawar.photo.suit.salmodels.UserData;
import com.callavex.women.salawar.photo.suit.utils.AppUtils;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import replacement.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SalPostActivityTest {
    /**
     * Registered anew on each test's own server. other's posts fill All, and me's posts appear in
     * My posts once me is logged in.
     */
    private UserData me, other;

    @Before
    public void startServer() throws Exception {
        Community.start();
        me = Community.register("g-me", "Me");
        other = Community.register("g-other", "Other");
    }

    @After
    public void stopServer() {
        Community.stop();
    }

    /** The feed as the main screen starts it (no extras), or with extra "from". */
    private SalPostActivity open(String from) {
        Intent intent = new Intent();
        if (from != null) intent.putExtra("from", from);
        // setup() creates and resumes the activity, but its fragments load from the server later,
        // so callers wait with Community.waitFor.
        return Robolectric.buildActivity(SalPostActivity.class, intent).setup().get();
    }

    /** The view of the feed's fragment of that class. */
    private static View tab(SalPostActivity activity, Class<? extends Fragment> tab) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The manager can hold a fragment that is not added or has no view yet. Only an added
            // fragment with a view is returned; otherwise the result is null.
            if (tab.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private static RecyclerView list(SalPostActivity activity, Class<? extends Fragment> tab) {
        View view = tab(activity, tab);
        return view == null ? null : view.findViewById(R.id.rv_post_list);
    }

    private static int posts(RecyclerView list) {
        int count = 0;
        // The null checks sit in the loop condition so that a missing tab, list or adapter counts
        // as zero posts, letting waitFor keep polling before the tab exists. Only rows of view
        // type 0 are counted.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            if (list.getAdapter().getItemViewType(i) == 0) count++;
        }
        return count;
    }

    private static View row(RecyclerView list, int id) {
        // Row 0 must be laid out and bound, or the view holder lookup returns null.
        return list.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    @Test
    public void allPostsShowsTheServersPostsAndLoadsTheNextPageOnScroll() throws Exception {
        // Twelve posts: the first load shows ten, and scrolling to the last item loads the other
        // two, giving 12. The pager stays on page 1, the page the feed opens on with no extras.
        for (int i = 0; i < 12; i++) Community.post(other, "suit " + i);
        SalPostActivity activity = open(null);
        Community.waitFor(() -> posts(list(activity, AllPostFragment.class)) == 10);

        RecyclerView all = list(activity, AllPostFragment.class);
        all.scrollToPosition(all.getAdapter().getItemCount() - 1);
        Community.waitFor(() -> posts(all) == 12);
        assertEquals(1, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void anEmptyFeedShowsItsEmptyStateAndStopsTheSpinner() throws Exception {
        SalPostActivity activity = open(null);
        Community.waitFor(() -> tab(activity, AllPostFragment.class) != null && tab(activity, AllPostFragment.class)
                .findViewById(R.id.rl_no_data_found).getVisibility() == View.VISIBLE);
        SwipeRefreshLayout refresh = tab(activity, AllPostFragment.class).findViewById(R.id.swipe_refresh_layout_all);
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void aLikeReachesTheServerAndChangesTheCount() throws Exception {
        Community.post(other, "a suit");
        Community.logIn(me, "0");
        SalPostActivity activity = open(null);
        Community.waitFor(() -> posts(list(activity, AllPostFragment.class)) == 1);

        RecyclerView all = list(activity, AllPostFragment.class);
        row(all, R.id.iv_like).performClick();
        // A like from zero must make the row read "1 likes", and the server's stored like count
        // for other's post must become "1".
        Community.waitFor(() -> "1 likes".equals(((TextView) row(all, R.id.tv_like_count)).getText().toString()));
        assertEquals("1", Community.postsOf(other.getUid()).get(0).getPostLikeCount());
    }

    /** Binds row 0 again, as when it scrolls out of sight and back. */
    private static void rebind(RecyclerView list) {
        // notifyItemChanged and an idle rebind row 0 from the adapter's data, so a like held only
        // in the old views would not survive.
        list.getAdapter().notifyItemChanged(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLikeAndAnUnlikeStayOnTheRowWhenItIsBoundAgain() throws Exception {
        Community.post(me, "mine");
        Community.logIn(me, "0");
        // With "notification" the My posts list is the one loaded. me likes the post there, and
        // the count reads "1 likes".
        SalPostActivity first = open("notification");
        Community.waitFor(() -> posts(list(first, MyPostFragment.class)) == 1);
        RecyclerView mine = list(first, MyPostFragment.class);
        row(mine, R.id.iv_like).performClick();
        Community.waitFor(() -> "1 likes".equals(((TextView) row(mine, R.id.tv_like_count)).getText().toString()));
        rebind(mine);
        assertEquals(View.VISIBLE, row(mine, R.id.tv_like_count).getVisibility());

        // A second feed loads the same post in All already liked. The click there unlikes it, the
        // count drops from 1 to 0, and the count view is hidden and must stay hidden after the
        // rebind.
        SalPostActivity second = open(null);
        Community.waitFor(() -> posts(list(second, AllPostFragment.class)) == 1);
        RecyclerView all = list(second, AllPostFragment.class);
        row(all, R.id.iv_like).performClick();
        Community.waitFor(() -> row(all, R.id.tv_like_count).getVisibility() == View.GONE);
        rebind(all);
        assertEquals(View.GONE, row(all, R.id.tv_like_count).getVisibility());
    }

    /** The fragment over the feed; its view is made again (instance kept, as on a return from the back stack). */
    private static RecyclerView remade(SalPostActivity activity, Fragment tab) throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // A fragment that is not yet added is added over the content root and waited on until it
        // has posts. Only then are detach and attach used to remake its view.
        if (!tab.isAdded()) {
            fragments.beginTransaction().add(android.R.id.content, tab).commitNow();
            Community.waitFor(() -> posts(tab.getView().findViewById(R.id.rv_post_list)) > 0);
        }
        fragments.beginTransaction().detach(tab).commitNow();
        // attach after detach builds a new view on the same instance, so the list must be read
        // again from tab.getView().
        fragments.beginTransaction().attach(tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.rv_post_list);
        Community.waitFor(() -> posts(list) > 0);
        return list;
    }

    @Test
    public void aRemadeViewShowsThePostsOnceAndPagesOnFromTheStart() throws Exception {
        Community.post(other, "theirs");
        // Logged out, a remade All over other's single post must show exactly one post, not the
        // same page twice.
        assertEquals(1, posts(remade(open(null), new AllPostFragment()))); // logged out

        // Eleven posts: one full page of ten, then one more after scrolling to the end.
        for (int i = 0; i < 11; i++) Community.post(me, "mine " + i);
        Community.logIn(me, "0");
        SalPostActivity activity = open(null);
        MyPostFragment tab = new MyPostFragment();
        RecyclerView list = remade(activity, tab);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Community.waitFor(() -> posts(list) == 11);
        // The remade view may page on at once. Either way the total must settle at 11, so no page
        // is appended twice.
        RecyclerView again = remade(activity, tab); // it may page on at once: its scroll position is kept
        again.scrollToPosition(again.getAdapter().getItemCount() - 1);
        Community.waitFor(() -> posts(again) == 11);
    }

    @Test
    public void deletingMyPostRemovesItOnTheServerAndFromBothTabs() throws Exception {
        Community.post(other, "theirs");
        Community.post(me, "mine");
        Community.logIn(me, "0");
        SalPostActivity activity = open("notification");
        Community.waitFor(() -> posts(list(activity, MyPostFragment.class)) == 1
                && posts(list(activity, AllPostFragment.class)) == 2);

        // The delete icon asks for confirmation, and the positive button sends the delete. All
        // must then drop from 2 to 1 and My posts from 1 to 0, and postsOf must return null
        // because me has no posts left.
        row(list(activity, MyPostFragment.class), R.id.iv_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Community.waitFor(() -> posts(list(activity, AllPostFragment.class)) == 1
                && posts(list(activity, MyPostFragment.class)) == 0);
        assertNull(Community.postsOf(me.getUid()));
    }

    @Test
    public void reportingAPostReachesTheServer() throws Exception {
        Community.post(other, "a suit");
        Community.logIn(me, "0");
        SalPostActivity activity = open(null);
        Community.waitFor(() -> posts(list(activity, AllPostFragment.class)) == 1);

        report(activity);
        // The server keeps reports in social/social.json under its folder. The test waits until a
        // Spam reason appears in that file.
        File store = new File(Community.folder, "social/social.json");
        Community.waitFor(() -> read(store).contains("\"reason\":\"Spam\""));
    }

    /** Reports the first post of All as spam, through its menu and the report dialog. */
    private static void report(SalPostActivity activity) {
        // Row 0's more icon opens a popup, and its list item 0 opens the report dialog. Picking
        // the Spam radio and then the Report button sends the report.
        row(list(activity, AllPostFragment.class), R.id.imageViewMore).performClick();
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 0, 0);
        Dialog report = ShadowDialog.getLatestDialog();
        report.findViewById(R.id.radioSpam).performClick();
        report.findViewById(R.id.buttonReport).performClick();
    }

    @Test
    public void aReportTheServerFailsOnClosesTheProgressAndSaysSo() throws Exception {
        Community.post(other, "a suit");
        Community.logIn(me, "0");
        SalPostActivity activity = open(null);
        Community.waitFor(() -> posts(list(activity, AllPostFragment.class)) == 1);
        // The server's private HttpServer field is read by reflection so the report path can be
        // replaced. The new handler answers 500 with a response length of -1, which means no body.
        Field field = ReplacementServer.class.getDeclaredField("server");
        field.setAccessible(true);
        HttpServer http = (HttpServer) field.get(Community.server);
        String path = "/Suit_App/SocialSuit/apiTest/addReportedPost.php";
        http.removeContext(path);
        http.createContext(path, exchange -> { // an HTTP error, without a body
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });

        report(activity);
        String failed = activity.getString(R.string.something_went_wrong);
        Community.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        // The failure must show the something-went-wrong toast and leave the latest dialog closed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String read(File file) {
        try {
            // While the file does not exist yet, the catch returns "" so that waitFor keeps
            // polling instead of failing.
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    @Test
    public void afterALoginTheTabsShowMyPosts() throws Exception {
        Community.post(me, "mine");
        // The feed opens logged out. The login row is saved afterwards, and onLoginSuccess is
        // called directly. My posts must then load me's post, and the pager must move to page 0.
        SalPostActivity activity = open(null);
        Community.logIn(me, "0");
        activity.onLoginSuccess();
        Community.waitFor(() -> posts(list(activity, MyPostFragment.class)) == 1);
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());
    }

    @Test
    public void theUploadButtonPostsAPickedCreationThenShowsMyPostsAndBackOffersTheRating() throws Exception {
        Community.logIn(me, "0");
        File creation = Community.savePng(new File(new AppUtils(RuntimeEnvironment.getApplication())
                .getAppFolderPath() + "WSPSE_3000.png"), Color.YELLOW);
        SalPostActivity activity = open(null);
        // The upload button starts SalFolderActivity for a result with "from" set to "Post".
        // Answering with the creation's path makes the feed start the upload screen, which is then
        // run for real.
        activity.findViewById(R.id.iv_upload).performClick();

        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SalFolderActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("Post", picker.getStringExtra("from"));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra("filePath", creation.getAbsolutePath()));
        SalUploadActivity upload = Robolectric.buildActivity(SalUploadActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        upload.findViewById(R.id.bt_upload).performClick();
        // When the upload is done, My posts must show the new post and the pager must be on page
        // 0. Back then shows the rating message rather than closing.
        Community.waitFor(() -> upload.isFinishing() && posts(list(activity, MyPostFragment.class)) == 1);
        assertEquals(0, ((ViewPager2) activity.findViewById(R.id.pager)).getCurrentItem());

        activity.onBackPressed();
        assertEquals(activity.getString(R.string.rate_message), ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void aPushMessageShowsANotificationThatOpensTheFeed() {
        Bundle data = new Bundle();
        // gcm.n.title and gcm.n.body are the keys RemoteMessage reads as the notification's title
        // and body.
        data.putString("gcm.n.title", "New posts");
        data.putString("gcm.n.body", "See what others made");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New posts", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("See what others made", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification's content PendingIntent must be the one that opens SalPostActivity.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SalPostActivity.class.getName(), opens.getComponent().getClassName());
    }
}
