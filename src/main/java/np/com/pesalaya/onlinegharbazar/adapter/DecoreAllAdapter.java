/*
 * Shows thumbnails in a grid, one per map in the list, read from its thumb_photo key. getView
 * reuses a recycled gridview_image cell when given one, sizes it as a square, and loads the
 * thumbnail through AQuery with memory and file caching. The constructor sets the static inflater
 * shared by every instance.
 */
package np.com.pesalaya.onlinegharbazar.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.ArrayList;
import java.util.HashMap;

import np.com.pesalaya.onlinegharbazar.R;

public class DecoreAllAdapter extends BaseAdapter {


    private Activity activity;
    int width, height;
    Context context;
    DisplayMetrics metrics;
    private ArrayList<HashMap<String, String>> data;
    private static LayoutInflater inflater = null;

    AQuery aq;

    boolean memCache;
    boolean fileCache;



    public DecoreAllAdapter(Activity activity, ArrayList<HashMap<String, String>> image_info) {

        this.activity = activity;
        this.data = image_info;

        inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        aq = new AQuery(this.activity);
        memCache = true;
        fileCache = true;

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup)

    {

        View row = convertView;
        ViewHolder holder = null;
        if (row == null)
            row = inflater.inflate(R.layout.gridview_image, null);

        // A new holder is built and the image view looked up on every call, recycled or not; the
        // holder is never stored as a tag.
        holder = new ViewHolder();
        holder.imageItem = (ImageView) row.findViewById(R.id.hottie_image);
        metrics = activity.getResources().getDisplayMetrics();
        // square cells, three per screen width
        width =  metrics.widthPixels/3;
        height = metrics.widthPixels/3;

        holder.imageItem.setLayoutParams(new AbsListView.LayoutParams(width, height));

        HashMap<String, String> items = data.get(position);

        String api_img = items.get("thumb_photo");

        // memCache and fileCache are both true, as set in the constructor.
        aq.id(holder.imageItem).image(api_img, memCache, fileCache);

        return row;
    }

    static class ViewHolder {

        ImageView imageItem;

    }

}
