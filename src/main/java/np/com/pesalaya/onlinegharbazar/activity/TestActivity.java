/*
 * Shows photos in a swipeable pager. onCreate takes a serialized list of string maps and a single
 * photo string from the launching intent and hands both to TestAdapter, which backs the ViewPager.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageButton;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.adapter.TestAdapter;
import np.com.pesalaya.onlinegharbazar.model.DataObject;
import np.com.pesalaya.onlinegharbazar.util.TouchImageView;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

public class TestActivity extends AppCompatActivity {

    /**
     * Holds no entries, so its length is zero.
     */
    public static int[] mmResources = {

    };
    ImageButton img_download, imageViewClose;
    String fullImage;
    String image;
    ArrayList<String> ss;
    ArrayList<String> _imagePaths;
    Context context;
    Activity activity;
    AQuery aq;
    List<DataObject> data;
    TouchImageView full_image;
    ViewPager viewPager;
    List<String> imagePath = new ArrayList<String>();
    String img2, img3, img4, photo1;
    String photo;
    String post_id;
    TransparentProgressDialog pd;
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();
    private LinkedList<HashMap<String, String>> link = new LinkedList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullimage_pageviewr);

        // The cast is unchecked. If the intent lacks this extra, link becomes null and replaces
        // the empty list it was initialised with.
        link = (LinkedList<HashMap<String, String>>) getIntent().getSerializableExtra("arraywith_photo");
        System.out.println("...PhotoListArray.." + link);
        photo = getIntent().getStringExtra("photo");

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter receives the list and the photo string exactly as read from the intent,
        // including null when an extra is absent.
        TestAdapter adapter = new TestAdapter(TestActivity.this, link, photo);
        viewPager.setAdapter(adapter);

        adapter.notifyDataSetChanged();


        //page listener
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
    }


}
