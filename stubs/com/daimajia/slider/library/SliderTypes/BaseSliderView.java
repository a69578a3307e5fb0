/*
 * Stand-in for the slider library (com.daimajia.slider), which can't be used here because it needs
 * the old support library. One slide: an image URL (loaded through Glide) and a description.
 * Only the members the app calls.
 */
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public abstract class BaseSliderView {

    public enum ScaleType { Fit }

    protected Context mContext;
    private Bundle bundle;
    private String description;
    private String url;
    private ScaleType scaleType = ScaleType.Fit;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public BaseSliderView description(String description) {
        this.description = description;
        return this;
    }

    public BaseSliderView image(String url) {
        this.url = url;
        return this;
    }

    public BaseSliderView setScaleType(ScaleType type) {
        scaleType = type;
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        this.bundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public String getDescription() {
        return description;
    }

    public Context getContext() {
        return mContext;
    }

    /** The slide's view; subclasses call bindEventAndShow to load the image into it. */
    public abstract View getView();

    protected void bindEventAndShow(View v, ImageView target) {
        if (scaleType == ScaleType.Fit) {
            target.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        if (url != null) {
            Glide.with(target).load(url).into(target);
        }
    }
}
