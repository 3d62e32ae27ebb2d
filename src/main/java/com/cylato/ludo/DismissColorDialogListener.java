package com.cylato.ludo;

import android.content.DialogInterface;

/**
 * Cancel handler for the color picker; it closes the dialog without applying any color.
 */
class DismissColorDialogListener
  implements DialogInterface.OnClickListener
{
  final ColorPickerPresenter.ColorPickerDialog callback;
  final ColorPickerPresenter dialog;

  DismissColorDialogListener(ColorPickerPresenter.ColorPickerDialog paramColorPickerDialog, ColorPickerPresenter paramColorPickerPresenter)
  {
    this.callback = paramColorPickerDialog;
    this.dialog = paramColorPickerPresenter;
  }

  public void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    paramDialogInterface.dismiss();
  }
}
