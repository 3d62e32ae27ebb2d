/*
 * Turns touches on the color picker image into a chosen color. The pixel under the finger becomes
 * the dialog's selectedColor and fills the preview drawable, so confirming uses the last color
 * touched.
 */
package com.cylato.ludo;

import android.graphics.drawable.GradientDrawable;
import android.view.MotionEvent;
import android.view.View;

class ColorPickerTouchListener
  implements View.OnTouchListener
{
  final ColorPickerPresenter.ColorPickerDialog pickerDialog;
  final GradientDrawable drawable;

  ColorPickerTouchListener(ColorPickerPresenter.ColorPickerDialog pickerDialog, GradientDrawable drawable)
  {
    this.pickerDialog = pickerDialog;
    this.drawable = drawable;
  }

  public boolean onTouch(View view, MotionEvent event)
  {
    // Only presses and moves inside the picker image select a color.
    if (((event.getAction() == MotionEvent.ACTION_DOWN) || (event.getAction() == MotionEvent.ACTION_MOVE)) && (event.getX() >= 0.0F) && (event.getY() >= 0.0F) && (event.getX() < this.pickerDialog.picker.getMeasuredWidth()) && (event.getY() < this.pickerDialog.picker.getMeasuredHeight()))
    {
      // Coordinates are cut to whole pixels, and the bounds check keeps them inside the image,
      // e.g. x = 199.7 in a 200-wide picker gives 199.
      int x = (int)event.getX();
      int y = (int)event.getY();
      this.pickerDialog.selectedColor = this.pickerDialog.pixelAt(x, y);
      this.drawable.setColor(this.pickerDialog.selectedColor);
      this.drawable.invalidateSelf();
      return true;
    }
    // Other events, such as ACTION_UP or touches outside the image, are not consumed.
    return false;
  }
}
