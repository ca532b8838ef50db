/*
 * Declares an empty public class with no fields or methods.
 */
package np.com.pesalaya.onlinegharbazar.adapter;

public class AllDecoreAdapter {
}
