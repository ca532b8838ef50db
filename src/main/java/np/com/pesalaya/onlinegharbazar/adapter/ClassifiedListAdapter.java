/*
 * Adapts a list of classified ads to ListView rows. Each row shows the category, description,
 * address, phone and date from one string map. New rows are inflated from list_classified, and
 * recycled rows reuse the ViewHolder kept in the view's tag, so findViewById runs once per row
 * view.
 */
package np.com.pesalaya.onlinegharbazar.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;

/**
 * Shows classified ads from maps keyed by API field names (category_name, description, address,
 * phone, phone2, datetime), and recycles row views through ViewHolder.
 */
public class ClassifiedListAdapter extends BaseAdapter {

    private LinkedList<HashMap<String, String>> data;
    private LayoutInflater inflater;

    public ClassifiedListAdapter(Activity act, LinkedList<HashMap<String, String>> d) {
        data = d;
        inflater = LayoutInflater.from(act);
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself, not the map, so callers must read data directly to get the
        // ad.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        // Only a new row needs inflating and its views looking up; a recycled row already carries
        // its holder as its tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.list_classified, parent, false);
            holder = new ViewHolder();
            holder.txt_category = (RobotoTextView) vi.findViewById(R.id.txt_category);
            holder.txt_description = (RobotoTextView) vi.findViewById(R.id.txt_description);
            holder.txt_address = (RobotoTextView) vi.findViewById(R.id.txt_address);
            holder.txt_phone = (RobotoTextView) vi.findViewById(R.id.txt_phone);
            holder.txt_date = (RobotoTextView) vi.findViewById(R.id.txt_date);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        HashMap<String, String> hm = data.get(position);
        // The user's own list (My Submits) carries no second phone.
        String phone = hm.get("phone");
        // TextUtils.isEmpty is true for both a missing (null) and an empty phone2, so only a
        // present value is appended. For example, phone "A" and phone2 "B" show "A, B", and phone
        // "A" with no phone2 shows "A".
        if (!TextUtils.isEmpty(hm.get("phone2"))) {
            phone = phone + ", " + hm.get("phone2");
        }
        holder.txt_category.setText(hm.get("category_name"));
        holder.txt_description.setText(hm.get("description"));
        holder.txt_address.setText(hm.get("address"));
        holder.txt_phone.setText(phone);
        holder.txt_date.setText(hm.get("datetime"));
        return vi;
    }

    public static class ViewHolder {
        RobotoTextView txt_category, txt_description, txt_address, txt_phone, txt_date;
    }
}
