/*
 * Shows a colour picker dialog that starts at a given colour and offers the choice through a
 * ColorSelectionListener. The presenter builds its inner ColorPickerDialog at construction, and
 * show() displays it and wires up the picker. Touches on the gradient view go to
 * ColorPickerTouchListener, which gets the dialog and its swatch; the set and cancel buttons go to
 * listeners that get both the dialog and the presenter.
 */
package com.cylato.ludo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;

public class ColorPickerPresenter {

    private ColorPickerDialog dialog;
    /**
     * Initial colour; setUpPicker paints the swatch with it and copies it into selectedColor.
     */
    private int color;
    ColorSelectionListener listener;
    private Activity activity;

    public ColorPickerPresenter(ColorSelectionListener listener, Activity activity, int initialColor) {
        this.listener = listener;
        this.activity = activity;
        dialog = new ColorPickerDialog(this.activity);
        color = initialColor;
    }

    public void show() {
        dialog.setUpPicker();
    }

    /**
     * An AlertDialog subclass that builds a second AlertDialog from a Builder; that inner dialog
     * is the one setUpPicker shows, while this instance holds the picker state and views.
     */
    class ColorPickerDialog extends AlertDialog {
        int selectedColor;
        ColorPickerView picker;
        private AlertDialog dialog;
        private View selectedColorView;

        protected ColorPickerDialog(final Context context) {
            super(context);
            AlertDialog.Builder builder;
            final LayoutInflater inflater = getLayoutInflater();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
            } else {
                builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
            }
            builder.setTitle(R.string.color_picker_dialog_title)
                    .setView(inflater.inflate(R.layout.color_picker_dialog_layout, null))
                    .setPositiveButton(R.string.color_picker_dialog_set, new ColorDialogConfirmListener(this, ColorPickerPresenter.this))
                    .setNegativeButton(R.string.dialog_negative_button, new DismissColorDialogListener(this, ColorPickerPresenter.this));
            dialog = builder.create();
        }

        public void setUpPicker() {
            // Shown first because the inner dialog's content view, and so the picker and swatch,
            // only exist after show; findViewById before that returns null.
            dialog.show();
            picker = (ColorPickerView) dialog.findViewById(R.id.color_picker);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // API 11 and later draw the picker in a software layer; setLayerType does not
                // exist below that.
                picker.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
            selectedColorView = dialog.findViewById(R.id.color_picker_selected_color);
            // Assumes the swatch's background is a shape drawable; setColor recolours it in place.
            GradientDrawable backgroundShape = (GradientDrawable) selectedColorView.getBackground();
            backgroundShape.setColor(color);
            // Set without a touch keeps the colour the swatch shows.
            selectedColor = color;
            backgroundShape.invalidateSelf();
            //touch listener picks right color
            
            picker.setOnTouchListener(new ColorPickerTouchListener(this, backgroundShape));
        }

        /**
         * Reads from the picker's cached bitmap, so it only works after the picker has drawn once
         * and for coordinates inside it.
         */
        final int pixelAt(final int x, final int y) {
            return picker.getPixelColor(x, y);
        }


    }

    /**
     * Callback for the colour picked in the dialog.
     */
    public interface ColorSelectionListener {
        void onColorSelected(final int color);
    }
}
