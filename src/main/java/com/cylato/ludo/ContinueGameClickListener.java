/*
 * Resumes a saved game: it restores the board from preferences, hides the menu, loads ads and logs
 * the continuation. Nothing happens without a game view.
 */
package com.cylato.ludo;

import android.view.View;

class ContinueGameClickListener implements View.OnClickListener {

	final MainActivity activity;
	
	ContinueGameClickListener(MainActivity newActivity) {
		activity = newActivity;
	}
	
	@Override
	public void onClick(View v) {
		if (activity.gameView == null)
			return;
		
		activity.updateOrientation();
		activity.gameStarted = true;
		activity.gameView.restoreFromPrefs();
		
		activity.hideMenuButtons();
		// The banner is requested only if it has not been requested before.
		if (!activity.bannerRequested)
			activity.loadBannerAd();
		activity.loadInterstitial();
		activity.transparentLayout.setVisibility(View.GONE);
		activity.logGameContinued();
	}
	
}
