/*
 * Closes the board's winner dialog if it is still showing when this runs.
 */
package com.cylato.ludo;

class DismissDialogRunnable implements Runnable {

	final GameBoardView holder;
	
	DismissDialogRunnable(GameBoardView newHolder) {
		holder = newHolder;
	}

	
	@Override
	public void run() {
		if (holder.winnerDialog.isShowing())
			holder.winnerDialog.dismiss();
	}
	
}
