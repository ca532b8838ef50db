package np.com.pesalaya.onlinegharbazar.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText under the app's own name, so layouts can name it.
 */
public class RobotoEditText extends EditText {

    public RobotoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
