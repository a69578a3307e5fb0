package helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The full-screen receipt image in the wallet history's dialog; Glide loads into it.
 */
public class FullImageView extends ImageView {

    /**
     * Only the layout-inflation constructor exists, so this view cannot be built in code.
     */
    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
