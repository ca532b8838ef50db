/*
 * Robolectric tests start the app, load its All Lists, bookmarks and search screens, and tap their
 * rows, buttons and menu items. They check which activities start and what the detail screens
 * show. Some checks read the server's state directly with get, through API, for example a post's
 * view count or whether it is bookmarked. rowsOf waits until a pull-to-refresh list has rows.
 * count and find look through the adapter that the list's header wraps. click adds one to the
 * index so as to skip that header row. deliver and setField put a crafted reply or a timed-out
 * state into a screen's tasks, so that the failure paths run.
 */
package np.com.pesalaya.onlinegharbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.activity.BusinessActivity;
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.EmailActivity;
import np.com.pesalaya.onlinegharbazar.activity.FullImageViewActivity;
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.activity.SearchActivity;
import np.com.pesalaya.onlinegharbazar.activity.SearchLand;
import np.com.pesalaya.onlinegharbazar.activity.SubmitBusiness;
import np.com.pesalaya.onlinegharbazar.activity.SubmitClassifiedActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitHouseActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitLandActivity;
import np.com.pesalaya.onlinegharbazar.adapter.AllListAdapter;
import np.com.pesalaya.onlinegharbazar.fragment.Search_HouseFragment;
import np.com.pesalaya.onlinegharbazar.fragment.Search_LandFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** All Lists, the house detail, bookmarks and search, run from the app's start on the stand-in. */
public class ListsTest extends AppTest {

    static final String KAPAN = "Cosy house at Kapan";          // post 16, house, one number
    static final String BOUDHA = "House with stupa view at Boudha"; // post 13, house
    static final String BANESHWOR = "2.5 storey house at Baneshwor"; // post 1, house, two numbers (page 2)

