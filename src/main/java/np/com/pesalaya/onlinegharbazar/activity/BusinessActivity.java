/*
 * Shows a business listing as two swipeable tabs, an overview and a contact page, under a toolbar
 * titled from the intent's "title" extra. onCreate adds the tabs first, then sizes the inner pager
 * adapter from the tab count. Last, it links tab clicks and page swipes both ways so each keeps
 * the other in step. The up arrow is routed to the back action.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.fragment.FragmentBusinessContact;
import np.com.pesalaya.onlinegharbazar.fragment.FragmentBusinessOverview;

/**
 * Business detail: the overview and the contact of the business listing given in the intent
 * extras (the tabs read the extras themselves), under its title.
 */
public class BusinessActivity extends ActionBarActivity {
    Toolbar toolbar;
    String title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, title stays null, so the action bar is given a null title in the
            // next step.
            title = extras.getString("title");
        }
        getSupportActionBar().setTitle(title);

        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager_business);
        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs_business);
        tabLayout.addTab(tabLayout.newTab().setText("OverView"));
        tabLayout.addTab(tabLayout.newTab().setText("Contact"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The page count comes from the two tabs just added, so getItem is only asked for
        // positions 0 and 1. A tab added without a matching case in getItem would hand the pager a
        // null fragment.
        DetailAdapter adapter = new DetailAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping updates the selected tab and selecting a tab moves the pager; without either
        // listener the two views drift apart.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back key and returns from this screen.
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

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
                    return new FragmentBusinessOverview();
                case 1:
                    return new FragmentBusinessContact();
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
