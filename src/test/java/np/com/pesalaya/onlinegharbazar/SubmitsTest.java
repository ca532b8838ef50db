/*
 * Tests of the classified tabs, the My Submits tabs and the submit forms, driven through their
 * views on Robolectric. Forms are filled and posted, and the posts are then checked in My Submits.
 * rows turns each list row into its texts joined by " | ", so most assertions compare whole
 * strings. page finds the tab fragment shown now by walking nested fragment managers; list and
 * rows build on it, and tap clicks a My Offers row and returns the screen it starts. The views are
 * rebuilt with PkgNewsTest.remake, and failed loads are checked with
 * ListsTest.failedLoadsStopTheSpinner.
 */
package np.com.pesalaya.onlinegharbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.activity.BusinessActivity;
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitBusiness;
import np.com.pesalaya.onlinegharbazar.activity.SubmitClassifiedActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitHouseActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitLandActivity;
import np.com.pesalaya.onlinegharbazar.fragment.Classified_HouseFragment;
import np.com.pesalaya.onlinegharbazar.fragment.Classified_LandFragment;
import np.com.pesalaya.onlinegharbazar.fragment.MySubmit_ClassifiedFragment;
import np.com.pesalaya.onlinegharbazar.fragment.MySubmit_OfferFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Classified ads, My Submits and the submit screens (issues 7 and 8). */
public class SubmitsTest extends AppTest {

    /**
     * The address typed into the forms, expected back unchanged in the My Offers rows.
     */
    static final String THAMEL = "\u0920\u092e\u0947\u0932"; // in Devanagari

    @Test
    public void classifiedShowsHouseAndLandAdsInTheirTabs() {
        MainActivity main = start();
        openSection(main, R.id.nav_classified);
        // The two tabs load separately, so the wait lasts until both have rows.
        waitFor("both tabs' ads", () -> !rows(main, Classified_HouseFragment.class).isEmpty()
                && !rows(main, Classified_LandFragment.class).isEmpty());
        List<String> house = rows(main, Classified_HouseFragment.class);
        // The row itself is the failure message, so a failing run shows what was listed.
        assertTrue(house.get(0), house.get(0).startsWith("House | "));
        // category, description, address, both phones, date
        assertTrue(house.toString(), house.stream().anyMatch(
                r -> r.matches("House \\| [^|]+ \\| [^|]+ \\| \\d+, \\d+ \\| \\d{4}-\\d\\d-\\d\\d .*")));
        assertTrue(rows(main, Classified_LandFragment.class).get(0).startsWith("Land | "));
    }

    @Test
    public void classifiedTabsShowTheirAdsOnceWhenBuiltAgainAndCloseWhatALoadLeaves() throws Exception {
        MainActivity main = start();
        openSection(main, R.id.nav_classified);
        waitFor("both tabs' ads", () -> !rows(main, Classified_HouseFragment.class).isEmpty()
                && !rows(main, Classified_LandFragment.class).isEmpty());
        // The same sequence runs for each of the two classified tab types.
        for (Class<? extends Fragment> type : List.of(Classified_HouseFragment.class, Classified_LandFragment.class)) {
            Fragment tab = page(main, type);
            FragmentManager fm = tab.getFragmentManager();
            // the user leaves the tab while its load runs: the loading dialog still closes
            fm.beginTransaction().detach(tab).commitNow();
            fm.beginTransaction().attach(tab).commitNow();
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // The view is detached while that load is still running.
            fm.beginTransaction().detach(tab).commitNow();
            waitFor("the dialog to close", () -> !loading.isShowing());

            fm.beginTransaction().attach(tab).commitNow();
            waitFor("the ads again", () -> !rows(main, type).isEmpty());
            List<String> ads = rows(main, type);
            // A set as large as the list means no row string appears twice. Rows appended again
            // after the reattach would make the set smaller.
            assertEquals(ads.toString(), ads.size(), new HashSet<>(ads).size());

            // Failed loads for this tab are checked with the HomePostList request name and the
            // tab's pull list.
            ListsTest.failedLoadsStopTheSpinner(tab, "HomePostList",
                    (PullToRefreshListView) tab.getView().findViewById(R.id.list_all));
        }
    }

