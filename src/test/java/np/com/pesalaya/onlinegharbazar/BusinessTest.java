/*
 * Drives the app's Business section through the helpers of AppTest. Most tests start the app from
 * the splash screen, open the section from the drawer, wait for the rows that background requests
 * fill, and then check rows, map markers and the intents that clicks start; one test builds
 * BusinessActivity directly from a hand-made intent. The map checks read static state the
 * fragments share (HouseOnSale_HouseFragment.mMyMarkersArray, BussinessMapFragment.mMarkersHashMap
 * and map, FragmentBusiness.mMyMarkersArray), so what one screen leaves there stays visible to the
 * next. The list tests also reach the page's own background tasks by their inner class names.
 */
package np.com.pesalaya.onlinegharbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import np.com.pesalaya.onlinegharbazar.activity.BusinessActivity;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.activity.MapLocation;
import np.com.pesalaya.onlinegharbazar.fragment.BussinessMapFragment;
import np.com.pesalaya.onlinegharbazar.fragment.FragmentBusiness;
import np.com.pesalaya.onlinegharbazar.fragment.HouseOnSale_HouseFragment;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Issue 6: the Business section (list and map) and the business detail, against the API stand-in.
 */
public class BusinessTest extends AppTest {

    /**
     * Title of the business whose post_id is "14"; its row, its marker's window and its detail are
     * all found by this text.
     */
    private static final String GROCERY = "Grocery store at Chabahil";

    /** Job 1: the section lists the businesses; its map plots them and a marker's window opens the detail. */
    @Test
    public void businessSectionListsBusinessesAndItsMapOpensTheDetail() {
        MainActivity main = start();
        // A house list seen before (as a house push shows it) leaves its own markers behind.
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frame_container, new HouseOnSale_HouseFragment()).commit();
        // The house markers sit in a static list that outlives the fragment, which is why they can
        // still be checked against the business map after the section changes.
        waitFor("the house list", () -> !HouseOnSale_HouseFragment.mMyMarkersArray.isEmpty());
        // House post ids are collected here so that each business marker can later be checked
        // against them.
        Set<String> houses = new HashSet<>();
        for (LocationMarkerr house : HouseOnSale_HouseFragment.mMyMarkersArray) {
            houses.add(house.getPost_id());
        }

        openSection(main, R.id.nav_bussiness);
        assertTrue(texts(businessRows(main)).contains(GROCERY));

        // Markers are plotted only after the list's data arrives, so this waits for the map's
        // static Marker-to-LocationMarkerr map to fill.
        waitFor("the business markers", () -> !BussinessMapFragment.mMarkersHashMap.isEmpty());
        Marker grocery = null;
        for (Map.Entry<Marker, LocationMarkerr> plotted : BussinessMapFragment.mMarkersHashMap.entrySet()) {
            assertFalse("a house on the business map", houses.contains(plotted.getValue().getPost_id()));
            // "14" is the grocery store's post id, the same value checked as the post_id extra
            // below.
            if (plotted.getValue().getPost_id().equals("14")) {
                grocery = plotted.getKey();
            }
        }
        assertNotNull("the grocery store is on the map", grocery);
        // The window must show the grocery title, the amount and the address; clicking it must
        // start the detail for post 14.
        View window = BussinessMapFragment.map.showInfoWindow(grocery);
        assertTrue(texts(window).containsAll(Arrays.asList(GROCERY, "2200000", "Chabahil, Kathmandu")));
        window.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BusinessActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("14", detail.getStringExtra("post_id"));

