/*
 * Draws a hue strip across its width, each column fading from white at the top to its hue at
 * mid-height and to black at the bottom. onSizeChanged computes one hue per column. The first
 * onDraw paints the columns and keeps the drawing cache as a bitmap, and later draws and
 * getPixelColor read that bitmap.
 */
package com.cylato.ludo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorPickerView extends View {
    private final Paint paint;
    private int[] colors;
    private Bitmap bitmap;
    private int width, height;
    private float density;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Needed so getDrawingCache can return the painted image that becomes the bitmap.
        setDrawingCacheEnabled(true);
        density = getResources().getDisplayMetrics().density;
        paint = new Paint();
    }

    /**
     * Walks hue sections red, yellow, green, cyan, blue, magenta, then red again, with f the
     * position inside the current section. The step (int)(6/k) is truncated first: density 2 gives
     * 3 per pixel, so i=85 gives f=255 (yellow) and i=86 gives 258, wrapped to 3 in section 1.
     * Density 1.5 gives 4 and density 3 gives 2. Columns past section 6 keep r, g and b at 0 and
     * come out black.
     */
    private void computeColors() {
        colors = new int[width];
        int section = 0;
        for (int i = 0; i < width; ++i) {
            float k = density > 0 ? density : 1f / density;
            int f = (int) (6 / k) * i - section*255;
            if(f > 255) {
                f = f - 255;
                ++section;
            }
            int r = 0, g = 0, b = 0;
            switch (section) {
                case 0:
                    r = 255; g = f; b = 0; break;
                case 1:
                    r = 255 - f; g = 255; b = 0; break;
                case 2:
                    g = 255; b = f; break;
                case 3:
                    g = 255 - f; b = 255; break;
                case 4:
                    b = 255; r = f; break;
                case 5:
                    b = 255 - f; r = 255; break;
                case 6:
                    r = 255; g = f; b = 0; break;
            }
            colors[i] = Color.rgb(r, g, b);
        }
    }

    /**
     * Bitmap.getPixel throws for coordinates outside the bitmap, and bitmap is null before the
     * first onDraw.
     */
    public int getPixelColor(int x, int y) {
        return bitmap.getPixel(x, y);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After the first paint the cached bitmap is redrawn instead of building every column's
        // gradients again.
        if(bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, getMatrix(), paint);
        } else {
            canvas.drawRect(0, 0, width, height, paint);

            for (int i = 0; i < width; ++i) {
                // Per column, the top half blends white into the column's hue and the bottom half
                // blends that hue into black; CLAMP holds the end colours past each gradient's
                // ends.
                final LinearGradient whiteToColor = new LinearGradient(0, 0, 0, height / 2, Color.rgb(255, 255, 255), colors[i], Shader.TileMode.CLAMP);
                final LinearGradient colorToBlack = new LinearGradient(0, height / 2, 0, height, colors[i], Color.rgb(0, 0, 0), Shader.TileMode.CLAMP);

                paint.setShader(whiteToColor);
                canvas.drawLine(i, 0,  i, height / 2, paint);
                paint.setShader(colorToBlack);
                canvas.drawLine( i, height / 2, i, height, paint);
            }
            // Kept for later draws and for getPixelColor.
            bitmap = getDrawingCache();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
        computeColors();
    }
}