    @Test
    public void submittedClassifiedShowsInMySubmits() throws Exception {
        signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_my_submits);
        // On My Submits, action_a opens the classified form.
        main.findViewById(R.id.action_a).performClick();
        SubmitClassifiedActivity form = follow(main, SubmitClassifiedActivity.class);
        // nanoTime makes the detail unique to this run, so the row found is this post and not one
        // from an earlier run.
        String detail = "Flat wanted " + System.nanoTime();
        type(form, R.id.edt_classified_phone, "9812345678");
        type(form, R.id.edt_classified_location, "Lalitpur");
        type(form, R.id.edt_classified_detail, detail);
        ((Spinner) form.findViewById(R.id.spinner_type)).setSelection(1);
        // the header's done button posts the form as the submit button does
        form.findViewById(R.id.img_done).performClick();
        // isFinishing turns true when the form closes after a post.
        waitFor("the ad to be posted", form::isFinishing);

        openSection(main, R.id.nav_my_submits);
        waitFor("the ad in the Classified tab", () -> !rows(main, MySubmit_ClassifiedFragment.class).isEmpty());
        // replaceAll removes a last field made only of digits, colons, spaces and hyphens, so the
        // post's time is not compared. Spinner position 1 shows as Land.
        assertEquals("Land | " + detail + " | Lalitpur | 9812345678",
                rows(main, MySubmit_ClassifiedFragment.class).get(0).replaceAll(" \\| [0-9: -]+$", ""));
    }

    @Test
    public void mySubmitsListsOwnPostsUnpublishedAndOpensThemByCategory() throws Exception {
        signInNewUser();
        // The signed-in user's id from the Profile preferences, or "" if it is missing.
        String userId = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Profile", Context.MODE_PRIVATE).getString("user_id", "");
        // the land and then more than a page of houses: the land comes last
        for (int i = 0; i <= 10; i++) {
            // Eleven posts in all: i == 0 is the land (category 2) and i 1 to 10 are houses
            // (category 1), one more than a page of 10.
            api("profile/postProperty", "category_id", i == 0 ? "2" : "1", "device_token", "robolectric-device-1",
                    "user_id", userId, "title", i == 0 ? "Plot by the river" : "House " + i,
                    "address", "Dhulikhel", "price", "900000");
        }
        MainActivity main = start();
        openSection(main, R.id.nav_my_submits);
        waitFor("My Offers", () -> !rows(main, MySubmit_OfferFragment.class).isEmpty());
        waitFor("the Classified tab", () -> list(main, MySubmit_ClassifiedFragment.class).getAdapter() != null);
        TextView empty = (TextView) page(main, MySubmit_ClassifiedFragment.class).getView().findViewById(R.id.emptyElement);
        // The Classified tab has no posts, so it shows its empty text.
        assertEquals("NO SUBMIT.", empty.getText().toString());

        // pulling up at the end loads the next page after the rows held
        assertEquals(10, rows(main, MySubmit_OfferFragment.class).size());
        // The list is the pull wrapper of the Offers tab shown now.
        PullToRefreshListView offers = (PullToRefreshListView) page(main, MySubmit_OfferFragment.class).getView()
                .findViewById(R.id.list_all);
        pullUp(offers);
        // Eleven rows means the second page added the one post left over.
        waitFor("the next page", () -> rows(main, MySubmit_OfferFragment.class).size() == 11);
        // Fields a post does not have show as N/A, and a new post shows as Unpublished.
        assertEquals("Plot by the river | Rs. 900000 | Dhulikhel | N/A | N/A | Unpublished",
                rows(main, MySubmit_OfferFragment.class).get(10));

        // Position 0 is the header, so position 11 is data row 10, the land. It opens the land
        // screen.
        Intent detail = tap(main, 11);
        assertEquals(LandonSalesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Plot by the river", detail.getStringExtra("title"));
    }

    @Test
    public void submitsHouseLandAndBusinessThatShowInMyOffers() throws Exception {
        signInNewUser();
        MainActivity main = start();
        openSection(main, R.id.nav_my_submits);
        // A suffix unique to this run, with a leading space, added to each title.
        String n = " " + System.nanoTime();

        // action_c opens the house form, action_b the land form and action_business the business
        // form.
        SubmitHouseActivity house = openForm(main, R.id.action_c, SubmitHouseActivity.class, "House" + n);
        type(house, R.id.edt_property_bed, "3");
        type(house, R.id.edt_property_bath, "2");
        type(house, R.id.edt_property_kitchen, "1");
        // The house is posted with the header's done button, and land and business with their
        // submit button, so both paths are used.
        house.findViewById(R.id.img_done).performClick();
        waitFor("the house to be posted", house::isFinishing);

        SubmitLandActivity land = openForm(main, R.id.action_b, SubmitLandActivity.class, "Land" + n);
        type(land, R.id.edt_property_road_length, "13 ft");
        land.findViewById(R.id.property_submit).performClick();
        waitFor("the land to be posted", land::isFinishing);

        SubmitBusiness business = openForm(main, R.id.action_business, SubmitBusiness.class, "Business" + n);
        type(business, R.id.edt_property_lease, "2030");
        business.findViewById(R.id.property_submit).performClick();
        waitFor("the business to be posted", business::isFinishing);

        openSection(main, R.id.nav_my_submits);
        // Exactly three rows shows that the section was loaded again and did not add to the old
        // rows.
        waitFor("My Offers", () -> rows(main, MySubmit_OfferFragment.class).size() == 3);
        List<String> rows = rows(main, MySubmit_OfferFragment.class);
        // The newest post comes first. Only the house shows bed, bath and kitchen as "3, 2, 1",
        // and the others show N/A there.
        assertEquals("Business" + n + " | Rs. 5000000 | " + THAMEL + " | N/A | 4 Aana | Unpublished", rows.get(0));
        assertEquals("House" + n + " | Rs. 5000000 | " + THAMEL + " | 3, 2, 1 | 4 Aana | Unpublished", rows.get(2));
        // Taps 1 to 3 are data rows 0 to 2: business, land and house. Each opens its own screen
        // with its own extras.
        Intent detail = tap(main, 1);
        assertEquals(BusinessActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2030", detail.getStringExtra("lease_until"));
        detail = tap(main, 2);
        assertEquals(LandonSalesDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("13 ft", detail.getStringExtra("road_length"));
        assertEquals(DetailActivity.class.getName(), tap(main, 3).getComponent().getClassName());
    }

    @Test
    public void formsStayOpenWithTheServersMessageWhenARequiredFieldIsEmpty() throws Exception {
        signInNewUser();
        start();
        // The forms are built directly with setup(), without MainActivity, but after start() so
        // the sign-in is in place.
        SubmitClassifiedActivity classified = Robolectric.buildActivity(SubmitClassifiedActivity.class).setup().get();
        type(classified, R.id.edt_classified_location, "Lalitpur");
        type(classified, R.id.edt_classified_detail, "Room for rent");
        classified.findViewById(R.id.classified_subimt).performClick();
        waitFor("the reply", () -> ShadowToast.getLatestToast() != null);
        // The server's message is shown as a toast and the form stays open.
        assertEquals("Please fill in the description, phone and address", ShadowToast.getTextOfLatestToast());
        assertFalse(classified.isFinishing());

        // The reset clears the first form's toast, so the next wait only ends on the house form's
        // toast.
        ShadowToast.reset();
        SubmitHouseActivity house = Robolectric.buildActivity(SubmitHouseActivity.class).setup().get();
        type(house, R.id.edt_property_address, "Thamel");
        type(house, R.id.edt_property_price, "5000000");
        house.findViewById(R.id.property_submit).performClick();
        waitFor("the reply", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Please fill in the title, address and price", ShadowToast.getTextOfLatestToast());
        assertFalse(house.isFinishing());
    }

    @Test
    public void mySubmitsTabsLeaveWithTheScreenAndEndTheirPullOnAFailedReplyOrATimeout() throws Exception {
        signInNewUser();
        String userId = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Profile", Context.MODE_PRIVATE).getString("user_id", "");
        // One house is posted in advance, so My Offers has exactly one row.
        api("profile/postProperty", "category_id", "1", "device_token", "robolectric-device-1",
                "user_id", userId, "title", "House by the lake", "address", "Pokhara", "price", "900000");
        MainActivity main = start();
        openSection(main, R.id.nav_my_submits);
        waitFor("My Offers", () -> rows(main, MySubmit_OfferFragment.class).size() == 1);
        // the tab's view made anew shows its row once
        Fragment offers = page(main, MySubmit_OfferFragment.class);
        // A view made anew must still show that one row, not two.
        PkgNewsTest.remake(offers);
        waitFor("My Offers again", () -> rows(main, MySubmit_OfferFragment.class).size() == 1);
        // made anew and left before its reply: the loading dialog closes and the tabs go too
        PkgNewsTest.remake(offers);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Leaving My Submits while the load runs must close the dialog and remove both tab
        // fragments.
        openSection(main, R.id.nav_alllist);
        waitFor("the loading dialog to close", () -> !loading.isShowing());
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof MySubmit_OfferFragment || f instanceof MySubmit_ClassifiedFragment);
        }

        openSection(main, R.id.nav_my_submits);
        List<Class<? extends Fragment>> tabs = List.of(MySubmit_OfferFragment.class, MySubmit_ClassifiedFragment.class);
        for (Class<? extends Fragment> type : tabs) {
            // Each tab's page and adapter must exist before its pull can be tested.
            waitFor("the tab's list", () -> list(main, type) != null && list(main, type).getAdapter() != null);
            Fragment page = page(main, type);
            PullToRefreshListView pull = (PullToRefreshListView) page.getView().findViewById(R.id.list_all);
            pull.setRefreshing(false);
            // The request name depends on the tab, and the null reply stands for a failed request.
            deliver(page, type == MySubmit_OfferFragment.class ? "SubmitOffer" : "SubmitClassified", null);
            assertFalse(pull.isRefreshing());
            assertEquals("Request failed. Please try again.", ShadowToast.getTextOfLatestToast());

            // The spinner is set off first so that pullUp starts a new pull.
            pull.setRefreshing(false);
            pullUp(pull);
            // The fragment's timeout field is set while the pull runs, and the pull is then
            // expected to end with the timeout toast.
            setField(page, "timeout", true);
            waitFor("the pull to end", () -> !pull.isRefreshing());
            assertEquals("Connection timed out. Please try again.", ShadowToast.getTextOfLatestToast());
        }
        // the classified request's address is not logged with the device token and user id
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ClassifiedListAdapter")) {
            assertFalse(item.msg, item.msg.contains("device_token=") || item.msg.contains("user_id="));
        }
    }

    /** Opens a submit screen from My Submits' floating menu and fills the fields all three share. */
    private static <T extends Activity> T openForm(MainActivity main, int action, Class<T> type, String title) {
        // The button id picks which form opens, and type gives the activity class that follow
        // waits for.
        main.findViewById(action).performClick();
        T form = follow(main, type);
        type(form, R.id.edt_property_title, title);
        type(form, R.id.edt_property_address, THAMEL);
        type(form, R.id.edt_property_price, "5000000");
        type(form, R.id.edt_property_area, "4 Aana");
        return form;
    }

    /** Taps a row of My Offers (position 0 is the list's header) and returns the screen it asks for. */
    private static Intent tap(MainActivity main, int position) {
        // The view passed is null and the id equals the position.
        list(main, MySubmit_OfferFragment.class).performItemClick(null, position, position);
        // getNextStartedActivity removes the intent it returns, so each tap reads only the screen
        // it started.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The tab page the screen shows now (pages of an earlier visit can linger). */
    private static Fragment page(MainActivity main, Class<? extends Fragment> type) {
        List<Fragment> all = new ArrayList<>(main.getSupportFragmentManager().getFragments());
        // The list grows as child fragments are appended, and the size is checked on each pass, so
        // nested pages are searched as well.
        for (int i = 0; i < all.size(); i++) {
            Fragment f = all.get(i);
            // Null entries and fragments that are not added are skipped when looking for children.
            if (f != null && f.isAdded() && f.getChildFragmentManager().getFragments() != null) {
                all.addAll(f.getChildFragmentManager().getFragments());
            }
            // Only a fragment whose view is attached to the window counts, which skips pages left
            // from an earlier visit.
            if (type.isInstance(f) && f.getView() != null && f.getView().isAttachedToWindow()) {
                return f;
            }
        }
        // No page of that type is shown now.
        return null;
    }

    private static ListView list(MainActivity main, Class<? extends Fragment> type) {
        Fragment f = page(main, type);
        // A null result lets waits check for a list that does not exist yet.
        return f == null ? null : ((PullToRefreshListView) f.getView().findViewById(R.id.list_all)).getRefreshableView();
    }

    /** Each row's shown texts, joined with " | ". */
    private static List<String> rows(MainActivity main, Class<? extends Fragment> page) {
        List<String> out = new ArrayList<>();
        ListView list = list(main, page);
        if (list != null && list.getAdapter() != null) {
            // The list's adapter is the HeaderViewListAdapter wrapper. Its wrapped adapter holds
            // only the data rows, so index 0 is the first post. With no list or no adapter yet,
            // the result is an empty list, which the waits test with isEmpty.
            ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
            for (int i = 0; i < rows.getCount(); i++) {
                out.add(String.join(" | ", texts(rows.getView(i, null, list))));
            }
        }
        return out;
    }
}
