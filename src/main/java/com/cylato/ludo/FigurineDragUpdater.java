package com.cylato.ludo;

import android.widget.RelativeLayout;

/**
 * Starts a drag after a long press or a move beyond the threshold, and places the piece under the
 * finger.
 */
class FigurineDragUpdater implements Runnable {

    final FigurineTouchListener target;

    FigurineDragUpdater(FigurineTouchListener target) {
        this.target = target;
    }

    @Override
    public void run() {
        // The touch may have ended and cleared the figurine before this runnable runs.
        if (target.figurine != null) {
            target.dragging = true;
            //Show target area
            target.board.setAndShowFigurineTargetArea(target.figurine);

            //Bring figurine in front
            target.figurine.bringToFront();

            //Layout for the view
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) target
                    .figurine.getLayoutParams();

            //Start dragging the figurine immediately at the point where user first touched it
            layoutParams.leftMargin = (int) (target.rawX - target.board.figurineSpacing)
                    - target.touchOffsetX;
            // The margins subtract both the spacing and the touch offset, so the piece sits above
            // and left of the finger and stays visible.
            layoutParams.topMargin = (int) (target.rawY - target.board.figurineSpacing)
                    - target.touchOffsetY;
            target.figurine.setLayoutParams(layoutParams);
        }
    }
}
