/*
 * Builds one slide for the home slider: it inflates a layout holding an image and a caption, fills
 * the caption from the slide's description, and hands both views to the base class to load the
 * image and wire up taps.
 */
package util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.naya.devamapp.R;

/**
 * A slide for the home slider: the image with its description below it.
 */
public class SliderItemView extends BaseSliderView {

    public SliderItemView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.slider_item, null);
        ImageView image = v.findViewById(R.id.slider_image);
        TextView description = v.findViewById(R.id.slider_description);
        description.setText(getDescription());
        // A null or empty description collapses the caption with GONE, so an image with no
        // description takes the whole slide.
        description.setVisibility(getDescription() == null || getDescription().isEmpty() ? View.GONE : View.VISIBLE);
        bindEventAndShow(v, image);
        return v;
    }
}
