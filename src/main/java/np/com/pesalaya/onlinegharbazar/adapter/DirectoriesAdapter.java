/*
 * Lists directories, one row per string map, showing the directory_name, its count and a
 * directory_image loaded through AQuery. getView inflates directory_new only when the list gives
 * no view to recycle, and caches the child views in a ViewHolder kept as the row's tag. It rebinds
 * the texts and image on each call. The constructor sets the static inflater shared by all
 * instances and must run before getView.
 */
package np.com.pesalaya.onlinegharbazar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;

public class DirectoriesAdapter extends BaseAdapter {

    protected static final String TAG = DirectoriesAdapter.class.getSimpleName();
    private Activity activity;
    private LinkedList<HashMap<String, String>> data;
    /**
     * Static, so each construction replaces it for every instance.
     */
    private static LayoutInflater inflater = null;
    AQuery aq;
    String id;
    boolean memCache;
    boolean fileCache;

    public DirectoriesAdapter(Activity a,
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
        // Returns the boxed position, not the row's map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi") public View getView(final int position, View convertView,
                                                ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Fresh rows are inflated and their children looked up once; recycled rows reuse the
        // holder from the tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.directory_new, null);
            holder = new ViewHolder();
            holder.txt_directories_name = (RobotoTextView) vi.findViewById(R.id.txt_directories_name);
            holder.txt_count = (RobotoTextView) vi.findViewById(R.id.txt_count);
            holder.img_dir = (ImageView) vi.findViewById(R.id.img_dir);
            holder.img_btn_next = (ImageButton) vi.findViewById(R.id.img_btn_next);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        HashMap<String, String> items = data.get(position);

        String api_name = items.get("directory_name");
        String api_count = items.get("count");
        String api_img = items.get("directory_image");

        holder.txt_directories_name.setText(api_name);
        // count is shown as the raw string from the map, such as "12", with no formatting.
        holder.txt_count.setText(api_count);

        // directory_image must be non-null. An empty value skips loading, so the view keeps
        // whatever image it already shows, including one left from a recycled row.
        if(!api_img.equalsIgnoreCase(""))
        aq.id(holder.img_dir).image(api_img,true,true);

        return vi;
    }

    /**
     * Child views of one directory row, kept as its tag so that rebinding skips findViewById.
     */
    public static class ViewHolder {
        RobotoTextView txt_directories_name;
        ImageView img_dir;
        RobotoTextView txt_count;
        ImageButton img_btn_next;
    }
}
