/*
 * Draws a white disc with a coloured 2dp outline and a 7dp outer glow, centred in the view. Its
 * radius follows the view's size, and setColor changes the outline and glow.
 */
package com.cylato.ludo;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SelectionRingView extends View {
    private Paint fillPaint;
    private Paint glowPaint;
    private Paint strokePaint;
    private int width, height;
    private float radius;

    public SelectionRingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(2));

        glowPaint = new Paint();
        // OUTER blur paints only outside the circle's edge, so the glow rings the disc without
        // covering it.
        glowPaint.setMaskFilter(new BlurMaskFilter(dpToPx(7), BlurMaskFilter.Blur.OUTER));
    }

    /**
     * For example, 2dp at density 2 is 4px.
     */
    private float dpToPx(final float dp) {
        float density = getResources().getDisplayMetrics().density;
        return dp * density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(width / 2, height / 2, radius, fillPaint);
        canvas.drawCircle(width / 2, height / 2, radius, strokePaint);
        canvas.drawCircle(width / 2, height / 2, radius, glowPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;

        // Integer division comes before the float: a 100x90 view gives 90/3=30, plus 1dp (2px at
        // density 2) for a radius of 32.
        float d = Math.min(height, width) / 3;
        d += dpToPx(1);
        radius = d;
    }

    /**
     * The fill stays white; invalidate redraws with the new colour.
     */
    public void setColor(final int color) {
        strokePaint.setColor(color);
        glowPaint.setColor(color);
        invalidate();
    }

}
