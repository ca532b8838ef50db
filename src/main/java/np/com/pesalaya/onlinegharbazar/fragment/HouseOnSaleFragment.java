/*
 * Builds the house-sale screen as two tabs, HOUSES and MAP, over a ViewPager. The inner
 * PagerAdapter makes HouseOnSale_HouseFragment for position 0 and HouseOnSale_MapFragment for
 * position 1. Its count is taken from the tab row. The TabLayout and ViewPager listeners pass
 * selections both ways, so tabs and pages always show the same index.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import np.com.pesalaya.onlinegharbazar.R;

/**
 * House On Sale: the house list and the same houses on a map, as two tabs.
 */
public class HouseOnSaleFragment extends Fragment {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("HOUSES"));
        tabLayout.addTab(tabLayout.newTab().setText("MAP"));
        // GRAVITY_FILL spreads the two tabs over the full width of the row.
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The count passed is the tab count, 2. Pages are created through the child fragment
        // manager, so they belong to this fragment.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }

    /**
     * Holds only the page count. Each page fragment is created fresh in getItem when the pager
     * needs it.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // The case numbers must follow the tab order above: 0 is HOUSES and 1 is MAP.
            switch (position) {
                case 0:
                    return new HouseOnSale_HouseFragment();
                case 1:
                    return new HouseOnSale_MapFragment();
                default:
                    // Not reached while the count stays 2.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Equals the number of tabs passed in, so the pager never offers a page without a tab.
            return mNumOfTabs;
        }
    }
}
