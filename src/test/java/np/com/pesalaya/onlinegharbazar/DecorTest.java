/*
 * Robolectric tests start MainActivity, open a navigation section and check what the decor grids,
 * the decor photo viewer, the land converters and the about, feedback and invite screens show or
 * start. The decor tests find each tab's fragment among the child fragments of the fragment in
 * frame_container, and poll until its grid has photos. Some tests reach into fragments: setField
 * turns on a private "timeout" flag, and deliver hands a named task a crafted reply. Detach and
 * attach then remake a fragment's view so that its load runs again. Intents sent through a chooser
 * are unwrapped by chosen before their action and extras are checked.
 */
package np.com.pesalaya.onlinegharbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.androidquery.util.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import np.com.pesalaya.onlinegharbazar.activity.FullImageViewActivityDecoree;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.adapter.CustomAdapter;
import np.com.pesalaya.onlinegharbazar.fragment.DecoreAll;
import np.com.pesalaya.onlinegharbazar.fragment.DecoreLiving;
import np.com.pesalaya.onlinegharbazar.fragment.FragmentBedRoom;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_Bathrooms;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_Dining;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_Fornts;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_Garden;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_Kitchen;
import np.com.pesalaya.onlinegharbazar.fragment.Fragment_OutDoors;
import np.com.pesalaya.onlinegharbazar.fragment.TestDecore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Decor ideas and its photo viewer; the converters, about, feedback and invite screens. */
public class DecorTest extends AppTest {

    /**
     * Base of every decor photo URL the tests expect; the thumbnail and full-size names are
     * appended to it, as in "2_thumb.png" and "2.png".
     */
    static final String DECOR = "http://www.listings.example/uploads/decor/";

