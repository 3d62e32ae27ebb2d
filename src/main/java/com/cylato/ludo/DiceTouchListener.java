/*
 * Turns touches on the dice into GameBoardView actions: starting the dice-hide animation when no
 * move is pending, otherwise highlighting the current player's movable pieces.
 */
package com.cylato.ludo;

import android.view.MotionEvent;
import android.view.View;

public class DiceTouchListener implements View.OnTouchListener {
    private GameBoardView gbv;

    public DiceTouchListener(GameBoardView gameView) {
        gbv = gameView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In an online game, touches before the local turn is ready are consumed and ignored.
        if (gbv.isOnlineGame() && !gbv.isLocalTurnReady()) return true;
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!gbv.isMoveEnabled()) {
                    gbv.setDiceTouched(true);
                    gbv.animateDiceHide();
                } else gbv.highlightMovable(gbv.getCurrentPlayer());
                return true;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                gbv.setDiceTouched(false);
                return true;
        }
        // Other actions are left unhandled.
        return false;
    }
}
