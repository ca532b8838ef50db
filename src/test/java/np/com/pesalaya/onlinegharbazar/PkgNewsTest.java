/*
 * Robolectric tests that drive MainActivity through its package, news and directory sections and
 * through push notifications. They check what the lists show, that a pull ends on a failed reply
 * or a timeout, and that a view made anew does not show its rows twice. Replies arrive later, so
 * each check waits with waitFor until an adapter or a toast appears. Helpers share a few steps:
 * frame runs the main looper, dragUp makes a pull gesture, packageList selects a pager tab and
 * returns its list, and remake rebuilds a fragment's view. SubmitsTest also calls remake.
 */
package np.com.pesalaya.onlinegharbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.DirectoryListActivity;
import np.com.pesalaya.onlinegharbazar.activity.GCMPushReceiverService;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.activity.NewsActivity;
import np.com.pesalaya.onlinegharbazar.activity.OrderPackageActivity;
import np.com.pesalaya.onlinegharbazar.activity.SplashScreenActivity;
import np.com.pesalaya.onlinegharbazar.fragment.NewsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Ad packages and ordering one, news, push notifications and the directory. */
@Config(qualifiers = "w360dp-h3000dp")
public class PkgNewsTest extends AppTest {

    /** Runs pending frames, so pagers and lists lay out what they were just given. */
    static void frame() {
        // idleFor moves the main looper's clock on by 50 ms and runs the work posted for that
        // window, such as layout passes and posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * A finger pulling the list up past its end, as a "load more" gesture (the screen is tall
     * enough to show a whole page, so the list's end is in view).
     */
    static void dragUp(PullToRefreshListView list) {
        // The list needs a layout first, because an unmeasured list reports a width and height of
        // 0 and every touch would land at its corner.
        frame();
        long t = SystemClock.uptimeMillis();
        // The finger starts in the middle of the list's width, 10 px above its bottom edge.
        float x = list.getWidth() / 2f, y = list.getHeight() - 10;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move comes 10 ms later and 60 px higher than the one before. With a height of
            // 3000 the finger goes from y 2990 to 2390 over the ten moves.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - 60 * i, 0));
        }
        // The release comes at the same 600 px offset. The library then decides whether the pull
        // went far enough to start a load.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 600, 0));
        // A gesture that did not take fails here, at its cause, and not later in a wait that times
        // out.
        assertTrue("the pull starts a load", list.isRefreshing());
    }

