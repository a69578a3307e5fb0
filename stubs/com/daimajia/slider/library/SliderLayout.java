/*
 * Stand-in for the slider library (com.daimajia.slider), which can't be used here because it needs
 * the old support library. A plain FrameLayout that shows the current slide and moves to the next
 * one every duration. Only the members the app calls.
 */
package com.daimajia.slider.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

public class SliderLayout extends FrameLayout {

    /** Page transformers; the stand-in has no page animation. */
    public enum Transformer { Stack }

    /** Indicator positions; the stand-in draws no indicator. */
    public enum PresetIndicators { Center_Bottom }

    private final List<BaseSliderView> sliders = new ArrayList<>();
    private int position;
    private long duration = 4000;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            moveNextPosition();
            postDelayed(this, duration);
        }
    };

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public <T extends BaseSliderView> void addSlider(T slider) {
        sliders.add(slider);
        if (sliders.size() == 1) {
            show(0);
        }
    }

    public void removeAllSliders() {
        sliders.clear();
        position = 0;
        removeAllViews();
    }

    public void setPresetTransformer(Transformer transformer) {
    }

    public void setPresetIndicator(PresetIndicators indicator) {
    }

    public void setCustomAnimation(DescriptionAnimation animation) {
    }

    /** Time each slide stays, in ms; (re)starts the cycle. */
    public void setDuration(long duration) {
        this.duration = duration;
        removeCallbacks(cycle);
        postDelayed(cycle, duration);
    }

    public void moveNextPosition() {
        if (!sliders.isEmpty()) {
            show((position + 1) % sliders.size());
        }
    }

    public int getCurrentPosition() {
        return position;
    }

    private void show(int index) {
        position = index;
        removeAllViews();
        addView(sliders.get(index).getView());
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
