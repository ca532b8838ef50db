/*
 * Shows one image full screen from the URL in the "full_image" extra and lets the user close it or
 * save it. AQuery loads the URL for display. The download button shows the progress dialog and
 * starts a DownloadImage task, which fetches the same URL again on a background thread, decodes it
 * and hands it to savePicture. onPostExecute then runs on the UI thread: it dismisses the dialog
 * and either keeps the current image with a failure toast or swaps in the fetched bitmap. The
 * dialog is the state that the click handler and the task share.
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
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.TouchImageView;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

public class FullImageViewActivity extends AppCompatActivity {

    Activity activity;
    Context context;
    AQuery aq;
    ViewPager viewPager;
    private ArrayList<Integer> ImagesArray = new ArrayList<Integer>();

    public static int[] mmResources = {};

    ImageButton imageViewClose;
    ImageButton img_download;

    String img2, img3, img4, fullImage, post_id;
    TouchImageView full_image;

    TransparentProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_imageview);
        // The dialog is created once here and reused by every download; the button and the task
        // show it, and onPostExecute dismisses it on both outcomes.
        pd = new TransparentProgressDialog(this, R.drawable.ic_loading);
        imageViewClose = (ImageButton) findViewById(R.id.imageViewClose);
        img_download = (ImageButton) findViewById(R.id.img_download);
        aq = new AQuery(getApplicationContext());
        // post_id is only read and printed; the full_image URL drives both the display and the
        // download.
        post_id = getIntent().getStringExtra("post_id");
        fullImage = getIntent().getStringExtra("full_image");
        System.out.print("Test:::" + fullImage);
        System.out.print("Test:::" + post_id);
        full_image = (TouchImageView) findViewById(R.id.full_image);
        // AQuery loads asynchronously; the two true flags turn on memory and file caching, so a
        // later view of the same URL can be served from cache.
        aq.id(full_image).image(fullImage, true, true);

        imageViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing returns to the activity that started this one.
                finish();
            }
        });

        img_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the task starts; onPreExecute shows it again, which leaves it
                // showing.
                pd.show();
                // Each tap starts a new task, so two taps download twice and both write the same
                // img.jpg.
                new DownloadImage().execute(fullImage);

            }
        });
    }

    /**
     * Writes the bitmap as JPEG at quality 85 to the root of external storage, then registers the
     * file with MediaStore so it shows in the gallery. Any exception is printed and swallowed. The
     * result tells whether the file was written.
     */
    private boolean savePicture(Bitmap bm, String imgName) {

        // The shared external storage root; writing there needs storage permission, and a refused
        // write throws inside the try below.
        String strDirectory = Environment.getExternalStorageDirectory().toString();


        // The caller fixes the name, so each save overwrites the previous file of that name.
        File f = new File(strDirectory, imgName);
        boolean saved = false;

        try {
            OutputStream fOut = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
            // saved is set before the MediaStore call, so a failure in insertImage still returns
            // true: the file exists even without a gallery entry.
            saved = true;

            // insertImage adds the file to the media store as a new image entry, with the file
            // name as both title and description.
            MediaStore.Images.Media.insertImage(getContentResolver(), f.getAbsolutePath(), f.getName(), f.getName());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * Fetches the URL given as the first argument, then decodes and saves it. The result is the
     * bitmap, or null if the fetch, decode or save failed.
     */
    private class DownloadImage extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd.show();
        }

        @Override
        protected Bitmap doInBackground(String... URL) {

            // Only the first argument is read; the button always passes exactly one URL.
            String imageURL = URL[0];

            Bitmap bitmap = null;
            try {
                // Download Image from URL
                InputStream input = new java.net.URL(imageURL).openStream();
                // Decode Bitmap
                bitmap = BitmapFactory.decodeStream(input);
                // decodeStream returns null for undecodable data; savePicture then throws on
                // bm.compress, catches it and returns false, so the task result becomes null.
                if (!savePicture(bitmap, "img.jpg")) {
                    bitmap = null;
                }


            } catch (Exception e) {
                // A bad URL or network failure lands here with bitmap still null, which
                // onPostExecute treats as failure.
                e.printStackTrace();
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Nothing was fetched, decoded or saved: keep the image shown.
            if (result == null) {
                pd.dismiss();
                Toast.makeText(getApplicationContext(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Set the bitmap into ImageView
            full_image.setImageBitmap(result);


            // Close progressdialog
            pd.dismiss();
            Toast.makeText(getApplicationContext(), "Sucess.", Toast.LENGTH_SHORT).show();
        }
    }



}
