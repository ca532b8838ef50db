/*
 * Holds two permission name strings as constants: one under the app's own package, one under
 * Google Maps.
 */
package np.com.pesalaya.onlinegharbazar;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "np.com.pesalaya.onlinegharbazar.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE = "com.google.android.gms.maps.permission.MAPS_RECEIVE";
    }
}
