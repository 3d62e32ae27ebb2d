/*
 * Sends the chat input in a multiplayer game with the stored colour and a sender name, then clears
 * the field and hides the soft keyboard.
 */
package com.cylato.ludo;

import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class SendMessageClickListener implements View.OnClickListener {
    final MainActivity activity;

    SendMessageClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    public void onClick(View view) {
        if (this.activity.isMultiplayer()) {
            String senderName;
            // Empty input sends nothing and leaves the keyboard open.
            if (!this.activity.messageInput.getText().toString().equals("")) {
                int color = this.activity.preferences.getInt("multiplayer_color", Color.BLACK);
                // Without a chosen multiplayer name, Bluetooth and Wi-Fi games use the local
                // display name and all other games use the default name.
                if (this.activity.multiplayerName.equals("")) {
                    if (this.activity.bluetoothMode || this.activity.wifiGame) {
                        senderName = this.activity.localDisplayName;
                    } else {
                        senderName = this.activity.localDefaultName;
                    }
                } else {
                    senderName = this.activity.multiplayerName;
                }
                this.activity.sendChatMessage(color, senderName, this.activity.messageInput.getText().toString());
                this.activity.messageInput.setText(null);
                // Failures while hiding the keyboard, such as no focused view, are ignored because
                // the message has already been sent.
                try {
                    ((InputMethodManager) this.activity.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                }
            }
        }
    }
}
