/*
 * value scales only the drawn width. For example, 0.25 on a bar 200 wide draws the image 50 wide
 * at full height. Tweens set the value through setProgress.
 */
package com.ui;

/**
 * Shows its image over the share of its width that its value (0..1) gives. valueTo and snapTo
 * tweens move the value.
 */
public class ProgressBar extends BaseGame {
    private float value;

    public void setProgress(float value) {
        this.value = value;
    }

    @Override
    public float getTweenValue() {
        return value;
    }

    @Override
    public void setTweenValue(float value) {
        setProgress(value);
    }

    @Override
    public void drawOverlay(Canvas2 canvas) {
        if (image != null)
            canvas.drawImage(image, this, getWidth() * value, getHeight());
    }
}
