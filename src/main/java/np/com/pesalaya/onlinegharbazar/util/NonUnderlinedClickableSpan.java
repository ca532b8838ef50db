/*
 * Link span that paints its text in a fixed RGB colour with no underline; onClick is empty, so
 * clicks do nothing unless overridden.
 */
package np.com.pesalaya.onlinegharbazar.util;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class NonUnderlinedClickableSpan extends ClickableSpan {
    @Override
    public void updateDrawState(final TextPaint textPaint) {
        textPaint.setColor(Color.rgb(30,110,158));
        textPaint.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {

    }

}
