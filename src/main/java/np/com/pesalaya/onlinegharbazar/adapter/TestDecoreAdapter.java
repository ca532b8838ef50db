/*
 * Fills a grid with square thumbnails, one per map in the link list, each loaded from its
 * thumb_photo URL through AQuery. Cell size comes from the screen width and is applied only when a
 * cell is first inflated. The cell's ImageView is kept in a ViewHolder tag. Both the fresh-cell
 * and recycled-cell paths load the thumbnail for the current position, so reused cells never show
 * a stale image.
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
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;

public class TestDecoreAdapter extends BaseAdapter {

	private Activity activity;
	private LinkedList<HashMap<String, String>> link;
	private static LayoutInflater inflater = null;
	private ArrayList<HashMap<String, String>> data;
	DisplayMetrics metrics;
	int width;
	int height;
	Context context;

	AQuery aq;
	boolean memCache;
	boolean fileCache;

	public TestDecoreAdapter(Activity act, LinkedList<HashMap<String, String>> link ) {
		activity = act;

		this.link = link;

		inflater = (LayoutInflater) this.activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		aq = new AQuery(activity);
		memCache = true;
		fileCache = true;

	}

	/**
	 * The grid size follows the link list passed to the constructor.
	 */
	public int getCount() {
		return link.size();
	}

	/**
	 * Gives back the position, not the map.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View row = convertView;
		if (row == null) {

			row = inflater.inflate(R.layout.gridview_image, null);
			ViewHolder holder = new ViewHolder();
			holder.imageItem = (ImageView) row.findViewById(R.id.hottie_image);

			// Display metrics are read only when a new cell is inflated, not for recycled cells.
			metrics = activity.getResources().getDisplayMetrics();

			int density= activity.getResources().getDisplayMetrics().densityDpi; 
			
			switch(density)
			{
			case DisplayMetrics.DENSITY_LOW:
				width=metrics.widthPixels / 3;
				height=metrics.widthPixels / 3;              
                break;
			case DisplayMetrics.DENSITY_MEDIUM:				
				width = metrics.widthPixels / 3;
				height = metrics.widthPixels / 3;   
                break;
			case DisplayMetrics.DENSITY_HIGH:
				width=metrics.widthPixels / 3;
				height=metrics.widthPixels / 3-24;              
                break;
			case DisplayMetrics.DENSITY_XHIGH:
				 width=metrics.widthPixels / 3;
				 height=metrics.widthPixels / 3;
                break;
			case DisplayMetrics.DENSITY_XXHIGH:
				width=metrics.widthPixels / 3;
				height=metrics.widthPixels / 3;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				 width=metrics.widthPixels / 3;
				 height=metrics.widthPixels / 3;
                break;
			default:
				break;
			}
			
			// square cells, a third of the screen width
			width = metrics.widthPixels / 3;
			height = metrics.widthPixels / 3;

			// Integer division gives equal sides, e.g. a 1080-pixel-wide screen gives 360 by 360
			// cells, and 1081 pixels also gives 360 because the remainder is dropped.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					width,
					height);
			holder.imageItem.setLayoutParams(layoutParams);

			HashMap<String, String> hm = link.get(position);

			String api_img = hm.get("thumb_photo");

			// memCache and fileCache are both set to true in the constructor, so thumbnails are
			// cached in memory and on file.
			aq.id(holder.imageItem).image(api_img, memCache, fileCache);

			row.setTag(holder);

		} else {

			// A recycled cell keeps the size set when it was inflated; only the thumbnail is
			// reloaded for the new position.
			ViewHolder holder = (ViewHolder) row.getTag();

			String api_img = link.get(position).get("thumb_photo");
			aq.id(holder.imageItem).image(api_img, memCache, fileCache);

		}

		return row;
	}

	static class ViewHolder {

		ImageView imageItem;
	}
}
