/*
 * Shows a grid of decor photos for category 2 and opens a full-screen viewer for the tapped one.
 * onCreateView starts a DecoreBathRoom task when a connection is reported, and its background step
 * fetches the list over HTTP. onPostExecute then replaces decore_all with a new list of photo
 * maps, rebuilds imagePath with the matching full photo URLs and binds a new adapter to the grid.
 * The click listener reads decore_all, imagePath and count, so each tap uses what the last
 * finished load left there.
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

public class Fragment_Bathrooms extends Fragment  {

	/**
	 * The tag comes from DecoreAll's simple name, so this fragment's log lines appear under that
	 * name.
	 */
	private static final String TAG = DecoreAll.class.getSimpleName();

	View rootView;
	TransparentProgressDialog pd;
	InternetConnectionDetector cd;
	DecoreAllAdapter decore_Adapter;
	GridView grid_images;
	
	boolean timeout = false;
	/**
	 * Replaced by a new list at the start of each onPostExecute. The adapter keeps whichever list
	 * object was current when it was built.
	 */
	private ArrayList<HashMap<String, String>> decore_all = new ArrayList<HashMap<String, String>>();
	/**
	 * Sent as pageLimit. Nothing in this class changes it from 0, so every request asks for the
	 * same page.
	 */
	int page = 0;
	/**
	 * Copied from the response's count field and passed on to the viewer. It is null until a load
	 * parses.
	 */
	String count;

	
	String full_photo;

	/**
	 * Full photo URLs in the same order as decore_all, so a grid position indexes both lists
	 * alike.
	 */
	ArrayList<String> imagePath = new ArrayList<String>();
	public Fragment_Bathrooms() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_decore, container, false);

		grid_images = (GridView) rootView.findViewById(R.id.grid_images);
		pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
		cd = new InternetConnectionDetector(getActivity());

		
		if (cd.isConnectingToInternet()) {
	
			DecoreBathRoom bathroom = new DecoreBathRoom();
			bathroom.execute();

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
				
				newImageView.putExtra("arraywith_photo", imagePath);
				// The tapped grid position is used as an index into decore_all to pick the full
				// photo. The viewer also gets the whole imagePath, the position and count.
				full_photo = decore_all.get(position).get("photo");
				newImageView.putExtra("photo", full_photo);
				newImageView.putExtra("position", position);
				newImageView.putExtra("count", count);

				System.out.print("ConvertArray" + position);
				// The viewer is started for a result with request code 500.
				startActivityForResult(newImageView, 500);

			}
		});

		return rootView;
	}
	/**
	 * True only while the fragment is added, not detached and not being removed. The task's
	 * callback checks it before touching views.
	 */
	public boolean isFragmentUIActive() {

		return isAdded() && !isDetached() && !isRemoving();

	}

	private class DecoreBathRoom extends AsyncTask<Context, Void, String> {

		@Override
		protected String doInBackground(Context... url) {
			String ret = null;
			HttpClient client = new DefaultHttpClient();
			// The category id is fixed at 2 here, while the dining fragment uses 5; pageLimit
			// takes page.
			String requestUrl = "http://www.listings-portal.example/api/v1.0/decor/listDecor?category_id=2&pageLimit=" + page;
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

				// A socket timeout is only logged. timeout stays false and ret stays null, so
				// onPostExecute goes on to parse a null result.
				Log.d(TAG, "Socket Error");
			} catch (ConnectTimeoutException e) {
				// A connect timeout sets the flag. onPostExecute clears it after the toast, so a
				// later load starts with it false.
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

			// Both lists are reset before the visibility check, so they are also emptied after a
			// timeout or when the fragment is inactive. In those cases the grid keeps its old
			// adapter, which still holds the previous list object.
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
						// The brackets turn the single response object into a one-element array. A
						// null result becomes "[null]", getJSONObject(0) throws JSONException, and
						// the catch prints it without rebinding the grid.
						JSONArray jArray = new JSONArray("[" + result + "]");
						for (int i = 0; i < jArray.length(); i++) {

							JSONObject jsonObject = jArray.getJSONObject(i);
							Log.d(TAG + " Success",
									jsonObject.getString("success"));
							Log.d(TAG + " Data", jsonObject.getString("data"));
							// A response without count throws JSONException before any row is
							// read.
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
								// is the map just added. imagePath is cleared with decore_all, so it
								// holds this response's photos.
								full_photo = decore_all.get(j).get("photo");
								imagePath.add(full_photo);
							}

							// A new adapter is needed after each load, because decore_all is now a
							// different list object from the one the old adapter holds.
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
