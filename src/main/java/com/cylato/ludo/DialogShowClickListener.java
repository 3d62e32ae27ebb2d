/*
 * Creates a new AlertDialog from the stored builder and shows it on each click. Repeated clicks
 * therefore open separate dialogs built from the same settings.
 */
package com.cylato.ludo;

import android.app.AlertDialog;
import android.view.View;

class DialogShowClickListener implements View.OnClickListener {

    final AlertDialog.Builder builder;
    final AboutActivity aboutActivity;

    DialogShowClickListener(AboutActivity aboutActivity, AlertDialog.Builder builder) {
        this.aboutActivity = aboutActivity;
        this.builder = builder;
    }

    @Override
    public void onClick(View v) {
        AlertDialog alert = builder.create();
        alert.show();
    }
}
