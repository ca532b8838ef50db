/*
 * Shows a two-tab screen of the user's own submissions, plus a floating action menu for starting
 * new ones. onCreateView inflates the layout and builds a TabLayout with two tabs. It passes the
 * tab count to the nested PagerAdapter, which creates the offer list for page 0 and the classified
 * list for page 1. A listener on each side keeps the tabs and the pager in step. Each of the four
 * floating buttons opens its own submission activity and then collapses the menu.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.SubmitBusiness;
import np.com.pesalaya.onlinegharbazar.activity.SubmitClassifiedActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitHouseActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitLandActivity;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

public class MySubmitFragment extends Fragment {
    private static final String TAG = MySubmitFragment.class.getSimpleName();
    boolean timeout = false;
    InternetConnectionDetector cd;
    TransparentProgressDialog pd;
    FloatingActionButton action_business, floating_button_classified, floating_house, floating_land;
    FloatingActionsMenu fab_submit;
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With false here, the framework does not call onCreateOptionsMenu or
        // onOptionsItemSelected for this fragment, so the profile menu below appears only if this
        // is switched to true.
        setHasOptionsMenu(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_mysubmit, container, false);

        pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);

        fab_submit = (FloatingActionsMenu) view.findViewById(R.id.fab_submit);
        floating_button_classified = (FloatingActionButton) view.findViewById(R.id.action_a);
        floating_land = (FloatingActionButton) view.findViewById(R.id.action_b);
        floating_house = (FloatingActionButton) view.findViewById(R.id.action_c);
        action_business = (FloatingActionButton) view.findViewById(R.id.action_business);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("MY OFFERS"));
        tabLayout.addTab(tabLayout.newTab().setText("CLASSIFIED"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager makes the two list pages nested fragments of this one. The
        // tab count passed here (2) becomes getCount, so getItem is only asked for positions 0 and
        // 1.
        PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // This listener moves the tab indicator when the pager is swiped, while the tab listener
        // below moves the pager when a tab is tapped; both are needed for the two widgets to stay
        // in sync.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        cd = new InternetConnectionDetector(getActivity());
        // This is only a warning: the tabs and buttons are set up either way, and the classified
        // page runs its own connectivity check before loading.
        if (!cd.isConnectingToInternet()) {
            Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
        }

        floating_button_classified.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_house = new Intent(getActivity(), SubmitClassifiedActivity.class);
                getActivity().startActivity(intent_house);
                // Collapsing after the launch means the menu is closed when the user comes back
                // from the submission screen.
                fab_submit.collapse();
            }
        });
        floating_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_house = new Intent(getActivity(), SubmitLandActivity.class);
                getActivity().startActivity(intent_house);
                fab_submit.collapse();
            }
        });
        floating_house.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_house = new Intent(getActivity(), SubmitHouseActivity.class);
                getActivity().startActivity(intent_house);
                fab_submit.collapse();
            }
        });
        action_business.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_house = new Intent(getActivity(), SubmitBusiness.class);
                getActivity().startActivity(intent_house);
                fab_submit.collapse();
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_profile, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            // The log-out item is consumed by returning true, with no further action here; any
            // other item returns false so the activity or other fragments can handle it.
            case R.id.log_out:
                ret = true;
                break;
        }
        return ret;
    }

    public boolean isFragmentUIActive() {
        // True only while the fragment is attached and not being removed or detached; callers can
        // check it before touching views or the activity.
        return isAdded() && !isDetached() && !isRemoving();
    }

    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        /**
         * NumOfTabs fixes the page count; the one-argument constructor below leaves it at 0, so an
         * adapter built that way reports no pages.
         */
        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each call returns a new instance, and FragmentStatePagerAdapter calls this only when
            // it holds no fragment for that position. Positions above 1 yield null, which is not
            // reached while the count is 2.
            switch (position) {
                case 0:
                    return new MySubmit_OfferFragment();
                case 1:
                    return new MySubmit_ClassifiedFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

}