    @Test
    public void launcherShowsAllListsSignedOut() {
        MainActivity main = start();
        // Waits until the first page of rows has arrived before anything is tapped.
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        assertEquals("All Lists", main.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rel).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_login).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_register).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab_search).getVisibility());
        // Signed out, only the search button shows; the signed-in test below expects the opposite.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab).getVisibility());

        // a row opens the detail screen of its category
        click(list, find(list, KAPAN));
        assertStarted(main, DetailActivity.class);
        click(list, find(list, "Land at Balaju"));
        assertStarted(main, LandonSalesDetailActivity.class);
        click(list, find(list, "Grocery store at Chabahil"));
        assertStarted(main, BusinessActivity.class);

        main.findViewById(R.id.fab_search).performClick();
        assertStarted(main, SearchActivity.class);
    }

    @Test
    public void rowWithoutADetailScreenOpensNothing() throws Exception {
        MainActivity main = start();
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        click(list, find(list, KAPAN));
        assertStarted(main, DetailActivity.class);
        // a classified post among the rows: no screen shows one
        JSONObject body = get("post/allPostList?pageLimit=0&device_token=robolectric-device-1");
        JSONObject ad = body.getJSONArray("data").getJSONObject(0)
                .put("category_name", "Classified").put("title", "Room for rent");
        // The crafted page, holding only that post, is handed to the All Lists fragment's load
        // task as its reply.
        deliver(allLists(main), "HomePostList", body.put("data", new JSONArray().put(ad)).toString());
        click(list, find(list, "Room for rent"));
        // null means that no activity at all was started for the tap.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void timedOutOrFailedLoadsStopThePullSpinner() throws Exception {
        MainActivity main = start();
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        // The same checks run for the list's own load and for its bookmark load.
        failedLoadsStopTheSpinner(allLists(main), "HomePostList", list);
        failedLoadsStopTheSpinner(allLists(main), "AllListBookmark", list);
    }

    @Test
    public void signedOutOfflineShowsTheLastPageKept() {
        MainActivity main = start();
        // The first load happens online, so a page is there to be kept.
        rowsOf(main.findViewById(R.id.list_home));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        openSection(main, R.id.nav_alllist);
        idle();
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_home);
        assertTrue(count(list) > 0);
        // The rows shown offline still include a post from the page loaded online.
        assertTrue(find(list, KAPAN) >= 0);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInListCarriesBookmarksAndTheSubmitMenu() throws Exception {
        signInNewUser();
        // The signed-in user's id, read from the saved profile.
        String userId = userId();
        // Bookmarks post 16 on the server before the app starts, so its row arrives already
        // marked.
        assertEquals("true", api("profile/updateFavorite", "device_token", "robolectric-device-1",
                "user_id", userId, "post_id", "16").getString("success"));
        MainActivity main = start();
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab_search).getVisibility());

        click(list, find(list, KAPAN));
        // The row's bookmark state reaches the detail screen as the "isFavorite" extra, "yes" or
        // "no".
        assertEquals("yes", assertStarted(main, DetailActivity.class).getStringExtra("isFavorite"));
        click(list, find(list, BOUDHA));
        assertEquals("no", assertStarted(main, DetailActivity.class).getStringExtra("isFavorite"));

        // Each entry of the floating submit menu opens its own submit screen.
        main.findViewById(R.id.action_c).performClick();
        assertStarted(main, SubmitHouseActivity.class);
        main.findViewById(R.id.action_b).performClick();
        assertStarted(main, SubmitLandActivity.class);
        main.findViewById(R.id.action_a).performClick();
        assertStarted(main, SubmitClassifiedActivity.class);
        main.findViewById(R.id.action_business).performClick();
        assertStarted(main, SubmitBusiness.class);
    }

    @Test
    public void houseDetailShowsThePostAndBookmarksIt() throws Exception {
        signInNewUser();
        String userId = userId();
        // The view count before the detail is opened, so the wait below can see it rise.
        int viewers = Integer.parseInt(get("post/postView?post_id=16&pageLimit=0")
                .getJSONArray("data").getJSONObject(0).getString("total_viewers"));
        MainActivity main = start();
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        click(list, find(list, KAPAN));
        DetailActivity detail = follow(main, DetailActivity.class);
        // The title is set once the detail's own load has finished.
        waitFor("the post's title", () -> KAPAN.equals(String.valueOf(detail.getSupportActionBar().getTitle())));
        assertTrue(texts(detail.findViewById(R.id.viewpager_house))
                .contains("Compact new house with good sunlight and a small garden."));
        assertEquals("Hari Thapa", text(detail, R.id.txt_username));
        assertEquals("Kapan, Kathmandu", text(detail, R.id.txt_useraddress));
        assertEquals("9801000003", text(detail, R.id.txt_usermobile));
        assertEquals("N/A", text(detail, R.id.txt_usermobile2));
        // Opening the detail raises the post's view count on the server.
        waitFor("the view count", () -> viewersOf16() > viewers);

        detail.findViewById(R.id.img_sharing).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the post's path, which is built from its product id.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/house/H-1016"));

        detail.findViewById(R.id.img_bookmark).performClick();
        waitFor("bookmark added", () -> "BookMark Added".equals(ShadowToast.getTextOfLatestToast()));
        // The bookmark is checked on the server as well, not only by the toast.
        assertEquals("yes", favoriteOf16(userId));
        detail.findViewById(R.id.img_bookmark).performClick();
        waitFor("bookmark removed", () -> "BookMark Removed ".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("no", favoriteOf16(userId));

        // The private timeout flag makes the next bookmark request report a timeout.
        setField(detail, "timeout", true); // a request timed out
        detail.findViewById(R.id.img_bookmark).performClick();
        waitFor("the timeout", () -> "Connection timed out. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // After the timeout toast, the next tap is expected to report a removal.
        detail.findViewById(R.id.img_bookmark).performClick();
        waitFor("bookmark removed again", () -> "BookMark Removed ".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A house without coordinates shows its overview and offers no map. */
    @Test
    public void houseDetailWithoutCoordinatesShowsItsOverviewAndNoMap() {
        MainActivity main = start();
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        click(list, find(list, KAPAN));
        Intent house = assertStarted(main, DetailActivity.class);
        // Without both coordinate extras, the detail must still show its overview.
        house.removeExtra("latitude");
        house.removeExtra("longitude");
        // The detail is built straight from the changed intent, not by tapping the row.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, house).setup().get();
        idle();
        assertTrue(texts(detail.findViewById(R.id.viewpager_house))
                .contains("Compact new house with good sunlight and a small garden."));
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_map).getVisibility());
    }

    @Test
    public void signedOutBookmarkAsksToSignIn() {
        MainActivity main = start();
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        click(list, find(list, KAPAN));
        DetailActivity detail = follow(main, DetailActivity.class);
        detail.findViewById(R.id.img_bookmark).performClick();
        // Signed out, the tap only asks the user to sign in.
        assertEquals("Please login first.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callOffersBothNumbersSmsAndMailReachTheOwner() throws Exception {
        MainActivity main = start();
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        int before = count(list);
        // Pulling up loads the second page, where the post with two numbers is.
        pullUp(list);
        waitFor("the next page", () -> count(list) > before);
        click(list, find(list, BANESHWOR));
        DetailActivity detail = follow(main, DetailActivity.class);

        detail.findViewById(R.id.action_call).performClick();
        // With two numbers, the call button shows a dialog that lists both.
        Dialog numbers = ShadowDialog.getLatestDialog();
        assertEquals("9851000002", ((TextView) numbers.findViewById(R.id.mobile1)).getText().toString());
        // Tapping the second number dials it and closes the dialog.
        numbers.findViewById(R.id.mobile2).performClick();
        assertEquals("tel:9803000002", shadowOf(detail).getNextStartedActivity().getDataString());
        assertFalse(numbers.isShowing());

        detail.findViewById(R.id.action_sms).performClick();
        // SMS goes to the first number without a dialog.
        assertEquals("sms:9851000002", shadowOf(detail).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.action_email).performClick();
        EmailActivity email = follow(detail, EmailActivity.class);
        // EmailActivity starts the mail chooser and then finishes itself.
        Intent mail = shadowOf(email).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:sita.karki@example.com", mail.getDataString());
        assertTrue(email.isFinishing());

        // one number: no dialog, the dialer opens on it
        click(list, find(list, KAPAN));
        DetailActivity single = follow(main, DetailActivity.class);
        single.findViewById(R.id.action_call).performClick();
        // The latest dialog is still the one from before, so the one-number post showed no new
        // dialog.
        assertEquals(numbers, ShadowDialog.getLatestDialog());
        assertEquals("tel:9801000003", shadowOf(single).getNextStartedActivity().getDataString());
    }

    @Test
    public void mainPhotoOpensFullImageThatSavesAndCloses() {
        MainActivity main = start();
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_home));
        click(list, find(list, KAPAN));
        DetailActivity detail = follow(main, DetailActivity.class);
        detail.findViewById(R.id.image_view).performClick();
        FullImageViewActivity full = follow(detail, FullImageViewActivity.class);
        // The full-image screen gets the main photo's URL and the post's other photos as extras.
        assertEquals("http://www.listings.example/uploads/posts/16_1.png", full.getIntent().getStringExtra("full_image"));
        assertEquals("http://www.listings.example/uploads/posts/16_3.png", full.getIntent().getStringExtra("img3"));
        assertEquals("http://www.listings.example/uploads/posts/16_4.png", full.getIntent().getStringExtra("img4"));

        full.findViewById(R.id.img_download).performClick();
        waitFor("the download", () -> "Sucess.".equals(ShadowToast.getTextOfLatestToast()));
        File saved = new File(Environment.getExternalStorageDirectory(), "img.jpg");
        assertTrue(saved.length() > 0);

        // storage that refuses the file: nothing is saved, and the photo stays on screen
        assertTrue(saved.delete() && saved.mkdir());
        full.findViewById(R.id.img_download).performClick();
        waitFor("the refusal", () -> "Request failed. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        // The failed save leaves the photo in place.
        assertNotNull(((ImageView) full.findViewById(R.id.full_image)).getDrawable());
        full.findViewById(R.id.imageViewClose).performClick();
        assertTrue(full.isFinishing());
    }

    @Test
    public void bookmarksListOpenAndDeleteAll() throws Exception {
        signInNewUser();
        MainActivity main = start();
        PullToRefreshListView all = rowsOf(main.findViewById(R.id.list_home));
        for (String title : new String[]{KAPAN, BOUDHA}) {
            click(all, find(all, title));
            DetailActivity detail = follow(main, DetailActivity.class);
            detail.findViewById(R.id.img_bookmark).performClick();
            waitFor("bookmark added", () -> "BookMark Added".equals(ShadowToast.getTextOfLatestToast()));
            // Clears the toasts, so the next loop's wait cannot match this bookmark's toast.
            ShadowToast.reset();
        }

        openSection(main, R.id.nav_bookmarks);
        PullToRefreshListView list = rowsOf(main.findViewById(R.id.list_all));
        // The new user has exactly the two bookmarks added above.
        assertEquals(2, count(list));
        click(list, find(list, KAPAN));
        Intent open = assertStarted(main, DetailActivity.class);
        assertEquals("yes", open.getStringExtra("isFavorite"));
        // Rows in the bookmarks list pass the product id and house type to the detail.
        assertEquals("H-1016", open.getStringExtra("product_id"));
        assertEquals("Residential", open.getStringExtra("housetype"));

        // invoke runs the menu item's action as if it had been tapped.
        deleteIcon().invoke();
        waitFor("all removed", () -> "All bookmarks removed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(list));
        TextView empty = (TextView) main.findViewById(R.id.emptyElement);
        assertEquals(View.VISIBLE, empty.getVisibility());
        // The emptied list shows its empty view with this text.
        assertEquals("NO BOOKMARK AVAILABLE.", empty.getText().toString());
    }

    @Test
    public void bookmarksEndTheirPullOnAFailedReplyOrATimeoutAndALateDeleteReply() throws Exception {
        signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_bookmarks);
        Fragment bookmarks = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_all);
        waitFor("the list", () -> list.getRefreshableView().getAdapter() != null);

        // setRefreshing(false) puts the list into its refreshing state without scrolling, so the
        // check below proves that the reply ended it.
        list.setRefreshing(false);
        // A null reply stands for a failed request.
        deliver(bookmarks, "HomeBookMark", null);
        assertFalse(list.isRefreshing());
        assertEquals("Request failed. Please try again.", ShadowToast.getTextOfLatestToast());

        list.setRefreshing(false);
        pullUp(list);
        // The flag is set while the pulled load is running, so that load ends as a timeout.
        setField(bookmarks, "timeout", true);
        waitFor("the pull to end", () -> !list.isRefreshing());
        assertEquals("Connection timed out. Please try again.", ShadowToast.getTextOfLatestToast());

        // the view made anew gets its list
        PkgNewsTest.remake(bookmarks);
        PullToRefreshListView again = (PullToRefreshListView) main.findViewById(R.id.list_all);
        waitFor("the list again", () -> again.getRefreshableView().getAdapter() != null);

        // the delete's reply comes after the user went to another screen
        openSection(main, R.id.nav_alllist);
        // A delete reply that arrives after the user has left must not throw; the test has no
        // assertion after it.
        deliver(bookmarks, "DeleteBookMark", "{\"success\":\"true\",\"message\":\"All bookmarks removed\"}");
    }

    @Test
    public void deleteAllBookmarksAfterATimeoutWhenTheListNeverLoaded() throws Exception {
        signInNewUser();
        MainActivity main = start();
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Offline when the section opens, so the list never loads.
        shadowOf(cm).setActiveNetworkInfo(null);
        openSection(main, R.id.nav_bookmarks);
        assertEquals("No internet connection.", ShadowToast.getTextOfLatestToast());
        // The connection is back before the deletes, so only the flag makes the first one time
        // out.
        shadowOf(cm).setActiveNetworkInfo(online);

        setField(main.getSupportFragmentManager().findFragmentById(R.id.frame_container), "timeout", true);
        // The first delete reports the timeout, and the second goes through.
        deleteIcon().invoke();
        waitFor("the timeout",
                () -> "Connection timed out. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
        deleteIcon().invoke();
        waitFor("all removed", () -> "All bookmarks removed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchShowsHousesAndLandsOfTheTypedAddressOnly() {
        MainActivity main = start();
        rowsOf(main.findViewById(R.id.list_home));
        main.findViewById(R.id.fab_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        idle();
        PullToRefreshListView houses = null;
        PullToRefreshListView lands = null;
        // The search screen holds one house fragment and one land fragment, and each has its own
        // list.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            if (f instanceof Search_HouseFragment) {
                houses = (PullToRefreshListView) f.getView().findViewById(R.id.list_all);
            } else if (f instanceof Search_LandFragment) {
                lands = (PullToRefreshListView) f.getView().findViewById(R.id.list_all);
            }
        }
        // Copies the lists into effectively final variables so the lambdas below can use them.
        PullToRefreshListView h = houses;
        PullToRefreshListView l = lands;
        assertNotNull(h);
        assertNotNull(l);
        EditText field = (EditText) search.findViewById(R.id.edt_search);

        field.setText("Budhanilkantha");
        search.findViewById(R.id.btn_search).performClick();
        waitFor("results", () -> count(h) == 1 && count(l) == 1);
        assertTrue(find(h, "Bungalow near Budhanilkantha") == 0);
        assertTrue(find(l, "Flat land at Budhanilkantha") == 0);

        // the sale lists announce their markers on the same action; that is no address
        Intent markers = new Intent("MapBroadcast");
        markers.putExtra("value", 1000);
        search.sendBroadcast(markers);
        // settle gives any request that the broadcast may have started time to finish.
        settle();
        assertEquals(1, count(h));
        assertEquals(1, count(l));

        click(h, 0);
        Intent house = assertStarted(search, DetailActivity.class);
        assertEquals("H-1003", house.getStringExtra("product_id"));
        assertEquals("Bungalow", house.getStringExtra("housetype"));
        click(l, 0);
        assertStarted(search, LandonSalesDetailActivity.class);

        // the search sent twice at once: the lists are told that the old rows are gone before
        // any reply comes, and the rows come once
        idle();
        // Two searches sent back to back.
        search.findViewById(R.id.btn_search).performClick();
        search.findViewById(R.id.btn_search).performClick();
        // Runs main-thread tasks one at a time, at most 20, until both lists have been cleared.
        for (int i = 0; i < 20 && (count(h) > 0 || count(l) > 0); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // A ListView's own count changes only when it is told that its data changed, so equality
        // shows that the lists were told the rows were gone before any reply came.
        assertEquals(h.getRefreshableView().getAdapter().getCount(), h.getRefreshableView().getCount());
        assertEquals(l.getRefreshableView().getAdapter().getCount(), l.getRefreshableView().getCount());
        settle();
        // After both replies, each list still holds its single result once.
        assertEquals(1, count(h));
        assertEquals(1, count(l));

        field.setText("Nowhere Town");
        search.findViewById(R.id.btn_search).performClick();
        settle();
        assertEquals(0, count(h));
        assertEquals(0, count(l));

        // An address of only spaces counts as empty and gets the prompt.
        field.setText("  ");
        search.findViewById(R.id.btn_search).performClick();
        assertEquals("Enter an address to search.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchLandListsItsPostsOnceAfterItsViewIsMadeAgainAndTheirDetailBookmarks() throws Exception {
        signInNewUser();
        MainActivity main = start();
        SearchLand search = new SearchLand();
        // SearchLand is put straight into the frame as a fragment.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, search).commitNow();
        int shown = count(rowsOf(search.getView().findViewById(R.id.list_all)));
        main.getSupportFragmentManager().beginTransaction().detach(search).commitNow();
        // Detaching and attaching remakes the view, and the new view must show the same number of
        // rows, not double them.
        main.getSupportFragmentManager().beginTransaction().attach(search).commitNow();
        PullToRefreshListView list = rowsOf(search.getView().findViewById(R.id.list_all));
        assertEquals(shown, count(list));

        // its rows carry no bookmark state
        click(list, 0);
        DetailActivity detail = follow(main, DetailActivity.class);
        // With no bookmark state on the row, the first tap adds the bookmark.
        detail.findViewById(R.id.img_bookmark).performClick();
        waitFor("bookmark added", () -> "BookMark Added".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void searchListsEndTheirPullOnAFailedReplyOrATimeout() throws Exception {
        MainActivity main = start();
        rowsOf(main.findViewById(R.id.list_home));
        main.findViewById(R.id.fab_search).performClick();
        SearchActivity search = follow(main, SearchActivity.class);
        idle();
        ((EditText) search.findViewById(R.id.edt_search)).setText("Budhanilkantha");
        search.findViewById(R.id.btn_search).performClick();
        // The same checks run for the house list and then for the land list.
        for (Fragment f : search.getSupportFragmentManager().getFragments()) {
            PullToRefreshListView list = (PullToRefreshListView) f.getView().findViewById(R.id.list_all);
            waitFor("results", () -> count(list) == 1);
            list.setRefreshing(false);
            // A null reply to the search task stands for a failed request.
            deliver(f, "SearchtPostList", null);
            assertFalse(list.isRefreshing());
            assertEquals("Request failed. Please try again.", ShadowToast.getTextOfLatestToast());

            list.setRefreshing(false);
            pullUp(list);
            // The flag is set while the pulled load is running, so that load reports a timeout.
            setField(f, "timeout", true);
            waitFor("the pull to end", () -> !list.isRefreshing());
            assertEquals("Connection timed out. Please try again.", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void rowShowsRoomsOrRoadAndNAForEmptyFields() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinkedList<HashMap<String, String>> rows = new LinkedList<>();
        // Bed and bath join as "3, 2", and the price gets the "Rs. " prefix.
        rows.add(row("3", "2", "", "", "Flat", "500", "4 Aana"));
        // With no rooms, the road length fills the room field, and each empty field shows "N/A".
        rows.add(row("", "", "", "12 ft", "", "", ""));
        // No rooms and no road: the room field shows "N/A".
        rows.add(row("", "", "", "", "Plot", "900", "2 Aana"));
        AllListAdapter adapter = new AllListAdapter(activity, rows);

        View first = adapter.getView(0, null, null);
        assertEquals("3, 2", ((TextView) first.findViewById(R.id.txt_room)).getText().toString());
        assertEquals("Rs. 500", ((TextView) first.findViewById(R.id.txt_price)).getText().toString());
        View second = adapter.getView(1, null, null);
        assertEquals("12 ft", ((TextView) second.findViewById(R.id.txt_room)).getText().toString());
        assertEquals("N/A", ((TextView) second.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("N/A", ((TextView) second.findViewById(R.id.txt_price)).getText().toString());
        assertEquals("N/A", ((TextView) second.findViewById(R.id.txt_ropani_aana)).getText().toString());
        View third = adapter.getView(2, null, null);
        assertEquals("N/A", ((TextView) third.findViewById(R.id.txt_room)).getText().toString());

        // rooms and a road: the rooms, also in a row recycled from the road-only one
        rows.add(row("4", "", "", "20 ft", "House", "800", "5 Aana"));
        // Passing the road-only row's view as the recycled view checks that a row with rooms shows
        // them and not the old road text. With no bath, it shows just "4".
        View fourth = adapter.getView(3, second, null);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.txt_room)).getText().toString());
    }

    // --- helpers ---------------------------------------------------------------------------------

    static Fragment allLists(MainActivity main) {
        // The fragment that currently fills the main frame, here the All Lists screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** A load of the screen's task that timed out, then one that failed: each stops the spinner and says so. */
    static void failedLoadsStopTheSpinner(Object screen, String task, PullToRefreshListView list) throws Exception {
        // First round: with the timeout flag set, a null reply must end the refresh with the
        // timeout message.
        setField(screen, "timeout", true);
        list.setRefreshing(false);
        deliver(screen, task, null);
        assertFalse(list.isRefreshing());
        assertEquals("Connection timed out. Please try again.", ShadowToast.getTextOfLatestToast());
        // Second round: with the flag cleared, the same null reply must give the failure message.
        setField(screen, "timeout", false);
        list.setRefreshing(false);
        deliver(screen, task, null);
        assertFalse(list.isRefreshing());
        assertEquals("Request failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * A list row keyed as the adapter reads it; the address is the same in every row.
     */
    static HashMap<String, String> row(String bed, String bath, String kitchen, String road,
                                       String title, String price, String area) {
        HashMap<String, String> row = new HashMap<>();
        row.put("bed", bed);
        row.put("bath", bath);
        row.put("kitchen", kitchen);
        row.put("road_length", road);
        row.put("title", title);
        row.put("price", price);
        row.put("area", area);
        row.put("address", "Kathmandu");
        return row;
    }

    /** The bookmarks' delete icon in the toolbar. */
    static MenuItemImpl deleteIcon() {
        // The toolbar is a static field of MainActivity, so this reads the menu of whichever
        // activity set it last.
        Menu menu = MainActivity.toolbar.getMenu();
        MenuItemImpl delete = null;
        for (int i = 0; i < menu.size(); i++) {
            // The item is found by its title; if several match, the last one wins.
            if ("De".equals(String.valueOf(menu.getItem(i).getTitle()))) {
                delete = (MenuItemImpl) menu.getItem(i);
            }
        }
        assertNotNull("the delete icon", delete);
        return delete;
    }

    static PullToRefreshListView rowsOf(View view) {
        PullToRefreshListView list = (PullToRefreshListView) view;
        // Waits until the list shows at least one row, then returns it.
        waitFor("list rows", () -> count(list) > 0);
        return list;
    }

    static int count(PullToRefreshListView list) {
        ListView lv = list.getRefreshableView();
        // The list's ListView wraps its adapter with a header, so the rows are counted in the
        // wrapped adapter. Before an adapter is set the count is 0.
        return lv.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() : 0;
    }

    /** The index of the row showing the title, or -1. */
    static int find(PullToRefreshListView list, String title) {
        ListView lv = list.getRefreshableView();
        android.widget.ListAdapter adapter = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds each row's view anew and looks for the title among its texts.
            if (texts(adapter.getView(i, null, lv)).contains(title)) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on the row at the index (the list's own header row comes first). */
    static void click(PullToRefreshListView list, int index) {
        assertTrue("row shown", index >= 0);
        ListView lv = list.getRefreshableView();
        // Position 0 is the header, so row index i is position i + 1.
        lv.performItemClick(lv, index + 1, index + 1);
    }

    static Intent assertStarted(Activity from, Class<?> type) {
        // Consumes the next started intent, so each call checks the next activity in order.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Lets a request that may have started finish. */
    static void settle() {
        // Thirty rounds of idling the main looper and sleeping 50 ms, about 1.5 seconds, let
        // background requests finish and post their results.
        for (int i = 0; i < 30; i++) {
            idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of losing it.
                Thread.currentThread().interrupt();
            }
        }
        idle();
    }

    static String userId() {
        // The signed-in user's id from the app's "Profile" preferences, or null when signed out.
        return RuntimeEnvironment.getApplication().getSharedPreferences("Profile", Context.MODE_PRIVATE)
                .getString("user_id", null);
    }

    static JSONObject get(String pathAndQuery) throws Exception {
        // Reads the whole reply from the API as UTF-8 JSON; the stream is closed even when the
        // parse fails.
        try (InputStream in = new URL(API + pathAndQuery).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    static int viewersOf16() {
        try {
            return Integer.parseInt(get("post/postView?post_id=16&pageLimit=0")
                    .getJSONArray("data").getJSONObject(0).getString("total_viewers"));
        } catch (Exception e) {
            // Wraps the checked exception, so this can be called inside a waitFor lambda.
            throw new AssertionError(e);
        }
    }

    static String favoriteOf16(String userId) throws Exception {
        // Post 16's "isFavorite" as the server reports it for the user, or null if the post is not
        // in the list.
        JSONArray rows = get("post/allPostListWithBookmark?device_token=robolectric-device-1&user_id="
                + userId + "&pageLimit=0").getJSONArray("data");
        for (int i = 0; i < rows.length(); i++) {
            if ("16".equals(rows.getJSONObject(i).getString("post_id"))) {
                return rows.getJSONObject(i).getString("isFavorite");
            }
        }
        return null;
    }
}
