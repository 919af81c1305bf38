/*
 * Draws outlined text by stacking two text views: a parentless TextView stroked in the outline
 * colour, and this view filled on top of it. Layout params, text, measuring and layout are all
 * forwarded to the outline view, so both render the same glyphs in the same place. onDraw paints
 * the outline before the fill.
 */
package com.rallevik.cash.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.rallevik.cash.R;

/**
 * 带描边效果的文本框
 */
public class StrokeTextView extends AppCompatTextView {
    private TextView borderText = null;//用于描边的TextView
    /**
     * 描边的颜色
     */
    private int mStrokeColor;
    /**
     * 描边的宽度
     */
    private float mStrokeSize;
    private static final float DEFAULT_SIZE = 10.0F;
    private static final int DEFAULT_COLOR = R.color.color_white;

    public StrokeTextView(Context context) {
        this(context, null);
    }

    public StrokeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The outline is a second, parentless TextView built from the same attributes, so it
        // shares text size, font and gravity. Every constructor comes here.
        borderText = new TextView(context, attrs, defStyleAttr);
        init(attrs);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint("ResourceAsColor")
    public void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // The stroke width is read in pixels and falls back to 10 px; the colour falls back to the
        // white colour resource.
        mStrokeSize = typedArray.getDimension(R.styleable.StrokeTextView_st_size, DEFAULT_SIZE);
        mStrokeColor = typedArray.getColor(R.styleable.StrokeTextView_st_color, ContextCompat.getColor(getContext(), DEFAULT_COLOR));
        typedArray.recycle();

        TextPaint outlinePaint = borderText.getPaint();
        outlinePaint.setStrokeWidth(mStrokeSize);
        outlinePaint.setStyle(Paint.Style.STROKE);
        borderText.setTextColor(mStrokeColor);
        // Gravity is copied from this view, which the superclass constructor has already read from
        // the same attributes.
        borderText.setGravity(getGravity());
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        borderText.setLayoutParams(params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        CharSequence outlineText = borderText.getText();
        // Text set through setText reaches the outline only here, so the outline is resynced
        // whenever the two texts differ, before both views are measured with the same specs.
        if (outlineText == null || !outlineText.equals(this.getText())) {
            borderText.setText(getText());
            postInvalidate();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        borderText.measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        borderText.layout(left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderText.draw(canvas);

        TextPaint paint = this.getPaint();
        // The fill is drawn after the outline, so it covers the inner half of the outline stroke;
        // the fill paint itself gets a 1 px stroke.
        paint.setStrokeWidth(1.0F);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        super.onDraw(canvas);
    }

    /**
     * Updates the outline at once instead of waiting for the next measure.
     */
    public void setNewText(CharSequence text) {
        if (borderText != null) {
            borderText.setText(text);
        }
        setText(text);
    }
}
