/*
 * Gives an address search box above two pager tabs, House and Land. The tabs get their results
 * from the broadcast that the search button sends, not from calls made by this activity.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.fragment.Search_HouseFragment;
import np.com.pesalaya.onlinegharbazar.fragment.Search_LandFragment;
import np.com.pesalaya.onlinegharbazar.util.RobotoEditText;

/**
 * Searches houses and lands by address. The typed address reaches the House and Land tabs as the
 * "value" extra of a "MapBroadcast" broadcast, which is what their lists listen for.
 */
public class SearchActivity extends AppCompatActivity {

    RobotoEditText edt_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.search);

        edt_search = (RobotoEditText) findViewById(R.id.edt_search);
        ViewPager viewPager = (ViewPager) findViewById(R.id.pager);
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        // FragmentPagerAdapter keeps both tab fragments after their first creation, so each tab
        // keeps its state when you swipe between them.
        viewPager.setAdapter(new SearchAdapter(getSupportFragmentManager()));
        tabLayout.setupWithViewPager(viewPager);

        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns an input of only spaces into an empty string, which is rejected
                // below.
                String address = edt_search.getText().toString().trim();
                if (address.equals("")) {
                    Toast.makeText(getApplicationContext(), R.string.toast_enter_address, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent("MapBroadcast");
                    intent.putExtra("value", address);
                    // One broadcast reaches both tabs at once, so a single search refreshes the
                    // House and Land results together.
                    sendBroadcast(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow closes this screen instead of going to a parent activity.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The House and Land result tabs.
     */
    public class SearchAdapter extends FragmentPagerAdapter {

        public SearchAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is House; every other position gives Land, and getCount limits the
            // positions to 0 and 1.
            return position == 0 ? new Search_HouseFragment() : new Search_LandFragment();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? "House" : "Land";
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
