/*
 * Sets the toolbar title from the "title" extra and links a two-tab TabLayout to a ViewPager in
 * both directions. Swiping moves the selected tab through the page-change listener, and tapping a
 * tab moves the pager. The adapter is sized from the tab count, so pages 0 and 1 match the two
 * tabs added in onCreate.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.fragment.FragmentContact;
import np.com.pesalaya.onlinegharbazar.fragment.FragmentLandOverView;

/**
 * One land listing, from the same extras as the house detail: its overview (with the map button)
 * and its owner's contact details, as two tabs. Both tabs read the extras from this intent.
 */
public class LandonSalesDetailActivity extends AppCompatActivity {
    Toolbar toolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landonsales_detail);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_land);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_land);
        tabLayout.addTab(tabLayout.newTab().setText("OverView"));
        tabLayout.addTab(tabLayout.newTab().setText("Contact"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tab count is read after both tabs are added, which gives 2 pages.
        viewPager.setAdapter(new DetailAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like Back and returns to whichever screen opened this one.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * FragmentStatePagerAdapter may destroy off-screen fragments and call getItem again later, so
     * each call builds a fresh instance.
     */
    public class DetailAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public DetailAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new FragmentLandOverView();
                case 1:
                    return new FragmentContact();
                // Only positions 0 and 1 occur while getCount returns 2.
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
