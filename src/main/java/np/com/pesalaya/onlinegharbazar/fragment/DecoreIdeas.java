/*
 * Shows nine decor tabs over a ViewPager. The tab count built in onCreateView becomes the
 * adapter's page count, and PagerAdapter.getItem maps each index to a new page fragment in the
 * same order as the tab labels. Listeners on both widgets keep the selected tab and the shown page
 * in step. A tab added, removed or moved therefore needs the same change in the switch.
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
 * Decor ideas: one tab per decor grid, all photos first, then one tab per category.
 */
public class DecoreIdeas extends Fragment {

    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_host, container, false);

        tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("ALL"));
        tabLayout.addTab(tabLayout.newTab().setText("KITCHEN"));
        tabLayout.addTab(tabLayout.newTab().setText("BATHROOMS"));
        tabLayout.addTab(tabLayout.newTab().setText("LIVING"));
        tabLayout.addTab(tabLayout.newTab().setText("BEDROOM"));
        tabLayout.addTab(tabLayout.newTab().setText("DINING"));
        tabLayout.addTab(tabLayout.newTab().setText("OUTDOORS"));
        tabLayout.addTab(tabLayout.newTab().setText("GARDEN"));
        // Nine tabs, indices 0 to 8; getItem has one case for each index.
        tabLayout.addTab(tabLayout.newTab().setText("FRONTS"));

        viewPager = (ViewPager) view.findViewById(R.id.pager);
        // The page count is getTabCount, 9 here. A tenth tab without a matching case would reach
        // the default branch, which returns null.
        viewPager.setAdapter(new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        return view;
    }

    /**
     * Makes each page on demand. The pager only asks for positions from 0 to getCount minus one.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment. FragmentStatePagerAdapter keeps the saved state of
            // pages it drops, not the fragment instances, and calls this again when a page comes
            // back.
            switch (position) {
                case 0:
                    return new DecoreAll();
                case 1:
                    return new Fragment_Kitchen();
                case 2:
                    return new Fragment_Bathrooms();
                case 3:
                    return new DecoreLiving();
                case 4:
                    return new FragmentBedRoom();
                case 5:
                    return new Fragment_Dining();
                case 6:
                    return new Fragment_OutDoors();
                case 7:
                    return new Fragment_Garden();
                case 8:
                    return new Fragment_Fornts();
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
