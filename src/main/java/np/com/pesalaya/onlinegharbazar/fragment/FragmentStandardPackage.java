/*
 * Shows the entries of one package in a list and lets the user go on to order it. When the view is
 * created and a connection is reported, a BasicPackage task fetches the package info over HTTP off
 * the UI thread. Its onPostExecute parses the JSON into maps, appends them to packageList and
 * shows them in list_package through an adapter. The timeout flag is written by the background
 * step and read on the UI thread after the task ends. The submit button opens OrderPackageActivity
 * with catagory_id "2" whether or not the load succeeded.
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
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.LinkedList;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.OrderPackageActivity;
import np.com.pesalaya.onlinegharbazar.adapter.PackageDetailAdapter;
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

public class FragmentStandardPackage extends Fragment {

	private static final String TAG = FragmentStandardPackage.class.getSimpleName();

	View rootView;
	InternetConnectionDetector cd;
	TransparentProgressDialog pd;
	ListView list_package;
	Button img_submit_standard;
	PackageDetailAdapter packageListAdapter;
	/**
	 * The adapter is given this same list object, so changes made here show after a notification.
	 * Each row is a map with package_title and status keys.
	 */
	private LinkedList<HashMap<String, String>> packageList = new LinkedList<HashMap<String, String>>();
	BasicPackage basic_pacakage;
	SharedPreferences pref;
	int page = 0;
	/**
	 * Set by the background step on a socket or connect timeout and read in onPostExecute to show
	 * the timeout toast instead of parsing. Only onCreateView sets it back to false.
	 */
	boolean timeout = false;
	String user_id = "";

	public FragmentStandardPackage() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.package_standard, container, false);

		list_package = (ListView) rootView.findViewById(R.id.list_package);
		img_submit_standard = (Button) rootView.findViewById(R.id.img_submit_standard);

		pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);
		cd = new InternetConnectionDetector(getActivity());

		// Clearing the list and dropping the adapter before a load gives a recreated view an empty
		// list and a fresh adapter bound to its own ListView. Without this, onPostExecute would
		// notify an adapter still attached to the old view.
		if (cd.isConnectingToInternet()) {
			timeout = false;
			packageList.clear();
			packageListAdapter = null;
			basic_pacakage = new BasicPackage();
			basic_pacakage.execute();
		} else {
			// With no connection no task runs, so the list stays empty while the submit button
			// still works.
			Toast.makeText(getActivity(), R.string.toast_no_internet,
					Toast.LENGTH_SHORT).show();
		}

		img_submit_standard.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent order = new Intent(getActivity(), OrderPackageActivity.class);
				order.putExtra("catagory_id", "2");
				getActivity().startActivity(order);
				
			}
		});

		return rootView;
	}

	/**
	 * The task's callback checks this before touching views or getActivity(), since the task can
	 * finish after the fragment has left its activity.
	 */
	public boolean isFragmentUIActive() {
		return isAdded() && !isDetached() && !isRemoving();
	}

	/**
	 * Loads one package's details once and appends its rows, each with package_title and status,
	 * to packageList.
	 */
	private class BasicPackage extends AsyncTask<Context, Void, String> {

		@Override
		protected String doInBackground(Context... url) {
			String ret = null;
			// A new client is built for each request, and the package id in the query is fixed at
			// 2.
			HttpClient client = new DefaultHttpClient();
			String requestUrl = "http://www.listings-portal.example/api/v1.0/package/packageInfo?package_id=2";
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
					// Lines are joined with no separator. JSON still parses, since newlines
					// between tokens are only whitespace.
					while ((line = bufferedReader.readLine()) != null)
						result += line;

					inputStream.close();
					ret = result;
				}
				Log.d(TAG, "Response: " + ret);
			} catch (SocketTimeoutException e) {
				// Only the two timeout types set the flag. Protocol and other I/O errors are
				// printed and leave ret null, which onPostExecute then tries to parse.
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
			// Null when the request failed or the entity gave no stream.
			return ret;
		}

		@Override
		protected void onPostExecute(String result) {

			if (isFragmentUIActive()) {
				Log.d(TAG, "Visible");
				pd.dismiss();

				if (timeout) {
					Toast.makeText(getActivity(),
							R.string.toast_connection_timeout,
							Toast.LENGTH_SHORT).show();
				} else {
					try {
						Log.d(TAG, "[" + result + "]");
						// The body is expected to be one JSON object, so the brackets make a
						// one-element array and the outer loop runs once. A null result becomes
						// "[null]", getJSONObject(0) throws JSONException, and the catch below
						// leaves the list unchanged.
						JSONArray jArray = new JSONArray("[" + result + "]");
						for (int i = 0; i < jArray.length(); i++) {

							JSONObject jsonObject = jArray.getJSONObject(i);
							Log.d(TAG + " Success", jsonObject.getString("success"));
							Log.d(TAG + " Data", jsonObject.getString("data"));
							// The data value is read back as text and parsed again as an array;
							// getString on an array value returns its JSON text.
							JSONArray jsonArray1 = new JSONArray(
									jsonObject.getString("data"));

							for (int j = 0; j < jsonArray1.length(); j++) {

								JSONObject jsonObject1 = jsonArray1
										.getJSONObject(j);

								HashMap<String, String> map = new HashMap<String, String>();

								// A row without package_title or status throws JSONException,
								// which stops the parse. Rows already appended stay in
								// packageList, but the adapter is not created or notified for
								// them.
								map.put("package_title",
										jsonObject1.getString("package_title"));

								map.put("status",
										jsonObject1.getString("status"));

								// Rows are appended; the list is cleared before each new
								// view's load.
								packageList.add(map);

							}

							// The adapter holds a reference to packageList, so after the
							// first response only a change notification is needed to show appended
							// rows.
							if (packageListAdapter == null) {
								Log.d(TAG, "New Adapter");
								packageListAdapter = new PackageDetailAdapter(getActivity(),
										packageList);
								list_package.setAdapter(packageListAdapter);

							} else {
								Log.d(TAG, "Old Adapter");
								packageListAdapter.notifyDataSetChanged();
							}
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
