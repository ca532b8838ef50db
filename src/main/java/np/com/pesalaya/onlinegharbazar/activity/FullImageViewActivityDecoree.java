package np.com.pesalaya.onlinegharbazar.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.TouchImageView;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

/**
 * Pages through the entries passed in the "arraylist" extra, one page per map in the list.
 */
public class FullImageViewActivityDecoree extends AppCompatActivity {

    Activity activity;
    Context context;
    AQuery aq;
    ViewPager viewPager;
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();

    public static int[] mmResources = {};

    ImageButton imageViewClose;
    ImageButton img_download;
    String photo, photo1;
    String img2, img3, img4, fullImage, post_id;
    TouchImageView full_image;

    TransparentProgressDialog pd;
    ArrayList<String> _imagePaths ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullimage_pageviewr);

        // The extra must be present and must be an ArrayList, or the cast fails here. The adapter
        // calls size() on it in getCount.
        ArrayList<HashMap<String ,String>> arl = (ArrayList<HashMap<String ,String>>)getIntent().getSerializableExtra("arraylist");

        System.out.println("...serialized data.."+arl);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        CustomAdapter adapter = new CustomAdapter(this, arl);

        viewPager.setAdapter(adapter);
    }

    /**
     * One page per entry in decore_all. Each page inflates the same layout that
     * FullImageViewActivity uses.
     */
    public class CustomAdapter extends PagerAdapter {

        ArrayList<String> _imagePaths;
        AQuery aq;
        int[] mResources = {R.drawable.app_icon, R.drawable.ic_launcher, R.drawable.btn_login_click, R.drawable.btn_login_pressed, R.drawable.app_icon, R.drawable.app_icon};
        Context mContext;
        LayoutInflater mLayoutInflater;

        int[] mResourcess ={};
        String myPhoto;
        ImageButton imageViewClose;
        ImageButton img_download;

        ArrayList<HashMap<String, String>> decore_all;

        public CustomAdapter(Context context, ArrayList<HashMap<String, String>> decore_all) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.decore_all = decore_all;
        }

        @Override
        public int getCount() {
            return decore_all.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = mLayoutInflater.inflate(R.layout.activity_full_imageview, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.full_image);
            // Every new page overwrites these fields, so they always point at the buttons of the
            // most recently created page.
            imageViewClose = (ImageButton) itemView.findViewById(R.id.imageViewClose);
            img_download = (ImageButton) itemView.findViewById(R.id.img_download);

            System.out.print("PhotoTest" + photo);


            // The pager does not attach the page itself, so it must be added before it is
            // returned.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem returned as the key.
            container.removeView((View) object);
        }
    }


}
