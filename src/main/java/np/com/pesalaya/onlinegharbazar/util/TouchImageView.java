/*
 * Sends every touch event to a ScaleGestureDetector whose listener scales a Matrix about the pinch
 * focus point. The field zoom holds the total scale relative to the fitted image, kept between 1
 * and 5. On the first scale event the view copies its current image matrix and switches to MATRIX
 * scale type, so zooming starts from what the layout showed.
 */
package np.com.pesalaya.onlinegharbazar.util;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that zooms on pinch, around the pinch, from its first fitted size up to five times.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_ZOOM = 5f;
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private float zoom = 1f;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                if (getScaleType() != ScaleType.MATRIX) {
                    // Start from the fitted image the layout shows.
                    matrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Clamps the running zoom. At zoom 4, a factor of 1.5 would give 6, so it is
                // capped at 5.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                // Applies only the step from the old zoom to the new one, 5/4 = 1.25 in that
                // example, because postScale multiplies onto the scale already in the matrix.
                matrix.postScale(newZoom / zoom, newZoom / zoom, detector.getFocusX(), detector.getFocusY());
                zoom = newZoom;
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events go only to the detector, and ImageView's own touch handling is not called.
        return scaleDetector.onTouchEvent(event);
    }
}
