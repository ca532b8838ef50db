/*
 * Adapts a list of directory entries, each a string map, to directory_list_item rows. View lookups
 * are cached in a ViewHolder stored as the row's tag. Phone fields are merged into one
 * comma-separated line, and a non-empty photo URL is loaded with AQuery.
 */
package np.com.pesalaya.onlinegharbazar.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;

/**
 * Binds each entry of one directory to a directory_list_item row: its title, phones, email,
 * website, location and photo.
 */
public class DirectoriesListAdapter extends BaseAdapter {

    protected static final String TAG = DirectoriesListAdapter.class.getSimpleName();
    private Activity activity;
    private LinkedList<HashMap<String, String>> data;
    /**
     * Static, so it is shared by all instances and replaced by each constructor call.
     */
    private static LayoutInflater inflater = null;
    AQuery aq;

    public DirectoriesListAdapter(Activity a, LinkedList<HashMap<String, String>> list) {
        activity = a;
        data = list;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        aq = new AQuery(activity);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position, not the entry map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi") public View getView(final int position, View convertView,
                                                ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.directory_list_item, null);
            holder = new ViewHolder();
            holder.txt_title = (RobotoTextView) vi.findViewById(R.id.txt_dir_title);
            holder.txt_phone = (RobotoTextView) vi.findViewById(R.id.txt_dir_phone);
            holder.txt_email = (RobotoTextView) vi.findViewById(R.id.txt_dir_email);
            holder.txt_website = (RobotoTextView) vi.findViewById(R.id.txt_dir_website);
            holder.txt_location = (RobotoTextView) vi.findViewById(R.id.txt_dir_location);
            holder.img_photo = (ImageView) vi.findViewById(R.id.img_dir_photo);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        HashMap<String, String> items = data.get(position);

        // Every number the entry has, empty ones left out.
        String phones = "";
        // Each map must hold all four keys, even with empty values, since get() on a missing key
        // returns null and equals would throw. A separator goes only between numbers: with phone
        // "", phone2 "A", mobile "B" and mobile2 "", the line is "A, B".
        for (String key : new String[]{"phone", "phone2", "mobile", "mobile2"}) {
            if (!items.get(key).equals("")) {
                phones += (phones.equals("") ? "" : ", ") + items.get(key);
            }
        }

        holder.txt_title.setText(items.get("title"));
        holder.txt_phone.setText(phones);
        holder.txt_email.setText(items.get("email"));
        holder.txt_website.setText(items.get("website"));
        holder.txt_location.setText(items.get("location"));

        // An empty photo value skips the image call, so no load is started for entries without a
        // photo.
        if (!items.get("photo").equalsIgnoreCase(""))
            aq.id(holder.img_photo).image(items.get("photo"), true, true);

        return vi;
    }

    public static class ViewHolder {
        RobotoTextView txt_title, txt_phone, txt_email, txt_website, txt_location;
        ImageView img_photo;
    }
}
