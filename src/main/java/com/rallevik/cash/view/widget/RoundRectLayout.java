/*
 * Clips a RelativeLayout and its children to a rectangle with all, two or none of its corners
 * rounded. draw() gets a cached path from updateClipPath. On API 28 and up it applies the path as
 * a canvas clip. Below that it erases everything outside the path in an offscreen layer. The path
 * persists between frames and is rebuilt only when the size, radius or mode has changed.
 */
package com.rallevik.cash.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.rallevik.cash.R;
import com.rallevik.cash.utils.DensityUtils;

public class RoundRectLayout extends RelativeLayout {

    /**
     * 关闭任何圆角效果
     */
    private final static int MODE_NONE  = 0;
    /**
     * 四个角都圆角
     */
    private final static int MODE_ROUND = 1;
    /**
     * 左边两个角圆角
     */
    private final static int MODE_LEFT  = 2;
    /**
     * 上边两个角圆角
     */
    private final static int MODE_TOP   = 3;
    /**
     * 右边两个角圆角
     */
    private final static int MODE_RIGHT = 4;
    /**
     * 底下两个角圆角
     */
    private final static int MODE_DOWN  = 5;

    private int   roundMode  = MODE_ROUND;
    private Paint maskPaint;
    private Path  clipPath;
    private float cornerRadius;
    /**
     * These record what the path was last built for and all start at zero; updateClipPath only
     * runs when roundMode is not MODE_NONE (zero), so its first call always builds.
     */
    private float lastRadius;
    private int   lastMode;
    private int   lastWidth;
    private int   lastHeight;
    private boolean isCircle;
    public  int     defaultCornerRadius;

    /**
     * Without attributes cornerRadius stays 0, so the corners are square until setCornerRadius is
     * called.
     */
    public RoundRectLayout(Context context) {
        super(context);
        init();
    }

    public RoundRectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 先初始化，使默认圆角半径在读取属性前已确定
        init();

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRectLayout);
        cornerRadius = ta.getDimension(R.styleable.RoundRectLayout_corner, defaultCornerRadius);
        isCircle = ta.getBoolean(R.styleable.RoundRectLayout_iscir, false);
        ta.recycle();
    }

    private void init() {
        setWillNotDraw(false);
        defaultCornerRadius = DensityUtils.dp2px(getContext(), 8.0F);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(0xFFFFFFFF);
        clipPath = new Path();
        // EVEN_ODD is the normal fill type; the pre-API-28 branch toggles it to the inverse and
        // back around drawing the mask.
        clipPath.setFillType(Path.FillType.EVEN_ODD);
    }

    /**
     * Takes one of the MODE_ constants; the cache check in updateClipPath sees the change at the
     * next draw, and any other value leaves the path empty.
     */
    public void setRoundMode(int mode) {
        this.roundMode = mode;
    }

    public void setCornerRadius(int radius) {
        this.cornerRadius = radius;
    }

    private void updateClipPath() {
        // The path is rebuilt only when width, height, radius or mode changed since the last build.
        if (getWidth() == lastWidth && getHeight() == lastHeight && lastRadius == cornerRadius && lastMode == roundMode) {
            return;
        }

        lastWidth = getWidth();
        lastHeight = getHeight();
        lastMode = roundMode;
        // In circle mode each rebuild replaces the radius with half the width, so a 120 px wide
        // view gets 60; lastRadius stores that value, so a later setCornerRadius triggers a
        // rebuild that overrides it again.
        if (isCircle) {
            cornerRadius = lastWidth * 1.0f / 2;
        }
        lastRadius = cornerRadius;
        clipPath.reset();
        switch (roundMode) {
            case MODE_ROUND:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), cornerRadius, cornerRadius, Path.Direction.CW);
                break;
            case MODE_LEFT:
                // The eight values are x/y radius pairs for top-left, top-right, bottom-right and
                // bottom-left, so only the two left corners are rounded here.
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{cornerRadius, cornerRadius, 0, 0, 0, 0, cornerRadius, cornerRadius},
                        Path.Direction.CW);
                break;
            case MODE_TOP:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0, 0, 0},
                        Path.Direction.CW);
                break;
            case MODE_RIGHT:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius, 0, 0},
                        Path.Direction.CW);
                break;
            case MODE_DOWN:
                clipPath.addRoundRect(new RectF(0, 0, lastWidth, lastHeight), new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius},
                        Path.Direction.CW);
                break;
            default:
                break;
        }

    }

    @Override
    public void draw(Canvas canvas) {
        if (roundMode == MODE_NONE) {
            super.draw(canvas);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                int saveStackCount = canvas.save();
                // Turns on anti-aliasing and bitmap filtering for every paint drawn into this
                // canvas, which smooths the clipped edge.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                updateClipPath();
                canvas.clipPath(clipPath);
                super.draw(canvas);
                canvas.restoreToCount(saveStackCount);
            } else {
                // Below API 28 the content is drawn into an offscreen layer the size of the view.
                // Everything outside the path is then cleared with DST_OUT, and the layer is
                // composited back on restore.
                int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                updateClipPath();
                super.draw(canvas);
                // DST_OUT with an opaque white source clears the layer wherever the path fills,
                // and with the inverted fill type that is everything outside the rounded shape.
                maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
                clipPath.toggleInverseFillType();
                canvas.drawPath(clipPath, maskPaint);
                // The fill type is flipped back because reset() keeps it, and the next rebuild and
                // later draws expect the normal fill.
                clipPath.toggleInverseFillType();
                canvas.restoreToCount(layerId);
                maskPaint.setXfermode(null);
            }
        }
    }
}
