/*
 * Opens a colour picker for player four's colour on click.
 */
package com.cylato.ludo;

import android.graphics.Color;
import android.view.View;

class Player4ColorClickListener implements View.OnClickListener {

    final MainActivity activity;

    Player4ColorClickListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        // In multiplayer the stored multiplayer_color is the start colour, otherwise
        // player4_color, defaulting to yellow; the picked-colour listener gets the clicked view.
        new ColorPickerPresenter(new Player4ColorPickedListener(this, v), activity.activity, this.activity.preferences.getInt(this.activity.isMultiplayer() ? "multiplayer_color" : "player4_color", Color.YELLOW)).show();
    }
}
