/*
 * Shows a list dialog asking how many players an internet game should have. The tapped row goes to
 * PlayerCountSelectListener, which reaches the main activity through this opener and passes the
 * index plus one. For example, row 0 gives one player and row 2 gives three.
 */
package com.cylato.ludo;

import android.app.AlertDialog;
import android.os.Build;
import android.view.View;

class PlayerCountDialogOpener implements View.OnClickListener {

    final MainActivity activity;

    PlayerCountDialogOpener(MainActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        AlertDialog.Builder builder;
        // Lollipop and later get the Material light alert theme, while older versions fall back to
        // the Holo light theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(activity.activity, android.R.style
                    .Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(activity.activity, AlertDialog.THEME_HOLO_LIGHT);
        }
        // Each entry of the string array becomes one row of the list.
        builder.setTitle(R.string.internet_game_pick_number_of_players).
                setItems(R.array.internet_game_pick_number_of_players_array, new
                        PlayerCountSelectListener(this));

        AlertDialog alert = builder.create();
        alert.show();
    }
}
