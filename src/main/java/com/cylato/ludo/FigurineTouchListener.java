package com.cylato.ludo;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Handles tap, long press and drag of board pieces and decides whether the current player may move
 * one.
 */
public class FigurineTouchListener implements View.OnTouchListener {

    /**
     * A hold this long before moving starts the drag.
     */
    private final int holdDelayMs = 500; //ms
    //Variables during Touch Action
    private float downRawX, downRawY;
    /**
     * Raw coordinates are screen-absolute, not relative to the touched view.
     */
    float rawX, rawY; //rawX - Absolute X of the current touch
    private int originalLeftMargin, originalTopMargin;
    private Handler handler;
    private Runnable longPressRunnable;
    boolean dragging = false;
    PieceView figurine;
    GameBoardView board;
    //Touch offset (Center is 10dp left + 40dp top)
    final int touchOffsetX, touchOffsetY;

    public FigurineTouchListener(GameBoardView board, Context context) {
        super();
        this.board = board;
        this.handler = new Handler();

        //Initialize touch offset
        touchOffsetX = (int) (10 * this.board.displayDensity);
        touchOffsetY = (int) (40 * this.board.displayDensity);

        // One runnable is reused, so removeCallbacks can cancel a pending drag start.
        this.longPressRunnable = new FigurineDragUpdater(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Handle touch here
        final int action = event.getAction();

        //Don't do anything if the player is not allowed to move on online games
        if (board.isOnlineGame() && !board.isLocalTurnReady()) return true;

        // Taken on every event, including ignored ones, so the drag updater always sees the latest
        // point.
        rawX = event.getRawX();
        rawY = event.getRawY();

        //On DOWN save the current touch positions
        if (action == MotionEvent.ACTION_DOWN) {
            downRawX = rawX;
            downRawY = rawY;

            //Get figurine
            if (v.getClass() == PieceView.class) {
                // Only an exact PieceView is taken; a touch on another view leaves figurine as it
                // was.
                figurine = (PieceView) v;
            }

            //If it's the AI's turn or another player's figurine don't do anything
            if (board.isAiTurn() || (figurine != null && figurine.getPlayer() != board
                    .getCurrentPlayer())) {
                figurine = null;
                // Consuming the event and clearing the piece blocks moves on the AI's turn and on
                // other players' pieces.
                return true;
            }

            //Move isn't enabled yet
            if (figurine != null && !board.isMoveEnabled()) {
                figurine = null;
                //Inform user that he needs to roll the dice
                board.animateDiceShake();
                return true;
            }

            // A piece that cannot move is dropped, and the pieces that can move are highlighted
            // instead.
            if (figurine != null && !board.canFigurineMove(figurine)) {
                figurine = null;
                board.highlightMovable(board.getCurrentPlayer());
                return true;
            }

            // Also catches touches on empty board before the dice roll.
            if (!board.isMoveEnabled()) return true;

            // No piece was hit directly, so the nearest movable piece is chosen from an area
            // enlarged by the spacing on each side.
            if (figurine == null) {
                //Calculate distances to Figurines if the figurine was not clicked
                //Loop through their figurines to manually get a distance and detect if the user
                // touched a pawn
                for (PieceView figurine : board.getFigurines(board.getCurrentPlayer())) {
                    //Only consider figurines that may even move
                    if (board.canFigurineMove(figurine)) {
                        //Touch area of the figurine, enlarged by the spacing
                        Rect figurineRect = new Rect(
                                (int) (figurine.getLeft() - board.figurineSpacing), (int) (figurine
                                .getTop() - board.figurineSpacing), (int) (figurine.getRight() +
                                board.figurineSpacing), (int) (figurine.getBottom() + board
                                .figurineSpacing));

                        //If the finger touches - find the shortest distance by using the previous one if it
                        // exists
                        if (this.figurine != null) {
                            //If the new figurine contains the finger too
                            if (figurineRect.contains((int) rawX, (int) rawY)) {
                                // Distance from the finger to the centre of the piece picked so
                                // far, taken as its top-left corner plus the radius.
                                int mydistance = (int) Math.sqrt(Math
                                        .pow(rawX - (this.figurine.getLeft() + board
                                                .figurineRadius), 2) + Math
                                        .pow(rawY - (this.figurine.getTop() + board
                                                .figurineRadius), 2));

                                int newdistance = (int) Math.sqrt(Math
                                        .pow(rawX - (figurine.getLeft() + board
                                                .figurineRadius), 2) + Math
                                        .pow(rawY - (figurine.getTop() + board
                                                .figurineRadius), 2));

                                // When several enlarged areas overlap, the piece whose centre is
                                // closer wins.
                                if (mydistance > newdistance) {
                                    //Set current figurine to selected if it has switched
                                    this.figurine = figurine;
                                }
                            }
                        } else {
                            //If only the new figurine contains the finger - select it
                            if (figurineRect.contains((int) rawX, (int) rawY)) {
                                this.figurine = figurine;
                            }
                        }
                    }
                }

                // These margins are read again below, so this block stores the same values twice.
                if (this.figurine != null) {
                    //Layout for the view
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout
                            .LayoutParams) this.figurine.getLayoutParams();
                    //Remember the original position
                    originalLeftMargin = layoutParams.leftMargin;
                    originalTopMargin = layoutParams.topMargin;
                }
            }

            // The delayed post starts a drag if the finger stays down for 500 ms.
            if (figurine != null) {
                //Layout for the view
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) figurine
                        .getLayoutParams();
                //Remember the original position
                originalLeftMargin = layoutParams.leftMargin;
                originalTopMargin = layoutParams.topMargin;

                //Wait for X ms and start dragging the figurine, if the user didnt move the finger
                handler.postDelayed(longPressRunnable, holdDelayMs);
            }

            // DOWN is always consumed, so this listener gets the UP and MOVE events that follow.
            return true;
        } else if (action == MotionEvent.ACTION_UP) {
            //Revert back to default highlighting if the figurine is dropped
            if (figurine != null) {
                //Hide possible move
                board.hideTargetHighlight(board.getCurrentPlayer());
                //Figurine was tapped, not dragged
                if (!dragging) {
                    // A tap moves the piece without a drop target, so the pending drag start is
                    // cancelled first.
                    handler.removeCallbacks(longPressRunnable);
                    board.moveFigurine(figurine, false, -1, false);
                    figurine = null;
                    return true;
                }
                //Check if the user target is actually the area he wants to
                dragging = false;
                // Dropped pieces count as on target if any of their four corners lies in the
                // highlighted area.
                View targetArea = board.getTargetHighlight(board.getCurrentPlayer());
                Rect moveTarget = new Rect(targetArea.getLeft(), targetArea.getTop(), targetArea
                        .getRight(), targetArea.getBottom()
                );
                if (moveTarget.contains(figurine.getLeft(), figurine.getTop()) ||
                        moveTarget.contains(figurine.getLeft(), figurine.getBottom()) ||
                        moveTarget.contains(figurine.getRight(), figurine.getTop()) ||
                        moveTarget.contains(figurine.getRight(), figurine.getBottom())
                        ) {
                    //Move the figurine
                    board.moveFigurine(figurine, true, -1, false);
                } else {
                    //Restore previous position
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout
                            .LayoutParams) figurine.getLayoutParams();
                    // A drop off target puts the piece back where it was on DOWN.
                    layoutParams.leftMargin = originalLeftMargin;
                    layoutParams.topMargin = originalTopMargin;
                    figurine.setLayoutParams(layoutParams);
                }

                //Nothing is being dragged anymore :')
                figurine = null;
            }
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            //Only while dragging
            if (figurine != null) {
                //Move it with a normal MotionEvent if the finger had been moved
                if (!dragging && (Math.abs(rawX - downRawX) > board.figurineSpacing * 2 || Math.abs
                        (rawY - downRawY) > board
                        .figurineSpacing * 2)) {
                    //Finger was moved beyond threshold so start dragging the figurine immediately
                    //Dispatch callbacks waiting for the longPress
                    handler.removeCallbacks(longPressRunnable);
                    // Posting at once, instead of after the delay, starts the drag on the next
                    // loop.
                    handler.post(longPressRunnable);
                } else if (dragging) {
                    //Update the current drag target
                    //Layout for the view
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            figurine.getLayoutParams();
                    // Later moves use only the touch offset, without the spacing used at drag
                    // start.
                    layoutParams.leftMargin = (int) rawX - touchOffsetX;
                    layoutParams.topMargin = (int) rawY - touchOffsetY;
                    figurine.setLayoutParams(layoutParams);
                }
            }
            return true;
        } else if (action == MotionEvent.ACTION_CANCEL && figurine != null) {
            // A cancelled gesture starts no drag and puts the piece back where it was on DOWN.
            handler.removeCallbacks(longPressRunnable);
            board.hideTargetHighlight(board.getCurrentPlayer());
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) figurine
                    .getLayoutParams();
            layoutParams.leftMargin = originalLeftMargin;
            layoutParams.topMargin = originalTopMargin;
            figurine.setLayoutParams(layoutParams);
            dragging = false;
            figurine = null;
            return true;
        }

        // Other actions are not consumed.
        return false;
    }
}
