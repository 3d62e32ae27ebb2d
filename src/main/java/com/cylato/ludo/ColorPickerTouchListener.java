package com.cylato.ludo;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reads the color under the finger on the picker image and shows it in the preview swatch.
 */
class ColorPickerTouchListener
  implements View.OnTouchListener
{
  final ColorPickerPresenter.ColorPickerDialog callback;
  final GradientDrawable drawable;

  ColorPickerTouchListener(ColorPickerPresenter.ColorPickerDialog paramColorPickerDialog, GradientDrawable paramGradientDrawable)
  {
    this.callback = paramColorPickerDialog;
    this.drawable = paramGradientDrawable;
  }

  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // Only presses and moves inside the picker image select a color.
    if (((paramMotionEvent.getAction() == 0) || (paramMotionEvent.getAction() == 2)) && (paramMotionEvent.getX() >= 0.0F) && (paramMotionEvent.getY() >= 0.0F) && (paramMotionEvent.getX() < this.callback.picker.getMeasuredWidth()) && (paramMotionEvent.getY() < this.callback.picker.getMeasuredHeight()))
    {
      ColorPickerPresenter.ColorPickerDialog localColorPickerDialog = this.callback;
      // The float position is cut down to a whole pixel, e.g. 12.7 becomes 12.
      int j = (int)paramMotionEvent.getX();
      int k = (int)paramMotionEvent.getY();
      int m = localColorPickerDialog.pixelAt(j, k);
      localColorPickerDialog.selectedColor = m;
      this.drawable.setColor(this.callback.selectedColor);
      this.drawable.invalidateSelf();
      // Returning true takes the touch so the following moves keep coming here.
      return true;
    }
    return false;
  }
}
