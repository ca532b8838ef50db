package np.com.pesalaya.onlinegharbazar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import np.com.pesalaya.onlinegharbazar.activity.MainActivity;
import np.com.pesalaya.onlinegharbazar.activity.SplashScreenActivity;

import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * What the tests share: the app's start (splash to MainActivity, as a device runs it), waiting
 * for the background HTTP calls to the API stand-in, and reading what a screen shows.
 */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    public static final String API = "http://www.listings.example/api/v1.0/";

    /** Runs the launcher on a device with an id and returns the main screen it opens. */
    public static MainActivity start() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "robolectric-device-1");
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("the splash screen opens the main screen", next);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main.get();
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("an activity was started", next);
        if (!type.getName().equals(next.getComponent().getClassName())) {
            fail("expected " + type.getName() + " but " + next.getComponent().getClassName() + " was started");
        }
        return (T) Robolectric.buildActivity(type, next).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks run and the main looper deliver their results until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Every text shown under the view, depth first. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** What a pull-to-refresh list does when the user pulls up at its end and lets go: calls its listener. */
    @SuppressWarnings("unchecked")
    public static void pullUp(PullToRefreshListView list) throws Exception {
        Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
        listener.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(list)).onRefresh(list);
    }

    /** Sets a field that a screen keeps, as an earlier event left it (a timed-out request sets its timeout flag). */
    public static void setField(Object owner, String name, Object value) throws Exception {
        for (Class<?> type = owner.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                field.set(owner, value);
                return;
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Hands a screen's own background task (its inner class named task) the result its request
     * gave, as AsyncTask's onPostExecute gets it on the main thread: null when the request failed.
     */
    public static void deliver(Object owner, String task, Object result) throws Exception {
        Class<?> type = Class.forName(owner.getClass().getName() + "$" + task);
        Constructor<?> create = type.getDeclaredConstructors()[0];
        create.setAccessible(true);
        Object instance = create.newInstance(owner);
        for (Method method : type.getDeclaredMethods()) {
            if (method.getName().equals("onPostExecute") && !method.isBridge()) {
                method.setAccessible(true);
                method.invoke(instance, result);
                return;
            }
        }
        fail(task + " has no onPostExecute");
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Sends a form to the API stand-in and returns its reply (test set-up only). */
    public static JSONObject api(String path, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes("UTF-8"));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /**
     * Registers a fresh user on the API stand-in and leaves the app signed in as that user, as
     * the sign-in screen does (the "Profile" preferences). Returns {mobile, email, password}.
     */
    public static String[] signInNewUser() throws Exception {
        String mobile = "98" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
        String email = "user" + mobile + "@example.com";
        String password = "secret1";
        assertEquals("true", api("auth/register", "name", "Test User " + mobile, "mobile", mobile,
                "email", email, "current_address", "Baneshwor, Kathmandu", "password", password,
                "confirm_password", password).getString("success"));
        JSONObject user = api("auth/login", "username", mobile, "password", password,
                "device_token", "robolectric-device-1").getJSONArray("data").getJSONObject(0);
        RuntimeEnvironment.getApplication().getSharedPreferences("Profile", Context.MODE_PRIVATE).edit()
                .putBoolean("login", true)
                .putString("user_id", user.getString("user_id"))
                .putString("name", user.getString("name"))
                .putString("email", user.getString("email"))
                .putString("mobile", user.getString("mobile"))
                .putString("current_address", user.getString("current_address"))
                .putString("photo", user.getString("photo"))
                .putString("cover_image", user.getString("cover_image"))
                .commit();
        return new String[]{mobile, email, password};
    }

    /** Picks a drawer entry the way a tap on it does, without the drawer's animation. */
    public static void openSection(MainActivity main, int menuId) {
        android.support.design.widget.NavigationView nav =
                (android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(menuId));
        idle();
        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        drawer.computeScroll();
    }
}
