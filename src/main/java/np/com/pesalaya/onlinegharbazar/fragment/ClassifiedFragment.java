/*
 * Builds a two-tab screen: a TabLayout with HOUSE and LAND tabs over a ViewPager whose adapter
 * makes the house page at position 0 and the land page at any other position. Two listeners tie
 * the widgets together in both directions, so a swipe selects the matching tab and a tab tap turns
 * the page.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import np.com.pesalaya.onlinegharbazar.R;

/**
 * The Classified section: house and land classified ads, one tab each.
 */
public class ClassifiedFragment extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("HOUSE"));
        tabLayout.addTab(tabLayout.newTab().setText("LAND"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The child fragment manager keeps the page fragments nested under this fragment rather
        // than in the activity's manager.
        viewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Classified_HouseFragment() : new Classified_LandFragment();
            }

            @Override
            public int getCount() {
                // Fixed at 2 to match the two tabs added above, so positions stay 0 and 1 and tab
                // index equals page index.
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }
}
