package np.com.pesalaya.onlinegharbazar.util;

/**
 * Call arguments are still evaluated, so message building at call sites still runs.
 */
public class Logging {
    // Logging is disabled; messages are discarded.
    public static void Log(String tag,String message){
    }
}
