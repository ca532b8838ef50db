package np.com.pesalaya.onlinegharbazar.fragment;

import android.support.v4.app.Fragment;

// SCAFFOLD: placeholder so the sources compile; its area brings the real class.
public class PackageDetails extends Fragment {

}
