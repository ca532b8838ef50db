package np.com.pesalaya.onlinegharbazar.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import np.com.pesalaya.onlinegharbazar.fragment.LandOnSales_LandFragment;
import np.com.pesalaya.onlinegharbazar.fragment.LandOnSales_MapFragment;

//This is the pager adapter for the Tabs
public class LandonSalesPageAdapter extends FragmentStatePagerAdapter{
	int mNumOfTabs;
	Fragment fm;

	/**
	 * The caller sets the tab count, but getItem builds pages only for positions 0 and 1.
	 */
	public LandonSalesPageAdapter(FragmentManager fm, int numOfTabs) { // we take an integer 
		super(fm);
		this.mNumOfTabs = numOfTabs; // this is the number of tabs
	}

	/* creates the fragment for the tab at the given position */
	@Override
	public Fragment getItem(int position) {
		// The state pager can destroy off-screen fragments and recreate them later, so each call
		// returns a new instance.
		switch (position) { // this way taking the current position of the fragment (tabBar)
		case 0:  // first tab: land list
			return new LandOnSales_LandFragment();
		case 1: // second tab: map
			return new LandOnSales_MapFragment();
		default:
			return null;

		}
	}

	@Override
	public int getCount() {
		return mNumOfTabs; // return your quantity of tabs this way
	}
}
