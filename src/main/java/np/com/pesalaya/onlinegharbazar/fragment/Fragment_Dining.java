/*
 * Shows a grid of decor photos for category 5 and opens a full-screen viewer for the tapped one.
 * onCreateView starts a DecoreDiningRoom task when a connection is reported, and its background
 * step fetches the list over HTTP. onPostExecute resets decore_all and imagePath, fills them from
 * the JSON rows and binds a new adapter to the grid. The click listener sends the current row
 * list, photo URLs, position and count to the viewer, so a tap reflects the last finished load.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.FullImageViewActivityDecoree;
import np.com.pesalaya.onlinegharbazar.adapter.DecoreAllAdapter;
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

public class Fragment_Dining extends Fragment  {

	/**
	 * The tag is DecoreAll's simple name, so log lines from this fragment appear under that name.
	 */
	private static final String TAG = DecoreAll.class.getSimpleName();

	View rootView;
	TransparentProgressDialog pd;
	InternetConnectionDetector cd;
	
	GridView grid_images;
	
	
	boolean timeout = false;
	/**
	 * Holds one map per photo, with thumb_photo, photo, category_id and title. A new list object
	 * replaces it on each finished load.
	 */
	private ArrayList<HashMap<String, String>> decore_all = new ArrayList<HashMap<String, String>>();
	DecoreAllAdapter decore_Adapter;
	/**
	 * Used as pageLimit in the request and left at 0 by this class.
	 */
	int page = 0;
	/**
	 * Taken from the response's count field and forwarded as a string extra. It is null before the
	 * first successful parse.
	 */
	String count;
	/**
	 * Full photo URLs in grid order, cleared and refilled together with decore_all.
	 */
	ArrayList<String> imagePath = new ArrayList<String>();
	String full_photo;

	
	
	public Fragment_Dining() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_decore, container, false);

		grid_images = (GridView) rootView.findViewById(R.id.grid_images);
		pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
		cd = new InternetConnectionDetector(getActivity());

		if (cd.isConnectingToInternet()) {
			
			DecoreDiningRoom dining = new DecoreDiningRoom();
			dining.execute();

		} else {
			Toast.makeText(getActivity(), R.string.toast_no_internet,
					Toast.LENGTH_SHORT).show();
		}

		
		grid_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent newImageView = new Intent(getActivity(),
						FullImageViewActivityDecoree.class);
			

				// Unlike the bathroom fragment, the whole row list is sent as well. An ArrayList
				// of HashMaps goes into the Intent as a Serializable extra.
				newImageView.putExtra("arraylist", decore_all);
				// The grid position indexes decore_all directly, since the adapter was built from
				// that list in the same order.
				full_photo = decore_all.get(position).get("photo");
				newImageView.putExtra("photo", full_photo);
				newImageView.putExtra("arraywith_photo", imagePath);
								newImageView.putExtra("position", position);
								newImageView.putExtra("count", count);
												System.out.print("ConvertArray" + imagePath);
								// Opened for a result under request code 500.
								startActivityForResult(newImageView, 500);

			}
		});


		return rootView;
	}

	/**
	 * The task's callback checks this, because the download can finish after the fragment is
	 * detached or removed.
	 */
	public boolean isFragmentUIActive() {

		return isAdded() && !isDetached() && !isRemoving();

	}

	private class DecoreDiningRoom extends AsyncTask<Context, Void, String> {

		@Override
		protected String doInBackground(Context... url) {
			String ret = null;
			HttpClient client = new DefaultHttpClient();
			// Category id 5 is fixed in the query string, and page supplies pageLimit.
			String requestUrl = "http://www.listings-portal.example/api/v1.0/decor/listDecor?category_id=5&pageLimit=" + page;
			Log.d(TAG, "Url: " + requestUrl);
			HttpGet request = new HttpGet(requestUrl);

			try {
				HttpResponse response = client.execute(request);
				InputStream inputStream = response.getEntity().getContent();
				if (inputStream != null) {
					BufferedReader bufferedReader = new BufferedReader(
							new InputStreamReader(inputStream));
					String line = "";
					String result = "";
					while ((line = bufferedReader.readLine()) != null)
						result += line;

					inputStream.close();
					ret = result;
				}
				Log.d(TAG, "Response: " + ret);
			} catch (SocketTimeoutException e) {

				// This catch sets no flag, so after a socket timeout onPostExecute parses a null
				// result and the JSONException handler ends the load.
				Log.d(TAG, "Socket Error");
			} catch (ConnectTimeoutException e) {
				// Only a connect timeout leads to the timeout toast; the flag is reset once shown.
				timeout = true;
				Log.d(TAG, "Timeout Error");
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {

			// Resetting here, ahead of the visibility check, empties both lists even when nothing
			// gets parsed. The grid's existing adapter keeps referring to the old list object.
			decore_all = new ArrayList<HashMap<String, String>>();
			imagePath.clear();

			if (isFragmentUIActive()) {

				Log.d(TAG, "Visible");

				if (timeout) {
					timeout = false;
					Toast.makeText(getActivity(),
							R.string.toast_connection_timeout,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						Log.d(TAG, "[" + result + "]");
						// Wrapping in brackets gives a one-element array, so the outer loop runs
						// once per response. A null result becomes "[null]", and getJSONObject(0)
						// throws.
						JSONArray jArray = new JSONArray("[" + result + "]");
						for (int i = 0; i < jArray.length(); i++) {

							JSONObject jsonObject = jArray.getJSONObject(i);
							Log.d(TAG + " Success",
									jsonObject.getString("success"));
							Log.d(TAG + " Data", jsonObject.getString("data"));
							// count is read before the rows, so a response without it stops the
							// parse with nothing added.
							count = jsonObject.getString("count");
							JSONArray jsonArray1 = new JSONArray(
									jsonObject.getString("data"));

							for (int j = 0; j < jsonArray1.length(); j++) {

								JSONObject jsonObject1 = jsonArray1
										.getJSONObject(j);

								HashMap<String, String> map = new HashMap<String, String>();

								map.put("thumb_photo",
										jsonObject1.getString("thumb_photo"));

								map.put("photo",
										jsonObject1.getString("photo"));
								map.put("category_id",
										jsonObject1.getString("category_id"));

								map.put("title", jsonObject1
										.getString("title"));
								

								decore_all.add(map);
								// The outer loop runs once and the list starts empty, so index j
								// is the map just added.
								full_photo = decore_all.get(j).get("photo");
								imagePath.add(full_photo);
								System.out.print("Photo" + imagePath);
							}

							// The adapter is rebuilt because decore_all was replaced, so notifying
							// the previous adapter would not show the new rows.
							decore_Adapter = new DecoreAllAdapter(getActivity(),
									decore_all);
							grid_images.setAdapter(decore_Adapter);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

			} else {
				Log.d(TAG, "Visible Not");
			}

		}

	}

}
