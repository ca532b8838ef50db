/*
 * Supplies ViewPager pages that each show one image URL, passed to the constructor, in a zoomable
 * TouchImageView. instantiateItem inflates activity_full_imageview, loads the image with AQuery
 * caching, adds the page to the pager and returns the page view as its key. isViewFromObject
 * compares that key by identity and destroyItem removes it. The page count comes from a fixed
 * array of resource ids, so it does not depend on the list passed in.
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
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.model.DataObject;
import np.com.pesalaya.onlinegharbazar.util.TouchImageView;

public class CustomAdapter extends PagerAdapter {
    ArrayList<HashMap<String, String>> arl;

    Context mContext;
    List<DataObject> data;
    String myPhoto;

    /**
     * Replaced by the constructor's list, which is only printed and not used to pick page images.
     */
    ArrayList<String> imagePath = new ArrayList<>();

    private static LayoutInflater mLayoutInflater = null;
    AQuery aq;
    ImageButton img_download;
    ImageButton imageViewClose;
    String image;
    /**
     * Only the length is read: getCount returns 6, so the pager always has six pages.
     */
    int[] mResources = new int[]{
            R.drawable.app_icon,
            R.drawable.ic_launcher,
            R.drawable.btn_login_click,
            R.drawable.btn_login_pressed,
            R.drawable.app_icon,
            R.drawable.app_icon
    };

    int[] mResourcess = new int[]{
    };
    HashMap<String, String> mm = new HashMap<String, String>();



    public CustomAdapter(Context context, ArrayList<String> img, String item) {
        mContext = context;
        image = item;
        imagePath = img;
        aq = new AQuery(mContext);
        System.out.print("TestAdapter" + imagePath);
        System.out.print("TestAdapter" + imagePath);
        System.out.print("TestAdapter" + imagePath);
    }

    @Override
    public int getCount() {
        return mResources.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, because instantiateItem returns itemView.
        return view == object;


    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = mLayoutInflater.inflate(R.layout.activity_full_imageview, container, false);
        TouchImageView imageView = (TouchImageView) itemView.findViewById(R.id.full_image);
        System.out.print("TestAdapterok" + imagePath);
        // Every position loads the same URL, so all pages show one image.
        aq.id(imageView).image(image, true, true);
        ((ViewPager) container).addView(itemView);
        return itemView;
    }

    /**
     * Casts the page to RelativeLayout, so the root of activity_full_imageview must be one or the
     * cast throws.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((RelativeLayout) object);
    }




}