        // the list's broadcast reaching the map fragment before its map is ready
        BussinessMapFragment.map = null;
        // The broadcast is handled during idle(); the test passes as long as handling it with a
        // null map throws nothing.
        main.sendBroadcast(new Intent("MapBroadcast").putExtra("value", "1"));
        idle();
    }

    /** Signed in, the list comes with the user's bookmarks, and loading more repeats no row. */
    @Test
    @Config(qualifiers = "h3000dp")
    public void signedInListCarriesBookmarksAndLoadsMoreWithoutRepeats() throws Exception {
        // A signed-in user makes the list load through the bookmark request as well.
        signInNewUser();
        String userId = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Profile", Context.MODE_PRIVATE).getString("user_id", null);
        // Bookmarking post 14 for this user is what later makes the grocery row start its detail
        // with isFavorite "yes".
        assertEquals("true", api("profile/updateFavorite", "device_token", "robolectric-device-1",
                "user_id", userId, "post_id", "14").getString("success"));
        MainActivity main = start();
        openSection(main, R.id.nav_bussiness);
        // The tall qualifier above lets every row show at once, so dragUp starts at the list's end
        // and the pull loads more instead of refreshing.
        ListView rows = businessRows(main);
        // The count is taken before loading more; an equal count afterwards means the next page
        // added no row already shown.
        int count = rows.getAdapter().getCount();

        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.list_all);
        dragUp(pull);
        // Checked right after the finger lifts: refreshing proves the drag reached the listener
        // rather than just scrolling.
        assertTrue("load more started", pull.isRefreshing());
        waitFor("load more", () -> !pull.isRefreshing());
        assertEquals(count, rows.getAdapter().getCount());

        clickRow(rows, GROCERY);
        assertEquals("yes", shadowOf(main).getNextStartedActivity().getStringExtra("isFavorite"));
    }

    /** Built again, the list shows each row once; failed loads stop its spinner; a row without a location is not plotted. */
    @Test
    public void listShowsItsRowsOnceWhenBuiltAgainAndStopsItsSpinnerWhenALoadFails() throws Exception {
        MainActivity main = start();
        openSection(main, R.id.nav_bussiness);
        List<String> shown = titles(businessRows(main));
        // The business list page is the first child fragment of the section fragment in
        // frame_container.
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().getFragments().get(0);
        FragmentManager fm = page.getFragmentManager();
        // Detaching and attaching rebuilds the page's view; commitNow applies each step before the
        // rows are read again.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        assertEquals(shown, titles(businessRows(main)));
        // One marker per row after the rebuild shows the markers were not added a second time.
        assertEquals(shown.size(), FragmentBusiness.mMyMarkersArray.size());

        PullToRefreshListView pull = (PullToRefreshListView) main.findViewById(R.id.list_all);
        // Both list tasks are checked, the bookmark one and the plain one, by their inner class
        // names.
        ListsTest.failedLoadsStopTheSpinner(page, "HomePostList_BookMark", pull);
        ListsTest.failedLoadsStopTheSpinner(page, "HomePostList", pull);

        // A real page of rows supplies a reply of the right shape; only its first row is reused.
        JSONObject body = ListsTest.get("post/postList?category_id=5&pageLimit=0");
        // An empty longitude with a new title makes the row both recognisable in the list and
        // unplottable.
        JSONObject row = body.getJSONArray("data").getJSONObject(0).put("longitude", "").put("title", "No map");
        // The reply, now holding only that row, is handed to the page as if its request had
        // returned it.
        deliver(page, "HomePostList", body.put("data", new JSONArray().put(row)).toString());
        assertTrue(titles(businessRows(main)).contains("No map"));
        // The marker count is unchanged, so the row without a location was listed but not plotted.
        assertEquals(shown.size(), FragmentBusiness.mMyMarkersArray.size());
    }

    /** Job 2: the detail shows the business and its contact; map button and numbers open map and dialler. */
    @Test
    public void businessDetailShowsOverviewAndContact() {
        MainActivity main = start();
        openSection(main, R.id.nav_bussiness);
        clickRow(businessRows(main), GROCERY);
        BusinessActivity detail = follow(main, BusinessActivity.class);
        // Lets the detail finish loading before its views are read.
        idle();

        assertEquals(GROCERY, detail.getSupportActionBar().getTitle());
        assertTrue(texts(detail.findViewById(R.id.viewpager_business)).containsAll(Arrays.asList(GROCERY,
                "2200000", "Chabahil Chowk, Gaushala", "South", "20 ft", "2026-12-31",
                "Ram Bahadur Shrestha", "9841000001", "ram.shrestha@example.com")));
        // The address sits in its own view outside the pager, so it is read directly.
        assertEquals("Chabahil, Kathmandu", ((TextView) detail.findViewById(R.id.txt_useraddress)).getText().toString());

        detail.findViewById(R.id.img_map).performClick();
        Intent map = shadowOf(detail).getNextStartedActivity();
        assertEquals(MapLocation.class.getName(), map.getComponent().getClassName());
        // The coordinates are passed on as strings, exactly as the detail received them.
        assertEquals("27.7176", map.getStringExtra("latitude"));
        assertEquals("85.3470", map.getStringExtra("longitude"));

        detail.findViewById(R.id.txt_usermobile).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9841000001", dial.getDataString());
    }

    /** A business without coordinates (both "0", or none given) offers no map. */
    @Test
    public void detailWithoutCoordinatesHidesTheMapButton() {
        // Only a title and coordinates are given; "0" for both counts as having no location.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessActivity.class)
                .putExtra("title", GROCERY).putExtra("latitude", "0").putExtra("longitude", "0");
        BusinessActivity detail = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
        idle();
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_map).getVisibility());

        // Second case: the same intent with no coordinate extras at all.
        intent.removeExtra("latitude");
        intent.removeExtra("longitude");
        BusinessActivity none = Robolectric.buildActivity(BusinessActivity.class, intent).setup().get();
        idle();
        // The title still fills business_detail when there are no coordinates.
        assertEquals(GROCERY, ((TextView) none.findViewById(R.id.business_detail)).getText().toString());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.img_map).getVisibility());
    }

    private static ListView businessRows(MainActivity main) {
        // More than one child means at least one row beyond the list's header has been laid out.
        waitFor("the business list", () -> {
            ListView rows = ((PullToRefreshListView) main.findViewById(R.id.list_all)).getRefreshableView();
            return rows.getAdapter() != null && rows.getChildCount() > 1;
        });
        return ((PullToRefreshListView) main.findViewById(R.id.list_all)).getRefreshableView();
    }

    /** Every row's title, the list's own header row left out. */
    private static List<String> titles(ListView rows) {
        List<String> titles = new ArrayList<>();
        // Unwrapping the header adapter makes indexes count data rows only; getView with no
        // recycled view builds each row fresh, including rows off screen.
        ListAdapter adapter = ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((TextView) adapter.getView(i, null, rows).findViewById(R.id.txt_title)).getText().toString());
        }
        return titles;
    }

    private static void clickRow(ListView rows, String title) {
        // Only laid-out children are searched, so a row scrolled off screen is not found and the
        // method throws.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(title)) {
                // The child index is offset by the first visible position; for example a match at
                // child 1 with position 2 first gives position 3.
                int position = rows.getFirstVisiblePosition() + i;
                rows.performItemClick(rows.getChildAt(i), position, rows.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + title);
    }

    /** Draws a finger slowly up the list, whose rows all show: the pull that loads more rows. */
    private static void dragUp(PullToRefreshListView pull) {
        // Starting at 90% of the height, 30 moves of 20 px lift the finger 600 px at 20 ms apart,
        // then it lifts at 620 ms; on a 1000 px list that is y 900 to 300.
        long down = SystemClock.uptimeMillis();
        float x = pull.getWidth() / 2f;
        float y = pull.getHeight() * 0.9f;
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 30; step++) {
            y -= 20;
            pull.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 620, MotionEvent.ACTION_UP, x, y, 0));
    }
}
