/*
 * Darkens an image with a translucent black filter while the button is pressed and clears it on
 * release, from drawableStateChanged.
 */
package com.briviria.apcp.misc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * A button that tints an image while it is pressed: its own image, or the one linked by
 * setImageView.
 */
public class TintableButton extends ImageButton {
    /**
     * Black with alpha 96 of 255, about 38 % opaque.
     */
    private static final int PRESSED_TINT = Color.argb(96, 0, 0, 0);
    /**
     * Defaults to the button itself. setImageView(null) turns the tint off.
     */
    private ImageView mImageView = this;

    public TintableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageView(ImageView imageView) {
        mImageView = imageView;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mImageView == null)
            return;
        if (isPressed())
            mImageView.setColorFilter(PRESSED_TINT);
        else
            mImageView.clearColorFilter();
    }
}
