/*
 * Binds a list of string maps, one per offer, to list rows, inflating the row layout only when no
 * recycled row is given and keeping its child views in a ViewHolder stored as the row's tag.
 * getView reads fixed keys from the map at the row's position and joins bed, bath and kitchen into
 * one room string. It puts "N/A" in place of an empty price, room or area, and labels the row
 * Published or Unpublished from approve_status. Images load through the AQuery instance built in
 * the constructor.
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

import com.androidquery.AQuery;

import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;

public class MyOfferAdapter extends BaseAdapter{

	protected static final String TAG = AllListAdapter.class.getSimpleName();
	private Activity activity;
	private LinkedList<HashMap<String, String>> data;
	/**
	 * Static, so every instance shares one inflater, and each new adapter replaces it with one
	 * from its own activity.
	 */
	private static LayoutInflater inflater = null;

	AQuery aq;
	boolean memCache;
	boolean fileCache;
	InternetConnectionDetector cd;

	public MyOfferAdapter(Activity act, LinkedList< HashMap<String, String>> d) {
		activity = act;
		data = d;

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		aq = new AQuery(activity);
		memCache = true;
		fileCache = true;

	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the map; callers read the map from the list they passed in.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		final ViewHolder holder;

		// A recycled row already carries its ViewHolder in the tag, so only a fresh row pays for
		// inflation and view lookups.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.fragment_submit_alllist, null);

			holder = new ViewHolder();

			holder.txt_price = (RobotoTextView) vi.findViewById(R.id.txt_price);
			holder.txt_ropani_aana = (RobotoTextView) vi
					.findViewById(R.id.txt_ropani_aana);
			holder.txt_room = (RobotoTextView) vi.findViewById(R.id.txt_room);
			holder.txt_address = (RobotoTextView) vi
					.findViewById(R.id.txt_address);
			holder.image_view = (SquareImageView) vi
					.findViewById(R.id.image_view);

			holder.txt_title = (RobotoTextView) vi.findViewById(R.id.txt_title);
			holder.txt_approve = (RobotoTextView) vi.findViewById(R.id.txt_approve);

			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		HashMap<String, String> hm = data.get(position);

		String api_img = hm.get("cover_photo");
		String api_price = hm.get("price");
		String api_bed = hm.get("bed");
		String api_bath = hm.get("bath");
		String api_kitchen = hm.get("kitchen");
		String api_area = hm.get("area");
		String api_address = hm.get("address");
		String api_title = hm.get("title");
		String api_approve = hm.get("approve_status");

		// Fallback bitmap for rows whose map has no cover_photo, taken from AQuery's cache for the
		// launcher icon.
		Bitmap bit = aq.getCachedImage(R.drawable.ic_launcher);

		if (api_img != null) {
			// Loads the cover photo URL with both memory and file caching switched on.
			aq.id(holder.image_view).image(api_img, true, true, 0, 0);
		} else {
			holder.image_view.setImageBitmap(bit);
		}

		// Empty parts are skipped, so bed "3", bath "2" and kitchen "" give "3, 2, ", which the
		// trim and trailing-comma removal below turn into "3, 2"; all three empty leaves "", shown
		// as "N/A".
		String room = "";
		if (!api_bed.equals("")) {
			room = room + api_bed + ", ";
		}
		if (!api_bath.equals("")) {
			room = room + api_bath + ", ";
		}
		if (!api_kitchen.equals("")) {
			room = room + api_kitchen;
		}

		// drop the trailing separator when kitchen is empty
		room = room.trim();
		if (room.endsWith(",")) {
			room = removeLastChar(room);
		}

		holder.txt_title.setText(api_title);
		holder.txt_price.setText("Rs. " + api_price); 
		holder.txt_ropani_aana.setText(api_area);
		holder.txt_room.setText(room);
		holder.txt_address.setText(api_address);

		// These checks run after the texts are set, so "N/A" overwrites the "Rs. " text or the
		// empty value.
		if (api_price.equals("")) {
			holder.txt_price.setText("N/A");
		}
		if (room.equals("")) {
			holder.txt_room.setText("N/A");
		}
		if (api_area.equals("")) {
			holder.txt_ropani_aana.setText("N/A");
		}
		
		// Only the exact, case-sensitive value "Active" counts as published; any other status is
		// shown as Unpublished.
		if (api_approve.equals("Active")) {
			holder.txt_approve.setVisibility(View.VISIBLE);
			holder.txt_approve.setText("Published");
		}else{
			holder.txt_approve.setText("Unpublished");
		}

		return vi;

	}

	/**
	 * Returns null or an empty string unchanged; otherwise drops exactly one character from the
	 * end.
	 */
	public String removeLastChar(String s) {
		if (s == null || s.length() == 0) {
			return s;
		}
		return s.substring(0, s.length() - 1);
	}

	public static class ViewHolder {
		RelativeLayout rel;
		SquareImageView image_view;
		RobotoTextView txt_price;
		RobotoTextView txt_ropani_aana;
		RobotoTextView txt_room;
		RobotoTextView txt_address;
		
		RobotoTextView txt_title,txt_approve;
	}

}
