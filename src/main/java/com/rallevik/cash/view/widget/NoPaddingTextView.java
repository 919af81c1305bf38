/*
 * Shrinks a text view to the exact pixel box of its glyphs: onMeasure fills the shared bounds
 * rect, ignoring padding and the measure specs, and onDraw uses that rect to place the text.
 */
package com.rallevik.cash.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * 没有内边距的 TextView；
 */
public class NoPaddingTextView extends AppCompatTextView {
    private Rect minRect;

    public NoPaddingTextView(Context context) {
        super(context);
    }

    public NoPaddingTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NoPaddingTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (minRect == null) {
            minRect = new Rect();
        }
        getPaint().getTextBounds(getText().toString(), 0, getText().length(), minRect);
        setMeasuredDimension(minRect.width(), minRect.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getText().toString();
        // Bounds are relative to the baseline origin, so top is negative; with left 2 and top -30
        // the text is drawn at (-2, 30), which puts its ink flush with the view's top-left corner.
        int drawStartX = -minRect.left;
        int drawStartY = -minRect.top;
        Paint paint = getPaint();
        paint.setColor(getCurrentTextColor());
        canvas.drawText(text, drawStartX, drawStartY, paint);
    }
}
