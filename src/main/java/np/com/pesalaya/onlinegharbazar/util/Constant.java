package np.com.pesalaya.onlinegharbazar.util;

/**
 * Values shared by the screens for this run of the app.
 */
public class Constant {
    public static String device_token;
    public static String push_device_token;
    public static String user_id;
    /**
     * The push setting, "enable" or "disable", as the server last reported it. Push is on until
     * the server says otherwise.
     */
    public static String status = "enable";
}
