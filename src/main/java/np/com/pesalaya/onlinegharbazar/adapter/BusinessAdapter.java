/*
 * Binds business listing rows to list_all rows, where each row is a string map with title, price,
 * address, road_length and cover_photo keys. getView inflates a row only when none is recycled and
 * caches the child views in a ViewHolder tag. It then loads the cover image through AQuery and
 * sets the texts. The constructor sets the static inflater shared by all instances and must run
 * before the list calls getView.
 */
package np.com.pesalaya.onlinegharbazar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;

public class BusinessAdapter extends BaseAdapter {

    protected static final String TAG = AllListAdapter.class.getSimpleName();
    private Activity activity;
    private LinkedList<HashMap<String, String>> data;
    /**
     * Static, so each new adapter replaces the inflater for every instance.
     */
    private static LayoutInflater inflater = null;
    AQuery aq;
    InternetConnectionDetector cd;
    boolean memCache;
    boolean fileCache;

    public BusinessAdapter(Activity a,
                          LinkedList<HashMap<String, String>> news) {
        activity = a;
        data = news;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aq = new AQuery(activity);
        memCache = true;
        fileCache = true;
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the boxed position, not the map at that position.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi") public View getView(final int position, View convertView,
                                                ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Inflates the row and looks up its children only for a fresh row; a recycled row carries
        // its holder as the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_all, null);
            holder = new ViewHolder();
            holder.txt_ropani_aana = (TextView) vi.findViewById(R.id.txt_ropani_aana);
            holder.txt_room = (TextView) vi.findViewById(R.id.txt_room);
            holder.txt_address = (TextView) vi.findViewById(R.id.txt_address);
            holder.image_view = (SquareImageView) vi.findViewById(R.id.image_view);
            holder.txt_title = (TextView) vi.findViewById(R.id.txt_title);
            holder.txt_price = (TextView) vi.findViewById(R.id.txt_price);

            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        HashMap<String, String> items = data.get(position);

        String api_img = items.get("cover_photo");
        String api_price = items.get("price");
        String api_road = items.get("road_length");
        String api_address = items.get("address");
        String api_title = items.get("title");

        Bitmap image = aq.getCachedImage(R.drawable.ic_launcher);

        // A null cover_photo shows the cached launcher icon; otherwise the URL loads with memory
        // and file caching.
        if(api_img!=null)
            aq.id(holder.image_view).image(api_img,true, true,0,0);
        else
            holder.image_view.setImageBitmap(image);

        // Nothing is added to room, so it stays empty. The room line therefore shows N/A when
        // road_length is empty and road_length otherwise, which requires road_length to be
        // non-null.
        String room = "";


        if(room.endsWith(",")) {
            room = removeLastChar(room);
        }
        if(room.equals("")&&api_road.equals(""))
            holder.txt_room.setText("N/A");
        else if(!room.equals("")&&api_road.equals(""))
            holder.txt_room.setText(room);
        else if(room.equals("")&&!api_road.equals(""))
            holder.txt_room.setText(api_road);

        // Address is shown as given. Title and price are replaced by N/A below when empty, so an
        // empty price does not read "Rs. ". Both must be non-null.
        holder.txt_title.setText(api_title);
        holder.txt_price.setText("Rs. "+api_price);
        holder.txt_address.setText(api_address);

        if(api_title.equals("")){
            holder.txt_title.setText("N/A");
        }

        if(api_price.equals("")){
            holder.txt_price.setText("N/A");
        }
        return vi;
    }

    public static class ViewHolder {
        TextView txt_title;
        SquareImageView image_view;
        TextView txt_room;
        TextView txt_ropani_aana;
        TextView txt_address;
        TextView txt_price;
        RelativeLayout rel;
    }

    /**
     * Returns s minus its last character, or s itself when it is null or empty.
     */
    public String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? s : (s.substring(0, s.length() - 1));
    }
}