    /** The grid of the given tab, once the stand-in's photos are in it. */
    static GridView grid(MainActivity main, Class<? extends Fragment> type, int min) {
        // The tabs are child fragments of this host, not of the activity's own fragment manager.
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // One-element array so that the polling lambda can hand its result out.
        GridView[] grid = new GridView[1];
        waitFor("decor photos", () -> {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                // Fragments that have no view yet are skipped, and the last match of the type
                // wins.
                if (type.isInstance(f) && f.getView() != null) {
                    grid[0] = (GridView) f.getView().findViewById(R.id.grid_images);
                }
            }
            // An adapter alone is not enough: it must hold at least min items, so the caller gets
            // the grid only after the photos have arrived.
            return grid[0] != null && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() >= min;
        });
        return grid[0];
    }

    /**
     * The URL that the image loader recorded on the page's full_image view under its URL tag,
     * which shows which photo the page is loading.
     */
    static Object url(View page) {
        return page.findViewById(R.id.full_image).getTag(Constants.TAG_URL);
    }

    /** The page the pager shows, by where it has scrolled to. */
    static View shown(ViewPager pager) {
        // ViewPager sets its children side by side, so the page on screen is the one whose left
        // edge equals the scroll offset. For example, with pages 480 wide, the page at left 960 is
        // shown when scrollX is 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        // Throwing fails the test here instead of handing null to the assertion.
        throw new AssertionError("no page shown");
    }

    @Test
    public void fullImagePagerLaysEachPageOutInItsOwnPlace() {
        // A bare activity holds the pager, so that CustomAdapter is tested without the rest of the
        // app.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        pager.setAdapter(new CustomAdapter(activity, new ArrayList<String>(), DECOR + "1.png"));
        // false jumps without a smooth scroll, so the layout read next already reflects item 1.
        pager.setCurrentItem(1, false);
        PkgNewsTest.frame();
        // A set of left edges: any two pages laid out at the same place would collapse into one
        // entry.
        Set<Integer> lefts = new HashSet<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            lefts.add(pager.getChildAt(i).getLeft());
        }
        // Item 1 and its neighbours on either side make three pages, and each must have its own
        // left edge.
        assertEquals(3, lefts.size());
    }

    @Test
    public void decorIdeasShowsEachCategoryAsAGridOfThumbnails() {
        MainActivity main = start();
        openSection(main, R.id.nav_decore);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        // Nine tabs, in the order of the fragment types listed in the reload test below.
        assertEquals(9, tabs.getTabCount());
        // Tab 1 is the kitchen tab.
        tabs.getTabAt(1).select();
        GridView kitchen = grid(main, Fragment_Kitchen.class, 4);
        assertEquals(4, kitchen.getAdapter().getCount());
        // Grid position 1 shows photo 2, so positions count from zero while the photo names count
        // from one.
        assertEquals(DECOR + "2_thumb.png", kitchen.getAdapter().getView(1, null, kitchen).getTag(Constants.TAG_URL));
    }

    @Test
    public void viewerShowsTheTappedPhotoSwipesSavesAndCloses() {
        MainActivity main = start();
        openSection(main, R.id.nav_decore);
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        GridView kitchen = grid(main, Fragment_Kitchen.class, 4);
        // The tap goes to position 1, the second thumbnail.
        kitchen.performItemClick(kitchen.getAdapter().getView(1, null, kitchen), 1, 1);

        FullImageViewActivityDecoree viewer = follow(main, FullImageViewActivityDecoree.class);
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
        idle();
        // The viewer opens on the full-size version of the tapped thumbnail: position 1 maps to
        // 2.png, not to 2_thumb.png.
        assertEquals(DECOR + "2.png", url(shown(pager)));
        // Jumping without a smooth scroll updates scrollX at once, so shown can find the new page
        // after the idle.
        pager.setCurrentItem(2, false);
        idle();
        View page = shown(pager);
        assertEquals(DECOR + "3.png", url(page));

        File saved = new File(Environment.getExternalStorageDirectory(), "img.jpg");
        // The old file is removed first, so the length check below proves that this save wrote it.
        saved.delete();
        page.findViewById(R.id.img_download).performClick();
        // The save finishes away from the test's thread, so the toast is polled for rather than
        // checked at once.
        waitFor("the photo saved", () -> "Sucess.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(saved.length() > 0);

        page.findViewById(R.id.imageViewClose).performClick();
        // The close button finishes the viewer activity.
        assertTrue(viewer.isFinishing());
    }

    /** Each grid tab whose view is made again: a timed-out load is told once, the next fills the grid and the viewer gets each photo once. */
    @Test
    public void gridTabsLoadAgainAfterATimeoutAndHandTheViewerEachPhotoOnce() throws Exception {
        MainActivity main = start();
        openSection(main, R.id.nav_decore);
        TabLayout tabs = (TabLayout) main.findViewById(R.id.tab_layout);
        FragmentManager pages = main.getSupportFragmentManager().findFragmentById(R.id.frame_container).getChildFragmentManager();
        // Index i of this list is the fragment type of tab i.
        List<Class<? extends Fragment>> types = Arrays.asList(DecoreAll.class, Fragment_Kitchen.class, Fragment_Bathrooms.class,
                DecoreLiving.class, FragmentBedRoom.class, Fragment_Dining.class, Fragment_OutDoors.class,
                Fragment_Garden.class, Fragment_Fornts.class);
        for (int tab = 0; tab < types.size(); tab++) {
            tabs.getTabAt(tab).select();
            Class<? extends Fragment> type = types.get(tab);
            // The count from the first load is what each reload must reproduce, with no rows lost
            // or doubled.
            int photos = grid(main, type, 1).getAdapter().getCount();
            Fragment page = null;
            for (Fragment f : pages.getFragments()) {
                // The last fragment of the type in the manager's list is the one that is used.
                page = type.isInstance(f) ? f : page;
            }
            // The private flag makes the fragment's next load report a timeout.
            setField(page, "timeout", true);
            // Taking the toast count first lets the wait below see that a new toast appeared.
            int toasts = ShadowToast.shownToastCount();
            pages.beginTransaction().detach(page).commitNow();
            // Detaching and attaching remakes the fragment's view, which runs its load again, this
            // time with the timeout flag set.
            pages.beginTransaction().attach(page).commitNow();
            waitFor("the timeout told", () -> ShadowToast.shownToastCount() > toasts);
            assertEquals(main.getString(R.string.toast_connection_timeout), ShadowToast.getTextOfLatestToast());
            pages.beginTransaction().detach(page).commitNow();
            // A second remake: this load is expected to fill the grid, not to report the timeout
            // again.
            pages.beginTransaction().attach(page).commitNow();

            GridView grid = grid(main, type, photos);
            // Exact equality catches a reload that appends to the rows of the earlier load, which
            // would double the count.
            assertEquals(photos, grid.getAdapter().getCount());
            int last = photos - 1;
            // The last position is tapped, so a list that was doubled or cut short would fail the
            // checks below.
            grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
            Intent viewer = shadowOf(main).getNextStartedActivity();
            // The viewer gets every path of the grid in "arraywith_photo" and the tapped one in
            // "photo".
            ArrayList<?> paths = (ArrayList<?>) viewer.getSerializableExtra("arraywith_photo");
            // The type's simple name in the message tells which tab failed.
            assertEquals(type.getSimpleName(), photos, paths.size());
            assertEquals(viewer.getStringExtra("photo"), paths.get(last));
        }
    }

    /** The all-photos tab left before its load ends closes its dialog, and that late load leaves the next grid's taps alone. */
    @Test
    public void allPhotosLeftWhileLoadingClosesItsDialogAndKeepsTheNextGrid() throws Exception {
        MainActivity main = start();
        PausedExecutorService held = new PausedExecutorService();
        // The paused executor holds every AsyncTask's background work until runAll, so the loading
        // dialog is still showing when the section is left.
        ShadowPausedAsyncTask.overrideExecutor(held);
        openSection(main, R.id.nav_decore);
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        DecoreAll[] left = new DecoreAll[1];
        waitFor("the all-photos tab", () -> {
            for (Fragment f : host.getChildFragmentManager().getFragments()) {
                // Keeps the all-photos fragment so that a late reply can be handed to it after it
                // has been replaced.
                left[0] = f instanceof DecoreAll && f.getView() != null ? (DecoreAll) f : left[0];
            }
            return left[0] != null;
        });
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Leaves the section while the load is still held.
        openSection(main, R.id.nav_about_us);
        held.runAll();
        // runAll does the background work; idling then runs the result on the main thread, where
        // the dialog is closed.
        idle();
        assertFalse(loading.isShowing());

        // null puts the default executor back, so later loads run without being held.
        ShadowPausedAsyncTask.overrideExecutor(null);
        openSection(main, R.id.nav_decore);
        // The reopened section makes a new all-photos grid with at least ten photos.
        GridView all = grid(main, DecoreAll.class, 10);
        // A null reply given late to the old fragment must not change what the new grid's taps
        // open.
        deliver(left[0], "DecoreAllImage", null);
        all.performItemClick(all.getAdapter().getView(1, null, all), 1, 1);
        // Position 1 still opens 2.png, so the late reply did not touch the new grid.
        assertEquals(DECOR + "2.png", shadowOf(main).getNextStartedActivity().getStringExtra("photo"));
    }

    /** The trial decor grid, its view made again after a timed-out load: the next load shows each photo once. */
    @Test
    public void trialGridShowsEachPhotoOnceWhenItsViewIsMadeAgain() throws Exception {
        MainActivity main = start();
        FragmentManager fm = main.getSupportFragmentManager();
        TestDecore trial = new TestDecore();
        // TestDecore is put straight into the frame, with no navigation item and no tab.
        fm.beginTransaction().replace(R.id.frame_container, trial).commitNow();
        waitFor("the trial grid", () -> ((GridView) trial.getView().findViewById(R.id.grid_images)).getAdapter() != null);
        int photos = ((GridView) trial.getView().findViewById(R.id.grid_images)).getAdapter().getCount();
        // The same timeout-then-reload sequence as the tab test: the first remake reports the
        // timeout and the second loads again.
        setField(trial, "timeout", true);
        int toasts = ShadowToast.shownToastCount();
        fm.beginTransaction().detach(trial).commitNow();
        fm.beginTransaction().attach(trial).commitNow();
        waitFor("the timeout told", () -> ShadowToast.shownToastCount() > toasts);
        fm.beginTransaction().detach(trial).commitNow();
        fm.beginTransaction().attach(trial).commitNow();
        GridView grid = (GridView) trial.getView().findViewById(R.id.grid_images);
        waitFor("the grid again", () -> grid.getAdapter() != null);
        // The second load must neither add to nor drop the first load's rows.
        assertEquals(photos, grid.getAdapter().getCount());
    }

    @Test
    public void areaConverterGoesToSquareMetresAndBack() {
        MainActivity main = start();
        openSection(main, R.id.nav_converter);
        ((Spinner) main.findViewById(R.id.spinner_ropani)).setSelection(2);
        ((Spinner) main.findViewById(R.id.spinner_anna)).setSelection(3);
        // The spinner positions act as the counts: 2 ropani and 3 anna.
        main.findViewById(R.id.btn_submit).performClick();
        // 2 x 508.74 + 3 x 31.79
        assertEquals(1112.85, Double.parseDouble(text(main, R.id.txt_sq_result)), 0.001);

        ((EditText) main.findViewById(R.id.txt_sq_area_result)).setText("1000");
        // 1000 square metres: 1000 − 508.74 leaves 491.26, which is 15 whole anna of 31.79
        // (476.85), leaving 14.41. That is 1 whole paisa of 7.9475, leaving 6.46, which is 3 whole
        // dam of 1.987.
        main.findViewById(R.id.btn_submit_area).performClick();
        assertEquals("1 15 1 3", text(main, R.id.spinner_ropani2) + " " + text(main, R.id.spinner_anna2)
                + " " + text(main, R.id.spinner_paisa2) + " " + text(main, R.id.spinner_dam2));
        // paisa and dam come from what ropani and anna left: 604 - 572.32 = 31.68
        ((EditText) main.findViewById(R.id.txt_sq_area_result)).setText("604");
        // Here the anna part is 95.26 / 31.79 ≈ 2.997, and the expected 2 shows that each unit
        // takes the whole part of what remains rather than rounding up.
        main.findViewById(R.id.btn_submit_area).performClick();
        assertEquals("1 2 3 3", text(main, R.id.spinner_ropani2) + " " + text(main, R.id.spinner_anna2)
                + " " + text(main, R.id.spinner_paisa2) + " " + text(main, R.id.spinner_dam2));
    }

    @Test
    public void landPriceIsTheAreaInAnnaTimesThePriceOfOne() {
        MainActivity main = start();
        openSection(main, R.id.nav_converter);
        ((Spinner) main.findViewById(R.id.spinner_totlal_ropani)).setSelection(2);
        ((Spinner) main.findViewById(R.id.spinner_total_anna)).setSelection(3);
        ((Spinner) main.findViewById(R.id.spinner_total_paisa)).setSelection(2);
        ((Spinner) main.findViewById(R.id.spinner_total_dam)).setSelection(2);
        ((EditText) main.findViewById(R.id.edt_total_amountofland)).setText("100000");
        // 2 ropani is 32 anna, so the area is 35.625 anna, and 35.625 × 100000 = 3562500.0.
        main.findViewById(R.id.btn_find_totla).performClick();
        // 32 + 3 + 2/4 + 2/16 anna
        assertEquals("3562500.0", text(main, R.id.txt_total));
        ((EditText) main.findViewById(R.id.edt_total_amountofland)).setText("1000000");
        // Ten times the price gives 35625000. Double.toString would print this as 3.5625E7, so the
        // plain digits expected here show that a total this large is written another way.
        main.findViewById(R.id.btn_find_totla).performClick();
        assertEquals("35625000", text(main, R.id.txt_total));
    }

    @Test
    public void convertersRejectAnEmptyOrNonNumericInput() {
        MainActivity main = start();
        openSection(main, R.id.nav_converter);
        // Empty fields: each button only shows its toast and leaves its result blank.
        main.findViewById(R.id.btn_submit_area).performClick();
        assertEquals("Please Input SquarMeter", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.spinner_ropani2));
        main.findViewById(R.id.btn_find_totla).performClick();
        assertEquals("Please Input Price.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.txt_total));

        // Clears the toasts, so the assertions below cannot pass on the messages from the
        // empty-input checks.
        ShadowToast.reset();
        ((EditText) main.findViewById(R.id.txt_sq_area_result)).setText(".");
        main.findViewById(R.id.btn_submit_area).performClick();
        assertEquals("Please Input SquarMeter", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.spinner_ropani2));
        ((EditText) main.findViewById(R.id.edt_total_amountofland)).setText(".");
        main.findViewById(R.id.btn_find_totla).performClick();
        assertEquals("Please Input Price.", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(main, R.id.txt_total));
    }

    @Test
    public void aboutShowsTheAppsAboutText() {
        MainActivity main = start();
        openSection(main, R.id.nav_about_us);
        assertEquals(main.getString(R.string.about_us), main.getSupportActionBar().getTitle());
        // The about text must appear somewhere among the texts under the frame, not in one
        // particular view.
        assertTrue(texts(main.findViewById(R.id.frame_container)).contains(main.getString(R.string.about_text)));
    }

    @Test
    public void feedbackHandsTheMessageToAMailApp() {
        MainActivity main = start();
        openSection(main, R.id.nav_help);
        ((EditText) main.findViewById(R.id.edt_feedback)).setText("The map is great");
        main.findViewById(R.id.btn_send_feedback).performClick();
        // The mail intent arrives wrapped in a chooser.
        Intent mail = chosen(main);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + main.getString(R.string.feedback_email), mail.getDataString());
        // The typed message becomes the mail body, and the subject comes from a string resource.
        assertEquals("The map is great", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(main.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void inviteSharesTheAppsLink() {
        MainActivity main = start();
        openSection(main, R.id.nav_invite_friends);
        main.findViewById(R.id.btn_invite).performClick();
        Intent share = chosen(main);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // Only the end of the shared text is checked, so any text before the link can change.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                "http://property-app.example"));
    }

    static Intent chosen(MainActivity main) {
        // Consumes the next started intent; a chooser must be started before anything else.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The intent the user chooses an app for travels in the chooser's EXTRA_INTENT extra.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }
}