    /**
     * Selecting the tab and then running a frame lets the pager build that page. The adapter is
     * then asked for the fragment at the same position to reach its list.
     */
    static ListView packageList(MainActivity main, int tab) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        pager.setCurrentItem(tab);
        frame();
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
        return (ListView) page.getView().findViewById(R.id.list_package);
    }

    /**
     * With a null convertView the adapter builds a new row for that position. getCreatedFromResId
     * returns the drawable's resource id, so icons can be compared with R.drawable values.
     */
    static int packageIcon(ListView list, int row) {
        View item = list.getAdapter().getView(row, null, list);
        return shadowOf(((ImageView) item.findViewById(R.id.img_package)).getDrawable()).getCreatedFromResId();
    }

    static String lastToast() {
        // This is null until some toast has been shown, and the wait at the order screen relies on
        // that.
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void packagesListEachPackagesFeaturesWithTicksAndCrosses() throws Exception {
        signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_package);

        final ListView standard = packageList(main, 0);
        // The adapter is only set once the reply arrives, so a null adapter means the package has
        // not loaded yet.
        waitFor("the Standard package", () -> standard.getAdapter() != null);
        assertEquals(8, standard.getAdapter().getCount());
        assertTrue(texts(standard.getAdapter().getView(0, null, standard)).contains("Listing for 30 days"));
        assertEquals(R.drawable.ic_package_tick, packageIcon(standard, 0));
        // On the Standard tab row 0 has a tick and row 3 a cross. The Hot Listing tab has a tick
        // on row 3, so each package shows its own features.
        assertEquals(R.drawable.ic_package_close, packageIcon(standard, 3));

        final ListView hot = packageList(main, 1);
        waitFor("the Hot Listing package", () -> hot.getAdapter() != null);
        assertEquals(R.drawable.ic_package_tick, packageIcon(hot, 3));
    }

    @Test
    public void aPackageTabMadeAgainShowsItsFeaturesOnce() throws Exception {
        signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_package);
        // Tabs 0 to 2 are the three packages.
        for (int tab = 0; tab < 3; tab++) {
            final ListView first = packageList(main, tab);
            waitFor("the package's features", () -> first.getAdapter() != null);
            ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, tab);
            // If the rebuilt view appended the features again, the second count would be larger
            // than the first.
            remake(page);
            final ListView again = (ListView) page.getView().findViewById(R.id.list_package);
            waitFor("the features again", () -> again.getAdapter() != null);
            assertEquals(first.getAdapter().getCount(), again.getAdapter().getCount());
        }
    }

    /** The fragment's view destroyed and made anew on the same fragment, as a return to it does. */
    static void remake(Fragment fragment) {
        // detach destroys the fragment's view but keeps the fragment, and attach builds a new view
        // on it. executePendingTransactions runs each commit at once, so the attach always sees a
        // finished detach.
        FragmentManager fm = fragment.getFragmentManager();
        fm.beginTransaction().detach(fragment).commit();
        fm.executePendingTransactions();
        fm.beginTransaction().attach(fragment).commit();
        fm.executePendingTransactions();
    }

    @Test
    public void orderingFromAPackageTabOrdersThatPackage() throws Exception {
        signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_package);
        // The Platinum package is tab 2. Its submit image sits in the same parent as the list.
        ListView platinum = packageList(main, 2);
        ((View) platinum.getParent()).findViewById(R.id.img_submit_platinum).performClick();

        OrderPackageActivity order = follow(main, OrderPackageActivity.class);
        ((TextView) order.findViewById(R.id.et_userName)).setText("\u0938\u0940\u0924\u093e \u0936\u0930\u094d\u092e\u093e");
        ((TextView) order.findViewById(R.id.et_emailAddress)).setText("sita@example.com");
        ((TextView) order.findViewById(R.id.et_mobileNumber)).setText("9841000001");
        ((TextView) order.findViewById(R.id.et_price_range)).setText("1-2 crore");
        ((TextView) order.findViewById(R.id.et_description)).setText("A house at Baneshwor");
        ((Spinner) order.findViewById(R.id.spinner_propertyType)).setSelection(1);
        // The submit expects the reply's toast to greet the name typed in and to name the package
        // of the tab it was opened from.
        order.findViewById(R.id.btn_submit_order).performClick();

        waitFor("the order's answer", () -> lastToast() != null);
        assertEquals("Thank you \u0938\u0940\u0924\u093e \u0936\u0930\u094d\u092e\u093e, your order for the Platinum package has been received", lastToast());
    }

    @Test
    public void newsListsItemsAndLoadsMoreOnAPull() {
        MainActivity main = start();
        openSection(main, R.id.nav_news);
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_all);
        waitFor("the first page of news", () -> list.getRefreshableView().getAdapter() != null);
        final ListView rows = list.getRefreshableView();
        // The PullToRefreshListView adds its own header and footer views to the adapter, so these
        // are subtracted to count only the news items. The first page holds 10 items.
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        dragUp(list);
        waitFor("the next page of news", () -> !list.isRefreshing());
        assertTrue(rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount() > 10);
    }

    @Test
    public void newsEndsItsPullOnAFailedReplyOrATimeout() throws Exception {
        MainActivity main = start();
        openSection(main, R.id.nav_news);
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_all);
        waitFor("the news", () -> list.getRefreshableView().getAdapter() != null);
        Fragment news = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The spinner is set off before the null reply is delivered, so the assertion after it
        // checks the state the failed reply leaves.
        list.setRefreshing(false);
        // The news fragment is given a null reply for the NewsPostList request, as a failed
        // request would give.
        deliver(news, "NewsPostList", null);
        assertFalse(list.isRefreshing());
        assertEquals("Request failed. Please try again.", lastToast());

        dragUp(list);
        // The fragment's timeout field is set while the pull is running, and the pull is then
        // expected to end with the timeout toast.
        setField(news, "timeout", true);
        waitFor("the pull to end", () -> !list.isRefreshing());
        assertEquals("Connection timed out. Please try again.", lastToast());

        // the view made anew shows the first page once
        remake(news);
        // The list is looked up again because remake replaced the view. The old reference points
        // to the discarded list.
        final ListView again = ((PullToRefreshListView) main.findViewById(R.id.list_all)).getRefreshableView();
        waitFor("the news again", () -> again.getAdapter() != null);
        assertEquals(10, again.getAdapter().getCount() - again.getHeaderViewsCount() - again.getFooterViewsCount());
    }

    @Test
    public void aNewsRowOpensThatItem() {
        MainActivity main = start();
        openSection(main, R.id.nav_news);
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_all);
        waitFor("the news", () -> list.getRefreshableView().getAdapter() != null);
        ListView rows = list.getRefreshableView();
        // The title is read from the same adapter position that is clicked, so the news screen
        // should show that title.
        String title = texts(rows.getAdapter().getView(2, null, rows)).get(0);
        rows.performItemClick(null, 2, 2);

        final NewsActivity news = follow(main, NewsActivity.class);
        waitFor("the news item", () -> texts(news.findViewById(R.id.txt_new_title)).get(0).length() > 0);
        assertEquals(title, ((TextView) news.findViewById(R.id.txt_new_title)).getText().toString());
        assertFalse(((TextView) news.findViewById(R.id.txt_description)).getText().toString().isEmpty());
    }

    static void push(String message, String pushinfo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GCMPushReceiverService.class)
                .putExtra("message", message).putExtra("pushinfo", pushinfo);
        // The service is created and given the intent with startCommand, using flags 0 and start
        // id 1.
        Robolectric.buildService(GCMPushReceiverService.class, intent).create().startCommand(0, 1);
    }

    static SharedPreferences badge() {
        // The push service stores the pushed post's id in these preferences for the next start to
        // read.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Notification_badge", Context.MODE_PRIVATE);
    }

    @Test
    public void aHousePushOpensThatHouseOnTheNextStart() {
        // The post_id is set and the news_id is empty, which makes this a house push.
        push("A new house", "{\"post_id\":\"3\",\"category_id\":\"1\",\"news_id\":\"\"}");
        Notification shown = shadowOf(RuntimeEnvironment.getApplication().getSystemService(
                NotificationManager.class)).getAllNotifications().get(0);
        assertEquals(SplashScreenActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // The post id saved here is what lets the next start open that house.
        assertEquals("3", badge().getString("post_id", null));

        final MainActivity main = start();
        // The next start reads the saved id and opens DetailActivity once the post's details have
        // loaded.
        waitFor("the house's detail screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("post_id"));
        assertEquals("Bungalow near Budhanilkantha", detail.getStringExtra("title"));
        assertEquals("hari.thapa@example.com", detail.getStringExtra("useremail"));
        // After the screen opens, the badge key is no longer in the preferences.
        assertNull(badge().getString("badge", null));
    }

    @Test
    public void aNewsPushOpensThatNewsItemOnTheNextStart() {
        // Only news_id is set, so this start goes to the news section and then to the news item.
        push("News", "{\"post_id\":\"\",\"category_id\":\"\",\"news_id\":\"3\"}");

        MainActivity main = start();
        // The news section is already showing when start returns.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof NewsFragment);
        final NewsActivity news = follow(main, NewsActivity.class);
        waitFor("the news item", () -> texts(news.findViewById(R.id.txt_new_title)).get(0).length() > 0);
        assertEquals("Banks cut home loan interest rates",
                ((TextView) news.findViewById(R.id.txt_new_title)).getText().toString());
        assertNull(badge().getString("badge", null));
    }

    @Test
    public void aDirectoryListsItsEntriesAndLoadsMoreOnAPull() throws Exception {
        MainActivity main = start();
        openSection(main, R.id.nav_dir);
        final ListView directories = (ListView) main.findViewById(R.id.list_directory);
        waitFor("the directories", () -> directories.getAdapter() != null);
        assertEquals("Real Estate Agents", texts(directories.getAdapter().getView(0, null, directories)).get(0));
        directories.performItemClick(null, 0, 0);

        DirectoryListActivity entries = follow(main, DirectoryListActivity.class);
        final PullToRefreshListView list = (PullToRefreshListView) entries.findViewById(R.id.directory_list);
        final ListView rows = list.getRefreshableView();
        waitFor("the first entries", () -> rows.getAdapter() != null);
        assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
        // A row's position in the adapter counts the headers, so header count + 1 is the second
        // entry.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount() + 1, null, rows);
        assertEquals("Himal Property House", texts(row).get(0));
        // The entry's phone numbers are joined with ", " in a single text.
        assertTrue(texts(row).contains("01-4400002, 9849000002, 9859000002"));

        dragUp(list);
        waitFor("the rest of the entries", () -> !list.isRefreshing());
        // The second page adds 3 entries, for 13 in all.
        assertEquals(13, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

        // a pull whose request fails ends, so the list can be pulled again
        dragUp(list);
        // The activity is given a null reply for the DirectoryInfo request while its pull is
        // running.
        deliver(entries, "DirectoryInfo", null);
        assertFalse(list.isRefreshing());
    }

    @Test
    public void aDirectoryViewMadeAgainShowsEachDirectoryOnceAfterATimeout() throws Exception {
        MainActivity main = start();
        openSection(main, R.id.nav_dir);
        Fragment dir = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The count from the first load is the one each view made later must match.
        int count = directories(main).getCount();

        setField(dir, "timeout", true);
        remake(dir);
        waitFor("the timeout", () -> "Connection timed out. Please try again.".equals(lastToast()));
        // After the timeout the view is made anew again. A second load that appended to the first
        // would give a larger count than before.
        remake(dir);
        assertEquals(count, directories(main).getCount());

        // left while the directories load: the loading dialog closes all the same
        remake(dir);
        // The view made anew starts a load and shows the loading dialog, and the test takes it as
        // the latest dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Leaving for the news section while that load runs must still close the dialog.
        openSection(main, R.id.nav_news);
        waitFor("the dialog to close", () -> !loading.isShowing());
    }

    /** The directories the screen shows, once they are there. */
    static ListAdapter directories(MainActivity main) {
        final ListView list = (ListView) main.findViewById(R.id.list_directory);
        // The wait ends once the adapter is set, so the adapter returned always holds a finished
        // load.
        waitFor("the directories", () -> list.getAdapter() != null);
        return list.getAdapter();
    }
}
