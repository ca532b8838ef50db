/*
 * Shows a swipeable gallery of photo URLs that arrive as a serialized list. CustomAdapter builds
 * one page per URL from the single-image layout and wires that page's close and save buttons. A
 * save tap starts DownloadImage with the URL of its own page. The task fetches and decodes the
 * image off the UI thread, passes it to savePicture, and finally dismisses the shared progress
 * dialog. The list is read once in onCreate and shared by reference between the activity and the
 * adapter.
 */
package np.com.pesalaya.onlinegharbazar.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.TouchImageView;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

/**
 * Pages through the photo URLs passed in the "arraywith_photo" extra, one page per photo, starting
 * at the tapped "position"; each page can be closed or saved like FullImageViewActivity's.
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

        // Every decor grid sends its photo URLs here; the adapter calls size() on it in getCount.
        _imagePaths = (ArrayList<String>) getIntent().getSerializableExtra("arraywith_photo");

        System.out.println("...serialized data.."+_imagePaths);
        // One dialog for the whole activity; every page's save tap shows and dismisses it through
        // DownloadImage.
        pd = new TransparentProgressDialog(this, R.drawable.ic_loading);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        // The adapter gets the same list reference, so the extra must be present: getCount calls
        // size() on it.
        CustomAdapter adapter = new CustomAdapter(this, _imagePaths);

        viewPager.setAdapter(adapter);
        // position falls back to 0, the first page, when the extra is absent.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    /**
     * One page per photo URL. Each page inflates the same layout that
     * FullImageViewActivity uses.
     */
    public class CustomAdapter extends PagerAdapter {

        /**
         * The same list the activity read; page positions index straight into it.
         */
        ArrayList<String> _imagePaths;
        AQuery aq;
        int[] mResources = {R.drawable.app_icon, R.drawable.ic_launcher, R.drawable.btn_login_click, R.drawable.btn_login_pressed, R.drawable.app_icon, R.drawable.app_icon};
        Context mContext;
        LayoutInflater mLayoutInflater;

        int[] mResourcess ={};
        String myPhoto;
        /**
         * Each instantiateItem call overwrites these, so they point at the most recently built
         * page, which need not be the visible one.
         */
        ImageButton imageViewClose;
        ImageButton img_download;

        ArrayList<HashMap<String, String>> decore_all;

        public CustomAdapter(Context context, ArrayList<String> imagePaths) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this._imagePaths = imagePaths;
            aq = new AQuery(mContext);
        }

        @Override
        public int getCount() {
            // One page per URL; an empty list gives a pager with no pages.
            return _imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // attachToRoot is false because the view is added to the container explicitly below.
            View itemView = mLayoutInflater.inflate(R.layout.activity_full_imageview, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.full_image);
            imageViewClose = (ImageButton) itemView.findViewById(R.id.imageViewClose);
            img_download = (ImageButton) itemView.findViewById(R.id.img_download);

            System.out.print("PhotoTest" + photo);
            // Captured per page, so a save tap downloads the photo of the page it sits on rather
            // than the last page built.
            final String pagePhoto = _imagePaths.get(position);
            aq.id(imageView).image(pagePhoto, true, true);
            imageViewClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Closing from any page finishes the whole activity.
                    finish();
                }
            });
            img_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap runs a new task, and all tasks save under the same file name, so
                    // the latest save replaces the earlier file.
                    new DownloadImage().execute(pagePhoto);
                }
            });


            // The pager expects instantiateItem to add the view itself; destroyItem removes it
            // again when the page leaves the pager's offscreen window.
            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Saves the bitmap as JPEG to the root of external storage and registers it with MediaStore,
     * as FullImageViewActivity does.
     */
    private void savePicture(Bitmap bm, String imgName) {
        // DownloadImage passes a fixed name, so every save goes to the same path at the storage
        // root.
        File f = new File(Environment.getExternalStorageDirectory().toString(), imgName);
        try {
            OutputStream fOut = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
            MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());
        } catch (Exception e) {
            // A failed write or gallery insert is only printed; the caller gets no signal.
            e.printStackTrace();
        }
    }

    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {
            Bitmap bitmap = null;
            try {
                InputStream input = new java.net.URL(URL[0]).openStream();
                bitmap = BitmapFactory.decodeStream(input);
                // If decodeStream returns null, compress throws inside savePicture and is caught
                // there, and the null bitmap is still returned.
                savePicture(bitmap, "img.jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread after doInBackground on every outcome, so the dialog always
            // closes, and the same toast appears whether result is null or not.
            pd.dismiss();
            Toast.makeText(getApplicationContext(), "Sucess.", Toast.LENGTH_SHORT).show();
        }
    }


}
