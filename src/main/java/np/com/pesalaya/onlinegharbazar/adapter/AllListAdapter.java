/*
 * Binds a list of property rows to list_all rows of a list view, where each row is a string map
 * read by keys such as title, price and cover_photo. The list view calls getCount and getView.
 * getView inflates a row once, caches its child views in a ViewHolder stored as the row's tag, and
 * on reuse only rebinds the text and image. The constructor must run first, since it sets the
 * shared static inflater and the AQuery instance that getView uses.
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

public class AllListAdapter extends BaseAdapter {

    protected static final String TAG = AllListAdapter.class.getSimpleName();
    private Activity activity;
    /**
     * Row data by position, held by reference, so its size at call time is the row count.
     */
    private LinkedList<HashMap<String, String>> data;
    /**
     * Static, so every construction of this class replaces the inflater used by all instances.
     */
    private static LayoutInflater inflater = null;
    AQuery aq;
    InternetConnectionDetector cd;
    boolean memCache;
    boolean fileCache;

    public AllListAdapter(Activity a,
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
        // Returns the boxed position rather than the row's map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi") public View getView(final int position, View convertView,
                                                ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // A null convertView means there is no row to recycle, so the row is inflated and its
        // children looked up once. Otherwise the holder is taken from the tag set here.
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
        String api_bed = items.get("bed");
        String api_bath = items.get("bath");
        String api_kitchen = items.get("kitchen");
        String api_area = items.get("area");
        String api_road = items.get("road_length");
        String api_address = items.get("address");
        String api_title = items.get("title");

        // Launcher icon from AQuery's cache, shown only when the map has no cover_photo entry.
        Bitmap image = aq.getCachedImage(R.drawable.ic_launcher);

        // Loads cover_photo with memory and file caching on; a null value falls back to the
        // launcher image instead.
        if(api_img!=null)
            aq.id(holder.image_view).image(api_img,true, true,0,0);
        else
            holder.image_view.setImageBitmap(image);

        // Joins the non-empty bed, bath and kitchen values with ", ". These three values and
        // road_length must be non-null, since equals is called on them. Example: "2 Bed", "1 Bath"
        // and "" give "2 Bed, 1 Bath, ", which is trimmed to "2 Bed, 1 Bath," and cut to "2 Bed, 1
        // Bath".
        String room = "";
        if(!api_bed.equals(""))
            room += api_bed+", ";
        if(!api_bath.equals(""))
            room += api_bath+", ";
        if(!api_kitchen.equals(""))
            room += api_kitchen;

        // Trimming first drops the trailing space, so the dangling comma becomes the last
        // character for removeLastChar to remove.
        room = room.trim();
        if(room.endsWith(",")) {
            room = removeLastChar(room);
        }
        // Empty room text and empty road_length show N/A; otherwise the room text is shown, or the
        // road_length when there is no room text.
        if(room.equals("")&&api_road.equals(""))
            holder.txt_room.setText("N/A");
        else if(!room.equals(""))
            holder.txt_room.setText(room);
        else if(room.equals("")&&!api_road.equals(""))
            holder.txt_room.setText(api_road);

        // Each text is set first and then replaced by N/A below when its value is empty, so an
        // empty price shows N/A instead of "Rs. ". Title, price and area must be non-null, while
        // address is shown as given.
        holder.txt_title.setText(api_title);
        holder.txt_price.setText("Rs. "+api_price);
        holder.txt_ropani_aana.setText(api_area);
        holder.txt_address.setText(api_address);

        if(api_title.equals("")){
            holder.txt_title.setText("N/A");
        }

        if(api_price.equals("")){
            holder.txt_price.setText("N/A");
        }

        if(api_area.equals("")){
            holder.txt_ropani_aana.setText("N/A");
        }

        return vi;
    }

    /**
     * Child views of one inflated row, cached as the row's tag so that recycled rows skip
     * findViewById.
     */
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
     * Drops the final character, so "a," becomes "a"; null or empty input comes back unchanged.
     */
    public String removeLastChar(String s) {
        return (s == null || s.length() == 0)
                ? s : (s.substring(0, s.length() - 1));
    }
}
