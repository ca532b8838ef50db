/*
 * Shows the signed-in user's stored profile (name, address, mobile, email, photo), read from the
 * "Profile" preferences, and offers an options menu to edit the profile, change the password,
 * toggle push notifications and log out. Network work runs in AsyncTask inner classes. Two of them
 * fetch this device's push status over HTTP GET into Constant.status, one posts a new push status,
 * and one posts a logout. The "Notification ON/OFF" menu title is built from Constant.status, so
 * the fetch started in onCreateView invalidates the menu once the status arrives, and the title is
 * rebuilt. All tasks share the timeout flag: doInBackground sets it and onPostExecute reports and
 * clears it.
 */
package np.com.pesalaya.onlinegharbazar.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.AQuery;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import np.com.pesalaya.onlinegharbazar.R;
import np.com.pesalaya.onlinegharbazar.activity.ChangePasswordActivity;
import np.com.pesalaya.onlinegharbazar.activity.EditProfileActivity;
import np.com.pesalaya.onlinegharbazar.activity.LoginActivity;
import np.com.pesalaya.onlinegharbazar.activity.SplashScreenActivity;
import np.com.pesalaya.onlinegharbazar.util.Constant;
import np.com.pesalaya.onlinegharbazar.util.InternetConnectionDetector;
import np.com.pesalaya.onlinegharbazar.util.RobotoTextView;
import np.com.pesalaya.onlinegharbazar.util.SquareImageView;
import np.com.pesalaya.onlinegharbazar.util.TransparentProgressDialog;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class MyProfileFragment extends Fragment {

	private static final String TAG = MyProfileFragment.class.getSimpleName();
	/**
	 * Primary colour, resolved in onCreateView and used to tint the whole "ON" menu title.
	 */
	int colorBlue;
	TransparentProgressDialog pd;
	SquareImageView img_profile;
	ImageView img_cover;
	RobotoTextView txt_name, txt_current_address, txt_mobile_number, txt_email;
	AQuery aq;
	SharedPreferences pref;
	/**
	 * Refreshed from the "Profile" preferences in both onCreateView and onResume, so values saved
	 * by another screen show on return.
	 */
	String full_name, email_address, mobile, current_address,
			user_id, profile_image, cover_image;
	String fb_login;

	private Menu menu;

	/**
	 * Set on a background thread when a connect or socket timeout is caught, then read and reset
	 * on the main thread in onPostExecute. It is one field shared by all four task types, so the
	 * next task to post its result reports the timeout.
	 */
	boolean timeout = false;

	InternetConnectionDetector cd;
	
	/* notification menu item */
	MenuItem menuItem;
	/**
	 * Compared case-insensitively with the menu title in onOptionsItemSelected to choose the
	 * toggle direction, so they must match the text the item is given.
	 */
	private String on="Notification ON", off="Notification OFF";
	private boolean switch_OnOFF =true;
	private SharedPreferences pref_setting;
	private SharedPreferences.Editor settingEditor;
	
	/* json parsing set-up */
	private static final String RESPONSE_SUCCESS="success";
	private static final String RESPONSE_MESSAGE="message";
	private final String RESPONSE_CODE = "id";
	private final String RESPONSE_STATUS = "status";
	private String code;

	/*gcm*/
	String notification;
	/**
	 * Compared with Constant.status to pick the ON title, and sent as push_status when turning
	 * notifications on; the off path sends the literal "disable".
	 */
	String enable = "enable";
	String push_token_enable;
	String disable;
	/**
	 * The push status that SettingTask posts; onOptionsItemSelected assigns it just before
	 * creating the task.
	 */
	private String status;
	
	RelativeLayout rel;
	LinearLayout linear;
	
	String catch_status;

	public MyProfileFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Add this line in order for this fragment to handle menu events.
		setHasOptionsMenu(true);
		
		pref_setting=getActivity().getSharedPreferences("Setting",Context.MODE_PRIVATE);
		settingEditor = pref_setting.edit();

		pref = getActivity().getSharedPreferences("Profile", Context.MODE_PRIVATE);
	}
	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.fragment_my_profile,
				container, false);

		aq = new AQuery(getActivity());
		this.colorBlue = getResources().getColor(R.color.colorPrimary);
		pd = new TransparentProgressDialog(getActivity(), R.drawable.ic_loading);

		notification=SplashScreenActivity.push_token_enable;

		linear=(LinearLayout)rootView.findViewById(R.id.main);
		rel=(RelativeLayout) rootView.findViewById(R.id.relativeLayout);
		
		aq = new AQuery(getActivity());
		img_profile = (SquareImageView) rootView.findViewById(R.id.img_profile);
		txt_name = (RobotoTextView) rootView.findViewById(R.id.txt_name);
		txt_current_address = (RobotoTextView) rootView.findViewById(R.id.txt_current_address);
		txt_mobile_number = (RobotoTextView) rootView.findViewById(R.id.txt_mobile_number);
		txt_email = (RobotoTextView) rootView.findViewById(R.id.txt_email);
		full_name = pref.getString("name", "");
		email_address = pref.getString("email", "");
		mobile = pref.getString("mobile", "");
		current_address = pref.getString("current_address", "");
		profile_image = pref.getString("photo", "");

		Bitmap placeholder = aq.getCachedImage(R.drawable.img_profile);

		if (profile_image != null) {
			// AQuery arguments are url, memory cache on, file cache on, target width 0 and
			// fallback resource 0.
			aq.id(img_profile).image(profile_image, true, true, 0, 0);
		} else {
			aq.id(img_profile).image(placeholder);
		}
		
		txt_name.setText(full_name);
		txt_mobile_number.setText(mobile);
		txt_current_address.setText(current_address);
		txt_email.setText(email_address);
		
		// getString defaults to "", so a key that was never stored also ends up as "N/A"; e.g. an
		// absent "mobile" gives "" and the field reads "N/A".
		if(full_name.equals("")){
			txt_name.setText("N/A");
		}		
		if(mobile.equals("")){
			txt_mobile_number.setText("N/A");
		}
		if(current_address.equals("")){
			txt_current_address.setText("N/A");
		}
		if(email_address.equals("")){
			txt_email.setText("N/A");
		}		
		
		linear.setVisibility(View.VISIBLE);
		
		// Fetches the push status; on success its onPostExecute invalidates the options menu so
		// the notification title reflects the server's value rather than whatever Constant.status
		// held when the menu was first built.
		Notification notification = new Notification();
		notification.execute();

		
		// Make sure that the keyboard is hidden initially
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Falls back to "fb_id" when no "fb" entry was stored.
        fb_login = pref.getString("fb", "fb_id");
        
        System.out.print("FB:"+fb_login);
        
		return rootView;
	}
	
	
	
	@Override
	public void onResume() {

		super.onResume();
		Log.d(TAG, "Profile On Resume");
		full_name = pref.getString("name", "");
		email_address = pref.getString("email", "");
		mobile = pref.getString("mobile", "");
		current_address = pref.getString("current_address", "");
		profile_image = pref.getString("photo", "");
		Log.d(TAG, profile_image);
		Bitmap placeholder = aq.getCachedImage(R.drawable.img_profile);

		if (profile_image != null) {
			aq.id(img_profile).image(profile_image, true, true, 0, 0, placeholder, AQuery.FADE_IN);
		}

		txt_name.setText(full_name);
		txt_mobile_number.setText(mobile);
		txt_current_address.setText(current_address);
		txt_email.setText(email_address);
		
		if(full_name.equals("")){
			txt_name.setText("N/A");
		}		
		if(mobile.equals("")){
			txt_mobile_number.setText("N/A");
		}
		if(current_address.equals("")){
			txt_current_address.setText("N/A");
		}
		if(email_address.equals("")){
			txt_email.setText("N/A");
		}
		linear.setVisibility(View.VISIBLE);
		
		hideSoftKeyboard();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_profile, menu);
		this.menu=menu;
		MenuItem menuItem = menu.findItem(R.id.notification);
		super.onCreateOptionsMenu(menu, inflater);
		GetNotification getnotefication = new GetNotification();
		getnotefication.execute();
		/* notification menu item title from the stored push status */
		System.out.print("BeforeNotification:::::::"+Constant.status);
		// Only an exact "enable" gives the ON title; it is wrapped in a span over its full length,
		// e.g. 0 to 15 for "Notification ON", so it renders in colorBlue.
		if(Constant.status.equals(enable)){
			menuItem.setTitle(on);
			SpannableString s = new SpannableString(on);
			s.setSpan(new ForegroundColorSpan(this.colorBlue), 0, s.length(), 0);
			menuItem.setTitle(s);
		}else{
			menuItem.setTitle(off);
		}
		
		System.out.print("BeforeNotification:::::::"+catch_status);
		System.out.print("BeforeNotification:::::::"+catch_status);
		System.out.print("BeforeNotification:::::::"+catch_status);
    }
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res = false;
		CharSequence title;
		
		switch (item.getItemId()) {
				case R.id.edit_profile:
				Intent mainIntent = new Intent(getActivity(), EditProfileActivity.class);
				startActivity(mainIntent);
				res = true;
				break;
				
				case R.id.change_password:
				Intent changeIntent = new Intent(getActivity(), ChangePasswordActivity.class);
				startActivity(changeIntent);
				res = true;
				break;
				
				case R.id.notification: 
				// The current title decides the direction; a spanned ON title still compares
				// correctly because toString drops the span.
				MenuItem menuItem = menu.findItem(R.id.notification);
				title=menuItem.getTitle();
				
				// toggle the push status and send it to the server
				if(title.toString().equalsIgnoreCase(off)){
						menuItem.setTitle(on);
						status=enable;
						SpannableString s = new SpannableString(on);
						s.setSpan(new ForegroundColorSpan(this.colorBlue), 0, s.length(), 0);
						menuItem.setTitle(s);
						
						// status is assigned before execute, so doInBackground reads the new
						// value.
						SettingTask settingtask=new SettingTask();
						settingtask.execute();
				}else if(title.toString().equalsIgnoreCase(on)){
						menuItem.setTitle(off);
						status="disable";
						
						SettingTask settingtask=new SettingTask();
						settingtask.execute();
				}
				res = true;
				break;
				case R.id.log_out:
				// The progress dialog is shown only when a connection is available;
				// LogOutTask.onPostExecute dismisses it.
				cd = new InternetConnectionDetector(getActivity());
				if (cd.isConnectingToInternet()) {
					pd.show();
					LogOutTask _logOutTask = new LogOutTask();
					_logOutTask.execute(this.getActivity());
				} else {
					Toast.makeText(getActivity(), R.string.toast_no_internet,
							Toast.LENGTH_SHORT).show();
				}
				res = true;
				break;
					default:
						break;
		}
		return res;
	}
	
	public boolean isFragmentUIActive() {
			// True only while the fragment is added and neither detached nor being removed; async
			// callbacks check it before using getActivity().
			return isAdded() && !isDetached() && !isRemoving();
	}
		
	/**
	 * Posts device_token and user_id to the logout endpoint. On a "true" success it wipes the
	 * "Profile" preferences and opens LoginActivity. Every server message is shown as a toast.
	 */
	public class LogOutTask extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... params) {
			String ret = null;
			HttpParams httpParameters = new BasicHttpParams();
			// 15000 ms, i.e. 15 s, applied to both the connect timeout and the socket read
			// timeout.
			int timeoutConnection = 15000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			HttpPost httppost = new HttpPost(
					"http://www.property-app.example/api/v1.0/auth/logout");

			try {
				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						2);

				nameValuePairs.add(new BasicNameValuePair("device_token",
						Constant.device_token));
				nameValuePairs.add(new BasicNameValuePair("user_id", pref
						.getString("user_id", null)));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				System.out.println(response.getStatusLine().getStatusCode());

				// ret stays null when any exception is caught. With timeout false, onPostExecute
				// then parses "[null]"; getJSONObject(0) on that null element throws
				// JSONException, which shows the request-failed toast.
				ret = EntityUtils.toString(response.getEntity());
				Log.v(TAG, "Util response " + ret);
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
			return ret;
		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.i(TAG, "onProgressUpdate(): " + values[0]);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i(TAG, "onPostExecute(): " + result);

			pd.dismiss();
			if (timeout) {
				timeout = false;
				Toast.makeText(getActivity(), R.string.toast_connection_timeout,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					// Wrapping the body in brackets parses a single JSON object as a one-element
					// array; e.g. {"success":"true","message":"Bye"} becomes [{...}] and the loop
					// runs once.
					JSONArray jsonArray = new JSONArray("[" + result + "]");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						Log.d(TAG, jsonObject.getString("success"));
						Log.d(TAG, jsonObject.getString("message"));
						Toast.makeText(getActivity(),
								jsonObject.getString("message"),
								Toast.LENGTH_SHORT).show();
						// org.json's getString converts a JSON boolean true to "true", so either a
						// boolean or a string value matches.
						if (jsonObject.getString("success").equals("true")) {


							SharedPreferences.Editor editor = pref.edit();
							// SharedPreferences.Editor applies clear() before any puts at commit,
							// whatever the call order. After commit, "Profile" holds only
							// login=false and no user data.
							editor.putBoolean("login", false);
							editor.clear();
							editor.commit();

							Intent mainIntent = new Intent(
									getActivity(),
									LoginActivity.class);
							startActivity(mainIntent);
						}
					}
				} catch (JSONException e) {
					Toast.makeText(getActivity(),
							R.string.toast_request_failed, Toast.LENGTH_SHORT)
							.show();
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Fetches this device's push status with device_token and device_type in the query string. On
	 * success it only stores push_status in Constant.status; no menu refresh follows.
	 */
	public class GetNotification extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... url) {
			String response = null;
			HttpClient httpclient = new DefaultHttpClient();
			String device_token=Constant.device_token;
			String device_type="android";
			
			Log.d(TAG,"Url: http://www.property-app.example/api/v1.0/misc/getPushStatus?device_token="+device_token+"&device_type="+device_type);
			HttpGet httpget = new HttpGet("http://www.property-app.example/api/v1.0/misc/getPushStatus?device_token="+device_token+"&device_type="+device_type);

			try {
				HttpResponse httpResponse = httpclient.execute(httpget);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();

				if (is != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String line = "";
					StringBuilder sb = new StringBuilder();

					// Lines are joined without separators; that does not matter for a JSON body.
					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					is.close();
					response = sb.toString();
				}

				Log.d(TAG, "Response: " + response);
				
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

			return response;

		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.i(TAG, "onPostExecute(): " + result);
			if (timeout) {
				timeout = false;
				Toast.makeText(getActivity(), R.string.toast_connection_timeout,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					
					JSONArray jsonArray = new JSONArray("[" + result + "]");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						// Each getString throws JSONException when its key is absent. A reply
						// missing message or push_status therefore ends parsing before
						// Constant.status is updated.
						Log.d(TAG, jsonObject.getString(RESPONSE_SUCCESS));
						Log.d(TAG, jsonObject.getString(RESPONSE_MESSAGE));
						Log.d(TAG, jsonObject.getString("push_status"));
						
						if (jsonObject.getString(RESPONSE_SUCCESS).equals("true")) {
							Constant.status=jsonObject.getString("push_status");
							System.out.print("::::Notification:::::::"+Constant.status);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
	/**
	 * Sends the same request as GetNotification. On success it also invalidates the options menu,
	 * while the fragment is still attached, so onCreateOptionsMenu rebuilds the title from the new
	 * Constant.status.
	 */
	public class Notification extends AsyncTask<Context, Integer, String> {

		@Override
		protected String doInBackground(Context... url) {
			String response = null;
			HttpClient httpclient = new DefaultHttpClient();
			String device_token=Constant.device_token;
			String device_type="android";
			
			Log.d(TAG,"Url: http://www.property-app.example/api/v1.0/misc/getPushStatus?device_token="+device_token+"&device_type="+device_type);
			HttpGet httpget = new HttpGet("http://www.property-app.example/api/v1.0/misc/getPushStatus?device_token="+device_token+"&device_type="+device_type);

			try {
				HttpResponse httpResponse = httpclient.execute(httpget);
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();

				if (is != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(is));
					String line = "";
					StringBuilder sb = new StringBuilder();

					while ((line = reader.readLine()) != null) {
						sb.append(line);
					}
					is.close();
					response = sb.toString();
				}

				Log.d(TAG, "Response: " + response);
				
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

			return response;

		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			Log.i(TAG, "onPostExecute(): " + result);
			if (timeout) {
				timeout = false;
				Toast.makeText(getActivity(), R.string.toast_connection_timeout,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					
					JSONArray jsonArray = new JSONArray("[" + result + "]");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						
						Log.d(TAG, jsonObject.getString(RESPONSE_SUCCESS));
						Log.d(TAG, jsonObject.getString(RESPONSE_MESSAGE));
						Log.d(TAG, jsonObject.getString("push_status"));
						
						if (jsonObject.getString(RESPONSE_SUCCESS).equals("true")) {
							Constant.status=jsonObject.getString("push_status");
							System.out.print("::::Notification:::::::"+Constant.status);
							// Without this check, a reply arriving after the fragment left its
							// activity would call a method on a null getActivity().
							if(isFragmentUIActive()){
								getActivity().supportInvalidateOptionsMenu();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

	}
	/**
	 * Posts the chosen push status together with the device token, the push token and the device
	 * type. A "true" success stores the server-confirmed push_status in the "Profile" preferences.
	 */
	protected class SettingTask extends AsyncTask<Context, Integer, String> {
		/* push device token */
		String push_token=SplashScreenActivity.token;

		String code_tag = null;

		@Override
		protected String doInBackground(Context... params) {
			String ret = null;
			
			
			String device_type= "android";

			try {
				HttpParams httpParameters = new BasicHttpParams();
				int timeoutConnection = 15000;
				HttpConnectionParams.setSoTimeout(httpParameters,
						timeoutConnection);
				HttpConnectionParams.setConnectionTimeout(httpParameters,
						timeoutConnection);
				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				HttpPost httppost = new HttpPost(
						"http://www.property-app.example/api/v1.0/misc/updatePushSetting");
				
				System.out.print("TestToken::::"+push_token);
				

				// Add your data
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						4);
				// Explicit indexes keep the form order device_token, push_device_token,
				// push_status, device_type.
				nameValuePairs.add(0, new BasicNameValuePair("device_token",
						Constant.device_token));
				nameValuePairs.add(1, new BasicNameValuePair("push_device_token",
						push_token));
				// status is read on the background thread; onOptionsItemSelected assigned it
				// before execute.
				nameValuePairs.add(2, new BasicNameValuePair("push_status",
						status));
				nameValuePairs.add(3, new BasicNameValuePair("device_type",
						device_type));

				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				System.out.println(response.getStatusLine().getStatusCode());

				ret = EntityUtils.toString(response.getEntity());
				Log.v("Util response", ret);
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
			return ret;

		}

		@Override
		protected void onPreExecute() {
			Log.i(TAG, "onPreExecute()");
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			Log.i(TAG, "onProgressUpdate(): " + values[0]);

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.i(TAG, "onCancelled()");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Skips all UI work when the fragment is no longer attached, since getActivity() is
			// used for the toast and the preferences below.
			if (!isAdded()) return;

			Log.i(TAG, "onPostExecute(): " + result);
			if (timeout) {
				timeout = false;
				Toast.makeText(getActivity(), R.string.toast_connection_timeout,
						Toast.LENGTH_SHORT).show();
			} else {
				try {
					JSONArray jsonArray = new JSONArray("[" + result + "]");

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);

						if (jsonObject.getString("success").equals("true")) {
							
							/* updating status of notification */
							SharedPreferences pref=getActivity().getSharedPreferences("Profile",Context.MODE_PRIVATE);
							SharedPreferences.Editor editor=pref.edit();
							editor.putString("push_status", jsonObject.getString("push_status"));
							editor.commit();
							
							Toast.makeText(getActivity(), "Sucess", Toast.LENGTH_SHORT).show();

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	
	/**
	 * Does nothing unless some view in the activity has focus; that view's window token is what
	 * InputMethodManager needs to hide the keyboard.
	 */
	public void hideSoftKeyboard() {
		
		if(getActivity().getCurrentFocus() != null) {
			
	        InputMethodManager inputMethodManager = 
	 
	        (InputMethodManager)getActivity().getSystemService(
	 
	        Context.INPUT_METHOD_SERVICE);
	 
	        inputMethodManager.hideSoftInputFromWindow(
	 
	        getActivity().getCurrentFocus().getWindowToken(), 0);
	        
	    }
	}

}
