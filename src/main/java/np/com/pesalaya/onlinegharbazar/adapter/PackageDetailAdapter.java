/*
 * Lists packages, one row per map, showing the package title beside a tick or cross icon picked
 * from the map's status. Rows are recycled through a ViewHolder kept in the view tag, and getView
 * refreshes both the icon and the title on every bind.
 */
package np.com.pesalaya.onlinegharbazar.adapter;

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

public class PackageDetailAdapter extends BaseAdapter {

	protected static final String TAG = PackageDetailAdapter.class
			.getSimpleName();
	private Activity activity;
	private LinkedList<HashMap<String, String>> data;
	private static LayoutInflater inflater = null;

	AQuery aq;

	public PackageDetailAdapter(Activity act,
			LinkedList<HashMap<String, String>> d) {
		activity = act;
		data = d;

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position, not the map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		View vi;

		ViewHolder holder;
		vi = convertView;
		// Inflation and view lookup happen once per row; later binds reuse the cached holder.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.package_listitem_new, null);

			holder = new ViewHolder();

			holder.img_package = (ImageView) vi.findViewById(R.id.img_package);

			holder.txt_title = (RobotoTextView) vi
					.findViewById(R.id.txt_package_list);

			vi.setTag(holder);

		} else {

			holder = (ViewHolder) vi.getTag();

		}

		HashMap<String, String> hm = data.get(position);

		String api_title = hm.get("package_title");
		String api_status = hm.get("status");

		// The match ignores case, so "available" also shows the tick; any other value, including
		// an empty one, shows the cross. Both branches set an icon, so a recycled row never keeps
		// its previous icon.
		if (api_status.equalsIgnoreCase("Available")) {
			holder.img_package.setImageResource(R.drawable.ic_package_tick);
		} else {
			holder.img_package.setImageResource(R.drawable.ic_package_close);
		}

		holder.txt_title.setText(api_title);

		return vi;

	}

	public static class ViewHolder {
		ImageView img_package;
		RobotoTextView txt_title;
	}

}
