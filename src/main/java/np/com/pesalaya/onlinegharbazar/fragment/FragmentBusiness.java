/*
 * Shows business listings (category 5) fetched page by page from a web API in a pull-to-refresh
 * list, and opens a detail screen for a tapped row. On view creation one of two background tasks
 * is chosen by the stored "login" flag: the logged-in task also sends the device token and user
 * id. Both tasks do the same things with a reply: they parse it, append each row to homeList, and
 * append a map marker to the static marker list. After that they refresh the adapter and send a
 * "MapBroadcast" intent. Pulling past the last row starts the same task again, with the number of
 * rows already held as the page offset.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.maps.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.BusinessActivity;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.adapter.BusinessAdapter;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.LocationMarkerr;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentBusiness extends Fragment 
{
	
	/**
	 * Log tag for the logged-out task and for the parsing logs of both tasks; it is built from
	 * another class's simple name.
	 */
	private static final String TAG = HouseOnSale_HouseFragment.class.getSimpleName();
	/**
	 * Log tag for the request and response logs of the logged-in task.
	 */
	private static final String TAG_BOOKMARK = HomePostList_BookMark.class.getSimpleName();
	
	/**
	 * Static, so markers outlive a fragment instance until cleared in onCreate or onCreateView.
	 * The tasks append one marker per parsed row that has numeric coordinates, in the order the
	 * server returns them.
	 */
	public static LinkedList<LocationMarkerr> mMyMarkersArray = new LinkedList<LocationMarkerr>();
	/**
	 * Replaced with a new empty map each time the view is built; nothing in this class puts
	 * entries into it.
	 */
	public static HashMap<Marker, LocationMarkerr> mMarkersHashMap;
	
	View rootView;
	PullToRefreshListView list;
	BusinessAdapter homeListAdapter;
	/**
	 * One map per post, in the order it arrives, and it grows with every loaded page. The adapter
	 * is built over this same list, and the click handler reads it, so row data lives only here.
	 */
	private LinkedList<HashMap<String, String>> homeList = new LinkedList<HashMap<String, String>>();
	/**
	 * Row offset sent as the pageLimit query value: 0 for the first load, then the row count
	 * before each pull-up.
	 */
	int page = 0;
	TransparentProgressDialog pd;
	/**
	 * Set on the background thread when the request times out, and read in onPostExecute to show a
	 * timeout message instead of parsing. It is cleared before each pull-up load.
	 */
	boolean timeout = false;
	InternetConnectionDetector cd;
	HomePostList ll;
	/**
	 * Read from the "Profile" preferences in onCreateView and sent by the logged-in task; it may
	 * be null if no id was ever stored.
	 */
	String user_id;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Drops markers left in the static list by an earlier instance.
		mMyMarkersArray.clear();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_all_list, container, false);
		/** GET THE LISTVIEW FROM XML LAYOUT FILE */
		list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
		// Only a pull past the end of the list fires onRefresh, which is what loads the next page.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
		cd = new InternetConnectionDetector(getActivity());
		
		// The stored user id is read with a null default and written back unchanged.
		SharedPreferences pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();		
		user_id = pref.getString("user_id", null);
		editor.putString("user_id", user_id);
		editor.commit();

		mMarkersHashMap = new HashMap<>();
		// Assigned here because the login check below and in onRefresh reads MainActivity.pref.
		MainActivity.pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
		
		// A view built again for this instance starts over, so its new list gets an adapter and
		// no row or marker is loaded twice.
		homeList.clear();
		homeListAdapter = null;
		page = 0;
		mMyMarkersArray.clear();
		// Chooses the endpoint once for the first page; onRefresh repeats the same choice for
		// later pages, so the choice follows the current login flag.
		if (cd.isConnectingToInternet()) 
		{
			if(MainActivity.pref.getBoolean("login", false))
			{
				HomePostList_BookMark bookmark = new HomePostList_BookMark();
				bookmark.execute();
			}
			else
			{
				ll = new HomePostList();		
				ll.execute();
			}
		} 
		else 
		{
			// With no connection nothing is loaded, and the list stays empty until a pull-up
			// succeeds.
			Toast.makeText(getActivity(), R.string.toast_no_internet,
					Toast.LENGTH_SHORT).show();
		}
		
		/** ADDING PULL TO REFRESH FEATURE IN THE LISTVIEW */

		/** SETTING ONREFRESH LISTENER FOR THE PULL TO REFRESH LISTVIEW */
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() 
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				// Each pull-up computes its offset from rows already held, so a page that failed
				// to load is asked for again on the next pull.
				Log.d(TAG, "Pull up to refresh");
					if (cd.isConnectingToInternet())
					{
						if(MainActivity.pref.getBoolean("login", false))
						{
							timeout = false;
							// Offset equals rows already loaded: after a first page of 10 rows,
							// pageLimit=10 is sent.
							page = homeList.size();
							HomePostList_BookMark bookmark = new HomePostList_BookMark();
							bookmark.execute();
						}
						else
						{
							timeout = false;
							page = homeList.size();
							ll = new HomePostList();		
							ll.execute();
						}
					}
					else 
					{
						// No task runs on this path, so the refresh indicator is stopped here.
						list.onRefreshComplete();
						Toast.makeText(getActivity(), R.string.toast_no_internet,
								Toast.LENGTH_SHORT).show();
					}
			}
		});

		/** LISTVIEW ITEM CLICK LISTENER */
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Connectivity is checked again at click time, because the detail screen is opened
				// only when online.
				cd = new InternetConnectionDetector(getActivity());
				if (cd.isConnectingToInternet()) 
				{
					Intent intent = new Intent(getActivity(), BusinessActivity.class);
					// Positions are taken as one ahead of homeList indexes, so the tapped row at
					// position p is read from homeList index p-1 for every extra.
					intent.putExtra("post_id", homeList.get(position-1).get("post_id"));
					intent.putExtra("title", homeList.get(position-1).get("title"));
					intent.putExtra("name", homeList.get(position-1).get("owner_name"));
					intent.putExtra("description", homeList.get(position-1).get("description"));
					intent.putExtra("address", homeList.get(position-1).get("address"));
					intent.putExtra("useremail", homeList.get(position-1).get("owner_email"));
					intent.putExtra("usermobile", homeList.get(position-1).get("owner_mobile"));
					intent.putExtra("usermobile2", homeList.get(position-1).get("owner_mobile2"));
					intent.putExtra("price", homeList.get(position-1).get("price"));
					intent.putExtra("cover_photo", homeList.get(position-1).get("cover_photo"));
					intent.putExtra("photo1", homeList.get(position-1).get("photo1"));
					intent.putExtra("photo2", homeList.get(position-1).get("photo2"));
					intent.putExtra("photo3", homeList.get(position-1).get("photo3"));
					intent.putExtra("photo4", homeList.get(position-1).get("photo4"));
					intent.putExtra("photo5", homeList.get(position-1).get("photo5"));
					intent.putExtra("latitude", homeList.get(position-1).get("latitude"));
					intent.putExtra("longitude", homeList.get(position-1).get("longitude"));
					intent.putExtra("isFavorite", homeList.get(position-1).get("isFavorite"));
					intent.putExtra("faceto", homeList.get(position-1).get("faceto"));
					intent.putExtra("nearby", homeList.get(position-1).get("nearby"));
					intent.putExtra("lease_until", homeList.get(position-1).get("lease_until"));
					intent.putExtra("road_length", homeList.get(position-1).get("road_length"));
					getActivity().startActivity(intent);
				} 
				else 
				{
					Toast.makeText(getActivity(), R.string.toast_no_internet, Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}
	
	/**
	 * Logged-in loader: requests a page with the device token and user id, then parses rows and
	 * markers on the main thread.
	 */
	private class HomePostList_BookMark extends AsyncTask<Context, Void, String> 
	{
		@Override
		protected String doInBackground(Context... params) 
		{
			// Stays null on any caught exception or a null stream, and onPostExecute then fails to
			// parse it.
			String responseString = null;
			String device_token = Constant.device_token;
			String userId = user_id;
			HttpClient httpclient = new DefaultHttpClient();
			Log.d(TAG_BOOKMARK, "Url: https://www.listings.example/api/v1.0/post/postListWithBookmark?category_id=5&pageLimit="+page);
			// User id and device token are URL-encoded; page is sent as a raw integer.
			HttpGet httpGet = new HttpGet("https://www.listings.example/api/v1.0/post/postListWithBookmark?category_id=5&pageLimit=" + page + "&device_token=" + Uri.encode(device_token) + "&user_id=" + Uri.encode(userId));
			try 
			{
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				if (is != null) 
				{
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							is));
					String line = "";
					String result = "";
					// Lines are joined without separators, which JSON tolerates because line
					// breaks are only whitespace between tokens.
					while ((line = reader.readLine()) != null) 
					{
						result += line;
					}
					is.close();
					responseString = result;
				}
				Log.d(TAG_BOOKMARK, "Response: " + responseString);
			} 
			catch (SocketTimeoutException e) 
			{
				// Only the two timeout exceptions set the flag; other I/O failures leave it false
				// and end in the parse-failure message.
				timeout = true;
				Log.d(TAG_BOOKMARK, "Socket Error");
			}
			catch (ConnectTimeoutException e) 
			{
				timeout = true;
				Log.d(TAG_BOOKMARK, "Timeout Error");
			} 
			catch (ClientProtocolException e) 
			{
				e.printStackTrace();
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			return responseString;
		}
		
	
		@Override
		protected void onPostExecute(String result) 
		{
			// The task can finish after the fragment is detached or removed, so nothing touches
			// views or getActivity() unless the fragment is still active.
			if (isFragmentUIActive()) 
			{
				Log.d(TAG_BOOKMARK, "Visible");
				if (timeout) 
				{
					// Ends the pull indicator and skips parsing; no rows are added for a timed-out
					// request.
					list.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.toast_connection_timeout,
							Toast.LENGTH_SHORT).show();
				} 
				else 
				{
					try 
					{
						Log.d(TAG_BOOKMARK, "[" + result + "]");
						// Wraps the body so one top-level object parses as a one-element array:
						// "{...}" becomes "[{...}]". A null response becomes "[null]", whose
						// element is not an object, so getJSONObject throws and the catch shows
						// the request-failed message. An empty body gives "[]", so no rows are
						// read and no adapter or broadcast call is made.
						JSONArray jArray = new JSONArray("[" + result + "]");
						for (int i = 0; i < jArray.length(); i++) 
						{
							JSONObject jObject = jArray.getJSONObject(i);
							// The success value is only logged; rows are read from "data" whatever
							// it says.
							String success = jObject.getString("success");
							Log.d(TAG + " Success", success);
							String strData = jObject.getString("data");
							Log.d(TAG + " Data", strData);
							// The "data" value is read as a string and parsed again as the row
							// array.
							JSONArray jData = new JSONArray(strData);
							for (int d = 0; d < jData.length(); d++) 
							{
								JSONObject jObj = jData.getJSONObject(d);
								
								HashMap<String, String> map = new HashMap<String, String>();
								
								// getString throws when a key is missing, which jumps to the
								// catch. Rows added before that stay in homeList, and the rest of
								// the response is dropped.
								map.put("post_id", jObj.getString("post_id"));
								map.put("product_id", jObj.getString("product_id"));
								map.put("category_name", jObj.getString("category_name"));
								map.put("title", jObj.getString("title"));
								map.put("description", jObj.getString("description"));
								map.put("address", jObj.getString("address"));
								map.put("cover_photo", jObj.getString("cover_photo"));
								map.put("photo1", jObj.getString("photo1"));
								map.put("photo2", jObj.getString("photo2"));
								map.put("photo3", jObj.getString("photo3"));
								map.put("photo4", jObj.getString("photo4"));
								map.put("photo5", jObj.getString("photo5"));
								map.put("photo6", jObj.getString("photo6"));
								map.put("price", jObj.getString("price"));
								map.put("price_word", jObj.getString("price_word"));
								map.put("road_length", jObj.getString("road_length"));
								map.put("latitude", jObj.getString("latitude"));
								map.put("longitude", jObj.getString("longitude"));
								map.put("status", jObj.getString("status"));
								map.put("owner_name", jObj.getString("owner_name"));
								map.put("owner_mobile", jObj.getString("owner_mobile"));
								map.put("owner_email", jObj.getString("owner_email"));
								map.put("owner_account", jObj.getString("owner_account"));
								map.put("approve_status", jObj.getString("approve_status"));
								map.put("total_viewers", jObj.getString("total_viewers"));
								map.put("submit_date", jObj.getString("submit_date"));
								map.put("isFavorite", jObj.getString("isFavorite"));
								map.put("owner_mobile2", jObj.getString("owner_mobile2"));
								map.put("faceto", jObj.getString("faceto"));
								map.put("nearby", jObj.getString("nearby"));
								map.put("lease_until", jObj.getString("lease_until"));
								
								homeList.add(map);
								
								// Some keys read from here on (bed, bath, facility_name, area,
								// kitchen) are not part of this task's map. A row missing one of
								// them is therefore already in homeList when the exception fires:
								// it is listed without a marker, and the rows after it are
								// dropped.
								String bookMark_title = jObj.getString("title");
								String bookMark_price = jObj.getString("price");
								String bookMark_phone = jObj.getString("owner_mobile");
								String bookMark_address = jObj.getString("address");
								String bookMark_image = jObj.getString("cover_photo");
								String bookMark_lati = jObj.getString("latitude");
								String bookMark_long = jObj.getString("longitude");
								String bookMark_post_id = jObj.getString("post_id");
								String bookMark_description = jObj.getString("description");
								String bookMark_cover_photo = jObj.getString("cover_photo");
								String bookMark_fev = jObj.getString("isFavorite");
								String bookMark_photo1 = jObj.getString("photo1");
								String bookMark_photo2 = jObj.getString("photo2");
								String bookMark_photo3 = jObj.getString("photo3");
								String bookMark_photo4 = jObj.getString("photo4");
								String bookMark_photo5 = jObj.getString("photo5");
								jObj.getString("photo6");
								String bookMark_bed = jObj.getString("bed");
								String bookMark_bathroom = jObj.getString("bath");
								String bookMark_facilities = jObj.getString("facility_name");
								String bookMark_house_area = jObj.getString("area");
								String bookMark_kitchen = jObj.getString("kitchen");
								String bookMark_email = jObj.getString("owner_email");
								String bookMark_username = jObj.getString("owner_name");
								String bookMark_mobile2 = jObj.getString("owner_mobile2");
								
								// A row whose latitude or longitude is not a number is listed but not
								// plotted.
								try {
									// Coordinates are parsed here, so "27.7" works but an empty or
									// text value throws NumberFormatException. That exception is
									// caught per row, while a JSONException above still aborts the
									// whole parse.
									mMyMarkersArray.addLast( (new LocationMarkerr(bookMark_title, bookMark_price, bookMark_phone, bookMark_address, bookMark_image, Double.parseDouble(bookMark_lati), Double.parseDouble(bookMark_long), bookMark_title, bookMark_post_id, bookMark_cover_photo, bookMark_description, bookMark_fev, bookMark_photo1, bookMark_photo2, bookMark_photo3, bookMark_photo4, bookMark_photo5, bookMark_bed, bookMark_bathroom, bookMark_kitchen, bookMark_facilities, bookMark_house_area, bookMark_username, bookMark_email, bookMark_mobile2)));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
								
							}
							// The first successful page creates the adapter over homeList; later
							// pages only notify it, because the adapter already holds the same
							// list the rows were appended to.
							if (homeListAdapter == null) 
							{
								Log.d(TAG, "New Adapter");
								homeListAdapter = new BusinessAdapter(getActivity(), homeList);
								list.setAdapter(homeListAdapter);
							} 
							else 
							{
								Log.d(TAG, "Old Adapter");
								homeListAdapter.notifyDataSetChanged();
							}
							/** CALL THE COMPLETE FUNCTION AFTER LOADING DATA FROM INTERNET COMPLETED */
							list.onRefreshComplete();
							// Sent after this response's markers are appended, so receivers of the
							// "MapBroadcast" action run after the static marker list is updated.
							Intent intent = new Intent();
		                    intent.setAction("MapBroadcast");
		                    intent.putExtra("value",1000);
		                    getActivity().sendBroadcast(intent);
						}
					} 
					catch (JSONException e) 
					{
						// Rows parsed before the failure are still shown if an adapter exists, and
						// the pull indicator is always stopped.
						e.printStackTrace();
						if (homeListAdapter != null) 
						{
							homeListAdapter.notifyDataSetChanged();
						}
						list.onRefreshComplete();
						Toast.makeText(getActivity(), R.string.toast_request_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
			} 
			else 
			{
				Log.d(TAG, "Visible Not");
			}
		}
	}
	
	/** AsyncTask TO GET ALL THE HOME LIST FROM API -----------------------------------------------------------------------------*/
	private class HomePostList extends AsyncTask<Context, Void, String> {
		/**
		 * Logged-out loader: the same flow as the logged-in task, but the request carries only the
		 * category and the offset, and each row map keeps more keys.
		 */
		@Override
		protected String doInBackground(Context... params) {
			String responseString = null;
			HttpClient httpclient = new DefaultHttpClient();
			Log.d(TAG, "Url: http://www.listings.example/api/v1.0/post/postList?category_id=5&pageLimit="+page);
			// Plain request with no token or user id; only the page offset changes between calls.
			HttpGet httpGet = new HttpGet("http://www.listings.example/api/v1.0/post/postList?category_id=5&pageLimit=" + page);
			try {
				HttpResponse response = httpclient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				if (is != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							is));
					String line = "";
					String result = "";
					while ((line = reader.readLine()) != null) {
						result += line;
					}
					is.close();
					responseString = result;
				}
				Log.d(TAG, "Response: " + responseString);
			} catch (SocketTimeoutException e) {
				// Timeout marks the result for the timeout message; responseString stays null.
				timeout = true;
				Log.d(TAG, "Socket Error");
			}catch (ConnectTimeoutException e) {
				timeout = true;
				Log.d(TAG, "Timeout Error");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			if (isFragmentUIActive()) {
				Log.d(TAG, "Visible");
				// Timed-out requests end the refresh without touching homeList or the marker list.
				if (timeout) {
					list.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.toast_connection_timeout,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						Log.d(TAG, "[" + result + "]");
						// The same bracket wrapping as the logged-in task: "[null]" from a failed
						// request throws in getJSONObject and lands in the catch below.
						JSONArray jArray = new JSONArray("[" + result + "]");
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jObject = jArray.getJSONObject(i);
							String success = jObject.getString("success");
							Log.d(TAG + " Success", success);
							String strData = jObject.getString("data");
							Log.d(TAG + " Data", strData);
							JSONArray jData = new JSONArray(strData);
							for (int d = 0; d < jData.length(); d++) {
								JSONObject jObj = jData.getJSONObject(d);
								
								HashMap<String, String> map = new HashMap<String, String>();
								
								// This map reads every key the marker needs (bed, bath, kitchen,
								// area, facility_name) before the row is added. A missing key here
								// drops the row from both the list and the markers, and it stops
								// parsing of the remaining rows.
								map.put("post_id", jObj.getString("post_id"));
								map.put("product_id", jObj.getString("product_id"));
								map.put("category_name", jObj.getString("category_name"));
								map.put("title", jObj.getString("title"));
								map.put("description", jObj.getString("description"));
								map.put("address", jObj.getString("address"));
								map.put("cover_photo", jObj.getString("cover_photo"));
								map.put("photo1", jObj.getString("photo1"));
								map.put("photo2", jObj.getString("photo2"));
								map.put("photo3", jObj.getString("photo3"));
								map.put("photo4", jObj.getString("photo4"));
								map.put("photo5", jObj.getString("photo5"));
								map.put("photo6", jObj.getString("photo6"));
								map.put("price", jObj.getString("price"));
								map.put("price_word", jObj.getString("price_word"));
								map.put("area", jObj.getString("area"));
								map.put("mud_type", jObj.getString("mud_type"));
								map.put("bed", jObj.getString("bed"));
								map.put("bath", jObj.getString("bath"));
								map.put("kitchen", jObj.getString("kitchen"));
								map.put("road_length", jObj.getString("road_length"));
								map.put("latitude", jObj.getString("latitude"));
								map.put("longitude", jObj.getString("longitude"));
								map.put("status", jObj.getString("status"));
								map.put("owner_name", jObj.getString("owner_name"));
								map.put("owner_mobile", jObj.getString("owner_mobile"));
								map.put("owner_email", jObj.getString("owner_email"));
								map.put("owner_account", jObj.getString("owner_account"));
								map.put("approve_status", jObj.getString("approve_status"));
								map.put("total_viewers", jObj.getString("total_viewers"));
								map.put("submit_date", jObj.getString("submit_date"));
								map.put("property_facility", jObj.getString("property_facility"));
								map.put("facility_id", jObj.getString("facility_id"));
								map.put("facility_name", jObj.getString("facility_name"));
								map.put("isFavorite", jObj.getString("isFavorite"));
								map.put("owner_mobile2", jObj.getString("owner_mobile2"));
								map.put("faceto", jObj.getString("faceto"));
								map.put("built_in", jObj.getString("built_in"));
								map.put("living", jObj.getString("living"));
								map.put("nearby", jObj.getString("nearby"));
								map.put("house_type", jObj.getString("house_type"));
								map.put("faceto", jObj.getString("faceto"));
								map.put("lease_until", jObj.getString("lease_until"));
								
								
								// Added before the marker is built, so a row with non-numeric
								// coordinates still appears in the list.
								homeList.add(map);
								
								String bookMark_title = jObj.getString("title");
								String bookMark_price = jObj.getString("price");
								String bookMark_phone = jObj.getString("owner_mobile");
								String bookMark_address = jObj.getString("address");
								String bookMark_image = jObj.getString("cover_photo");
								String bookMark_lati = jObj.getString("latitude");
								String bookMark_long = jObj.getString("longitude");
								String bookMark_post_id = jObj.getString("post_id");
								String bookMark_description = jObj.getString("description");
								String bookMark_cover_photo = jObj.getString("cover_photo");
								String bookMark_fev = jObj.getString("isFavorite");
								String bookMark_photo1 = jObj.getString("photo1");
								String bookMark_photo2 = jObj.getString("photo2");
								String bookMark_photo3 = jObj.getString("photo3");
								String bookMark_photo4 = jObj.getString("photo4");
								String bookMark_photo5 = jObj.getString("photo5");
								jObj.getString("photo6");
								String bookMark_bed = jObj.getString("bed");
								String bookMark_bathroom = jObj.getString("bath");
								String bookMark_facilities = jObj.getString("facility_name");
								String bookMark_house_area = jObj.getString("area");
								String bookMark_kitchen = jObj.getString("kitchen");
								String bookMark_email = jObj.getString("owner_email");
								String bookMark_username = jObj.getString("owner_name");
								String bookMark_mobile2 = jObj.getString("owner_mobile2");
								
								// A row whose latitude or longitude is not a number is listed but not
								// plotted.
								try {
									// One marker per row with numeric latitude and longitude; a
									// NumberFormatException skips only that row's marker.
									mMyMarkersArray.addLast( (new LocationMarkerr(bookMark_title, bookMark_price, bookMark_phone, bookMark_address, bookMark_image, Double.parseDouble(bookMark_lati), Double.parseDouble(bookMark_long), bookMark_title, bookMark_post_id, bookMark_cover_photo, bookMark_description, bookMark_fev, bookMark_photo1, bookMark_photo2, bookMark_photo3, bookMark_photo4, bookMark_photo5, bookMark_bed, bookMark_bathroom, bookMark_kitchen, bookMark_facilities, bookMark_house_area, bookMark_username, bookMark_email, bookMark_mobile2)));
								} catch (NumberFormatException e) {
									e.printStackTrace();
								}
							
							}
							// The adapter is created once per view and notified on every later
							// page.
							if (homeListAdapter == null) {
								Log.d(TAG, "New Adapter");
								homeListAdapter = new BusinessAdapter(getActivity(), homeList);
								list.setAdapter(homeListAdapter);
							} else {
								Log.d(TAG, "Old Adapter");
								homeListAdapter.notifyDataSetChanged();
							}
							/** CALL THE COMPLETE FUNCTION AFTER LOADING DATA FROM INTERNET COMPLETED */
							list.onRefreshComplete();
							
							// Broadcast after every parsed response object, once the list and
							// markers are updated.
							Intent intent = new Intent();
		                    intent.setAction("MapBroadcast");
		                    intent.putExtra("value",1000);
		                    getActivity().sendBroadcast(intent);
						}
					} catch (JSONException e) {
						// Parse failure still stops the pull indicator and shows any rows added
						// before the failing one.
						e.printStackTrace();
						if (homeListAdapter != null) {
							homeListAdapter.notifyDataSetChanged();
						}
						list.onRefreshComplete();
						Toast.makeText(getActivity(), R.string.toast_request_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Log.d(TAG, "Visible Not");
			}
		}
	}
	/**
	 * True only while the fragment is attached to its activity, not detached and not being
	 * removed; the tasks check it before any view or activity call.
	 */
	public boolean isFragmentUIActive() {
	    return isAdded() && !isDetached() && !isRemoving();
	}
}
