package com.cylato.ludo;

import android.content.DialogInterface;

/**
 * Confirm handler for the color picker; it passes the last color touched to the listener.
 */
class ColorDialogConfirmListener
  implements DialogInterface.OnClickListener
{
  final ColorPickerPresenter.ColorPickerDialog callback;
  final ColorPickerPresenter dialog;

  ColorDialogConfirmListener(ColorPickerPresenter.ColorPickerDialog paramColorPickerDialog, ColorPickerPresenter paramColorPickerPresenter)
  {
    this.callback = paramColorPickerDialog;
    this.dialog = paramColorPickerPresenter;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    ColorPickerPresenter.ColorSelectionListener localColorSelectionListener = this.dialog.listener;
    // selectedColor holds the last pixel ColorPickerTouchListener read, or its starting value if
    // nothing was touched.
    int i = this.callback.selectedColor;
    localColorSelectionListener.onColorSelected(i);
  }
}
