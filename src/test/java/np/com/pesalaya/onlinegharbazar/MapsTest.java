/*
 * Drives the app's house-on-sale and land-on-sale sections through Robolectric and checks that
 * each list's rows and its map's markers stay in step: same titles, same order, no duplicates,
 * even after reopening, paging or rebuilding a view. The helpers read the list through the
 * pull-to-refresh wrapper and the maps through static fields on the map fragments, so state left
 * by one step is visible to the next. Tests then tap rows and info windows and inspect the started
 * intent, deliver empty or failing responses to a page, and start the detail and one-listing map
 * activities directly with hand-built extras.
 */
package np.com.pesalaya.onlinegharbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;

import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.activity.MapActivity;
import np.com.pesalaya.onlinegharbazar.activity.MapLocation;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_House;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_Land;
import np.com.pesalaya.onlinegharbazar.fragment.HouseOnSale_HouseFragment;
import np.com.pesalaya.onlinegharbazar.fragment.HouseOnSale_MapFragment;
import np.com.pesalaya.onlinegharbazar.fragment.LandOnSales_LandFragment;
import np.com.pesalaya.onlinegharbazar.fragment.LandOnSales_MapFragment;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** House On Sale and Land On Sale with their maps, the land detail and the one-listing maps. */
public class MapsTest extends AppTest {

