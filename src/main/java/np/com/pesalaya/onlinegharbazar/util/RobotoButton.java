package np.com.pesalaya.onlinegharbazar.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A Button under the app's own name, so layouts can name it.
 */
public class RobotoButton extends Button {

    public RobotoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
