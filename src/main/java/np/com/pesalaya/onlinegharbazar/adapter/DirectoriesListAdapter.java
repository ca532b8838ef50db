package np.com.pesalaya.onlinegharbazar.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import java.util.HashMap;
import java.util.LinkedList;

// SCAFFOLD: placeholder so the sources compile; its area brings the real class.
public class DirectoriesListAdapter extends BaseAdapter {
    public DirectoriesListAdapter(Activity activity, LinkedList<HashMap<String, String>> list) {
    }

    public int getCount() { return 0; }

    public Object getItem(int position) { return null; }

    public long getItemId(int position) { return position; }

    public View getView(int position, View convertView, ViewGroup parent) { return null; }
}
