/*
 * Shows a fixed-size progress bar made of bitmaps: an optional shadow, a background, and a
 * foreground revealed from the left as progress goes from 0 to 100. restart() runs a linear
 * 0-to-100 animation over 2000 ms, and each frame stores the value in progress and invalidates.
 * dispatchDraw then derives the rects from progress and composites the layers. The view is sized
 * to the background bitmap, and the completed attribute pins progress at 100.
 */
package com.rallevik.cash.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import com.rallevik.cash.R;

public class WaitingProgressBar extends FrameLayout {

    @DrawableRes
    private int shadowResId;
    @DrawableRes
    private int bgResId;
    @DrawableRes
    private int fgResId;
    private Bitmap shadowBitmap;
    private Bitmap bgBitmap;
    private Bitmap fgBitmap;
    private int measuredWidth;
    private int measuredHeight;
    private Paint maskPaint;
    private Paint bgPaint;
    private Paint fgPaint;
    /**
     * A percentage from 0 to 100, set by the animator and by restart, and forced to 100 in
     * updateRects when completed is set.
     */
    private float progress;
    private ValueAnimator progressAnimator;
    private RectF bgRect;
    private RectF progressRect;
    private boolean completed;

    public WaitingProgressBar(Context context) {
        this(context, null);
    }

    public WaitingProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaitingProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.WaitingProgressBar);
        shadowResId = typedArray.getResourceId(R.styleable.WaitingProgressBar_wp_shadow_src, 0);//阴影图片
        // The background and foreground fall back to built-in drawables; the shadow has no default
        // and is skipped when its id is 0.
        bgResId = typedArray.getResourceId(R.styleable.WaitingProgressBar_wp_bg_src, R.drawable.btn_accept_empty); //背景图片
        fgResId = typedArray.getResourceId(R.styleable.WaitingProgressBar_wp_fg_src, R.drawable.btn_accept_full); //已走图片
        completed = typedArray.getBoolean(R.styleable.WaitingProgressBar_wp_complete, false);
        typedArray.recycle();
        init();
    }

    private void init() {
        setWillNotDraw(false);

        progressAnimator = ValueAnimator.ofFloat(0, 100);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.setDuration(2000);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidateProgress();
            }
        });

        Resources resources = getContext().getResources();
        if (shadowBitmap == null && shadowResId != 0) {
            shadowBitmap = BitmapFactory.decodeResource(resources, shadowResId);
        }
        if (bgBitmap == null) {
            bgBitmap = BitmapFactory.decodeResource(resources, bgResId);
        }
        if (fgBitmap == null) {
            fgBitmap = BitmapFactory.decodeResource(resources, fgResId);
        }
        initPaints();
    }

    private void initPaints() {
        // 初始化画笔
        bgPaint = new Paint();
        bgPaint.setFilterBitmap(true);
        bgPaint.setAntiAlias(true);
        fgPaint = new Paint();
        fgPaint.setFilterBitmap(true);
        fgPaint.setAntiAlias(true);
        maskPaint = new Paint();
        maskPaint.setFilterBitmap(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        maskPaint.setColor(0xFFFFFFFF);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = bgBitmap.getWidth();
        int height = bgBitmap.getHeight();

        // Both specs are replaced with EXACTLY the background bitmap's pixel size, so the parent's
        // constraints have no effect, and children are measured against that size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();

        updateRects();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the bitmaps below paint over them.
        super.dispatchDraw(canvas);
        // Recomputed every frame so the erased rect follows progress; the foreground then goes
        // into a layer bounded by bgRect, the part right of the progress edge is cleared with
        // DST_OUT, and restoring the layer composites what remains over the background.
        updateRects();

        if (shadowBitmap != null) {
            canvas.drawBitmap(shadowBitmap, 0, 0, bgPaint);
        }

        // 背景
        canvas.drawBitmap(bgBitmap, 0, 0, bgPaint);

        // 保存当前图层并开辟一个新的图层用来绘制内容。参照混合模式相关知识
        int saveId = canvas.saveLayer(bgRect, bgPaint, Canvas.ALL_SAVE_FLAG);

        // 画已走的路
        canvas.drawBitmap(fgBitmap, 0, 0, fgPaint);

        // 擦除未走的部分
        canvas.drawRect(progressRect, maskPaint);

        // 恢复图层
        canvas.restoreToCount(saveId);
    }

    private void updateRects() {
        if (completed) {
            progress = 100;
        }
        float progressRatio = progress / 100f;
        // The erased rect runs from this offset to the right edge; at 300 px wide and progress 40
        // the offset is 120, so the left 120 px of the foreground stay visible.
        float offset = measuredWidth * progressRatio;
        if (bgRect == null) {
            bgRect = new RectF(0, 0, measuredWidth, measuredHeight);
        } else {
            bgRect.set(0, 0, measuredWidth, measuredHeight);
        }
        if (progressRect == null) {
            progressRect = new RectF(offset, 0, measuredWidth, measuredHeight);
        } else {
            progressRect.set(offset, 0, measuredWidth, measuredHeight);
        }
    }

    private void invalidateProgress() {
        invalidate();
    }

    public void restart(){
        // Progress is reset and redrawn before the animator starts, so the bar shows empty at
        // once.
        progress = 0;
        invalidateProgress();
        if(progressAnimator != null){
            progressAnimator.start();
        }
    }

    public boolean isComplete(){
        // Exact comparison: true once completed has been applied by a measure or draw, or after
        // the animator delivers its final value of 100.
        return progress == 100;
    }
}
