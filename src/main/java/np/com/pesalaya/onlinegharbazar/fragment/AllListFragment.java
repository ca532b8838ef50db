/*
 * Shows a paged list of property posts in a pull-to-refresh list, and opens a detail screen or a
 * submission screen from it. When the stored profile's login flag is set, rows come from a request
 * that also sends the user id. Otherwise rows come from a guest request whose raw response is
 * cached in a private file and read back when the device is offline. Both background tasks share
 * the fragment's page, timeout, homeList and adapter state. Each pull from the bottom sets page to
 * the row count already held, fetches a batch, parses it into string maps appended to homeList,
 * and then builds the adapter once or notifies it. Results that arrive after the fragment is
 * detached or being removed are dropped.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.BusinessActivity;
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.activity.SearchActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitBusiness;
import np.com.pesalaya.onlinegharbazar.activity.SubmitClassifiedActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitHouseActivity;
import np.com.pesalaya.onlinegharbazar.activity.SubmitLandActivity;
import np.com.pesalaya.onlinegharbazar.adapter.AllListAdapter;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AllListFragment extends Fragment {

	View rootView;
	TransparentProgressDialog pd;
	InternetConnectionDetector cd;
	String category_name;
	/**
	 * Static, so the view most recently built by any instance of this fragment owns it.
	 * onCreateView reassigns it and shows it only on the signed-in path.
	 */
	public static FloatingActionsMenu fab;
	private static final String TAG = AllListFragment.class.getSimpleName();
	public static FloatingActionButton fab_search;
	/**
	 * Built from the signed-in task's simple name, so that path's log lines carry their own tag.
	 */
	private static final String TAG_BOOKMARK = AllListBookmark.class
			.getSimpleName();
	/**
	 * Rows from every page accumulate here in load order. onCreateView clears the list before the
	 * first load of each new view.
	 */
	private LinkedList<HashMap<String, String>> homeList = new LinkedList<>();
	PullToRefreshListView list;
	/**
	 * Null until the first successful parse builds it; each later batch only notifies it.
	 * onCreateView resets it to null along with homeList, so a newly built view gets an adapter
	 * attached to its new list.
	 */
	AllListAdapter homeListAdapter;
	public String device_token, title;
	/**
	 * Read in onCreateView from the Profile preferences and sent as user_id by the signed-in
	 * request.
	 */
	String user_id;
	/**
	 * Sent to the server as pageLimit. It is 0 for the first load and the number of rows already
	 * in homeList when a pull starts. For example, after two batches of 10 rows the next request
	 * sends pageLimit=20.
	 */
	int page = 0;
	/**
	 * Set true on the worker thread when a request times out, and read on the main thread in
	 * onPostExecute to show a timeout toast instead of parsing. Only the refresh listener sets it
	 * back to false.
	 */
	boolean timeout = false;
	Intent intent;
	FileOutputStream fos;
	/**
	 * Holds the latest guest-list task; the signed-in path runs its tasks from local variables
	 * instead.
	 */
	HomePostList ll;
	Toolbar toolbar;

	FragmentManager fragmentManager;
	Fragment fragment;
	FragmentTransaction fragmentTransaction;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opts into the options menu, so onOptionsItemSelected receives the home item.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_home, container, false);

		pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
		cd = new InternetConnectionDetector(getActivity());

		list = (PullToRefreshListView) rootView.findViewById(R.id.list_home);

		fab = (FloatingActionsMenu) rootView.findViewById(R.id.fab);
		FloatingActionButton floating_button_classified = (FloatingActionButton) rootView
				.findViewById(R.id.action_a);
		FloatingActionButton floating_land = (FloatingActionButton) rootView
				.findViewById(R.id.action_b);
		FloatingActionButton floating_house = (FloatingActionButton) rootView
				.findViewById(R.id.action_c);
		FloatingActionButton action_business = (FloatingActionButton) rootView
				.findViewById(R.id.action_business);

		fab_search = (FloatingActionButton) rootView.findViewById(R.id.fab_search);
		// Pull gestures start only at the bottom, so every refresh here means loading the next
		// batch rather than reloading from the top.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		fragmentManager = getActivity().getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();

		// Points the shared MainActivity.pref at the Profile preferences. The login checks below
		// and in the refresh listener read the login flag through it.
		MainActivity.pref = getActivity().getSharedPreferences(
				"Profile", Context.MODE_PRIVATE);
		SharedPreferences pref = getActivity().getSharedPreferences("Profile",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		user_id = pref.getString("user_id", null);

		editor.putString("user_id", user_id);
		editor.commit();

		// A view built again for this instance starts over, so its new list gets an adapter and
		// no row is loaded twice.
		homeList.clear();
		homeListAdapter = null;
		page = 0;
		// The login flag picks the endpoint and the floating controls. Signed-in users get the
		// submit menu, and guests get only the search button. Signed-in users have no cached
		// fallback when offline and just see the toast.
		if (MainActivity.pref.getBoolean("login", false)) {
			// check internet available or not
			if (cd.isConnectingToInternet()) {
				AllListBookmark ll = new AllListBookmark();
				ll.execute();

				fab.setVisibility(View.VISIBLE);
				fab_search.setVisibility(View.INVISIBLE);
			} else {
				Toast.makeText(getActivity(), R.string.toast_no_internet,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			if (cd.isConnectingToInternet()) {
				ll = new HomePostList();
				ll.execute();

				fab_search.setVisibility(View.VISIBLE);
				fab.setVisibility(View.INVISIBLE);

			} else {
				// offline: show the last cached list
				String result = readFromFile();
				// readFromFile returns an empty string when nothing is cached. Wrapped as [], that
				// parses to zero rows and leaves the list empty without a parse-failure toast. A
				// cached response is parsed into rows and written back to the same file.
				FileSystemAllListFragment(result);
				Toast.makeText(getActivity(), R.string.toast_no_internet,
						Toast.LENGTH_SHORT).show();
			}
		}

		// A pull from the end asks for the next batch on whichever endpoint matches the current
		// login flag.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(TAG, "Pull up to refresh");
				// Checks connectivity again on each pull, because the state may have changed since
				// the view was built.
				cd = new InternetConnectionDetector(getActivity());

				if (cd.isConnectingToInternet()) {
					if (MainActivity.pref.getBoolean("login", false)) {
						timeout = false;
						// Using the row count as the page value means a batch that timed out or
						// failed before adding rows is requested again on the next pull, because
						// the count has not moved.
						page = homeList.size();
						AllListBookmark ll = new AllListBookmark();
						ll.execute();
					} else {

						timeout = false;
						page = homeList.size();

																		ll = new HomePostList();
										ll.execute();
					}
				}
					else {
					// No task will run to end the pull, so the indicator is stopped here to keep
					// it from spinning.
					list.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.toast_no_internet,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				cd = new InternetConnectionDetector(getActivity());

				if (cd.isConnectingToInternet()) {

					// The code treats click positions as one past homeList indices, so position 1
					// reads homeList entry 0. Every stored row has category_name, because parsing
					// throws before adding a row that lacks the key.
					category_name = homeList.get(position - 1).get(
							"category_name");
					System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
					System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
					System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
					// The match ignores case, so house and HOUSE both open DetailActivity. Any
					// category other than House, Land or Business returns before an intent is
					// started.
					if (category_name.equalsIgnoreCase("House")) {
						intent = new Intent(getActivity(), DetailActivity.class);
					} else if (category_name.equalsIgnoreCase("Land")) {
						intent = new Intent(getActivity(),
								LandonSalesDetailActivity.class);
					} else if (category_name.equalsIgnoreCase("Business")) {
						intent = new Intent(getActivity(),
								BusinessActivity.class);
					} else {
						// Other categories, such as classified posts, have no detail screen.
						return;
					}

					// All three detail screens get the same extras, copied from the row by key.
					// Some keys change on the way: owner_name travels as name, owner_email as
					// useremail, owner_mobile as usermobile, bed as number_bed and built_in as
					// builtin. Receivers must read these extra names.
					intent.putExtra("cover_photo", homeList.get(position - 1)
							.get("cover_photo"));
					intent.putExtra("post_id", homeList.get(position - 1).get(
							"post_id"));
					intent.putExtra("title", homeList.get(position - 1).get(
							"title"));

					intent.putExtra("post_id", homeList.get(position - 1).get(
							"post_id"));
					intent.putExtra("title", homeList.get(position - 1).get(
							"title"));
					intent.putExtra("name", homeList.get(position - 1).get(
							"owner_name"));
					intent.putExtra("description", homeList.get(position - 1)
							.get("description"));
					intent.putExtra("address", homeList.get(position - 1).get(
							"address"));
					intent.putExtra("useremail", homeList.get(position - 1)
							.get("owner_email"));
					intent.putExtra("usermobile", homeList.get(position - 1)
							.get("owner_mobile"));
					intent.putExtra("usermobile2", homeList.get(position - 1)
							.get("owner_mobile2"));
					intent.putExtra("number_bed", homeList.get(position - 1)
							.get("bed"));
					intent.putExtra("number_bath", homeList.get(position - 1)
							.get("bath"));
					intent.putExtra("number_kitchen",
							homeList.get(position - 1).get("kitchen"));
					intent.putExtra("faclities", homeList.get(position - 1)
							.get("facility_name"));
					intent.putExtra("area", homeList.get(position - 1).get(
							"area"));
					intent.putExtra("price", homeList.get(position - 1).get(
							"price"));
					intent.putExtra("photo1", homeList.get(position - 1).get(
							"photo1"));
					intent.putExtra("photo2", homeList.get(position - 1).get(
							"photo2"));
					intent.putExtra("photo3", homeList.get(position - 1).get(
							"photo3"));
					intent.putExtra("photo4", homeList.get(position - 1).get(
							"photo4"));
					intent.putExtra("photo5", homeList.get(position - 1).get(
							"photo5"));

					intent.putExtra("isFavorite", homeList.get(position - 1)
							.get("isFavorite"));

					intent.putExtra("latitude", homeList.get(position - 1).get(
							"latitude"));
					intent.putExtra("longitude", homeList.get(position - 1)
							.get("longitude"));
					intent.putExtra("faceto", homeList.get(position - 1)
							.get("faceto"));
					intent.putExtra("builtin", homeList.get(position - 1).get(
							"built_in"));
					intent.putExtra("nearby", homeList.get(position - 1).get(
							"nearby"));
					intent.putExtra("living", homeList.get(position - 1).get(
							"living"));
					intent.putExtra("housetype", homeList.get(position - 1)
							.get("house_type"));

					intent.putExtra("product_id", homeList.get(position - 1)
							.get("product_id"));

					// Started through the host activity, so the detail screen sits on that
					// activity's back stack.
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), R.string.toast_no_internet,
							Toast.LENGTH_SHORT).show();
				}
			}

		});

		// Each submit button starts its screen. The three action buttons also collapse the
		// floating menu, so it is not left open behind the new screen.
		floating_button_classified.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent_house = new Intent(getActivity(),
						SubmitClassifiedActivity.class);
				getActivity().startActivity(intent_house);
				fab.collapse();
			}
		});
		floating_land.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent_house = new Intent(getActivity(),
						SubmitLandActivity.class);
				getActivity().startActivity(intent_house);
				fab.collapse();
			}
		});
		floating_house.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent_house = new Intent(getActivity(),
						SubmitHouseActivity.class);
				getActivity().startActivity(intent_house);
				fab.collapse();
			}
		});

		// Search is the only floating control guests see; onCreateView hides it for signed-in
		// users.
		fab_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(), SearchActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// Opens the business submission screen; unlike the other three action buttons, it leaves
		// the floating menu as it is.
		action_business.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(getActivity(), SubmitBusiness.class);
				getActivity().startActivity(intent);
			}
		});

		return rootView;
	}
	/**
	 * True only while the fragment is attached and not being removed. Both tasks check it before
	 * touching views or getActivity(), which can be gone by the time a result arrives.
	 */
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * The home item finishes the whole host activity, not just this fragment; any other item goes
	 * to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				getActivity().finish();

				return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Guest-list request. It fetches one batch on a worker thread and hands the raw text to
	 * FileSystemAllListFragment, which both caches and parses it.
	 */
	private class HomePostList extends AsyncTask<Context, Void, String> {

		@Override
		protected String doInBackground(Context... url) {

			String url_all_list = "https://www.listings-portal.example/api/v1.0/post/allPostList?";
			String data = null;
			HttpClient client = new DefaultHttpClient();
			// request method is GET
			device_token = Constant.device_token;
			Log.d(TAG_BOOKMARK, "device_token: " + device_token);
			// The URL is built by plain concatenation. For example, page 10 gives
			// allPostList?pageLimit=10&device_token= followed by the token text.
			url_all_list += "pageLimit=" + page + "&device_token="
					+ device_token;
			Log.d(TAG, "Url: " + url_all_list);
			HttpGet request = new HttpGet(url_all_list);
			// The catches run from subclass to superclass. Both timeout types and
			// ClientProtocolException are IOExceptions, so they must come before the IOException
			// catch or the code would not compile.
			try {
				// Making HTTP Request

				HttpResponse response = client.execute(request);

				// check for response
				InputStream inputStream = response.getEntity().getContent();

				if (inputStream != null) {
					// if response is positive then save the returned string
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));

					String line = "";
					String result = "";
					// Lines are joined without separators. That is enough for JSON, because a line
					// break in valid JSON text can only be whitespace between tokens.
					while ((line = bufferedReader.readLine()) != null) {
						result += line;
					}

					inputStream.close();

					// data is assigned only after the whole body is read, so a request or read
					// that throws leaves it null.
					data = result;

				}
				Log.d(TAG, "Response: " + data);

			} catch (SocketTimeoutException e) {
				timeout = true;
				Log.d(TAG, "Socket Error");
			} catch (ConnectTimeoutException e) {
				timeout = true;
				Log.d(TAG, "Timeout Error");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread and ignores the result once the fragment has left the
			// screen.
			if (isFragmentUIActive()) {

				Log.d(TAG, "Visible");
				// A timeout skips both parsing and the cache write, so the cache keeps the last
				// good response.
				if (timeout) {
					list.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.toast_connection_timeout,
							Toast.LENGTH_SHORT).show();
				} else {
					FileSystemAllListFragment(result);
				}
			} else {
				Log.d(TAG, "Visible Not");
			}
		}
	}

	/**
	 * Signed-in list request. It makes the same fetch as HomePostList with the user id added, but
	 * parses its result here and never writes it to the offline cache.
	 */
	private class AllListBookmark extends AsyncTask<Context, Void, String> {

		@Override
		protected String doInBackground(Context... url) {

			String url_all_list = "https://www.listings-portal.example/api/v1.0/post/allPostListWithBookmark?";
			String data = null;
			HttpClient client = new DefaultHttpClient();
			// request method is GET
			device_token = Constant.device_token;
			Log.d(TAG_BOOKMARK, "device_token: " + device_token);
			String userId = user_id;
			Log.d(TAG_BOOKMARK, "userId: " + userId);
			Log.d(TAG_BOOKMARK, "userId: " + userId);

			// For example, page 0 produces allPostListWithBookmark?device_token=… followed by
			// &user_id=… and &pageLimit=0.
			url_all_list += "device_token=" + device_token + "&user_id="
					+ userId + "&pageLimit=" + page;

			Log.d(TAG_BOOKMARK, "Url: " + url_all_list);
			HttpGet request = new HttpGet(url_all_list);
			try {
				// Making HTTP Request

				HttpResponse response = client.execute(request);

				// check for response
				InputStream inputStream = response.getEntity().getContent();

				if (inputStream != null) {
					// if response is positive then save the returned string
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));

					String line = "";
					String result = "";
					while ((line = bufferedReader.readLine()) != null) {
						result += line;
					}

					inputStream.close();

					data = result;

				}
				Log.d(TAG_BOOKMARK, "Response: " + data);

			} catch (SocketTimeoutException e) {
				timeout = true;
				Log.d(TAG_BOOKMARK, "Socket Error");
			} catch (ConnectTimeoutException e) {
				timeout = true;
				Log.d(TAG_BOOKMARK, "Timeout Error");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {

			if (isFragmentUIActive()) {
				Log.d(TAG_BOOKMARK, "Visible");

				if (timeout) {
					list.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.toast_connection_timeout,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						Log.d(TAG, "[" + result + "]");

						// The body is a single JSON object, so wrapping it in brackets gives a
						// one-element array and the outer loop runs once. A null result becomes
						// [null], whose element is not an object, so getJSONObject throws and the
						// failure toast shows.
						JSONArray jArray = new JSONArray("[" + result + "]");

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonObject = jArray.getJSONObject(i);

							// Reading response status
							Log.d(TAG + " Success",
									jsonObject.getString("success"));
							Log.d(TAG + " Data", jsonObject.getString("data"));

							// data is read as text and parsed again, so the response's data field
							// must hold a JSON array.
							JSONArray jsonArray1 = new JSONArray(jsonObject
									.getString("data"));

							// Every getString below throws JSONException if its key is absent,
							// which aborts the rest of the page. Rows added before that stay in
							// homeList; the catch below notifies the adapter of them and completes
							// the refresh indicator.
							for (int j = 0; j < jsonArray1.length(); j++) {

								JSONObject jsonObject1 = jsonArray1
										.getJSONObject(j);

								HashMap<String, String> hm = new HashMap<String, String>();


								hm.put("post_id",
										jsonObject1.getString("post_id"));
								hm.put("product_id",
										jsonObject1.getString("product_id"));
								hm.put("category_name",
										jsonObject1.getString("category_name"));
								hm.put("title", jsonObject1.getString("title"));
								hm.put("description",
										jsonObject1.getString("description"));
								hm.put("address",
										jsonObject1.getString("address"));
								hm.put("road_length",
										jsonObject1.getString("road_length"));
								hm.put("cover_photo",
										jsonObject1.getString("cover_photo"));
								hm.put("photo1", jsonObject1.getString("photo1"));
								hm.put("photo2", jsonObject1.getString("photo2"));
								hm.put("photo3", jsonObject1.getString("photo3"));
								hm.put("photo4", jsonObject1.getString("photo4"));
								hm.put("photo5", jsonObject1.getString("photo5"));
								hm.put("photo6", jsonObject1.getString("photo6"));
								hm.put("price", jsonObject1.getString("price"));
								hm.put("price_word",
										jsonObject1.getString("price_word"));
								hm.put("area", jsonObject1.getString("area"));
								hm.put("mud_type",
										jsonObject1.getString("mud_type"));
								hm.put("bed", jsonObject1.getString("bed"));
								hm.put("bath", jsonObject1.getString("bath"));
								hm.put("kitchen",
										jsonObject1.getString("kitchen"));
								hm.put("road_length",
										jsonObject1.getString("road_length"));
								hm.put("latitude",
										jsonObject1.getString("latitude"));
								hm.put("longitude",
										jsonObject1.getString("longitude"));
								hm.put("status", jsonObject1.getString("status"));
								hm.put("owner_name",
										jsonObject1.getString("owner_name"));
								hm.put("owner_mobile",
										jsonObject1.getString("owner_mobile"));
								hm.put("owner_email",
										jsonObject1.getString("owner_email"));
								hm.put("owner_account",
										jsonObject1.getString("owner_account"));
								hm.put("approve_status",
										jsonObject1.getString("approve_status"));
								hm.put("total_viewers",
										jsonObject1.getString("total_viewers"));
								hm.put("submit_date",
										jsonObject1.getString("submit_date"));
								hm.put("property_facility",
										jsonObject1.getString("property_facility"));
								hm.put("facility_id",
										jsonObject1.getString("facility_id"));
								hm.put("facility_name",
										jsonObject1.getString("facility_name"));
								hm.put("isFavorite",
										jsonObject1.getString("isFavorite"));

								hm.put("property_facility", jsonObject1.getString("property_facility"));

								hm.put("owner_mobile2", jsonObject1.getString("owner_mobile2"));
								hm.put("built_in", jsonObject1.getString("built_in"));
								hm.put("living", jsonObject1.getString("living"));
								hm.put("nearby", jsonObject1.getString("nearby"));
								hm.put("house_type", jsonObject1.getString("house_type"));
								hm.put("road_length", jsonObject1.getString("road_length"));
								hm.put("faceto", jsonObject1.getString("faceto"));
								hm.put("lease_until", jsonObject1.getString("lease_until"));


								// Rows are appended, so each pull adds the new batch below the
								// rows already shown.
								homeList.add(hm);
							}
							// The adapter is built once over homeList; later batches only notify
							// it.
							if (homeListAdapter == null) {
								Log.d(TAG_BOOKMARK, "New Adapter");
								homeListAdapter = new AllListAdapter(
										getActivity(), homeList);
								list.setAdapter(homeListAdapter);
							} else {
								Log.d(TAG_BOOKMARK, "Old Adapter");
								homeListAdapter.notifyDataSetChanged();
							}
							// Ends the pull indicator once the batch is applied to the list.
							list.onRefreshComplete();


						}

					} catch (JSONException e) {
						e.printStackTrace();
						// Rows added before a parse failure are still pushed to the list here. If
						// no adapter exists yet, they stay only in homeList and are not shown.
						if (homeListAdapter != null) {
							homeListAdapter.notifyDataSetChanged();
						}
						list.onRefreshComplete();
						Toast.makeText(getActivity(), R.string.toast_request_failed,
								Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Log.d(TAG_BOOKMARK, "Visible Not");
			}
		}
	}

	/**
	 * Parses a raw list response, either fresh from HomePostList or read back from the cache. It
	 * caches the text, appends the rows to homeList and refreshes the list. An empty string
	 * becomes [] and adds nothing, while null becomes [null], which throws and shows the failure
	 * toast.
	 */
	private void FileSystemAllListFragment(String result) {

		try {
			Log.d(TAG, "[" + result + "]");

			JSONArray jArray = new JSONArray("[" + result + "]");

			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsonObject = jArray.getJSONObject(i);

				// Reading response status
				Log.d(TAG + " Success", jsonObject.getString("success"));
				Log.d(TAG + " Data", jsonObject.getString("data"));

				JSONArray jsonArray1 = new JSONArray(jsonObject
						.getString("data"));

				// The write happens only after success and data have parsed. A response missing
				// either key never replaces the cache, but a response whose rows fail later in the
				// loop is still cached.
				writeToFile(result);

				// The read-back is only logged; the rows come from jsonArray1, which was parsed
				// above.
				String data = readFromFile();
				Log.d("REad from file", data);

				for (int j = 0; j < jsonArray1.length(); j++) {

					JSONObject jsonObject1 = jsonArray1.getJSONObject(j);

					HashMap<String, String> hm = new HashMap<String, String>();

					hm.put("post_id", jsonObject1.getString("post_id"));
					hm.put("product_id", jsonObject1.getString("product_id"));
					hm.put("category_name",
							jsonObject1.getString("category_name"));
					hm.put("title", jsonObject1.getString("title"));
					hm.put("description", jsonObject1.getString("description"));
					hm.put("address", jsonObject1.getString("address"));
					hm.put("cover_photo", jsonObject1.getString("cover_photo"));
					hm.put("photo1", jsonObject1.getString("photo1"));
					hm.put("photo2", jsonObject1.getString("photo2"));
					hm.put("photo3", jsonObject1.getString("photo3"));
					hm.put("photo4", jsonObject1.getString("photo4"));
					hm.put("photo5", jsonObject1.getString("photo5"));
					hm.put("photo6", jsonObject1.getString("photo6"));
					hm.put("price", jsonObject1.getString("price"));
					hm.put("price_word", jsonObject1.getString("price_word"));
					hm.put("area", jsonObject1.getString("area"));
					hm.put("mud_type", jsonObject1.getString("mud_type"));
					hm.put("bed", jsonObject1.getString("bed"));
					hm.put("bath", jsonObject1.getString("bath"));
					hm.put("kitchen", jsonObject1.getString("kitchen"));
					hm.put("road_length", jsonObject1.getString("road_length"));
					hm.put("latitude", jsonObject1.getString("latitude"));
					hm.put("longitude", jsonObject1.getString("longitude"));
					hm.put("status", jsonObject1.getString("status"));
					hm.put("owner_name", jsonObject1.getString("owner_name"));
					hm.put("owner_mobile",
							jsonObject1.getString("owner_mobile"));
					hm.put("owner_email", jsonObject1.getString("owner_email"));
					hm.put("owner_account",
							jsonObject1.getString("owner_account"));
					hm.put("approve_status",
							jsonObject1.getString("approve_status"));
					hm.put("total_viewers",
							jsonObject1.getString("total_viewers"));
					hm.put("submit_date", jsonObject1.getString("submit_date"));
					hm.put("property_facility",
							jsonObject1.getString("property_facility"));
					hm.put("facility_id", jsonObject1.getString("facility_id"));
					hm.put("facility_name",
							jsonObject1.getString("facility_name"));
					hm.put("isFavorite", jsonObject1.getString("isFavorite"));
					hm.put("owner_mobile2", jsonObject1.getString("owner_mobile2"));

					hm.put("faceto", jsonObject1.getString("faceto"));
					hm.put("built_in", jsonObject1.getString("built_in"));
					hm.put("living", jsonObject1.getString("living"));
					hm.put("nearby", jsonObject1.getString("nearby"));
					hm.put("house_type", jsonObject1.getString("house_type"));
					hm.put("lease_until", jsonObject1.getString("lease_until"));



					// Appends below existing rows, the same as the signed-in parser, so cached and
					// fresh batches stack in load order.
					homeList.add(hm);
				}

				// Creates the adapter only for the first batch of a view; later batches notify it
				// instead of replacing it.
				if (homeListAdapter == null) {
					Log.d(TAG, "New Adapter");
					homeListAdapter = new AllListAdapter(getActivity(), homeList);
					list.setAdapter(homeListAdapter);
				} else {
					Log.d(TAG, "Old Adapter");
					homeListAdapter.notifyDataSetChanged();
				}
				list.onRefreshComplete();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Shows any rows added before the failure, but only if an adapter already exists.
			if (homeListAdapter != null) {
				homeListAdapter.notifyDataSetChanged();
			}
			list.onRefreshComplete();
			Toast.makeText(getActivity(), R.string.toast_request_failed,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Overwrites the private file named online with the response text in the platform's default
	 * charset. Opening it with MODE_PRIVATE and no append flag replaces its earlier content. Any
	 * failure is printed and otherwise ignored.
	 */
	private void writeToFile(String data) {
		String filename = "online";
		String string = data;
		FileOutputStream outputStream;

		try {
			outputStream = getActivity().openFileOutput(filename,
					Context.MODE_PRIVATE);
			outputStream.write(string.getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the cached response with its line breaks dropped. It returns an empty string when
	 * the file is missing or cannot be read, and logs the reason.
	 */
	private String readFromFile() {

		String ret = "";

		try {
			// openFileInput throws FileNotFoundException until writeToFile has run at least once,
			// so the first offline guest start ends in the catch below.
			InputStream inputStream = getActivity().openFileInput("online");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
			}
		} catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
		} catch (IOException e) {
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}

}
