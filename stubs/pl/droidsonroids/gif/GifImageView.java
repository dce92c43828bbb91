/*
 * Stand-in for the GIF library's GifImageView: a plain ImageView, which shows a GifDrawable like any
 * other drawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {
    /**
     * Only this constructor here; the library's class also takes a Context alone.
     */
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
