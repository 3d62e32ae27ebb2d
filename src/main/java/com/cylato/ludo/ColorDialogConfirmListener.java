/*
 * When the dialog's confirming button is pressed, passes the color last stored in the picker
 * dialog's selectedColor to the ColorSelectionListener held by the presenter.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class ColorDialogConfirmListener
  implements DialogInterface.OnClickListener
{
  final ColorPickerPresenter.ColorPickerDialog pickerDialog;
  final ColorPickerPresenter presenter;

  ColorDialogConfirmListener(ColorPickerPresenter.ColorPickerDialog pickerDialog, ColorPickerPresenter presenter)
  {
    this.pickerDialog = pickerDialog;
    this.presenter = presenter;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    this.presenter.listener.onColorSelected(this.pickerDialog.selectedColor);
  }
}
