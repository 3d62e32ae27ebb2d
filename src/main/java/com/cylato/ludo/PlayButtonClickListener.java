/*
 * Starts a game from the lobby. In Bluetooth or Wi-Fi play, the host first stops taking new
 * players, and message 3 is sent. After that, a single-device game picks a difficulty, an internet
 * game marks the local player ready, and a local network game starts at once.
 */
package com.cylato.ludo;

import android.view.View;

class PlayButtonClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	PlayButtonClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.bluetoothMode || activity.wifiGame) {
			if (activity.bluetoothMode && activity.isHost)
				activity.bluetoothServerThread.stopAccepting();
			else if (activity.wifiGame && activity.isHost)
				activity.signalServerThread();
			
			activity.dispatchMessage(3, null);
		}
		
		if (!activity.isMultiplayer()) {
			// The difficulty dialog appears only when an AI seat is checked and no difficulty is
			// saved yet. Otherwise the saved value, or the default, is applied.
			if (!activity.isAnyAiChecked() || activity.preferences.getString("pref_game_difficulty", null) != null) {
				activity.applyDifficulty(activity.preferences.getString("pref_game_difficulty", activity.getResources().getString(R.string.game_difficulty_defaultValue)));
				activity.startGame();
			}
			else
				activity.showDifficultyDialog(true);
		}
		else if (activity.internetGame) {
			activity.startGameButton.setText(R.string.internet_game_start_button_wait);
			activity.startGameButton.setEnabled(false);
			// The local player is added to the ready set and announced before checkAllReady, so
			// that check counts this device as well.
			activity.readyParticipantIds.add(activity.localParticipantId);
			activity.dispatchMessage(23, activity.localParticipantId);
			activity.updateDeviceList();
			activity.checkAllReady();
		}
		else if (activity.bluetoothMode || activity.wifiGame)
			activity.startGame();
	}

}
