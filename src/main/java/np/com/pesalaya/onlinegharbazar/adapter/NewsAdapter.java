/*
 * Binds a list of news maps to rows of the news layout, recycling rows through a ViewHolder kept
 * in the view tag. getView copies the title, submit date, viewer count and source strings into
 * their text views exactly as they are, with no empty-value handling. It hands the photo URL to
 * AQuery with memory and file caching.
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

public class NewsAdapter extends BaseAdapter{

	protected static final String TAG = NewsAdapter.class.getSimpleName();
	private Activity activity;
	private LinkedList<HashMap<String, String>> data;
	/**
	 * Static and shared by all instances; each constructor call replaces it with an inflater from
	 * its own activity.
	 */
	private static LayoutInflater inflater = null;

	AQuery aq;
	boolean memCache;
	boolean fileCache;
	
	String days[]={"Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};
	String months[]={"January","February","March","April","May","June","July","August","September","October","November","December"};

	public NewsAdapter(Activity act, LinkedList<HashMap<String, String>> d) {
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
	 * Gives back the position rather than the map at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi;

		ViewHolder holder;
		vi = convertView;
		// Views are looked up only when a row is first inflated; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			vi = inflater.inflate(R.layout.fragment_new, null);

			holder = new ViewHolder();

			holder.txt_news_title = (RobotoTextView) vi
					.findViewById(R.id.txt_new_title);
			
			holder.txt_source=(RobotoTextView) vi.findViewById(R.id.news_source);
			holder.txt_viewers=(RobotoTextView) vi.findViewById(R.id.news_viewer);
			holder.txt_date = (RobotoTextView) vi.findViewById(R.id.news_time);
			
			holder.news_image=(ImageView)vi.findViewById(R.id.new_image);
			vi.setTag(holder);

		} else {

			holder = (ViewHolder) vi.getTag();

		}

		HashMap<String, String> hm = data.get(position);

		String api_news_title = hm.get("title");
		String api_date = hm.get("submit_date");
		String api_viewers = hm.get("viewers");
		String api_source = hm.get("source");
		String api_image=hm.get("photo");

		holder.txt_news_title.setText(api_news_title);
		holder.txt_date.setText(api_date);
		holder.txt_source.setText(api_source);
		holder.txt_viewers.setText(api_viewers);
		
		// Loading is started for every bind, so a recycled row gets the photo for its new position
		// rather than keeping the old one.
		aq.id(holder.news_image).image(api_image, true, true);

		return vi;
	}

	public static class ViewHolder {

		RobotoTextView txt_news_title,txt_source,txt_viewers,txt_date;
		ImageView news_image;

	}
}
