/*
 * Serves the pages of a ViewPager. The page count equals the size of the link list, but each page
 * shows the single image URL given to the constructor, in a zoomable TouchImageView.
 * instantiateItem inflates a page, adds it to the container and returns the page view itself as
 * the key object, which is why isViewFromObject compares by identity. destroyItem removes that
 * same view again.
 */
package np.com.pesalaya.onlinegharbazar.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.model.DataObject;
import np.com.pesalaya.onlinegharbazar.util.TouchImageView;

public class TestAdapter extends PagerAdapter {

	Context mContext;
	private static LayoutInflater mLayoutInflater = null;
	List<DataObject> data;
	AQuery aq;
	String image;
	ImageButton img_download, imageViewClose;
	List<String> imagePath = new ArrayList<String>();

	int[] mResources = { R.drawable.app_icon, R.drawable.ic_launcher,
			R.drawable.btn_login_click, R.drawable.btn_login_pressed,
			R.drawable.app_icon, R.drawable.app_icon };
	int[] mResourcess = {

	};
	HashMap<String, String> mm = new HashMap<String, String>();
	String myPhoto;

	ArrayList<HashMap<String, String>> arl;
	private LinkedList<HashMap<String, String>> link;

	public TestAdapter(Context context, LinkedList<HashMap<String, String>> link,String image) {
		mContext = context;
		this.image=image;
		this.link=link;
	}

	@Override
	public int getCount() {
		return link.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// The static inflater is fetched again for every page.
		mLayoutInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without attaching to the container, because the page is added explicitly below.
		View itemView = mLayoutInflater.inflate(
				R.layout.activity_full_imageview, container, false);
		TouchImageView imageView = (TouchImageView) itemView
				.findViewById(R.id.full_image);

		// every page shows the same image
		aq = new AQuery(mContext);
		// The image is loaded with memory and file caching, so later pages can reuse the cached
		// copy.
		aq.id(imageView).image(image, true, true);

		((ViewPager) container).addView(itemView);

		return itemView;
	}

	/**
	 * The cast needs the root of the page layout to be a RelativeLayout, because the object is the
	 * view returned from instantiateItem.
	 */
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);
	}
}