    /** The section's list rows, once loaded (the list's own header and footer left out). */
    private static ListAdapter rows(MainActivity main) {
        // The rows live in the ListView inside the pull-to-refresh wrapper, not in the wrapper
        // itself.
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_all)).getRefreshableView();
        // The list has header and footer views, so its adapter is a HeaderViewListAdapter; the
        // wait ends only once the wrapped adapter holds at least one real row.
        waitFor("list rows", () -> list.getAdapter() != null
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static String rowTitle(ListAdapter rows, int i) {
        // Builds the row's view afresh with no parent, so the title is read from what the adapter
        // would show, not from a view on screen.
        return ((TextView) rows.getView(i, null, null).findViewById(R.id.txt_title)).getText().toString();
    }

    /** Taps the i-th row (the list's header row comes first). */
    private static Intent tapRow(MainActivity main, int i) {
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.list_all)).getRefreshableView();
        // Position 0 is the header row, so row i sits at i + 1; tapping row 1 clicks list position
        // 2.
        list.performItemClick(null, i + 1, i + 1);
        // Returns the intent of the activity the tap started, as recorded by Robolectric; it is
        // null if nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static GoogleMap map(boolean land) {
        // The maps are static fields, so they outlive a single fragment and carry markers across
        // section switches.
        return land ? LandOnSales_MapFragment.map : HouseOnSale_MapFragment.map;
    }

    private static LocationMarkerr listing(boolean land, Marker marker) {
        // Each marker is mapped back to the listing it was drawn for; the map differs by section.
        return (land ? LandOnSales_MapFragment.mMarkersHashMap : HouseOnSale_MapFragment.mMarkersHashMap).get(marker);
    }

    /** The listings the section's map shows, once it shows at least one marker per row. */
    private static List<String> markerTitles(final boolean land, final int count) {
        // Markers are added asynchronously, so the wait needs at least one marker per row; any
        // extra markers then make the title comparison fail.
        waitFor("one marker per row", () -> map(land) != null && map(land).getMarkers().size() >= count);
        List<String> titles = new ArrayList<>();
        // Titles are collected in the map's marker order, which the callers compare against the
        // row order.
        for (Marker m : map(land).getMarkers()) {
            titles.add(listing(land, m).getTitle());
        }
        return titles;
    }

    /** The section's list page (its pager's first tab). */
    private static Fragment listPage(MainActivity main) {
        // The section fragment sits in frame_container and hosts a pager whose child fragments
        // hold the tabs; the first child is the list.
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container)
                .getChildFragmentManager().getFragments().get(0);
    }

    private static PullToRefreshListView pull(MainActivity main) {
        return (PullToRefreshListView) main.findViewById(R.id.list_all);
    }

    /** The view of the page is destroyed and built again, as a pager or the back stack does. */
    private static void rebuild(Fragment page) {
        FragmentManager fm = page.getFragmentManager();
        // commitNow runs each transaction at once, so the view is fully torn down before attach
        // builds it again on the same fragment instance.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
    }

    private static List<String> titles(ListAdapter rows) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) {
            titles.add(rowTitle(rows, i));
        }
        return titles;
    }

    @Test
    public void houseOnSaleListsHousesAndTheirMapOpensTheTappedOne() {
        MainActivity main = start();
        openSection(main, R.id.nav_house0nsales);
        ListAdapter rows = rows(main);
        // Equal lists mean the same count and order, so a listing plotted twice or left off the
        // map fails here.
        assertEquals(titles(rows), markerTitles(false, rows.getCount()));

        // The second marker is used because the same listing must also be the second row, which
        // the row tap below checks by post id.
        Marker second = HouseOnSale_MapFragment.map.getMarkers().get(1);
        LocationMarkerr house = listing(false, second);
        // Returns the view the map's info window builds for this marker, so its texts can be read.
        View window = HouseOnSale_MapFragment.map.showInfoWindow(second);
        List<String> shown = texts(window);
        assertTrue(shown.toString(), shown.contains(house.getmLabel()) && shown.contains(house.getmPrice())
                && shown.contains(house.getmNumber()) && shown.contains(house.getmAddress()));
        // Clicking the window must open the house detail for the listing behind the marker.
        window.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(house.getPost_id(), opened.getStringExtra("post_id"));

        Intent row = tapRow(main, 1);
        assertEquals(DetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(house.getPost_id(), row.getStringExtra("post_id"));
    }

    @Test
    public void landOnSaleListsLandsAndTheirMapOpensTheLandDetail() {
        MainActivity main = start();
        openSection(main, R.id.nav_landOnsales);
        ListAdapter rows = rows(main);
        assertEquals(titles(rows), markerTitles(true, rows.getCount()));

        Marker second = LandOnSales_MapFragment.map.getMarkers().get(1);
        LocationMarkerr land = listing(true, second);
        View window = LandOnSales_MapFragment.map.showInfoWindow(second);
        assertTrue(texts(window).contains(land.getmLabel()));
        window.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(LandonSalesDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(land.getPost_id(), opened.getStringExtra("post_id"));

        Intent row = tapRow(main, 1);
        assertEquals(LandonSalesDetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(land.getPost_id(), row.getStringExtra("post_id"));

        // the list's broadcast reaching the map fragment before its map is ready
        LandOnSales_MapFragment.map = null;
        // Sends the list's broadcast while the static map is null; idle lets the receiver run, and
        // the test passes as long as nothing throws.
        main.sendBroadcast(new Intent("MapBroadcast").putExtra("value", "1"));
        idle();
    }

    @Test
    public void landDetailShowsTheLandAndItsOwnerAndOpensItsMapLocation() {
        MainActivity main = start();
        openSection(main, R.id.nav_landOnsales);
        rows(main);
        // The row's intent is reused to start the detail, so every value the detail shows can be
        // compared with the extras the list sent.
        Intent extras = tapRow(main, 0);
        LandonSalesDetailActivity detail = Robolectric.buildActivity(LandonSalesDetailActivity.class, extras).setup().get();
        idle();
        assertEquals(extras.getStringExtra("title"), detail.getSupportActionBar().getTitle());
        assertEquals(extras.getStringExtra("title"), ((TextView) detail.findViewById(R.id.edt_land_detail)).getText().toString());
        assertEquals(extras.getStringExtra("description"), ((TextView) detail.findViewById(R.id.txt_description_land)).getText().toString());
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains(extras.getStringExtra("name"))
                && shown.contains(extras.getStringExtra("usermobile")));

        detail.findViewById(R.id.img_map).performClick();
        // The map icon's click must start a MapLocation activity, which is then used to read its
        // map.
        MapLocation location = follow(detail, MapLocation.class);
        idle();
        Marker marker = MapLocation.map.getMarkers().get(0);
        assertEquals(extras.getStringExtra("title"), marker.getTitle());
        // The extras carry coordinates as strings, so they are parsed before comparing with a
        // tolerance of 1e-9.
        assertEquals(Double.parseDouble(extras.getStringExtra("latitude")), marker.getPosition().latitude, 1e-9);
        assertEquals(Double.parseDouble(extras.getStringExtra("longitude")), marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void landMapShowsEachListedLandOnceWhenOpenedAgainAndAfterLoadingMore() throws Exception {
        // Land, then house, then land again: reopening a section must not plot its listings a
        // second time on the static map.
        MainActivity main = start();
        openSection(main, R.id.nav_landOnsales);
        rows(main);
        openSection(main, R.id.nav_house0nsales);
        rows(main);
        openSection(main, R.id.nav_landOnsales);
        ListAdapter rows = rows(main);
        assertEquals(titles(rows), markerTitles(true, rows.getCount()));

        // A pull up released at the list's end: the list refreshes and calls its listener.
        final PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.list_all);
        list.setRefreshing(false);
        pullUp(list);
        // The refresh has ended once the list leaves its refreshing state, which means the next
        // page came back.
        waitFor("the next page", () -> !list.isRefreshing());
        idle();
        // The same adapter now holds the added rows, and the map must show each of them exactly
        // once.
        assertEquals(titles(rows), markerTitles(true, rows.getCount()));
    }

    @Test
    public void listsStopThePullSpinnerWhenALoadTimesOutOrFailsAndListRowsWithoutALocation() throws Exception {
        MainActivity main = start();
        // Category "1" is houses and "2" is land, the same ids used in the postList query below.
        for (String category : new String[]{"1", "2"}) {
            boolean house = category.equals("1");
            openSection(main, house ? R.id.nav_house0nsales : R.id.nav_landOnsales);
            int count = rows(main).getCount();
            Fragment page = listPage(main);
            // The bookmark load has a different task name per section; the plain list load is
            // shared by both.
            ListsTest.failedLoadsStopTheSpinner(page, house ? "HomePostList_BookMark" : "LandPostList_BookMark", pull(main));
            ListsTest.failedLoadsStopTheSpinner(page, "HomePostList", pull(main));

            // a listing without a location is listed, and left off the map
            List<?> markers = house ? HouseOnSale_HouseFragment.mMyMarkersArray : LandOnSales_LandFragment.mMyMarkersArray;
            // Counted before the new row arrives, so the row can be shown to add no marker.
            int plotted = markers.size();
            // The first listing of the first page is reused with its latitude blanked and its
            // title set to "No map".
            JSONObject body = ListsTest.get("post/postList?category_id=" + category + "&pageLimit=0");
            JSONObject row = body.getJSONArray("data").getJSONObject(0).put("latitude", "").put("title", "No map");
            // The response is cut down to that one row and handed to the page as if its list load
            // had returned.
            deliver(page, "HomePostList", body.put("data", new JSONArray().put(row)).toString());
            // The row is appended after the existing ones, so it lands at index count.
            assertEquals(count + 1, rows(main).getCount());
            assertEquals("No map", rowTitle(rows(main), count));
            assertEquals(plotted, markers.size());
        }
    }

    @Test
    public void listsShowTheirRowsOnceWhenTheirViewIsBuiltAgain() throws Exception {
        // Signed in here, so the lists also run their bookmark loads.
        signInNewUser();
        MainActivity main = start();
        for (int section : new int[]{R.id.nav_house0nsales, R.id.nav_landOnsales}) {
            openSection(main, section);
            List<String> shown = titles(rows(main));
            Fragment page = listPage(main);
            rebuild(page);
            assertEquals(shown, titles(rows(main)));
            // After the rebuild, the marker array must match the rows one for one, not hold a
            // second copy.
            assertEquals(shown.size(), (section == R.id.nav_house0nsales ? HouseOnSale_HouseFragment.mMyMarkersArray
                    : LandOnSales_LandFragment.mMyMarkersArray).size());
        }
        // the land list's dialog closes when its load returns after the user has left
        Fragment land = listPage(main);
        land.getFragmentManager().beginTransaction().detach(land).commitNow();
        // Attaching again starts a new load, which shows the loading dialog checked next.
        land.getFragmentManager().beginTransaction().attach(land).commitNow();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Detaching before that load returns leaves the dialog to be closed by the load's own
        // completion.
        land.getFragmentManager().beginTransaction().detach(land).commitNow();
        waitFor("the dialog to close", () -> !loading.isShowing());
    }

    @Test
    public void housePageHandsOnTheOwnersContactShowsItsRowsOnceAndOutlivesALeftLoad() throws Exception {
        MainActivity main = start();
        Fragment_House page = new Fragment_House();
        // The page is placed straight into frame_container, so list_all is found inside it without
        // opening a menu section.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commitNow();
        List<String> shown = titles(rows(main));
        Intent row = tapRow(main, 0);
        // The row's intent must carry the owner's email and mobile for the detail screen.
        assertNotNull(row.getStringExtra("useremail"));
        assertNotNull(row.getStringExtra("usermobile"));
        rebuild(page);
        assertEquals(shown, titles(rows(main)));

        // the user leaves before the first load of a new page returns
        Fragment_House left = new Fragment_House();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, left).commitNow();
        // Replacing the page with a blank fragment removes it before its first load can return.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, new Fragment()).commitNow();
        // The page keeps its load task in a private field, read here by reflection to watch it
        // finish.
        Field task = Fragment_House.class.getDeclaredField("houseonsales");
        task.setAccessible(true);
        AsyncTask<?, ?, ?> load = (AsyncTask<?, ?, ?>) task.get(left);
        // The test passes when the task finishes after its page has gone without anything
        // throwing.
        waitFor("the load to end", () -> load.getStatus() == AsyncTask.Status.FINISHED);
    }

    @Test
    public void landPageHandsOnTheOwnersContactShowsItsRowsOnceAndStopsItsSpinnerOnAFailedLoad() throws Exception {
        MainActivity main = start();
        Fragment_Land page = new Fragment_Land();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, page).commitNow();
        List<String> shown = titles(rows(main));
        Intent row = tapRow(main, 0);
        assertNotNull(row.getStringExtra("useremail"));
        assertNotNull(row.getStringExtra("usermobile"));
        rebuild(page);
        assertEquals(shown, titles(rows(main)));

        pull(main).setRefreshing(false);
        // A null response stands for a failed load; the page must stop the spinner and show the
        // failure toast.
        deliver(page, "LandOnSales", null);
        assertFalse(pull(main).isRefreshing());
        assertEquals("Request failed. Please try again.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInListCarriesTheUsersBookmarks() throws Exception {
        MainActivity main = start();
        signInNewUser();
        openSection(main, R.id.nav_house0nsales);
        rows(main);
        Intent first = tapRow(main, 0);
        // A newly signed-in user has no bookmarks, so the first listing is not a favorite.
        assertEquals("no", first.getStringExtra("isFavorite"));
        // Marks that listing as a favorite for this user, whose id is read from the "Profile"
        // preferences.
        api("profile/updateFavorite", "device_token", Constant.device_token, "user_id",
                main.getSharedPreferences("Profile", 0).getString("user_id", null),
                "post_id", first.getStringExtra("post_id"));

        // Opening the section again reloads the list, so the row now reflects the new bookmark.
        openSection(main, R.id.nav_house0nsales);
        rows(main);
        Intent again = tapRow(main, 0);
        assertEquals(first.getStringExtra("post_id"), again.getStringExtra("post_id"));
        assertEquals("yes", again.getStringExtra("isFavorite"));
    }

    @Test
    public void landDetailShowsNotAvailableForEmptyFieldsAndNoMapWithoutALocation() {
        // Every text field is empty and both coordinates are "0", so the detail has nothing to
        // show and no location to map.
        Intent intent = new Intent().putExtra("title", "").putExtra("description", "").putExtra("address", "")
                .putExtra("price", "").putExtra("area", "").putExtra("latitude", "0").putExtra("longitude", "0")
                .putExtra("name", "Owner").putExtra("usermobile", "9800000000").putExtra("usermobile2", "")
                .putExtra("useremail", "");
        LandonSalesDetailActivity detail = Robolectric.buildActivity(LandonSalesDetailActivity.class, intent).setup().get();
        idle();
        for (int id : new int[]{R.id.edt_land_detail, R.id.txt_description_land, R.id.txt_land,
                R.id.txt_land_price, R.id.get_land_area_ropanoi}) {
            // Each empty field is shown as "N/A".
            assertEquals("N/A", ((TextView) detail.findViewById(id)).getText().toString());
        }
        // With coordinates 0 and 0 the map icon is hidden.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.img_map).getVisibility());

        // started with no extras at all: blank fields and no map
        LandonSalesDetailActivity bare = Robolectric.buildActivity(LandonSalesDetailActivity.class).setup().get();
        idle();
        assertEquals("", ((TextView) bare.findViewById(R.id.edt_land_detail)).getText().toString());
        // With no extras the title is blank rather than "N/A", and the map icon stays hidden.
        assertEquals(View.INVISIBLE, bare.findViewById(R.id.img_map).getVisibility());
    }

    @Test
    public void oneListingMapsOpenTheListingsWindowAndAPlottedOneWithoutWaitingForItsImage() throws Exception {
        // Port 0 lets the system pick a free port; every request waits 3000 ms and then answers
        // 404 with no body.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", exchange -> {
            try {
                Thread.sleep(3000);
                exchange.sendResponseHeaders(404, -1);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.close();
        });
        // Daemon threads keep a still-sleeping handler from holding the JVM open, and the cached
        // pool serves overlapping requests.
        slow.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        }));
        slow.start();
        try {
            MainActivity main = start();
            openSection(main, R.id.nav_house0nsales);
            rows(main);
            LocationMarkerr house = HouseOnSale_HouseFragment.mMyMarkersArray.getFirst();
            // The first plotted house now has its icon on the slow server, so any window that
            // waits for the image takes about 3 seconds.
            house.setmIcon("http://127.0.0.1:" + slow.getAddress().getPort() + "/house.png");
            Intent intent = new Intent().putExtra("latitude", "27.7172").putExtra("longitude", "85.3240")
                    .putExtra("title", "Plot at Thamel");
            Robolectric.buildActivity(MapActivity.class, intent).setup();
            // Both activities get the same intent; MapLocation is then also given the house, so
            // marker 0 is the intent's listing and marker 1 is the house.
            Robolectric.buildActivity(MapLocation.class, intent).setup().get()
                    .plotMarkers(new LinkedList<>(List.of(house)));
            idle();
            for (GoogleMap map : new GoogleMap[]{MapActivity.map, MapLocation.map}) {
                // The intent's own marker shows only its title in the window.
                assertEquals(List.of("Plot at Thamel"), texts(map.showInfoWindow(map.getMarkers().get(0))));
                long begin = System.currentTimeMillis();
                View window = map.showInfoWindow(map.getMarkers().get(1));
                // 1500 ms is half the server's 3000 ms delay, so a window built within it cannot
                // have waited for the icon.
                assertTrue("the window waited for its image", System.currentTimeMillis() - begin < 1500);
                assertTrue(texts(window).contains(house.getmLabel()));
            }
        } finally {
            // Stopped with no grace period, and in finally so the server shuts down even when an
            // assertion fails.
            slow.stop(0);
        }
    }

    @Test
    public void mapActivityShowsTheListingItIsStartedWith() {
        Intent intent = new Intent().putExtra("latitude", "27.7172").putExtra("longitude", "85.3240")
                .putExtra("title", "Plot at Thamel");
        Robolectric.buildActivity(MapActivity.class, intent).setup();
        idle();
        // The activity plots the intent's listing as its first marker, at the parsed coordinates.
        Marker marker = MapActivity.map.getMarkers().get(0);
        assertEquals("Plot at Thamel", marker.getTitle());
        assertEquals(27.7172, marker.getPosition().latitude, 1e-9);
        assertEquals(85.3240, marker.getPosition().longitude, 1e-9);
    }
}
