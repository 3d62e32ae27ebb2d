/*
 * Closes the color picker dialog when its dismissing button is pressed, without calling the
 * presenter's selection listener.
 */
package com.cylato.ludo;

import android.content.DialogInterface;

class DismissColorDialogListener
  implements DialogInterface.OnClickListener
{
  final ColorPickerPresenter.ColorPickerDialog pickerDialog;
  final ColorPickerPresenter presenter;

  DismissColorDialogListener(ColorPickerPresenter.ColorPickerDialog pickerDialog, ColorPickerPresenter presenter)
  {
    this.pickerDialog = pickerDialog;
    this.presenter = presenter;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
