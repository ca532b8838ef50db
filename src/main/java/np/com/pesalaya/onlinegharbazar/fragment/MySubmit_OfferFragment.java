/*
 * Shows the listings submitted by the user whose id is stored in the Profile preferences, in a
 * pull-to-refresh list, and opens a detail screen for a tapped row. Creating the view resets the
 * shared state and starts a SubmitOffer task. Pulling from the bottom starts another task, with
 * page set to the number of rows already held. Each task fetches one JSON page on a background
 * thread, and onPostExecute parses it on the UI thread into string maps appended to homeList,
 * which the adapter displays. The click handler reads those same maps, so its keys must match what
 * the parser stores.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import np.com.pesalaya.onlinegharbazar.activity.DetailActivity;
import np.com.pesalaya.onlinegharbazar.activity.LandonSalesDetailActivity;
import np.com.pesalaya.onlinegharbazar.adapter.MyOfferAdapter;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;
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

public class MySubmit_OfferFragment extends Fragment {

	private static final String TAG = MySubmit_OfferFragment.class
			.getSimpleName();
	View rootView;
	InternetConnectionDetector cd;
	TransparentProgressDialog pd;
	PullToRefreshListView list;
	/**
	 * Grows across pages and is cleared only when a new view loads. The adapter holds this same
	 * list, so appending to it and then notifying the adapter shows the new rows.
	 */
	private LinkedList<HashMap<String, String>> homeList = new LinkedList<HashMap<String, String>>();
	/**
	 * Null until the first page parses. onCreateView sets it back to null so that the next
	 * response builds a fresh adapter for the new list view.
	 */
	MyOfferAdapter homeListAdapter;
	/**
	 * Offset sent as pageLimit. It is 0 for the first request and then the current row count, so
	 * after 20 rows a pull asks for pageLimit=20.
	 */
	int page = 0;
	/**
	 * Written by doInBackground on a background thread when a connect or socket timeout is caught,
	 * then read and reset in onPostExecute. onRefresh also clears it before each new request, so
	 * an old timeout cannot block parsing.
	 */
	boolean timeout = false;
	/**
	 * Holds the most recently started task. Each load replaces it with a new instance, because an
	 * AsyncTask can be executed only once.
	 */
	SubmitOffer ll;
	SharedPreferences pref;
	String user_id = "";
	RobotoTextView emptyElement;

	/**
	 * Built on each click from the row's category. It is kept as a field but is only used inside
	 * the click handler.
	 */
	Intent intent;
	String  category_name;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater
				.inflate(R.layout.fragment_all_list, container, false);
        emptyElement = (RobotoTextView) rootView.findViewById(R.id.emptyElement);
		list = (PullToRefreshListView) rootView.findViewById(R.id.list_all);
		// Only a pull up from the bottom fires onRefresh, so a pull appends the next page rather
		// than reloading from the top.
		list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

		pref = getActivity().getSharedPreferences("Profile",
				Context.MODE_PRIVATE);
		// Defaults to an empty string when no user_id is stored, and the request then carries an
		// empty user_id parameter.
		user_id = pref.getString("user_id", "");
		pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
		cd = new InternetConnectionDetector(getActivity());
		// The view can be recreated while this fragment instance, and so homeList, survives.
		// Clearing the list, dropping the adapter and zeroing page makes the first request start
		// from offset 0. The dialog shown here is dismissed in onPostExecute.
		if (cd.isConnectingToInternet()) {
			homeList.clear();
			homeListAdapter = null;
			page = 0;
			pd.show();
			ll = new SubmitOffer();
			ll.execute();
		} else {
			// Without a connection nothing loads, and the list stays empty until a later pull
			// succeeds.
			Toast.makeText(getActivity(), R.string.toast_no_internet,
					Toast.LENGTH_SHORT).show();
		}
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.d(TAG, "Pull up to refresh");
				cd = new InternetConnectionDetector(getActivity());
				if (cd.isConnectingToInternet()) {
					timeout = false;
					// The offset is the count of rows already loaded: with 15 rows loaded, page is
					// 15. No progress dialog is shown for these requests.
					page = homeList.size();
					ll = new SubmitOffer();
					ll.execute();
				} else {
					// Ends the pull indicator here, since no task will run to end it.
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

					// Row positions start one past homeList indices, so position 1 maps to
					// homeList index 0. The same position - 1 lookup is used for every extra
					// below.
					category_name = homeList.get(position - 1).get("category_name");
					System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
					System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
					System.out.print("RESPONSE_CATEGORY_NAME:" + category_name);
                    // The category string, compared without case, picks the detail screen: House,
                    // Land or Business.
                    if (category_name.equalsIgnoreCase("House")) {
                         intent = new Intent(getActivity(), DetailActivity.class);
                    }else if(category_name.equalsIgnoreCase("Land")) {
                        intent = new Intent(getActivity(), LandonSalesDetailActivity.class);
                    }
					else if(category_name.equalsIgnoreCase("Business")) {
						intent = new Intent(getActivity(), BusinessActivity.class);					}

					// Extras copy the row's values, some under new keys: owner_name becomes name,
					// facility_name becomes faclities, bed, bath and kitchen gain a number_
					// prefix, built_in becomes builtin and house_type becomes housetype.
					intent.putExtra("cover_photo", homeList.get(position - 1)
							.get("cover_photo"));
					intent.putExtra("post_id", homeList.get(position - 1).get(
							"post_id"));
					intent.putExtra("title", homeList.get(position - 1).get(
							"title"));
                    intent.putExtra("post_id",
                            homeList.get(position - 1).get("post_id"));
                    intent.putExtra("title", homeList.get(position - 1).get(
                            "title"));
                    intent.putExtra("name",
                            homeList.get(position - 1).get("owner_name"));
                    intent.putExtra("description",
                            homeList.get(position - 1).get("description"));
                    intent.putExtra("address",
                            homeList.get(position - 1).get("address"));
                    intent.putExtra("useremail", homeList.get(position - 1).get("owner_email"));
                    intent.putExtra("usermobile",
                            homeList.get(position - 1).get("owner_mobile"));
                    intent.putExtra("usermobile2",
                            homeList.get(position - 1).get("owner_mobile2"));

                    intent.putExtra("number_bed",
                            homeList.get(position - 1).get("bed"));
                    intent.putExtra("number_bath",
                            homeList.get(position - 1).get("bath"));
                    intent.putExtra("number_kitchen",
                            homeList.get(position - 1).get("kitchen"));


                    intent.putExtra("faclities",
                            homeList.get(position - 1).get("facility_name"));
                    intent.putExtra("area",
                            homeList.get(position - 1).get("area"));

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
					intent.putExtra("isFavorite", homeList.get(position-1).get("isFavorite"));
					intent.putExtra("latitude", homeList.get(position-1).get("latitude"));
					intent.putExtra("longitude", homeList.get(position-1).get("longitude"));
					intent.putExtra("faceto", homeList.get(position-1).get("faceto"));
					intent.putExtra("builtin", homeList.get(position-1).get("built_in"));
					intent.putExtra("nearby", homeList.get(position-1).get("nearby"));
					intent.putExtra("living", homeList.get(position-1).get("living"));
					intent.putExtra("housetype", homeList.get(position-1).get("house_type"));
					intent.putExtra("faceto", homeList.get(position-1).get("faceto"));
					intent.putExtra("nearby", homeList.get(position-1).get("nearby"));
					intent.putExtra("lease_until", homeList.get(position-1).get("lease_until"));
					intent.putExtra("road_length", homeList.get(position-1).get("road_length"));

					// Started through the host activity, since the intent was built with the
					// fragment's activity as context.
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), R.string.toast_no_internet,
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		return rootView;
	}

	/**
	 * True only while the fragment is attached and not being removed. onPostExecute checks it
	 * before touching views, because the task can finish after the user has left.
	 */
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

	/**
	 * Performs one network request and parses its result. The Context parameter type goes unused,
	 * since execute is called with no arguments.
	 */
	private class SubmitOffer extends AsyncTask<Context, Void, String> {

		@Override
		protected String doInBackground(Context... urls) {
			// Stays null when the request throws or the entity has no stream. onPostExecute then
			// fails to parse it and shows the request-failed toast, unless timeout is set.
			String response = null;
			HttpClient client = new DefaultHttpClient();
			Log.d(TAG,
					"Url: https://www.listings.example/api/v1.0/profile/profilePostList?device_token="
							+ Constant.device_token + "&user_id=" + user_id
							+ "&pageLimit=" + page);
			// The query carries the device token from Constant, the stored user_id and page as
			// pageLimit, and matches the URL logged above.
			HttpGet request = new HttpGet(
					"https://www.listings.example/api/v1.0/profile/profilePostList?device_token="
							+ Constant.device_token + "&user_id=" + user_id
							+ "&pageLimit=" + page);

			try {
				HttpResponse httpresponse = client.execute(request);

				InputStream inputStream = httpresponse.getEntity().getContent();
				String result = null;

				if (inputStream != null) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					String line = "";
					result = "";
					// readLine strips line breaks, so a multi-line body is joined into one string.
					// JSON is unaffected, because newlines between tokens are only whitespace.
					while ((line = bufferedReader.readLine()) != null) {
						result += line;
					}
					inputStream.close();
					response = result;
				}

				Log.d(TAG, "Response: " + response);
			} catch (SocketTimeoutException ste) {
				// Both timeout types are subclasses of IOException, so they must be caught before
				// it. Only these two set timeout, so other protocol and I/O errors take the
				// parse-failure path instead.
				timeout = true;
				Log.d(TAG, "Socket Error");
			} catch (ConnectTimeoutException cte) {
				timeout = true;
				Log.d(TAG, "Timeout Error");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return response;
		}

		@Override
		protected void onPostExecute(String response) {

			// pd is dismissed first, so the dialog closes even when the fragment is gone.
			pd.dismiss();
			if (isFragmentUIActive()) {
				Log.d(TAG, "Visible");
                // A timeout skips parsing and ends the pull indicator, leaving homeList unchanged.
                if (timeout) {
					timeout = false;
					list.onRefreshComplete();
					Toast.makeText(getActivity(), R.string.toast_connection_timeout, Toast.LENGTH_SHORT).show();
                } else {
					JSONArray jArray;
					try {
						Log.d(TAG, "[" + response + "]");
						// Wrapping the body in brackets lets a single top-level object be parsed
						// as a one-element array. A null response becomes [null], and
						// getJSONObject then throws into the catch below.
						jArray = new JSONArray("[" + response + "]");

						// Runs once, for the wrapped object. Its success and data keys must both
						// exist, or getString throws.
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonObject = jArray.getJSONObject(i);
							Log.d(TAG + " Success",
									jsonObject.getString("success"));
							Log.d(TAG + " Data", jsonObject.getString("data"));

							// data is read as a string and parsed again as an array of posts. An
							// empty array adds no rows.
							JSONArray jsonArray = new JSONArray(jsonObject
									.getString("data"));

							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonObject2 = jsonArray
										.getJSONObject(j);
								// Every key read below must be present in each post. A missing one
								// throws, leaving the rows already added from this page in
								// homeList.
								HashMap<String, String> map = new HashMap<String, String>();

								map.put("cover_photo",
										jsonObject2.getString("cover_photo"));
								map.put("post_id",
										jsonObject2.getString("post_id"));
								map.put("product_id",
										jsonObject2.getString("product_id"));
								map.put("category_name",
										jsonObject2.getString("category_name"));
								map.put("title",
										jsonObject2.getString("title"));
								map.put("description",
										jsonObject2.getString("description"));
								map.put("address",
										jsonObject2.getString("address"));

								map.put("photo1",
										jsonObject2.getString("photo1"));
								map.put("photo2",
										jsonObject2.getString("photo2"));
								map.put("photo3",
										jsonObject2.getString("photo3"));
								map.put("photo4",
										jsonObject2.getString("photo4"));
								map.put("photo5",
										jsonObject2.getString("photo5"));
								map.put("photo6",
										jsonObject2.getString("photo6"));

								map.put("price",
										jsonObject2.getString("price"));
								map.put("price_word",
										jsonObject2.getString("price_word"));
								map.put("area", jsonObject2.getString("area"));
								map.put("mud_type",
										jsonObject2.getString("mud_type"));
								map.put("bed", jsonObject2.getString("bed"));
								map.put("bath", jsonObject2.getString("bath"));
								map.put("kitchen",
										jsonObject2.getString("kitchen"));
								map.put("road_length",
										jsonObject2.getString("road_length"));
								map.put("latitude",
										jsonObject2.getString("latitude"));
								map.put("longitude",
										jsonObject2.getString("longitude"));
								map.put("status",
										jsonObject2.getString("status"));
								map.put("owner_name",
										jsonObject2.getString("owner_name"));
								map.put("owner_mobile",
										jsonObject2.getString("owner_mobile"));
								map.put("owner_email",
										jsonObject2.getString("owner_email"));
								map.put("owner_account", jsonObject2
										.getString("owner_account"));
								map.put("approve_status",
										jsonObject2.getString("approve_status"));
								map.put("total_viewers", jsonObject2
										.getString("total_viewers"));
								map.put("submit_date",
										jsonObject2.getString("submit_date"));
								map.put("property_facility", jsonObject2
										.getString("property_facility"));
								map.put("facility_id",
										jsonObject2.getString("facility_id"));
								map.put("facility_name",
										jsonObject2.getString("facility_name"));
								map.put("isFavorite", jsonObject2.getString("isFavorite"));
								map.put("owner_mobile2", jsonObject2.getString("owner_mobile2"));
								map.put("faceto", jsonObject2.getString("faceto"));
								map.put("built_in", jsonObject2.getString("built_in"));

								map.put("living", jsonObject2.getString("living"));
								map.put("nearby", jsonObject2.getString("nearby"));
								map.put("house_type", jsonObject2.getString("house_type"));
								map.put("lease_until", jsonObject2.getString("lease_until"));

								// Appends in server order after any earlier pages, so homeList
								// indices keep matching list positions minus one.
								homeList.add(map);
							}

							// The adapter and empty view are created once per view, on the first
							// successful response. Later pages only notify the existing adapter.
							if (homeListAdapter == null) {
								Log.d(TAG, "New Adapter");
								homeListAdapter = new MyOfferAdapter(
										getActivity(), homeList);
								list.setAdapter(homeListAdapter);
                                list.setEmptyView(rootView.findViewById(R.id.emptyElement));
                                // The empty view shows this text only while the loaded list has no
                                // rows.
                                emptyElement.setText("NO SUBMIT.");

							} else {
								Log.d(TAG, "Old Adapter");
								homeListAdapter.notifyDataSetChanged();
							}
							// Runs inside the loop, so every successful parse ends the pull
							// indicator.
							list.onRefreshComplete();
                        }
					} catch (JSONException e) {
						e.printStackTrace();
						// After a parse failure, rows added before the exception are shown if an
						// adapter already exists. Otherwise they stay in homeList until the next
						// successful response builds one.
						if (homeListAdapter != null) {
							homeListAdapter.notifyDataSetChanged();
						}
						list.onRefreshComplete();
						Toast.makeText(getActivity(), R.string.toast_request_failed, Toast.LENGTH_SHORT).show();
					}
                }
			} else {
				// When the fragment is no longer active, the response is dropped and homeList is
				// left untouched.
				Log.d(TAG, "Visible Not");
			}
		}

	}
}
