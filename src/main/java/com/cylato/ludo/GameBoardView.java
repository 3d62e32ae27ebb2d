/*
 * Runs a four-seat board race game: the view derives pixel geometry from the display (a closed
 * ring of 40 fields, four 2×2 start houses and four 4-cell target lanes), and startGame adds
 * piece, dice, name-label and highlight views to the activity's RelativeLayout. A throw flows into
 * handleDiceThrow, which grants another throw, passes the turn through nextTurn, or opens the move
 * phase that moveFigurine ends; computer steps are runnables posted on a Handler. The methods
 * share the turn state in fields, which saveState and saveToPrefs copy out and restoreState and
 * restoreFromPrefs rebuild. computeLayout must run before startGame, and dice-dependent methods
 * need a started game.
 */
package com.cylato.ludo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Random;

public class GameBoardView extends View
{
	/**
	 * Board metrics in pixels, set by computeLayout from the shorter side of the usable area;
	 * every point array below is derived from them there.
	 */
	public float houseCellSize;
	public float ringCellSize;
	/**
	 * figurineSpacing and figurineGap make the track step 2 * figurineSpacing + figurineGap
	 * between neighbouring ring fields, and multiples of that step place the houses, lanes and
	 * arms around the screen centre.
	 */
	public float figurineSpacing;
	public float houseGap;
	public float ringGap;
	public float figurineGap;
	/**
	 * Half the width and height of a piece view; a piece centred on a point gets layout margins of
	 * that point minus this radius.
	 */
	public float figurineRadius;
	/**
	 * 50 dp converted to pixels; the enlarged dice is laid out at twice this size around the same
	 * centre.
	 */
	public int diceSize;
	/**
	 * Text size in sp for the name labels created in startGame.
	 */
	public float nameTextSize;
	
	// Houses and targets
	public float[][] houseStartPoints0 = new float[4][2];
	/**
	 * Each houseStartPointsN holds the centres of player N's four start-house cells in the order
	 * top-left, top-right, bottom-left, bottom-right, indexed by a piece's start-house index.
	 */
	public float[][] houseStartPoints1 = new float[4][2];
	public float[][] houseStartPoints2 = new float[4][2];
	public float[][] houseStartPoints3 = new float[4][2];
	/**
	 * Each targetPointsN holds player N's four target-lane centres; a piece whose shifted count is
	 * 40 to 43 sits at index shifted - 40.
	 */
	public float[][] targetPoints0 = new float[4][2];
	public float[][] targetPoints1 = new float[4][2];
	public float[][] targetPoints2 = new float[4][2];
	public float[][] targetPoints3 = new float[4][2];
	/**
	 * Centres of the 40 shared ring fields, indexed by a piece's actual coordinate index; player N
	 * enters the ring at index N * 10, as set in createFigurines.
	 */
	public float[][] ringPoints = new float[40][2];
	
	/**
	 * The constructing context cast to MainActivity, so creating this view from any other kind of
	 * context throws a ClassCastException.
	 */
	public MainActivity activity;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Holds -1 until computeLayout stores the display density.
	 */
	public float displayDensity = -1;
	
	// Views
	private RelativeLayout boardLayout;
	/**
	 * Draws the board colours and, during a game, receives the same touch listener as the pieces.
	 */
	private PlayingAreaView playingArea;
	private FigurineTouchListener figurineTouchListener;
	/**
	 * Created by startGame and null before the first game, so every method that reads the dice
	 * number needs a started game.
	 */
	DiceView dice;
	/**
	 * The opponent piece most recently found on a landing field by markBlockingFigurine and
	 * flagged as back in its start house.
	 */
	PieceView blockingFigurine;
    /**
     * Created in startGame; fillWinnerDialog, showWinnerDialog and the winner button handlers all
     * need it to exist.
     */
    Dialog winnerDialog;

	/**
	 * Name labels exist only for seats that were playing when startGame ran; getNameLabel gives
	 * null for the others.
	 */
	private TextView player0NameLabel;
	private TextView player1NameLabel;
	private TextView player2NameLabel;
	private TextView player3NameLabel;
	/**
	 * A single toast reused for landscape help text, so a new prompt replaces the text of the
	 * previous one.
	 */
	private Toast helpToast;
	/**
	 * The last help prompt without the player-name prefix, persisted so a restore can show the
	 * same prompt again.
	 */
	private String lastHelpText;
	/**
	 * Four piece views per seat, filled by createFigurines; entries stay null for seats that never
	 * played.
	 */
	private PieceView[] figurines0 = new PieceView[4];
	private PieceView[] figurines1 = new PieceView[4];
	private PieceView[] figurines2 = new PieceView[4];
	private PieceView[] figurines3 = new PieceView[4];
	/**
	 * The help_text view from the activity layout; portrait prompts are written here, landscape
	 * prompts go to the toast.
	 */
	private TextView helpTextView;
	
	// Player colors
	private int[] figurineColors = new int[4];
	/**
	 * playerColors tint the current player's name in the help text, while figurineColors paint
	 * pieces, board and target highlights and are the ones saved; setDefaultPlayerColor gives the
	 * two arrays slightly different shades.
	 */
	private int[] playerColors = new int[4];
	
	/**
	 * Special animations
	 */
	private ScaleAnimation diceShrinkAnimation;
	/**
	 * Grow scales 1 to 2 around (diceSize / 2, diceSize / 2), the centre of the normal dice, while
	 * shrink scales 1 to 0.5 around (diceSize, diceSize), the centre of the enlarged dice, so the
	 * dice stays centred either way.
	 */
	private ScaleAnimation diceGrowAnimation;
	/**
	 * A 5 px horizontal shake, 60 ms per leg, repeated 5 times in reverse; one instance is shared
	 * by the dice and by highlightMovable for pieces.
	 */
	private Animation diceShakeAnimation;
	/**
	 * Started by animateDiceHide and ends after 10 ms; its DiceRollAnimationListener receives the
	 * callbacks.
	 */
	Animation diceHideAnimation;
	/**
	 * Drives computer throws; performAiTurn sets a random repeat count before each start, so the
	 * roll lasts a varying number of 10 ms repeats.
	 */
	private Animation diceRollAnimation;
	/**
	 * An endless one-second fade out and back on a target highlight, stopped when
	 * hideTargetHighlight clears the highlight's animation.
	 */
	private Animation targetBlinkAnimation;

	/**
	 * The name of each player
	 */
	private String[] playerNames = new String[4];
	/**
	 * aiDelay is the pause before each posted computer step and moveDelay the duration of one
	 * field step in a move animation; both stay 0 until setFastAI sets them.
	 */
	private int aiDelay;
	private int moveDelay;
	
	/**
	 * Current game variables
	 */
	int currentPlayer = -1;
	/**
	 * Counts extra throws granted while every piece of the seat is at home and none can move; once
	 * it reaches 2, the next failing throw passes the turn, giving three throws in all.
	 */
	private int throwAttempt = 0;
	/**
	 * True while the local human must pick a piece; moveFigurine and the automatic-move path set
	 * it back to false.
	 */
	private boolean moveEnabled = false;

	/**
	 * Counts onExtraRoll calls during the tutorial; after the second one the tutorial is marked as
	 * seen.
	 */
	private int sixCount;
	/**
	 * Set when a tutorial turn starts or a tutorial six is thrown, and cleared once the tutorial
	 * is marked as seen.
	 */
	boolean extraRollPending;
	/**
	 * The dice value stored by animateDiceHide before a throw; a restore that finds diceTouched
	 * set shows this value again.
	 */
	private int previousDiceNumber;
	

	private Context context;
	/**
	 * Used only to pick the repeat count of the computer roll animation.
	 */
	private Random random;
	/**
	 * Created on the constructing thread, so every posted runnable runs on that thread's looper.
	 */
	Handler handler;
	/**
	 * Single instances reused for every delayed turn change and every computer step.
	 */
	private Runnable nextPlayerRunnable;
	private Runnable aiTurnRunnable;
	/**
	 * Seats still in the game; a seat is cleared when all its pieces finish, when it is removed,
	 * or by resetGame.
	 */
	private boolean[] playingPlayers = new boolean[4];
	/**
	 * Computer seats; a finishing seat is cleared here together with playingPlayers.
	 */
	boolean[] aiPlayers = new boolean[4];

	/**
	 * Whether the dice is shown at double size; toggleDiceScale flips it when a scale animation
	 * starts, and updateDiceLayout and computeLayout place the dice from it.
	 */
	private boolean diceEnlarged = false;
	/**
	 * One blinking ring per playing seat, created by startGame and positioned by
	 * setAndShowFigurineTargetArea.
	 */
	private SelectionRingView[] targetHighlights = new SelectionRingView[4];


	/**
	 * A restore that finds this true puts previousDiceNumber back on the dice and clears it.
	 */
	boolean diceTouched = false;

	/**
	 * Seats counted by startGame for a new game and reduced by removePlayer; with finishedCount it
	 * decides when the last placing is reached.
	 */
	int playerCount = 0;
	/**
	 * How many placings have been closed in the winner dialog; 0, 1 and 2 select the gold, silver
	 * and bronze cups.
	 */
	int finishedCount = 0;
	/**
	 * True from showWinnerDialog until the dialog is continued or ended; a restore that finds it
	 * set re-runs onPlayerFinished instead of resuming the turn.
	 */
	private boolean winnerDialogShown = false;
	private boolean aiTurn = false;
	/**
	 * Set by onPlayerFinished when the current seat has every piece home; recordAchievements does
	 * nothing unless it is set, so achievements must be recorded before it is cleared.
	 */
	boolean winnerPending;
	/**
	 * True while restoreState or restoreFromPrefs rebuild the board, so startGame does not count
	 * the seats a second time.
	 */
	private boolean restoring = false;
	/**
	 * difficultyHard adds the extra heuristics in performAiTurn; both flags are saved and restored
	 * with the game.
	 */
	boolean difficultyEasy = true;
	private boolean difficultyHard = false;
	/**
	 * Set by passTurn when the turn being passed is not this device's seat; nextTurn consumes it
	 * and skips the turn-ended message once.
	 */
	private boolean passTurnPending = false;
	/**
	 * Set by onWinnerContinue after the last placing, after resetGame has cleared it.
	 */
	boolean gameOver = false;
	/**
	 * Whether this device's seat may act in a network game; startGame, enableLocalTurn and
	 * disableLocalTurn maintain it.
	 */
	private boolean localTurnReady = true;
	boolean pendingReset = false;
	/**
	 * Per seat, the number of first throws that left the seat without a move while it still had a
	 * piece at home; reset to 0 by the first throw that gives a move.
	 */
	int[] impossibleRounds = new int[4];
	/**
	 * When true, a local human with exactly one possible move has it played without a tap.
	 */
	private boolean automaticMove;
	/**
	 * Toasts are used only in landscape, so this affects landscape help text alone.
	 */
	private boolean showToasts = true;
	
	/**
	 * Set by startGame and restoreFromPrefs and cleared by resetGame; restoreState rebuilds the
	 * board only when it is already set.
	 */
	boolean gameStarted;

	/**
	 * Needs a MainActivity whose content already holds the layout, help_text and playing_area
	 * views and whose preferences are readable, because computeLayout reads the fullscreen
	 * setting.
	 */
	public GameBoardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		activity = (MainActivity)context;
		boardLayout = (RelativeLayout)activity.findViewById(R.id.layout);
		helpTextView = (TextView)activity.findViewById(R.id.help_text);
		random = new Random();
		handler = new Handler();
		nextPlayerRunnable = new NextPlayerRunnable(this);
		aiTurnRunnable = new AiTurnRunnable(this);
		// Both colour arrays get their defaults before any piece or highlight exists.
		setDefaultPlayerColor(0);
		setDefaultPlayerColor(1);
		setDefaultPlayerColor(2);
		setDefaultPlayerColor(3);
		// With false, computeLayout builds only the point arrays and returns before touching
		// pieces, labels or the dice, none of which exist yet; it must precede the animations
		// below because they use diceSize as their pivot.
		computeLayout(false);
		playingArea = (PlayingAreaView)activity.findViewById(R.id.playing_area);
		// One listener instance serves every piece and the playing area.
		figurineTouchListener = new FigurineTouchListener(this, this.context);
		diceShrinkAnimation = new ScaleAnimation(1.0f, 0.5f, 1.0f, 0.5f, diceSize, diceSize);
		diceShrinkAnimation.setDuration(300);
		diceShrinkAnimation.setAnimationListener(new DiceShrinkAnimationListener(this));
		
		diceGrowAnimation = new ScaleAnimation(1.0f, 2.0f, 1.0f, 2.0f, diceSize / 2, diceSize / 2);
		diceGrowAnimation.setDuration(300);
		diceGrowAnimation.setAnimationListener(new DiceGrowAnimationListener(this));
		
		diceShakeAnimation = new TranslateAnimation(0,5,0,0);
		diceShakeAnimation.setRepeatMode(Animation.REVERSE);
		diceShakeAnimation.setRepeatCount(5);
		diceShakeAnimation.setDuration(60);

		diceHideAnimation = new TranslateAnimation(context, null);
		diceHideAnimation.setDuration(10);
		diceHideAnimation.setAnimationListener(new DiceRollAnimationListener(this));
		
		diceRollAnimation = new TranslateAnimation(context, null);
		diceRollAnimation.setDuration(10);
		diceRollAnimation.setRepeatCount(5);
		diceRollAnimation.setAnimationListener(new RollAnimationListener(this));

		targetBlinkAnimation = new AlphaAnimation(1.0f, 0.0f);
		targetBlinkAnimation.setDuration(1000);
		targetBlinkAnimation.setRepeatMode(Animation.REVERSE);
		targetBlinkAnimation.setRepeatCount(Animation.INFINITE);
	}

	/**
	 * Called after each move and when a restore finds an open winner dialog. When the current seat
	 * has every piece in its target lane, it marks winnerPending, fills the dialog for this
	 * placing and takes the seat out of play and out of computer control, so getNextPlayingPlayer
	 * skips it. Showing the dialog is left to showWinnerDialog. In an internet game the local seat
	 * also submits its score.
	 */
	private void onPlayerFinished()
	{
		if(!gameStarted)
			return;
		
        if(allInTargetHouse(currentPlayer))
        {
        	winnerPending = true;
        	// fillWinnerDialog reads finishedCount before this seat is counted, so the cup matches
        	// this placing.
        	fillWinnerDialog();
        	if(currentPlayer != -1)
        	{
        		playingPlayers[currentPlayer] = false;
            	aiPlayers[currentPlayer] = false;
        	}
        	
        	if(activity.isInternetGame() && currentPlayer == activity.currentPlayerSlot)
        	{
        		sendRemainingPlayers();
        	}
        }
	}

	/**
	 * Animates the dice between normal and double size depending on who acts next. It shrinks when
	 * enlarged and a piece must be chosen, a computer seat is to throw, or a remote seat holds the
	 * turn; it grows when small and a local human is to throw; otherwise nothing changes. Running
	 * dice animations are cancelled first so the layout matches diceEnlarged before a new scale
	 * starts. Example: a local human throws 4 with a movable piece, handleDiceThrow sets
	 * moveEnabled and calls this, and the enlarged dice shrinks.
	 */
	private void toggleDiceScale()
	{
		if(currentPlayer == -1) return;
		cancelDiceAnimations();
		
		if (diceEnlarged == true && (moveEnabled == true || aiPlayers[currentPlayer] == true || (activity.isMultiplayer() && currentPlayer != activity.getCurrentSlot())))
		{
			dice.startAnimation(diceShrinkAnimation);
			// diceEnlarged flips when the animation starts, not when it ends, so
			// cancelDiceAnimations can re-lay the dice from the flag at any moment.
			diceEnlarged = false;
		}
		else if (diceEnlarged == false && aiPlayers[currentPlayer] == false && (activity.isMultiplayer() == false || (activity.isMultiplayer() && activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot())))
		{
			dice.startAnimation(diceGrowAnimation);
			diceEnlarged = true;
		}
	}

	/**
	 * Hard computer heuristic: the first own piece on the ring with more than 30 fields walked for
	 * which some piece of any playing seat, the mover's own and pieces in houses included, has a
	 * coordinate index of at least the piece's index minus 6. Example: a piece at index 25 with
	 * shifted 35 qualifies as soon as any such piece has index 19 or more. Returns null when none
	 * qualifies.
	 */
	private PieceView findKickableFigurine()
	{
		for(PieceView currentFigurine : getFigurines(currentPlayer))
		{
			if(currentFigurine.isInStartHouse() == false && currentFigurine.isInTargetHouse() == false)
			{
				if(currentFigurine.getShifted() > 30)
				{
					for(int i = 0; i < 4; i++)
					{
						if(playingPlayers[i])
						{
							for(PieceView otherFigurine : getFigurines(i))
							{
								if(otherFigurine.getActualCoordinateIndex() >= currentFigurine.getActualCoordinateIndex() - 6)
								{
									return currentFigurine;
								}
							}
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Scanning down from seat 3, the first playing seat found is the highest; the result is
	 * whether that seat is currentPlayer. Example: seats 0 and 2 playing, current 2 gives true and
	 * current 0 gives false; with no playing seat the result is false.
	 */
	private boolean isLastPlayingPlayer()
	{
		for (int i = 3; i >= 0; i--)
		{
			if (playingPlayers[i] && i == currentPlayer)
			{
				return true;
			}
			else if (playingPlayers[i])
			{
				return false;
			}
		}

		return false;
	}

	/**
	 * Builds the 40 ring centres as one closed path running clockwise on screen around the
	 * cross-shaped board, with step s = 2 * figurineSpacing + figurineGap. Each segment starts
	 * from the last point of the one before, so the loops must keep this order. Example with
	 * centre (500, 500) and s = 50: index 0 is (250, 450), 4 is (450, 450), 8 is (450, 250), 10 is
	 * (550, 250), 20 is (750, 550), 30 is (450, 750) and 39 is (250, 500), one step below index 0,
	 * closing the path.
	 */
	private void computeRingPoints()
	{
		// Indices 0 to 4 run rightwards along the upper row of the left arm.
		for (int i = 0; i < 5; i++)
		{
			ringPoints[i][0] = ((screenWidth / 2) - (figurineSpacing * 2 + figurineGap) * 5) + i * (figurineSpacing * 2 + figurineGap);
			ringPoints[i][1] = (float) (screenHeight / 2) - (figurineSpacing * 2 + figurineGap);
		}
		
		// Each following loop extends the path: up the left column of the top arm, across its end,
		// down its right column, and likewise around the other arms, so the entry fields 0, 10, 20
		// and 30 fall on the left, top, right and bottom arms.
		for (int i = 1; i <= 4; i++)
		{
			ringPoints[i + 4][0] = ringPoints[4][0];
			ringPoints[i + 4][1] = ringPoints[4][1] - i * (figurineSpacing * 2 + figurineGap);
		}
		
		for (int i = 1; i <= 2; i++)
		{
			ringPoints[i + 8][0] = ringPoints[8][0] + i * (figurineSpacing * 2 + figurineGap);
			ringPoints[i + 8][1] = ringPoints[8][1];
		}
		
		for (int i = 1; i <= 4; i++)
		{
			ringPoints[i + 10][0] = ringPoints[10][0];
			ringPoints[i + 10][1] = ringPoints[10][1] + i * (figurineSpacing * 2 + figurineGap);
		}
		
		for (int i = 1; i <= 4; i++)
		{
			ringPoints[i + 14][0] = ringPoints[14][0] + i * (figurineSpacing * 2 + figurineGap);
			ringPoints[i + 14][1] = ringPoints[14][1];
		}
		
		for (int i = 1; i <= 2; i++)
		{
			ringPoints[i + 18][0] = ringPoints[18][0];
			ringPoints[i + 18][1] = ringPoints[18][1] + i * (figurineSpacing * 2 + figurineGap);
		}
		
		for (int i = 1; i <= 4; i++)
		{
			ringPoints[i + 20][0] = ringPoints[20][0] - i * (figurineSpacing * 2 + figurineGap);
			ringPoints[i + 20][1] = ringPoints[20][1];
		}
		
		for (int i = 1; i <= 4; i++)
		{
			ringPoints[i + 24][0] = ringPoints[24][0];
			ringPoints[i + 24][1] = ringPoints[24][1] + i * (figurineSpacing * 2 + figurineGap);
		}

		
		for (int i = 1; i <= 2; i++)
		{
			ringPoints[i + 28][0] = ringPoints[28][0] - i * (figurineSpacing * 2 + figurineGap);
			ringPoints[i + 28][1] = ringPoints[28][1];
		}
		
		for (int i = 1; i <= 4; i++)
		{
			ringPoints[i + 30][0] = ringPoints[30][0];
			ringPoints[i + 30][1] = ringPoints[30][1] - i * (figurineSpacing * 2 + figurineGap);
		}
		
		for (int i = 1; i <= 4; i++)
		{
			ringPoints[i + 34][0] = ringPoints[34][0] - i * (figurineSpacing * 2 + figurineGap);
			ringPoints[i + 34][1] = ringPoints[34][1];
		}
		
		// The bound i < 2 runs once and sets only index 39, the last field before index 0.
		for (int i = 1; i < 2; i++)
		{
			ringPoints[i + 38][0] = ringPoints[38][0];
			ringPoints[i + 38][1] = ringPoints[38][1] - i * (figurineSpacing * 2 + figurineGap);
		}
	}

	/**
	 * Places each 2×2 start house in a corner: seat 0 top-left, 1 top-right, 2 bottom-right, 3
	 * bottom-left, with cells houseCellSize * 2 + houseGap apart. Later seats copy coordinates
	 * from earlier ones (seat 1 uses seat 0's row, seat 2 seat 1's column, seat 3 seat 0's column
	 * and seat 2's row), so the branches must run in seat order. Example with centre (500, 500), s
	 * = 50 and houseGap 10: seat 0's first cell is at (270, 270).
	 */
	private void computeHousePoints()
	{
		for (int i = 0; i < 4; i++)
		{
			if(i == 0)
			{	
				houseStartPoints0[0][0] = ((screenWidth / 2) - (figurineSpacing * 2 + figurineGap) * 5) + 2 * houseGap;
				houseStartPoints0[0][1] = ((screenHeight / 2) - (figurineSpacing * 2 + figurineGap) * 5) + 2 * houseGap;
				houseStartPoints0[1][0] = houseStartPoints0[0][0] + houseCellSize * 2 + houseGap;
				houseStartPoints0[1][1] = houseStartPoints0[0][1];
				houseStartPoints0[2][0] = houseStartPoints0[0][0];
				houseStartPoints0[2][1] = houseStartPoints0[0][1] + houseCellSize * 2 + houseGap;
				houseStartPoints0[3][0] = houseStartPoints0[1][0];
				houseStartPoints0[3][1] = houseStartPoints0[2][1];
			}
			else if(i == 1)
			{
				houseStartPoints1[0][0] = ((screenWidth / 2) + ((figurineGap + figurineSpacing * 2) * 4)) - houseGap * 2;
				houseStartPoints1[0][1] = houseStartPoints0[0][1];
				houseStartPoints1[1][0] = houseStartPoints1[0][0] + houseCellSize * 2 + houseGap;
				houseStartPoints1[1][1] = houseStartPoints1[0][1];
				houseStartPoints1[2][0] = houseStartPoints1[0][0];
				houseStartPoints1[2][1] = houseStartPoints1[0][1] + houseCellSize * 2 + houseGap;
				houseStartPoints1[3][0] = houseStartPoints1[1][0];
				houseStartPoints1[3][1] = houseStartPoints1[2][1];
			}
			else if(i == 2)
			{
				houseStartPoints2[0][0] = houseStartPoints1[0][0];
				houseStartPoints2[0][1] = ((screenHeight / 2) + ((figurineGap + figurineSpacing * 2) * 4)) - houseGap * 2;
				houseStartPoints2[1][0] = houseStartPoints2[0][0] + houseCellSize * 2 + houseGap;
				houseStartPoints2[1][1] = houseStartPoints2[0][1];
				houseStartPoints2[2][0] = houseStartPoints2[0][0];
				houseStartPoints2[2][1] = houseStartPoints2[0][1] + houseCellSize * 2 + houseGap;
				houseStartPoints2[3][0] = houseStartPoints2[1][0];
				houseStartPoints2[3][1] = houseStartPoints2[2][1];
			}
			else if(i == 3)
			{
				houseStartPoints3[0][0] = houseStartPoints0[0][0];
				houseStartPoints3[0][1] = houseStartPoints2[0][1];
				houseStartPoints3[1][0] = houseStartPoints3[0][0] + houseGap + houseCellSize * 2;
				houseStartPoints3[1][1] = houseStartPoints3[0][1];
				houseStartPoints3[2][0] = houseStartPoints3[0][0];
				houseStartPoints3[2][1] = houseStartPoints3[0][1] + houseGap + houseCellSize * 2;
				houseStartPoints3[3][0] = houseStartPoints3[1][0];
				houseStartPoints3[3][1] = houseStartPoints3[2][1];
			}
		}
	}

	/**
	 * Lays out each seat's four target cells on the centre row or column, starting four track
	 * steps from the centre and moving inward by ringCellSize * 2 + ringGap per cell: seat 0 from
	 * the left, 1 from the top, 2 from the right, 3 from the bottom. Example for seat 0 with
	 * centre (500, 500), s = 50 and a cell step of 40: x is 300, 340, 380 and 420 at y = 500, the
	 * first cell one track step inward from ring index 39.
	 */
	private void computeTargetPoints()
	{
		for(int i = 0; i < 4; i++)
		{
			for(int j = 0; j < 4; j++)
			{
				if(i == 0)
				{
					targetPoints0[j][0] = ((screenWidth / 2) - ((figurineGap + figurineSpacing * 2) * 4)) + ((float) j * (ringCellSize * 2 + ringGap));
					targetPoints0[j][1] = (screenHeight / 2);
				}
				else if(i == 1)
				{
					targetPoints1[j][0] = (screenWidth / 2);
					targetPoints1[j][1] = ((screenHeight / 2) - ((figurineGap + figurineSpacing * 2) * 4)) + ((float) j * (ringCellSize * 2 + ringGap));
				}
				else if(i == 2)
				{
					targetPoints2[j][0] = (screenWidth / 2) + ((figurineGap + figurineSpacing * 2) * 4) - ((float) j * (ringCellSize * 2 + ringGap));
					targetPoints2[j][1] = (screenHeight / 2);
				}
				else if(i == 3)
				{
					targetPoints3[j][0] = (screenWidth / 2);
					targetPoints3[j][1] = ((screenHeight / 2) + ((figurineGap + figurineSpacing * 2) * 4)) - ((float) j * (ringCellSize * 2 + ringGap));
				}
			}
		}
	}

	/**
	 * Reacts to a finished throw for currentPlayer; with no seat yet it starts the first turn.
	 * After tutorial hints and impossibleRounds bookkeeping one of four branches applies: a seat
	 * with everything at home and no move throws again until throwAttempt reaches 2; a throw
	 * without a move that is not a six, or the third failed throw, passes the turn after 750 ms; a
	 * throw with a move opens the move phase; a computer seat with a six and no move throws again.
	 * In a network game the local seat then reports the throw.
	 */
	final void handleDiceThrow()
	{
		// The dice stays disabled unless a branch below re-enables it for a local human.
		dice.setEnabled(false);
		if(currentPlayer == -1)
		{
			nextTurn();
			return;
		}
		cancelDiceAnimations();
		boolean hasMovable = hasMovableFigurine(currentPlayer);
		
		// Tutorial hint: a six with everything at home flashes all pieces, otherwise the first
		// piece that can move flashes once.
		if(activity.isTutorialActive() && !aiPlayers[currentPlayer] && (dice.getNumber() == 6 && allInStartHouse(currentPlayer)))
		{
			fadeFigurines(getFigurines(currentPlayer));
		}
		else if(activity.isTutorialActive() && !aiPlayers[currentPlayer] && (hasMovable == true))
		{
			for(PieceView currentFigurine : getFigurines(currentPlayer))
			{
				if(canFigurineMove(currentFigurine))
				{
					PieceView[] figurineToFade = new PieceView[1];
					figurineToFade[0] = currentFigurine;
					fadeFigurines(figurineToFade);
					break;
				}
			}			
		}

		// Any throw with a move clears the counter; a first throw without a move while a piece is
		// still at home adds one.
		if(hasMovable && impossibleRounds[currentPlayer] != 0)
		{
			impossibleRounds[currentPlayer] = 0;
		}
		else if(!hasMovable && throwAttempt == 0 && hasFigurineInStart(currentPlayer))
		{
			impossibleRounds[currentPlayer]++;
		}
		
		// Example: everything at home, throws 3, 2 and 4: throwAttempt goes 0, 1, 2, and the third
		// throw finds throwAttempt == 2 and falls into the passing branch below.
		if (allInStartHouse(currentPlayer) && (hasMovable == false) && throwAttempt < 2)
		{
			throwAttempt++;
			
			if (aiPlayers[currentPlayer])
			{
				handler.postDelayed(aiTurnRunnable, aiDelay);
			}
			else
			{
				if ((activity.isMultiplayer() == false) || (activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot()))
				{
					dice.setEnabled(true);
					showHelpText(getResources().getString(R.string.help_roll_dice));
				}				
				
				if(activity.isTutorialActive())
				{
					fadeDice();
					showHelpText(getResources().getString(R.string.help_roll_dice_must_be_six));
				}
			}
		}
		else if ((hasMovable == false && dice.getNumber() != 6) || (throwAttempt == 2 && hasMovable == false))
		{
			// throwAttempt restarts at 0 for the next seat, and nextPlayerRunnable changes the
			// turn 750 ms later.
			throwAttempt = 0;
			handler.postDelayed(nextPlayerRunnable, 750);
		}
		else if(hasMovable || !aiPlayers[currentPlayer] || dice.getNumber() != 6)
		{
			// A human who threw a six with nothing to move just gets the dice back; the enclosing
			// condition leaves only a computer seat with a six and no move for the final else.
			if (!hasMovable && !aiPlayers[currentPlayer] && dice.getNumber() == 6)
			{
				if ((activity.isMultiplayer() == false) || (activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot()))
				{
					dice.setEnabled(true);
				}
			}
			// Turn starts
			else if (hasMovable)
			{
				// Move phase: only the seat's owner may touch pieces, so moveEnabled stays false
				// for a remote seat while the dice still shrinks.
				throwAttempt = 0;

				if ((activity.isMultiplayer() == false) || (activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot()))
				{
					moveEnabled = true;
				}
				toggleDiceScale();

				if (!aiPlayers[currentPlayer])
				{
					// With automatic moves on and a single move for the local seat, taps stay
					// blocked and aiTurnRunnable is posted moveDelay + 50 ms later, so the move is
					// played without a tap.
					if (automaticMove && (activity.isMultiplayer() == false || (activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot())) && hasOnlyOneMove())
					{
						moveEnabled = false;
						handler.postDelayed(aiTurnRunnable, moveDelay + 50);
					}
					else
					{
						showHelpText(getResources().getString(R.string.help_move_with_figurine));
					}
				}
				else
				{
					handler.postDelayed(aiTurnRunnable, aiDelay);
				}
			}
		}
		else
		{
			handler.postDelayed(aiTurnRunnable, aiDelay);
		}
		
		// The payload is the dice value followed by the seat, for example "52" for a 5 thrown by
		// seat 2.
		if(activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot())
		{
			// 4: dice thrown message
			activity.dispatchMessage(4, dice.getNumber() + String.valueOf(currentPlayer));
		}

	}

	/**
	 * Re-applies the dice margins for its current size so it stays centred: a normal dice at the
	 * centre minus diceSize / 2, an enlarged one at twice the size from the centre minus diceSize.
	 * Example: width 1080 and diceSize 150 give a left margin of 465 normally and 390 enlarged. It
	 * returns quietly before the dice or its layout params exist.
	 */
	private void updateDiceLayout()
	{
		RelativeLayout.LayoutParams diceParams;
		if(dice == null)
			return;
		if(!diceEnlarged)
		{
			diceParams = (RelativeLayout.LayoutParams) dice.getLayoutParams();
			if(diceParams == null)
				return;
			diceParams.leftMargin = screenWidth / 2 - diceSize / 2;
			diceParams.topMargin = screenHeight / 2 - diceSize / 2;
			diceParams.width = diceSize;
			diceParams.height = diceSize;
			dice.setLayoutParams(diceParams);	
		}
		else
		{
			diceParams = (RelativeLayout.LayoutParams) dice.getLayoutParams();
			if(diceParams == null)
				return;
			diceParams.leftMargin = screenWidth / 2 - diceSize;
			diceParams.topMargin = screenHeight / 2 - diceSize;
			diceParams.width = diceSize * 2;
			diceParams.height = diceSize * 2;
			dice.setLayoutParams(diceParams);			
		}
	}

	/**
	 * Hands the turn to the next playing seat in ascending order with wrap-around, highlights it,
	 * and then posts a computer step, shows a wait prompt for a remote seat, or enables the dice
	 * for a local human. A network host announces the end of the turn unless passTurn asked to
	 * skip that once. When no seat is left, getNextPlayingPlayer gives -1 and the process exits. A
	 * started game is required, since the dice is used at once.
	 */
	final void nextTurn()
	{
		if(currentPlayer != -1)
		{
			setPlayerHighlight(currentPlayer, false);
		}
		dice.setNumber(0);
		
		if(!passTurnPending && activity.isMultiplayer() && (activity.isBluetoothHost() || activity.isWifiHost()))
		{
			// 5: turn ended message
			activity.dispatchMessage(5, null);
		}
		else if(passTurnPending)
		{
			passTurnPending = false;
		}
		
		int nextPlayer = getNextPlayingPlayer();

		if (nextPlayer == -1)
			System.exit(0);
		else
			currentPlayer = nextPlayer;
		setPlayerHighlight(currentPlayer, true);


		if(aiPlayers[currentPlayer] || (activity.isMultiplayer() == true && currentPlayer != activity.getCurrentSlot()))
		{
			if(aiPlayers[currentPlayer])
			{
				handler.postDelayed(aiTurnRunnable, aiDelay);				
			}
			showHelpText(getResources().getString(R.string.help_wait));
		}
		else if ((activity.isMultiplayer() == false) || (activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot()))
		{
			dice.setEnabled(true);
			showHelpText(getResources().getString(R.string.help_roll_dice));
			
			if(activity.isTutorialActive() && !aiPlayers[currentPlayer])
			{
				showHelpText(getResources().getString(R.string.help_roll_dice_must_be_six));
			}
		}
		
		// Runs after currentPlayer has changed, so the dice grows for a local human and shrinks
		// for everyone else.
		toggleDiceScale();
		
		if(activity.isTutorialActive() && !aiPlayers[currentPlayer])
		{
			extraRollPending = true;
		}
		
		// Every network game hands the turn to the seat this device holds.
		if(activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot())
		{
			dice.setEnabled(true);
			enableLocalTurn();
		}
	}

	/**
	 * Fills the winner dialog for the seat that just finished: finishedCount 0, 1 or 2 picks the
	 * first, second or third place text with a gold, silver or bronze cup, and any other value
	 * leaves the previous content. When only one unfinished seat remains, the continue button
	 * turns into play again and, in network games, both buttons hidden by startGame are shown.
	 * Example: four seats with finishedCount 2 give 3 >= 3, the last placing; with two seats the
	 * first finisher already meets 1 >= 1.
	 */
	private void fillWinnerDialog()
	{
		TextView winnerDialogName = (TextView) winnerDialog.findViewById(R.id.winner_dialog_name);
		ImageView winnerImage = (ImageView) winnerDialog.findViewById(R.id.winner_dialog_image);
		switch(finishedCount)
		{
			case 0:
				winnerDialogName.setText(playerNames[currentPlayer] + " " + getResources().getString(R.string.winner_dialog_first_winner));
				winnerImage.setImageResource(R.drawable.cup_gold);
				break;
			case 1:
				winnerDialogName.setText(playerNames[currentPlayer] + " " + getResources().getString(R.string.winner_dialog_second_winner));
				winnerImage.setImageResource(R.drawable.cup_silver);
				break;
			case 2:
				winnerDialogName.setText(playerNames[currentPlayer] + " " + getResources().getString(R.string.winner_dialog_third_winner));
				winnerImage.setImageResource(R.drawable.cup_bronze);
				break;
		}
		Button continueButton = (Button) winnerDialog.findViewById(R.id.winner_dialog_button_continue);
		if(finishedCount + 1 >= playerCount - 1)
		{
			continueButton.setText(R.string.play_again);
			if(activity.isMultiplayer())
			{
				continueButton.setVisibility(View.VISIBLE);
				((Button) winnerDialog.findViewById(R.id.winner_dialog_button_end)).setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shows the prepared winner dialog. After the last placing an interstitial is requested first,
	 * except in internet games. In network games the buttons of an intermediate placing stay
	 * hidden, so a DismissDialogRunnable posted for 2000 ms closes the dialog.
	 */
	final void showWinnerDialog()
	{
		if(finishedCount + 1 >= playerCount - 1)
		{
			if(!activity.isInternetGame())
				activity.showInterstitial();
		}
		winnerDialogShown = true;
		winnerDialog.show();
		if(activity.isMultiplayer() && finishedCount + 1 < playerCount - 1)
			handler.postDelayed(new DismissDialogRunnable(this), 2000);
	}

	/**
	 * The score is the number of seats placed behind this one, playerCount - (finishedCount + 1),
	 * for example 3 for the first of four.
	 */
	private void sendRemainingPlayers()
	{
		activity.submitScore((long) (playerCount - (finishedCount + 1)));
	}

	/**
	 * Flashes the dice once as a tutorial hint: a 250 ms fade out and back.
	 */
	final void fadeDice()
	{		
		Animation diceFade = new AlphaAnimation(1.0f, 0.0f);
		diceFade.setDuration(250);
		diceFade.setRepeatCount(1);
		diceFade.setRepeatMode(Animation.REVERSE);
		dice.startAnimation(diceFade);
	}

	/**
	 * Continue button of the winner dialog. Achievements come first because recordAchievements
	 * needs winnerPending, which is cleared at the end. After the last placing the board is reset
	 * and gameOver is set after resetGame, which would otherwise clear it, before a new start is
	 * requested; otherwise finishedCount advances so the next dialog shows the next cup.
	 */
	final void onWinnerContinue()
	{
		recordAchievements();
		if(finishedCount + 1 >= playerCount - 1)
		{
			winnerDialog.dismiss();
			resetGame();
			gameOver = true;
			activity.requestStart();
		}
		else
		{
			finishedCount++;
			winnerDialogShown = false;
			winnerDialog.dismiss();
		}
		winnerPending = false;
	}

	/**
	 * End button of the winner dialog: records achievements and leaves the game. A network game
	 * notifies the other players; a local game clears the can_continue flag that saveToPrefs sets.
	 * The finishing seat is taken out of play before resetGame tears down the board and the
	 * activity returns to its menu.
	 */
	final void onWinnerEnd()
	{
		recordAchievements();
		activity.logGameFinished();
		if(activity.isMultiplayer())
		{
			activity.sendPlayerLeft();
		}
		else
		{
			activity.preferences.edit().putBoolean("can_continue", false).commit();
		}
		finishedCount++;
		if(currentPlayer != -1)
		{
			playingPlayers[currentPlayer] = false;
			aiPlayers[currentPlayer] = false;
		}
		winnerDialogShown = false;
		resetGame();
		activity.resetToMenu();
		winnerDialog.dismiss();
		winnerPending = false;
	}

	/**
	 * Builds the animation for a move whose logical position is already advanced, so it works
	 * backwards from the new position: step i of movesCount aims at the field movesCount - i - 1
	 * before the destination, as an offset from the piece's current margins. Each step lasts
	 * moveDelay and starts moveDelay * i later; only the last carries the
	 * PieceMoveAnimationListener with the layout params. With movesCount 0 a single translation by
	 * the jump offsets is used. Example: a piece now at ring index 2 after five steps animates
	 * through 38, 39, 0, 1 and 2.
	 */
	final Animation createMoveAnimation(PieceView movingFigurine, RelativeLayout.LayoutParams figurineParams, int movesCount, boolean pieceShouldVisuallyEnter, boolean isReachingTargetHouse, float jumpOffsetX, float jumpOffsetY)
	{
		AnimationSet animSet = new AnimationSet(true);
		PieceMoveAnimationListener animListener = new PieceMoveAnimationListener(this, pieceShouldVisuallyEnter, movingFigurine, isReachingTargetHouse, figurineParams, movesCount);
		if(movesCount > 0)
		{
			Animation childAnimation;
			float newX = 0;
			float newY = 0;
			float prevX = 0;
			float prevY = 0;
			prevX = newX;
			prevY = newY;
			for(int i = 0; i < movesCount; i ++)
			{
				if(isReachingTargetHouse == false)
				{
					newX = ringPoints[movingFigurine.getActualCoordinateIndex() - movesCount + i + 1 + (movingFigurine.getActualCoordinateIndex() - movesCount + i + 1 >= 0 ? 0 : 40)][0] - figurineRadius - ((float)figurineParams.leftMargin);
					newY = ringPoints[movingFigurine.getActualCoordinateIndex() - movesCount + i + 1 + (movingFigurine.getActualCoordinateIndex() - movesCount + i + 1 >= 0 ? 0 : 40)][1] - figurineRadius - ((float)figurineParams.topMargin);
				}
				else if(isReachingTargetHouse)
				{
					// Entering the lane: progress below 40 still maps to a ring field, start index
					// plus progress wrapped past 39, and from 40 on to lane cell progress - 40.
					// Example: seat 1 (start 10) moving 4 from shifted 38 now has shifted 42, so
					// the steps go to ring index 9 and then lane cells 0, 1 and 2.
					if(movingFigurine.getShifted() - movesCount + i + 1 < 40)
					{
						newX = ringPoints[(movingFigurine.getShifted() + movingFigurine.getStartPositionIndex()) - movesCount + i + 1 - ((movingFigurine.getShifted() + movingFigurine.getStartPositionIndex()) - movesCount + i + 1 > 39 ? 40 : 0)][0] - figurineRadius - ((float)figurineParams.leftMargin);
						newY = ringPoints[(movingFigurine.getShifted() + movingFigurine.getStartPositionIndex()) - movesCount + i + 1 - ((movingFigurine.getShifted() + movingFigurine.getStartPositionIndex()) - movesCount + i + 1 > 39 ? 40 : 0)][1] - figurineRadius - ((float)figurineParams.topMargin);
					}
					else
					{
						newX = getTargetPoints(movingFigurine.getPlayer())[movingFigurine.getShifted() - 40 - movesCount + i + 1][0] - figurineRadius - ((float)figurineParams.leftMargin);
						newY = getTargetPoints(movingFigurine.getPlayer())[movingFigurine.getShifted() - 40 - movesCount + i + 1][1] - figurineRadius - ((float)figurineParams.topMargin);
					}							
				}
				// Each step translates by the difference from the previous step's point, starting
				// from the piece's current margins.
				childAnimation = new TranslateAnimation(0, newX - prevX, 0, newY - prevY);
				childAnimation.setDuration(moveDelay);
				childAnimation.setStartOffset(moveDelay * i);
				if(i == movesCount - 1)
				{
					childAnimation.setAnimationListener(animListener);
				}
				else
				{
					childAnimation.setAnimationListener(new PieceStepAnimationListener(this));
				}
				animSet.addAnimation(childAnimation);
				prevX = newX;
				prevY = newY;
			}
		}
		else
		{
			TranslateAnimation jumpAnimation = new TranslateAnimation(0, jumpOffsetX, 0, jumpOffsetY);
			jumpAnimation.setDuration(moveDelay);
			jumpAnimation.setAnimationListener(animListener);
			animSet.addAnimation(jumpAnimation);
		}
		return animSet;
	}

	/**
	 * Snaps each piece's layout margins to its logical field: lane cells by shifted - 40, ring
	 * fields by coordinate index. Pieces in the start house keep the margins createFigurines gave
	 * them on their house cell.
	 */
	private void updateFigurinePositions(int player, PieceView[] playerFigurines)
	{
		for(PieceView currentFigurine : playerFigurines)
		{
			RelativeLayout.LayoutParams figurineParams = (RelativeLayout.LayoutParams) currentFigurine.getLayoutParams();

			if (currentFigurine.isInTargetHouse() || currentFigurine.isInStartHouse())
			{
				if (currentFigurine.isInTargetHouse())
				{
					figurineParams.leftMargin = (int) (getTargetPoints(player)[currentFigurine.getShifted() - 40][0] - figurineRadius);
					figurineParams.topMargin = (int) (getTargetPoints(player)[currentFigurine.getShifted() - 40][1] - figurineRadius);
				}
				else
					continue;
			}
			else
			{
				figurineParams.leftMargin = (int) (ringPoints[currentFigurine.getActualCoordinateIndex()][0] - figurineRadius);
				figurineParams.topMargin = (int) (ringPoints[currentFigurine.getActualCoordinateIndex()][1] - figurineRadius);
			}
			currentFigurine.setLayoutParams(figurineParams);
		}
	}

	private void removeFromBoard(View target)
	{
		if (target == null)
			return;

		boardLayout.removeView(target);
	}

	/**
	 * Shows a help prompt for currentPlayer, which must therefore be 0 to 3. The raw text is kept
	 * in lastHelpText for saving, then prefixed with the player name and the turn label, label
	 * first for Portuguese and Russian. Portrait writes it to the help view with its first
	 * name-length characters bold in the seat colour; landscape shows it in the reused toast when
	 * toasts are on. Null text or a missing help view leaves everything unchanged.
	 */
	private void showHelpText(String text)
	{
		if(text == null || helpTextView == null)
			return;
		lastHelpText = text;
		String curLang = getResources().getConfiguration().locale.getLanguage(); 
		if(curLang != null && (curLang.equals("pt") || curLang.equals("ru")) && playerNames[currentPlayer] != null)
		{
			text = getResources().getString(R.string.help_player_turn) + " " + playerNames[currentPlayer] + " - " + text;			
		}
		else if(playerNames[currentPlayer] != null)
		{
			text = playerNames[currentPlayer] + " " + getResources().getString(R.string.help_player_turn) + " - " + text;			
		}
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			SpannableString playerNamePart = new SpannableString(text);
			playerNamePart.setSpan(new ForegroundColorSpan(playerColors[currentPlayer]), 0, playerNames[currentPlayer].length(), 0);
			playerNamePart.setSpan(new StyleSpan(Typeface.BOLD), 0, playerNames[currentPlayer].length(), 0);
			helpTextView.setText(playerNamePart);
		}
		else	
		{
			if(showToasts)
			{
				if(helpToast == null)
				{
					helpToast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
				}
				else
				{
					helpToast.setText(text);
				}
				helpToast.show();
			}
		}
	}

	/**
	 * One animation instance is shared by all given pieces so they flash together: a 250 ms fade
	 * out and back.
	 */
	private void fadeFigurines(PieceView[] figurinesToFade)
	{
		Animation figurineFade = new AlphaAnimation(1.0f, 0.0f);
		figurineFade.setDuration(250);
		figurineFade.setRepeatCount(1);
		figurineFade.setRepeatMode(Animation.REVERSE);
		for(PieceView currentFigurine: figurinesToFade)
		{
			currentFigurine.startAnimation(figurineFade);
		}
	}

	/**
	 * Returns the first ring piece of another playing seat on coordinatIndex, or null. Pieces in
	 * start or target houses never match, and the seat passed as playerToSkip, normally the mover,
	 * is ignored so own pieces never count.
	 */
	private PieceView findFigurineAt(int playerToSkip, int coordinatIndex)
	{
		PieceView[] playerFigurines = null;
		for(int i = 0; i < 4; i++)
		{
			if(!playingPlayers[i] || i == playerToSkip)
				continue;

			playerFigurines = getFigurines(i);

			for(int k = 0; k < playerFigurines.length; k++)
			{
				if(playerFigurines[k].isInStartHouse() || playerFigurines[k].isInTargetHouse())
					continue;

				if(playerFigurines[k].getActualCoordinateIndex() == coordinatIndex)
				{
					return playerFigurines[k];
				}
			}
		}
		
		return null;
	}

	/**
	 * Sends home the opponent piece, if any, on the field a piece has just reached: it is flagged
	 * as in its start house and kept in blockingFigurine. Indices -1 and -2 are ignored, and only
	 * the first opponent found on the field is affected.
	 */
	private void markBlockingFigurine(int player, int actualCoordinateIndex)
	{
		if(actualCoordinateIndex == -1 || actualCoordinateIndex == -2)
			return;

		blockingFigurine = findFigurineAt(player, actualCoordinateIndex);

		if(blockingFigurine != null)
			blockingFigurine.setInStartHouse(true);
	}
	
	/**
	 * Bold name label and selected pieces mark the active seat; a seat without a label returns
	 * before its pieces are touched.
	 */
	private void setPlayerHighlight(int player, boolean highlight)
	{
		TextView nameLabel = getNameLabel(player);
		if(nameLabel == null)
			return;

		if(highlight)
		{
			nameLabel.setTypeface(null, Typeface.BOLD);
		}
		else
			nameLabel.setTypeface(null, Typeface.NORMAL);

		for(PieceView currentPiece : getFigurines(player))
		{
			currentPiece.setSelected(highlight);
			currentPiece.invalidate();
		}
	}

	/**
	 * Counts computer seats, including seats no longer playing, since finishing clears their flag.
	 */
	private int getAICount()
	{
		int aiCount = 0;
		for(int i = 0; i < aiPlayers.length; i++)
		{
			if(aiPlayers[i] == true)
				aiCount ++;
		}
		return aiCount;
	}

	/**
	 * Computer heuristic: the first own piece on its entry field that can move; moving it frees
	 * the field for pieces still at home.
	 */
	private PieceView getAIFigurineOnStartPosition()
	{
		PieceView[] figurines = getFigurines(currentPlayer);
		for (int i = 0; i < figurines.length; i++)
		{
			if(figurines[i].isOnStartPosition()) 
			{
				if(canFigurineMove(figurines[i]))
				{
					return figurines[i];
				}
			}
		}
		return null;
	}

	/**
	 * Computer fallback: the movable ring piece with the largest shifted count above 0. If there
	 * is none, it looks at pieces already in the target lane whose move stays within 43 and takes
	 * the most advanced movable one. Returns null when nothing qualifies.
	 */
	private PieceView getAIMostAheadFigurine()
	{
		PieceView[] figurines = getFigurines(currentPlayer);
		int maxShifted = 0;
		PieceView mostAheadFigurine = null;
		for (int i = 0; i < figurines.length; i++)
		{
			if(figurines[i].isInStartHouse() || figurines[i].isInTargetHouse()) continue;
			if(canFigurineMove(figurines[i]) && figurines[i].getShifted() > maxShifted)
			{
				maxShifted = figurines[i].getShifted();
				mostAheadFigurine = figurines[i];
			}
		}
		if(mostAheadFigurine == null)
		{
			for (PieceView figurine : figurines)
			{
				if(figurine.isInStartHouse() == false && figurine.isInTargetHouse() == true)
				{
					if(figurine.getShifted() + dice.getNumber() < 44)
					{
						if(figurine.getShifted() > maxShifted && canFigurineMove(figurine))
						{
							maxShifted = figurine.getShifted();
							mostAheadFigurine = figurine;
						}
					}
				}
			}
		}
		return mostAheadFigurine;
	}
	
	/**
	 * Lowest playing seat, or -1 when nobody plays.
	 */
	private int getFirstPlaingPlayer()
	{
		for(int i = 0; i < 4; i ++)
		{
			if(playingPlayers[i])
				return i;
		}
		return -1;
	}
	
	/**
	 * Next playing seat above currentPlayer, wrapping to the lowest. Example: with seats 0, 1 and
	 * 3 playing, 1 is followed by 3 and 3 by 0. Gives -1 when nobody plays.
	 */
	private int getNextPlayingPlayer()
	{
		if(isLastPlayingPlayer())
			return getFirstPlaingPlayer();

		for(int i = currentPlayer + 1; i < 4; i++)
		{
			if(playingPlayers[i])
				return i;
		}
		return getFirstPlaingPlayer();
	}
	
	/**
	 * True when every piece of the seat is in its target lane; a seat index outside 0 to 3 has no
	 * pieces and also yields true.
	 */
	boolean allInTargetHouse(int player)
	{
		PieceView[] figurines = getFigurines(player);
		if(figurines != null)
		{
			for(int i = 0; i < figurines.length; i++)
			{
				if(figurines[i].isInTargetHouse() == false)
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * True when every piece of the seat is in its start house; an index outside 0 to 3 also yields
	 * true.
	 */
	private boolean allInStartHouse(int player)
	{
		PieceView[] figurines = getFigurines(player);
		if(figurines != null)
		{
			for(int i = 0; i < figurines.length; i++)
			{
				if(figurines[i].isInStartHouse() == false)
				{
					return false;
				}
			}
		}
		
		return true;
	}

	/**
	 * True when no piece outside the start house can move but at least one piece can, which must
	 * then be a start-house piece.
	 */
	final boolean onlyStartFigurinesMovable(int player)
	{
		PieceView[] figurines = getFigurines(player);
		for(int i = 0; i < figurines.length; i++)
		{
			if(figurines[i].isInStartHouse() == false)
			{
				if(canFigurineMove(figurines[i]))
				{
					return false;
				}
			}
		}
		for(int i = 0; i < figurines.length; i++)
		{
			if(canFigurineMove(figurines[i]))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a start-house piece may enter with the current dice; canFigurineMove uses it for the
	 * mandatory-entry rule.
	 */
	private boolean hasMovableStartFigurine(int player)
	{
		PieceView[] figurines = getFigurines(player);
		if(figurines != null)
		{
			for(int i = 0; i < figurines.length; i++)
			{
				if(figurines[i].isInStartHouse())
				{
					if(canFigurineMove(figurines[i]))
					{
						return true;
					}
				}
			}
		}
		return false;
	}
	
	
	/**
	 * Creates the seat's four pieces centred on its house cells and adds them to the board layout.
	 * Each gets its seat, house index, entry field seat * 10 and the shared touch listener.
	 * computeLayout must have filled the house points and figurineRadius first.
	 */
	private void createFigurines(int player)
	{
		float currentStartPoints[][] = getHouseStartPoints(player);

		PieceView[] figurines = getFigurines(player);
		for(int i = 0; i < figurines.length; i++)
		{
			RelativeLayout.LayoutParams figurineParams = new RelativeLayout.LayoutParams((int)(figurineRadius * 2), (int)(figurineRadius * 2));
			figurineParams.leftMargin = (int) (currentStartPoints[i][0] - figurineRadius);
			figurineParams.topMargin = (int) (currentStartPoints[i][1] - figurineRadius);
			PieceView currentFigurine = new PieceView(context, null);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				currentFigurine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			currentFigurine.setColor(figurineColors[player]);
			currentFigurine.setPlayer(player);
			currentFigurine.setStartHouseIndex(i);
			currentFigurine.setStartPositionIndex(player * 10);
			currentFigurine.setOnTouchListener(figurineTouchListener);
			currentFigurine.setDrawingCacheEnabled(true);
			currentFigurine.setShowOpponentPiecesHighlight(activity.preferences.getBoolean("opponent_pieces_highlight", true));
			figurines[i] = currentFigurine;
			boardLayout.addView(currentFigurine, figurineParams);
		}
	}

	/**
	 * Maps a seat to its name label; any other index gives null.
	 */
	private TextView getNameLabel(int index)
	{
		TextView result = null;

		if(index == 0)
		{
			result = player0NameLabel;
		}
		else if(index == 1)
		{
			result = player1NameLabel;
		}
		else if(index == 2)
		{
			result = player2NameLabel;
		}
		else if(index == 3)
		{
			result = player3NameLabel;
		}

		return result;
	}

	/**
	 * Maps a seat to its house points; any other index gives null.
	 */
	final float[][] getHouseStartPoints(int player)
	{
		float[][] result = null;

		if(player == 0)
		{
			result = houseStartPoints0;
		}
		else if(player == 1)
		{
			result = houseStartPoints1;
		}
		else if(player == 2)
		{
			result = houseStartPoints2;
		}
		else if(player == 3)
		{
			result = houseStartPoints3;
		}

		return result;
	}

	/**
	 * Maps a seat to its target-lane points; any other index gives null.
	 */
	final float[][] getTargetPoints(int index)
	{
		float[][] result = null;

		if(index == 0)
		{
			result = targetPoints0;
		}
		else if(index == 1)
		{
			result = targetPoints1;
		}
		else if(index == 2)
		{
			result = targetPoints2;
		}
		else if(index == 3)
		{
			result = targetPoints3;
		}

		return result;
	}

	/**
	 * Runs one computer step. While no move is enabled and a computer seat is to act, it starts
	 * the roll animation with 5 to 11 repeats. Otherwise it moves the first piece found by
	 * priority: a capture, on hard a piece near others, a start-house piece on a six, a piece on
	 * its entry field, on hard a piece reaching the lane and one landing at or before a human
	 * opponent, and finally the most advanced piece. If none is found the process exits. For a
	 * human seat the first branch is skipped.
	 */
	final void performAiTurn()
	{
		PieceView aiFigurine = null;
		if(moveEnabled == false && isAiTurn() == true)
		{
			diceRollAnimation.setRepeatCount(random.nextInt(7) + 5);
			dice.startAnimation(diceRollAnimation);
		}
		else
		{
			aiFigurine = findFigurineWithBlock();
			if(aiFigurine != null)
			{
				// A distance of -1 makes moveFigurine use the dice number.
				moveFigurine(aiFigurine, false, -1, false);
				return;
			}
			
			if(isHardDifficulty())
			{
				aiFigurine = findKickableFigurine();
				if(aiFigurine != null)
				{
					moveFigurine(aiFigurine, false, -1, false);
					return;					
				}
			}

			aiFigurine = findFigurineToLeaveStart();
			if(aiFigurine != null)
			{
				moveFigurine(aiFigurine, false, -1, false);
				return;					
			}

			aiFigurine = getAIFigurineOnStartPosition();
			if(aiFigurine != null)
			{
				moveFigurine(aiFigurine, false, -1, false);
				return;				
			}
			
			if(isHardDifficulty())
			{
				aiFigurine = findFigurineNearFinish();
				if(aiFigurine != null)
				{
					moveFigurine(aiFigurine, false, -1, false);
					return;					
				}

				aiFigurine = findFigurineToOvertake();
				if(aiFigurine != null)
				{
					moveFigurine(aiFigurine, false, -1, false);
					return;					
				}
			}
			
			aiFigurine = getAIMostAheadFigurine();
			if(aiFigurine != null)
			{
				moveFigurine(aiFigurine, false, -1, false);
				return;				
			}
			else
			{
				System.exit(0);
				return;
			}
		}
	}

	/**
	 * Whether any of the seat's pieces is still in its start house; an index outside 0 to 3 gives
	 * false.
	 */
	private boolean hasFigurineInStart(int player)
	{
		PieceView[] figurines = getFigurines(player);
		if(figurines != null)
		{
			for(int i = 0; i < figurines.length; i++)
			{
				if(figurines[i].isInStartHouse())
				{
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Tutorial counter for a local human seat: a six requests another throw, and the second call
	 * marks the tutorial as seen and drops that request.
	 */
	final void onExtraRoll()
	{
		if(!gameStarted)
			return;
		if(activity.isTutorialActive() && !aiPlayers[currentPlayer] )
		{
			sixCount++;
			if(dice.getNumber() == 6)
			{
				extraRollPending = true;
			}
			
			if(sixCount > 1)
			{
				activity.markTutorialSeen();
				extraRollPending = false;
			}			
		}
	}

	/**
	 * Whether any piece of the seat may move with the current dice; an index outside 0 to 3 gives
	 * false.
	 */
	final boolean hasMovableFigurine(int player)
	{
		PieceView[] figurines = getFigurines(player);
		if(figurines != null)
		{
			for(int i = 0; i < figurines.length; i++)
			{
				if(canFigurineMove(figurines[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each seat gets a bright label colour and a darker piece colour; an index outside 0 to 3
	 * changes nothing.
	 */
	private void setDefaultPlayerColor(int player)
	{
		if(player == 0)
		{
			playerColors[0] = Color.RED;
			figurineColors[0] = Color.rgb(210, 0, 0);
		}
		else if(player == 1)
		{
			playerColors[1] = Color.rgb(64, 98, 255);
			figurineColors[1] = Color.rgb(26, 66, 255);
		}
		else if(player == 2)
		{
			playerColors[2] = Color.GREEN;
			figurineColors[2] = Color.rgb(0, 210, 0);
		}
		else if(player == 3)
		{
			playerColors[3] = Color.YELLOW;
			figurineColors[3] = Color.rgb(210, 210, 0);
		}
	}

	/**
	 * Hard computer heuristic over own movable ring pieces and ring pieces of playing human
	 * opponents lying at or beyond the landing index. The stored value is landing index minus
	 * opponent index, 0 or negative; a candidate replaces the current one when the stored value is
	 * 0 or its value is smaller, subject to the distance test. Indices are compared without
	 * wrap-around. Example: own piece at 12 throwing 3 against an opponent at 17 stores -2.
	 */
	private PieceView findFigurineToOvertake()
	{
		PieceView[] figurines = getFigurines(currentPlayer);
		PieceView overtakeFigurine = null;
		int lastOvertakeFigurineCandidateShiftCount = 0;
		for(PieceView currentFigurine : figurines)
		{				
			if(!currentFigurine.isInTargetHouse() && !currentFigurine.isInStartHouse())
			{
				for(int i = 0; i < 4; i++)
				{
					if(playingPlayers[i] && !aiPlayers[i] )
					{
						for(PieceView otherFigurine : getFigurines(i))
						{
							if(!otherFigurine.isInStartHouse() && !otherFigurine.isInTargetHouse())
							{
								if((currentFigurine.getActualCoordinateIndex() + dice.getNumber() <= otherFigurine.getActualCoordinateIndex()) && canFigurineMove(currentFigurine))
								{
									if(((lastOvertakeFigurineCandidateShiftCount == 0) || (currentFigurine.getActualCoordinateIndex() + dice.getNumber() - otherFigurine.getActualCoordinateIndex() < lastOvertakeFigurineCandidateShiftCount)) && ((currentFigurine.getActualCoordinateIndex() + dice.getNumber() - otherFigurine.getActualCoordinateIndex() < 10) || getAIMostAheadFigurine().getActualCoordinateIndex() + dice.getNumber() > otherFigurine.getActualCoordinateIndex()))
									{
										lastOvertakeFigurineCandidateShiftCount = currentFigurine.getActualCoordinateIndex() + dice.getNumber() - otherFigurine.getActualCoordinateIndex();
										overtakeFigurine = currentFigurine;
									}
								}
							}
						}
					}
				}
			}
		}
		return overtakeFigurine;
	}

	/**
	 * Hard computer heuristic: the first own ring piece whose move reaches a shifted count of 40
	 * or more, entering the target lane, and is allowed.
	 */
	private PieceView findFigurineNearFinish()
	{
		PieceView[] figurines = getFigurines(currentPlayer);
		for(PieceView currentFigurine : figurines)
		{				
			if(!currentFigurine.isInStartHouse() && !currentFigurine.isInTargetHouse())
			{
				if(currentFigurine.getShifted() + dice.getNumber() >= 40)
					if(canFigurineMove(currentFigurine))
					{
						return currentFigurine;
					}
			}
		}

		return null;
	}

	/**
	 * On a six, the first start-house piece allowed to enter; null for any other number.
	 */
	private PieceView findFigurineToLeaveStart()
	{
		if(dice.getNumber() != 6)
			return null;
		
		PieceView[] figurines = getFigurines(currentPlayer);
		for(PieceView currentFigurine : figurines)
		{				
			if(currentFigurine.isInStartHouse())
			{
				if(canFigurineMove(currentFigurine))
					return currentFigurine;
			}
		}
		return null;
	}

	/**
	 * Finds a piece whose landing field holds an opponent. A start-house piece counts only on a
	 * six and lands on its entry field; a ring piece lands on its index plus the dice wrapped past
	 * 39, and moves into the lane (shifted + dice >= 40) are skipped. Example: index 37 with a 5
	 * checks field 2.
	 */
	final PieceView findFigurineWithBlock()
	{
		PieceView[] figurines = getFigurines(currentPlayer);

		for(PieceView currentFigurine : figurines)
		{
			if((currentFigurine.isInTargetHouse() || (currentFigurine.isInStartHouse() && dice.getNumber() != 6)))
			{
				continue;
			}
			if(currentFigurine.isInStartHouse() && dice.getNumber() == 6)
			{
				if(findFigurineAt(currentFigurine.getPlayer(), currentFigurine.getStartPositionIndex()) != null)
					return currentFigurine;
			}
			else 
			{
				if(currentFigurine.getShifted() + dice.getNumber() >= 40)
					continue;
				if(findFigurineAt(currentFigurine.getPlayer(), currentFigurine.getActualCoordinateIndex() + dice.getNumber() - ((currentFigurine.getActualCoordinateIndex() + dice.getNumber()) >= 40 ? 40 : 0)) != null)
					return currentFigurine;
			}
		}

		return null;
	}

	/**
	 * Whether the local human has exactly one move, deciding automatic moves; computer seats give
	 * false. On a six, the result is true when everything is home or each piece is either home or
	 * finished; otherwise exactly one piece must pass canFigurineMove.
	 */
	private boolean hasOnlyOneMove()
	{
		if(aiPlayers[currentPlayer])
			return false;
		if(dice.getNumber() == 6)
		{
			if(allInStartHouse(currentPlayer) && dice.getNumber() == 6)
				return true;
			int nonMovableFigurine = 0;
			PieceView[] figurines = getFigurines(currentPlayer);
			for(int i = 0; i < figurines.length; i++)
			{
				if(figurines[i].isInTargetHouse() || figurines[i].isInStartHouse())
					nonMovableFigurine++;
			}
			if(nonMovableFigurine == 4)
				return true;
		}
		int movableFigurine = 0;
		PieceView[] figurines = getFigurines(currentPlayer);
		for(int i = 0; i < figurines.length; i++)
		{
			if(canFigurineMove(figurines[i]))
				movableFigurine++;
		}
		if(movableFigurine == 1)
			return true;
		
		return false;
	}

	/**
	 * Updates achievements for the seat that just finished, only while winnerPending is set. Local
	 * games count human finishes towards three progress achievements and every finish towards a
	 * preference counter that unlocks at 5; the ai_defeated unlock for first place against three
	 * computer seats is checked only once that counter has reached 5. Network games credit the
	 * local seat one point per seat behind it, win counters for first place, and Bluetooth or
	 * internet counters capped at 5.
	 */
	private void recordAchievements()
	{
		if(!winnerPending)
			return;
		if(!activity.isMultiplayer() && !aiPlayers[currentPlayer])
		{
			activity.incrementAchievement(getResources().getString(R.string.achievement_single_hobby), 1);
			activity.incrementAchievement(getResources().getString(R.string.achievement_single_pro), 1);
			activity.incrementAchievement(getResources().getString(R.string.achievement_single_master), 1);
		}
		if(!activity.isMultiplayer() && activity.preferences.getInt("a_single_player", 0) < 5)
		{
			activity.preferences.edit().putInt("a_single_player", activity.preferences.getInt("a_single_player", 0) + 1).commit();
			if(activity.preferences.getInt("a_single_player", 0) == 5)
			{
				activity.unlockAchievement(getResources().getString(R.string.achievement_single_player));
			}
		}
		else if(!activity.isMultiplayer() && finishedCount == 0 && playerCount == 4 && getAICount() == 3)
		{
			activity.unlockAchievement(getResources().getString(R.string.achievement_ai_defeated));				
		}

		if(!activity.isMultiplayer())
			return;

		if(activity.currentPlayerSlot != currentPlayer)
			return;

		activity.incrementAchievement(getResources().getString(R.string.achievement_earn_25_points), playerCount - (finishedCount + 1));
		activity.incrementAchievement(getResources().getString(R.string.achievement_earn_200_points), playerCount - (finishedCount + 1));
		activity.incrementAchievement(getResources().getString(R.string.achievement_earn_500_points), playerCount - (finishedCount + 1));
		if(finishedCount == 0)
		{
			activity.incrementAchievement(getResources().getString(R.string.achievement_win_10_games), 1);
			activity.incrementAchievement(getResources().getString(R.string.achievement_win_75_games), 1);
			activity.incrementAchievement(getResources().getString(R.string.achievement_win_200_games), 1);
			if(playerCount == 4)
			{
				activity.unlockAchievement(getResources().getString(R.string.achievement_win_4_players_game));				
			}
		}
		if(activity.isBluetoothMode() && activity.preferences.getInt("a_bluetooth_player", 0) < 5)
		{
			activity.preferences.edit().putInt("a_bluetooth_player", activity.preferences.getInt("a_bluetooth_player", 0) + 1).commit();
			if(activity.preferences.getInt("a_bluetooth_player", 0) == 5)
			{
				activity.unlockAchievement(getResources().getString(R.string.achievement_bluetooth_player));
			}				
		}
		else if(activity.isInternetGame() && activity.preferences.getInt("a_internet_player", 0) < 5)
		{
			activity.preferences.edit().putInt("a_internet_player", activity.preferences.getInt("a_internet_player", 0) + 1).commit();
			if(activity.preferences.getInt("a_internet_player", 0) == 5)
			{
				activity.unlockAchievement(getResources().getString(R.string.achievement_internet_player));
			}				
		}
	}
	
	/**
	 * Cancels and resets each dice animation that has not ended. After a scale animation is
	 * cancelled the dice is re-laid out from diceEnlarged, which already holds the target size;
	 * cancelling the hide animation also stops the activity's sound. The roll animation is not
	 * touched here.
	 */
	private void cancelDiceAnimations()
	{
		if(!diceShrinkAnimation.hasEnded())
		{
			diceShrinkAnimation.cancel();
			diceShrinkAnimation.reset();
			updateDiceLayout();
		}
		if(!diceGrowAnimation.hasEnded())
		{
			diceGrowAnimation.cancel();
			diceGrowAnimation.reset();
			updateDiceLayout();
		}
		if(!diceShakeAnimation.hasEnded())
		{
			diceShakeAnimation.cancel();
			diceShakeAnimation.reset();
		}
		if(!diceHideAnimation.hasEnded())
		{
			activity.stopSound();
			diceHideAnimation.cancel();
			diceHideAnimation.reset();
		}
		if(!diceShakeAnimation.hasEnded())
		{
			diceShakeAnimation.cancel();
			diceShakeAnimation.reset();
		}
	}

	/**
	 * Seats still playing; finished and removed seats are excluded.
	 */
	public int countPlayingPlayers()
	{
		int count = 0;

		for(int i = 0; i < 4; i++)
		{
			if(playingPlayers[i])
				count++;
		}
		return count;
	}
	
	/**
	 * Passes the board mode to the playing area and redraws it.
	 */
	public void setBoardMode(int boardMode)
	{
		playingArea.setBoardColor(boardMode);
		playingArea.invalidate();
	}

	/**
	 * Colour -1 or seat -1 are ignored, and colour -2 restores the seat's defaults. A default
	 * restore also repaints the pieces and highlight of a playing seat in a started game; a custom
	 * colour updates both colour arrays, the board and an existing highlight, while existing piece
	 * views keep their colour until createFigurines makes new ones.
	 */
	public void setPlayerColor(int player, int color)
	{
		// -1: no color or no player, -2: default color
		if(color == -1 || player == -1)
			return;
		if(color == -2)
		{
			setDefaultPlayerColor(player);
			playingArea.setPlayerColor(player, figurineColors[player]);
			playingArea.invalidate();
			PieceView[] figurines = getFigurines(player);
			if(gameStarted && playingPlayers[player] == true)
			{
				for(PieceView currentFigurine : figurines)
				{
					currentFigurine.setColor(figurineColors[player]);
					currentFigurine.invalidate();
				}
				targetHighlights[player].setColor(figurineColors[player]);
				targetHighlights[player].invalidate();
			}
			return;
		}
		
		figurineColors[player] = color;
		playerColors[player] = color;
		playingArea.setPlayerColor(player, color);
		playingArea.invalidate();
		if(gameStarted && targetHighlights[player] != null)
		{
			targetHighlights[player].setColor(figurineColors[player]);
			targetHighlights[player].invalidate();
		}
	}

	/**
	 * Applies a move received from the network: the index selects the piece by start-house index,
	 * and networkMove skips the local turn checks and the re-broadcast. A missing seat array or
	 * piece shows a toast instead.
	 */
	public void moveRemoteFigurine(int figurinePlayer, int figurineIndex, int diceNumber)
	{
		PieceView[] figurines = getFigurines(figurinePlayer);
		if(figurines == null || figurines[figurineIndex] == null)
		{
			Toast.makeText(context, "Message corrupted, restart the game", Toast.LENGTH_LONG).show();
			return;
		}
		moveFigurine(figurines[figurineIndex], false, diceNumber, true);
	}

	public void setPlayerName(int player, String name)
	{
		playerNames[player] = name;
	}

	public void setAiPlayer(int player, boolean enabled)
	{
		aiPlayers[player] = enabled;
	}

	/**
	 * Rebuilds a game from a Bundle written by saveState, using the same keys. Scalars and arrays
	 * are replaced first; the board is rebuilt only if gameStarted is already set, through
	 * startGame(true) with restoring set so seats are not counted twice. Each piece is put back
	 * from its flags and shifted count, a dice interrupted mid-throw shows previousDiceNumber
	 * again, and then the winner handling or a pending computer step resumes.
	 */
	public void restoreState(Bundle savedState)
	{
		restoring = true;
		currentPlayer = savedState.getInt("mCurrentPlayer");
		throwAttempt = savedState.getInt("mThrowAttempt");
		moveEnabled = savedState.getBoolean("mMoveEnabled");
		playingPlayers = savedState.getBooleanArray("mPlayingPlayers");
		aiPlayers = savedState.getBooleanArray("mAIPlayers");
		figurineColors = savedState.getIntArray("mPlayerColor");
		playerNames = savedState.getStringArray("mPlayersNames");
		setDiceTouched(savedState.getBoolean("mDiceTouched"));
		previousDiceNumber = savedState.getInt("mPreviousDiceNumber");
		playerCount = savedState.getInt("mPlayingPlayersCount");
		finishedCount = savedState.getInt("mFinishedPlayersCount");
		winnerDialogShown = savedState.getBoolean("mWinnerDialogDisplayed");
		aiTurn = savedState.getBoolean("mAITurn");
		difficultyEasy = savedState.getBoolean("mDifficultyEasy");
		difficultyHard = savedState.getBoolean("mDifficultyHard");
		impossibleRounds = savedState.getIntArray("mPlayerImpossiblesRounds");
		
		if(!winnerDialogShown)
			showHelpText(savedState.getString("mLastHelpText"));
		if(gameStarted)
		{
			startGame(true);
			PieceView[] playerFigurines;
			for(int i = 0; i < 4; i++)
			{
				playerFigurines = getFigurines(i);
				if(playingPlayers[i] == true)
				{
					setPlayerColor(i, figurineColors[i]);
					for(int j = 0; j < playerFigurines.length; j++)
					{
						if(playerFigurines[j] == null)
							break;
						playerFigurines[j].setInStartHouse(savedState.getBoolean("player" + i + "_figurine" + j + "_mInStartHouse"));
						if(!playerFigurines[j].isInStartHouse())
						{
							// The position is rebuilt from the start position plus the saved
							// shifted count, since only the count is stored.
							playerFigurines[j].resetToStartPosition();
							playerFigurines[j].advanceBy(savedState.getInt("player" + i + "_figurine" + j + "_mShifted"));
							playerFigurines[j].setInTargetHouse(savedState.getBoolean("player" + i + "_figurine" + j + "_mInTargetHouse"));
						}
						if(playerFigurines[j].isInTargetHouse())
							playerFigurines[j].setShowStar(true);
					}
					updateFigurinePositions(i, playerFigurines);
				}
			}
			dice.setNumber(savedState.getInt("mDiceNumber"));
			setPlayerHighlight(currentPlayer, true);

			if(diceTouched)
			{
				dice.setNumber(previousDiceNumber);
				setDiceTouched(false);
			}
			toggleDiceScale();
			dice.bringToFront();
			if(winnerDialogShown)
				onPlayerFinished();
			else if(aiPlayers[currentPlayer] == true)
			{
				handler.postDelayed(aiTurnRunnable, aiDelay);
			}
		}
		restoring = false;
	}

	/**
	 * Performs or forwards one move. A Bluetooth or Wi-Fi client only sends message 6 and returns,
	 * leaving its board unchanged. Local moves are checked for seat and legality, and a rejected
	 * one shakes the movable pieces. The logical position is updated before the animation is
	 * built, a captured opponent is sent home, the finish check runs, and then the turn passes or
	 * the seat throws again. Message 6 carries seat, start-house index and dice, e.g. "235" for
	 * seat 2's piece 3 on a 5.
	 */
	protected void moveFigurine(PieceView figurine, boolean freeMove, int distance, boolean networkMove)
	{		
		// 6: figurine moved message
		if(!networkMove && activity.isMultiplayer() && (activity.isBluetoothClient() || activity.isWifiClient()))
		{
			activity.dispatchMessage(6, String.valueOf(getCurrentPlayer()) + String.valueOf(figurine.getStartHouseIndex()) + String.valueOf(getDiceNumber()));
			return;
		}
		if(networkMove == false && figurine.getPlayer() != currentPlayer)
		{
			highlightMovable(currentPlayer);
			return;
		}
		if(networkMove == false && !canFigurineMove(figurine))
		{
			highlightMovable(currentPlayer);
			return;
		}
		
		cancelDiceAnimations();
		
		if(isOnlineGame() && !networkMove)
		{
			activity.dispatchMessage(6, String.valueOf(getCurrentPlayer()) + String.valueOf(figurine.getStartHouseIndex()) + String.valueOf(getDiceNumber()));
		}
		RelativeLayout.LayoutParams figurineParams = (RelativeLayout.LayoutParams) figurine.getLayoutParams();
		moveEnabled = false;
		// Distance -1 means the dice value; outside network games the dice value is used
		// regardless of the argument.
		if(!activity.isMultiplayer() || distance == -1)
			distance = dice.getNumber();
		
		showHelpText(getResources().getString(R.string.help_wait));

		float jumpOffsetX = 0;
		float jumpOffsetY = 0;
		Animation moveAnimation;
		// Ring branch: the piece is not in its lane and wrapsAround is false for this distance;
		// all other moves take the lane branch.
		if((figurine.isInTargetHouse() == false) && (figurine.wrapsAround(distance) == false)) 
		{
			int distanceToWalk = distance;
			// Leaving the start house on a 6 puts the piece on its start field without walking.
			// jumpOffsetX and jumpOffsetY hold that jump for the zero-step animation.
			if(figurine.isInStartHouse() == true && distance == 6)
			{
				distanceToWalk = 0;
				figurine.setInStartHouse(false);
				figurine.returnToStartPosition();
				jumpOffsetX = ringPoints[figurine.getActualCoordinateIndex()][0] - figurineRadius - (float)figurineParams.leftMargin;
				jumpOffsetY = ringPoints[figurine.getActualCoordinateIndex()][1] - figurineRadius - (float)figurineParams.topMargin;
			}
			else
			{
				figurine.advanceBy(distance);
			}
			// A free move sets the new position without walking through the fields in between.
			if(freeMove)
				distanceToWalk = 0;
			moveAnimation = createMoveAnimation(figurine, figurineParams, distanceToWalk, false, false, jumpOffsetX, jumpOffsetY);
			// The capture check uses the new coordinate index, so it must follow the position
			// update above.
			markBlockingFigurine(figurine.getPlayer(), figurine.getActualCoordinateIndex());
		}
		else
		{
			// Lane branch: the piece is flagged as in its target house before the animation, which
			// maps progress from 40 on to lane cells.
			figurine.advanceBy(distance);
			figurine.setInTargetHouse(true);
			moveAnimation = createMoveAnimation(figurine, figurineParams, freeMove ? 0 : distance, false, true, 0, 0);
		}
		figurine.startAnimation(moveAnimation);
		// Runs right after the animation starts, so winner state is set before the turn decision
		// below.
		onPlayerFinished();
		
		// The turn passes when a local game's seat has just finished, a human did not throw a six
		// or used the third throw, or a computer seat did not throw a six; otherwise the same seat
		// throws again. Only a single-player game, the host or an internet game advances the turn
		// here, and only while more than one seat plays.
		if((playingPlayers[currentPlayer] == false && activity.isMultiplayer() == false) || 
		(aiPlayers[currentPlayer] == false && (dice.getNumber() != 6 || throwAttempt == 2)) || 
		((aiPlayers[currentPlayer] == true) && dice.getNumber() != 6))
		{
			if(countPlayingPlayers() > 1)
			{
				if(!activity.isMultiplayer() || (activity.isMultiplayer() && (activity.isHosting() || activity.isInternetGame())))
				{
					nextTurn();
				}
			}
		}
		else
		{
			// Play another turn
			if(aiPlayers[currentPlayer] && dice.getNumber() == 6)
			{
				handler.postDelayed(aiTurnRunnable, aiDelay);				
			}

			else if((activity.isMultiplayer() == false) || (activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot()))
			{
				showHelpText(getResources().getString(R.string.help_roll_dice));
				dice.setEnabled(true);
				toggleDiceScale();
			}
		}
	}

	/**
	 * Measures the usable area and derives all board metrics and points. Landscape subtracts the
	 * ad height; outside fullscreen the action bar, the status bar and, when the visible frame
	 * differs from the display height, the navigation bar are subtracted, with 35 px used when a
	 * system dimension is missing. With fromOrientation false it stops after the point arrays;
	 * with true it also re-places pieces, labels and the dice.
	 */
	public void computeLayout(boolean fromOrientation)
	{
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		displayDensity = dm.density;
		
		if(screenWidth > screenHeight)
			screenHeight -= activity.getAdHeight();
	
		// Outside fullscreen, the action bar height is subtracted. The theme attribute is the
		// fallback when activity.getSupportActionBar().getHeight() reports 0.
		if(activity.preferences.getBoolean("fullscreen",true) == false) // Account for action bar
		{
			int actionBarHeight = activity.getSupportActionBar().getHeight();
			
			if(actionBarHeight == 0)
			{
				TypedValue tv = new TypedValue();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true) || activity.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)))
				{
					actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
				}
			}
						
			 // Remove ActionBar height			
			screenHeight -= actionBarHeight;
		}
		
		if(activity.preferences.getBoolean("fullscreen",true) == false)
		{
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

			if(resourceId > 0)
				screenHeight -= getResources().getDimensionPixelSize(resourceId);
			else
				screenHeight -= 35;
			
			Rect rectangle= new Rect();
			Window window= activity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			if(dm.heightPixels != rectangle.bottom)
			{
				resourceId = getResources().getIdentifier("navigation_bar_height", "dimen", "android");
				if(resourceId > 0)
					screenHeight -= getResources().getDimensionPixelSize(resourceId);	
				else
					screenHeight -= 35;
			}
		}

		// Example for a 1080 px wide portrait area: integer division gives houseCellSize 54,
		// ringCellSize 38 and figurineSpacing 49, radius 34 and gaps 18, 12 and 16; trimming half
		// of each gap leaves 45, 32 and 41, a ring step of 98 px, so the ring spans 50 to 1030 px.
		if(screenHeight > screenWidth)
		{
			houseCellSize = (float) Math.floor(((screenWidth / 10) / 2));
			ringCellSize = (float) Math.floor(((screenWidth / 14) / 2));
			figurineSpacing = (float) Math.floor(((screenWidth / 11) / 2));
		}
		else
		{
			houseCellSize = (float) Math.floor(((screenHeight / 10) / 2));
			ringCellSize = (float) Math.floor(((screenHeight / 14) / 2));
			figurineSpacing = (float) Math.floor(((screenHeight / 11) / 2));
		}

		// The radius is taken before the ring cell is trimmed by half its gap.
		figurineRadius = (float) Math.floor(ringCellSize * 0.9); 

		houseGap = (float) Math.floor(houseCellSize / 3);
		ringGap = (float) Math.floor(ringCellSize / 3);
		figurineGap = (float) Math.floor(figurineSpacing / 3);

		houseCellSize -= (float) Math.floor(houseGap / 2);
		ringCellSize -= (float) Math.floor(ringGap / 2);
		figurineSpacing -= (float) Math.floor(figurineGap / 2);	
		nameTextSize = 14;
		
		diceSize = (int) (50 * dm.density);

		computeHousePoints();
		computeTargetPoints();
		computeRingPoints();
		
		// The re-placement below needs the playing area and seat flags; without them, or when
		// called from the constructor, only the point arrays are updated.
		if(fromOrientation)
		{
			if(playingArea != null && playingPlayers != null)
			{
				playingArea.invalidate();
			}
			else
				return;
		}
		else
			return;
		
		PieceView[] figurines;
		RelativeLayout.LayoutParams layoutParams;
		for(int i = 0; i < 4; i++)
		{
			if(playingPlayers[i])
			{
				figurines = getFigurines(i);

				for(int j = 0; j < figurines.length; j ++)
				{
					RelativeLayout.LayoutParams figurineParams = new RelativeLayout.LayoutParams((int)(figurineRadius * 2), (int)(figurineRadius * 2));
					float[][] currentStartPoints;
					if(figurines[j] == null)
						continue;
					if(figurines[j].isInStartHouse() == true)
					{
						currentStartPoints = getHouseStartPoints(figurines[j].getPlayer());
						figurineParams.leftMargin = (int) (currentStartPoints[figurines[j].getStartHouseIndex()][0] - figurineRadius);
						figurineParams.topMargin = (int) (currentStartPoints[figurines[j].getStartHouseIndex()][1] - figurineRadius);
						figurines[j].setLayoutParams(figurineParams);
					}
					else if(figurines[j].isInTargetHouse() == true)
					{
						currentStartPoints = getTargetPoints(figurines[j].getPlayer());
						figurineParams.leftMargin = (int) (currentStartPoints[((figurines[j].getShifted()) - 40)][0] - figurineRadius);
						figurineParams.topMargin = (int) (currentStartPoints[((figurines[j].getShifted()) - 40)][1]  - figurineRadius);
						figurines[j].setLayoutParams(figurineParams);
					}
					else 
					{
						figurineParams.leftMargin = (int) (ringPoints[figurines[j].getActualCoordinateIndex()][0] - figurineRadius);
						figurineParams.topMargin = (int) (ringPoints[figurines[j].getActualCoordinateIndex()][1] - figurineRadius);
						figurines[j].setLayoutParams(figurineParams);
					}
					figurines[j].invalidate();
				}
			}
		}
		// Label margins are changed in place on each label's existing params object.
		if(playingPlayers[0] && player0NameLabel != null)
		{
			layoutParams = (RelativeLayout.LayoutParams) player0NameLabel.getLayoutParams();
			layoutParams.leftMargin = (int) (houseStartPoints0[0][0] - 2 * houseCellSize);
			layoutParams.topMargin = (int) (houseStartPoints0[2][1] + houseCellSize + houseGap);
		}
		if(playingPlayers[1] && player1NameLabel != null)
		{
			layoutParams = (RelativeLayout.LayoutParams) player1NameLabel.getLayoutParams();
			layoutParams.leftMargin = (int) (houseStartPoints1[0][0] - 2 * houseCellSize);
			layoutParams.topMargin = (int) (houseStartPoints1[2][1] + houseCellSize + houseGap);
		}
		if(playingPlayers[2] && player2NameLabel != null)
		{
			layoutParams = (RelativeLayout.LayoutParams) player2NameLabel.getLayoutParams();
			layoutParams.leftMargin = (int) (houseStartPoints2[0][0] - 2 * houseCellSize);
			layoutParams.topMargin = (int) (houseStartPoints2[0][1] - 3 * houseCellSize);
		}
		if(playingPlayers[3] && player3NameLabel != null)
		{
			layoutParams = (RelativeLayout.LayoutParams) player3NameLabel.getLayoutParams();
			layoutParams.leftMargin = (int) (houseStartPoints3[0][0] - 2 * houseCellSize);
			layoutParams.topMargin = (int) (houseStartPoints3[0][1] - 3 * houseCellSize);
		}
		
		if (dice != null)
		{
			layoutParams = (RelativeLayout.LayoutParams) dice.getLayoutParams();

			if(diceEnlarged)
			{
				layoutParams.leftMargin = screenWidth / 2 - diceSize;
				layoutParams.topMargin = screenHeight / 2 - diceSize;
			}
			else
			{
				layoutParams.leftMargin = screenWidth / 2 - diceSize / 2;
				layoutParams.topMargin = screenHeight / 2 - diceSize / 2;
			}
			dice.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Movement rules for one piece with the current dice. Progress past 43, the last lane cell, is
	 * refused. With mandatory entry on, a six blocks pieces outside the start house while a start
	 * piece can enter; the recursion through hasMovableStartFigurine ends at once because start
	 * pieces skip that test. A start piece needs a six and a free own entry field, and any other
	 * piece may not land on another own piece's shifted count. Example: shifted 12 with a 4 is
	 * refused when another own piece has shifted 16.
	 */
	protected boolean canFigurineMove(PieceView figurineToMove)
	{
		if(figurineToMove == null) return false;
		if((figurineToMove.getShifted() + dice.getNumber()) > 43)
			return false;

		if(dice.getNumber() == 6 && activity.isPutNewPieceMandatory() &&
		!figurineToMove.isInStartHouse() && hasMovableStartFigurine(figurineToMove.getPlayer()))
		{
			return false;
		}
		
		PieceView[] figurines = getFigurines(figurineToMove.getPlayer());
	
		if(figurines != null)
		{
			for(int i = 0; i < figurines.length; i++)
			{
				if(!figurines[i].equals(figurineToMove))
				{
					if(figurineToMove.isInStartHouse() && dice.getNumber() == 6)
					{
						if(figurines[i].isOnStartPosition())
							return false;
					}
					else if (figurineToMove.isInStartHouse() && dice.getNumber() != 6)
					{
						return false;
					}
					else
					{
						if((figurineToMove.getShifted() + dice.getNumber()) == figurines[i].getShifted())
						{
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Target ring of the seat; null for a seat startGame did not set up.
	 */
	protected SelectionRingView getTargetHighlight(int player)
	{
		return targetHighlights[player];
	}
	
	/**
	 * Tears down the board views and resets turn, dice, winner, difficulty and seat state, leaving
	 * names and colours as they are. Pieces are removed only for seats whose first piece view
	 * exists, and null views are skipped, so it also runs before any game was started.
	 */
	protected void resetGame()
	{
		gameStarted = false;
		winnerPending = false;
		// Remove all elements from the board layout such as dice
		if(dice != null)
			dice.clearAnimation();
		removeFromBoard(player0NameLabel);
		removeFromBoard(player1NameLabel);
		removeFromBoard(player2NameLabel);
		removeFromBoard(player3NameLabel);
		removeFromBoard(dice);

		for(int i = 0; i < 4; i++)
		{
			PieceView[] figurines = getFigurines(i);
			if(figurines[0] != null)
			{
				// Remove figurines
				for(int j = 0; j < 4; j++)
				{
					figurines[j].clearAnimation();
					removeFromBoard(figurines[j]);
				}
			}
			playingPlayers[i] = false;
			aiPlayers[i] = false;
			impossibleRounds[i] = 0;
		}
		playingArea.setOnTouchListener(null);
		
		if(winnerDialog != null && winnerDialog.isShowing())
			winnerDialog.dismiss();
		
		helpTextView.setText(null);
		currentPlayer = -1;
		throwAttempt = 0;
		moveEnabled = false;
		diceEnlarged = false;
		setDiceTouched(false);
		blockingFigurine = null;
		winnerDialogShown = false;
		aiTurn = false;
		restoring = false;
		difficultyEasy = true;
		difficultyHard = false;
		passTurnPending = false;
		gameOver = false;
		localTurnReady = true;
		playerCount = 0;
		finishedCount = 0;
		passTurnPending = false;
		localTurnReady = true;
		pendingReset = false;
	}

	public void setPlayingPlayer(int player, boolean value)
	{
		playingPlayers[player] = value;
	}

	/**
	 * Builds board views for the seats flagged in playingPlayers and opens the first turn; returns
	 * false when no seat plays, with gameStarted already set. currentPlayer becomes the lowest
	 * playing seat unless a restore already set it. With resumeGame true no roll prompt is shown.
	 * computeLayout must have run, and seat flags, computer flags and names must be set
	 * beforehand.
	 */
	public boolean startGame(boolean resumeGame)
	{
		gameStarted = true;
		// Empty names get Player1, Player2 and so on in seat order, counting only empty names; a
		// null name stays null. Example: seats 1 and 3 with empty names become Player1 and
		// Player2.
		int autoNameIndex = 0;
		for(int i = 0; i < 4; i++)
		{
			if(playingPlayers[i])
			{
				if(playerNames[i] != null)
				{
					if(playerNames[i].equals(""))
					{
						switch(autoNameIndex)
						{
							case 0:
								playerNames[i] = "Player1";					
								break;
							case 1:
								playerNames[i] = "Player2";					
								break;
							case 2:
								playerNames[i] = "Player3";					
								break;
							case 3:
								playerNames[i] = "Player4";					
								break;
						}
						autoNameIndex++;
					}
				}

				if(currentPlayer == -1)
					currentPlayer = i;
			}
		}

		if(currentPlayer == -1)
			return false;

		if(playingPlayers[0])
		{
			RelativeLayout.LayoutParams nameLabelParams = new RelativeLayout.LayoutParams((int) houseCellSize * 6, RelativeLayout.LayoutParams.WRAP_CONTENT);
			player0NameLabel = new TextView(context);
			player0NameLabel.setText(playerNames[0]);
			player0NameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, nameTextSize);
			player0NameLabel.setSingleLine();
			player0NameLabel.setGravity(Gravity.CENTER);
			boardLayout.addView(player0NameLabel, nameLabelParams);
			nameLabelParams = (RelativeLayout.LayoutParams) player0NameLabel.getLayoutParams();
			nameLabelParams.leftMargin = (int) (houseStartPoints0[0][0] - 2 * houseCellSize);
			nameLabelParams.topMargin = (int) (houseStartPoints0[2][1] + houseCellSize + houseGap);
		}
		if(playingPlayers[1])
		{
			RelativeLayout.LayoutParams nameLabelParams = new RelativeLayout.LayoutParams((int) houseCellSize * 6, RelativeLayout.LayoutParams.WRAP_CONTENT);
			player1NameLabel = new TextView(context);
			player1NameLabel.setText(playerNames[1]);
			player1NameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,nameTextSize);
			player1NameLabel.setSingleLine();
			player1NameLabel.setGravity(Gravity.CENTER);
			boardLayout.addView(player1NameLabel, nameLabelParams);
			nameLabelParams = (RelativeLayout.LayoutParams) player1NameLabel.getLayoutParams();
			nameLabelParams.leftMargin  = (int) (houseStartPoints1[0][0]  - 2 * houseCellSize ) ;
			nameLabelParams.topMargin  = (int) (houseStartPoints1[2][1]  + houseCellSize + houseGap ) ;				
		}
		if(playingPlayers[2])
		{
			RelativeLayout.LayoutParams nameLabelParams = new RelativeLayout.LayoutParams((int) houseCellSize * 6, RelativeLayout.LayoutParams.WRAP_CONTENT);	
			player2NameLabel = new TextView(context);
			player2NameLabel.setText(playerNames[2]);
			player2NameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,nameTextSize);
			player2NameLabel.setSingleLine();
			player2NameLabel.setGravity(Gravity.CENTER);
			boardLayout.addView(player2NameLabel, nameLabelParams);
			nameLabelParams = (RelativeLayout.LayoutParams) player2NameLabel.getLayoutParams();
			nameLabelParams.leftMargin  = (int) (houseStartPoints2[0][0]  - 2 * houseCellSize ) ;
			nameLabelParams.topMargin  = (int) (houseStartPoints2[0][1]  - 3 * houseCellSize) ;
		}
		if(playingPlayers[3])
		{
			RelativeLayout.LayoutParams nameLabelParams = new RelativeLayout.LayoutParams((int) houseCellSize * 6, RelativeLayout.LayoutParams.WRAP_CONTENT);	
			player3NameLabel = new TextView(context);
			player3NameLabel.setText(playerNames[3]);
			player3NameLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP,nameTextSize);
			player3NameLabel.setSingleLine();
			player3NameLabel.setGravity(Gravity.CENTER);
			boardLayout.addView(player3NameLabel, nameLabelParams);
			nameLabelParams = (RelativeLayout.LayoutParams) player3NameLabel.getLayoutParams();
			nameLabelParams.leftMargin  = (int) (houseStartPoints3[0][0]  - 2 * houseCellSize ) ;
			nameLabelParams.topMargin  = (int) (houseStartPoints3[0][1]  - 3 * houseCellSize) ;
		}

		// The dice starts at normal size, centred on the board.
		dice = new DiceView(context, null);			
		dice.setOnTouchListener(new DiceTouchListener(this));
		RelativeLayout.LayoutParams diceParams = new RelativeLayout.LayoutParams(diceSize, diceSize);
		boardLayout.addView(dice, diceParams);
		diceParams = (RelativeLayout.LayoutParams) dice.getLayoutParams();
		diceParams.leftMargin = screenWidth / 2 - diceSize / 2;
		diceParams.topMargin = screenHeight / 2 - diceSize / 2;
		dice.bringToFront();	

		for(int i = 0; i < 4; i++)
		{
			if(playingPlayers[i] == false)
				continue;
			// Counted here only for a new game; a restore loads playerCount from saved state.
			if(!restoring)
				playerCount++;
			createFigurines(i);
			// Add target highlights for each player
			targetHighlights[i] = new SelectionRingView(context, null);

			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
				targetHighlights[i].setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			targetHighlights[i].setColor(figurineColors[i]);
			targetHighlights[i].setVisibility(View.INVISIBLE);
			// The highlight is 3 * figurineSpacing square, which is why
			// setAndShowFigurineTargetArea offsets it by 1.5 * figurineSpacing.
			boardLayout.addView(targetHighlights[i], new RelativeLayout.LayoutParams((int)figurineSpacing * 3, (int)figurineSpacing * 3)); 
		}
		playingArea.setOnTouchListener(figurineTouchListener);		

		winnerDialog = new Dialog(context);
        winnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        winnerDialog.setContentView(R.layout.winner_dialog);
        
        Button continueButton = (Button)winnerDialog.findViewById(R.id.winner_dialog_button_continue);
        Button endButton = (Button)winnerDialog.findViewById(R.id.winner_dialog_button_end);
        continueButton.setOnClickListener(new WinnerContinueClickListener(this));
        endButton.setOnClickListener(new WinnerEndClickListener(this));
        winnerDialog.setOnDismissListener(new WinnerDialogDismissListener(this));
        
		if(activity.isMultiplayer())
		{
        	// Network games hide both buttons until fillWinnerDialog reaches the last placing.
        	continueButton.setVisibility(View.GONE);
        	endButton.setVisibility(View.GONE);
		}

		setPlayerHighlight(currentPlayer, true);
		toggleDiceScale();
		
		if((resumeGame == false && winnerDialogShown == false && aiPlayers[currentPlayer] == true) || (activity.isMultiplayer() == true && currentPlayer != activity.getCurrentSlot()))
		{
			if(aiPlayers[currentPlayer])
				handler.postDelayed(aiTurnRunnable, aiDelay);
			showHelpText(getResources().getString(R.string.help_wait));
		}
		else if(resumeGame == false)
		{
			showHelpText(getResources().getString(R.string.help_roll_dice));
		}
		if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			helpTextView.setText("");
		}
		helpTextView.setTextColor(Color.WHITE);
		
		// The dice is enabled for a local human in a single-device game, or when the current seat
		// is this device's seat.
		if((activity.isMultiplayer() == false && !aiPlayers[currentPlayer]) || (currentPlayer == activity.getCurrentSlot()))
		{
			dice.setEnabled(true);
		}
		else
		{
			dice.setEnabled(false);
		}

		if(activity.isMultiplayer() && currentPlayer == activity.getCurrentSlot())
		{
			localTurnReady = true;
		}
		else
		{
			localTurnReady = false;
		}
		
		if(activity.isTutorialActive() && !aiPlayers[currentPlayer])
		{
			extraRollPending = true;
			showHelpText(getResources().getString(R.string.help_roll_dice_must_be_six));
		}

		return true;
	}

	public int getPlayerColor(int player)
	{
		return figurineColors[player];
	}

	/**
	 * Treats a dice click as a finished throw with the number the dice already shows.
	 */
	public void onDiceClick()
	{		
		handleDiceThrow();
	}

	/**
	 * Fixed default piece colours that ignore custom colours; an unknown seat gives red.
	 */
	public int getPlayerColorRgb(int player)
	{
		switch(player)
		{
			case 0:
				return Color.rgb(210, 0, 0);
			case 1:
				return Color.rgb(26, 66, 255);
			case 2:
				return Color.rgb(0, 210, 0);
			case 3:
				return Color.rgb(210, 210, 0);
		}
		
		return Color.RED;
	}

	/**
	 * Needs currentPlayer in 0 to 3.
	 */
	protected boolean isAiTurn()
	{
		return aiPlayers[currentPlayer];
	}

	public boolean isHardDifficulty()
	{
		return difficultyHard;
	}

	/**
	 * Maps a seat to its piece array; any other index gives null, while several callers iterate
	 * the result directly.
	 */
	protected PieceView[] getFigurines(int player)
	{
		PieceView[] result = null;

		if(player == 0)
		{
			result = figurines0;
		}
		else if(player == 1)
		{
			result = figurines1;
		}
		else if(player == 2)
		{
			result = figurines2;
		}
		else if(player == 3)
		{
			result = figurines3;
		}

		return result;
	}

	/**
	 * Clearing the animation stops the endless blink before the ring is hidden.
	 */
	protected void hideTargetHighlight(int player)
	{
		targetHighlights[player].clearAnimation();
		targetHighlights[player].setVisibility(View.INVISIBLE);
	}

	protected boolean isMoveEnabled()
	{
		return moveEnabled;
	}

	/**
	 * Takes a seat out of a running game: its pieces are hidden but stay in the layout until
	 * resetGame, playerCount drops and its label is blanked. A seat that is not playing is left
	 * unchanged.
	 */
	public void removePlayer(int player)
	{
		if(playingPlayers[player] == false)
			return;

		PieceView[] figurines = getFigurines(player);
		TextView nameLabel = null;

		for(PieceView currentFigurine : figurines)
		{
			currentFigurine.setVisibility(View.GONE);
		}

		playerCount--;
		playingPlayers[player] = false;
		switch(player)
		{
			case 0:
	
				nameLabel = player0NameLabel;
				break;
			case 1:
				nameLabel = player1NameLabel;				
				break;
			case 2:
				nameLabel = player2NameLabel;				
				break;			
			case 3:
				nameLabel = player3NameLabel;				
				break;	
			default:
				return;
		}
		
		nameLabel.setText("");
	}

	/**
	 * True in every multiplayer mode, local Bluetooth and Wi-Fi included.
	 */
	public boolean isOnlineGame()
	{
		return activity.isMultiplayer();
	}

	protected int getCurrentPlayer()
	{
		return currentPlayer;
	}

	/**
	 * Needs the dice created by startGame.
	 */
	public int getDiceNumber()
	{
		return dice.getNumber();
	}

	public void disableLocalTurn()
	{
		localTurnReady  = false;
	}

	public void setDiceNumber(int number)
	{
		dice.setNumber(number);
	}

	/**
	 * Only this device's own seat can become ready.
	 */
	public void enableLocalTurn()
	{
		if(currentPlayer == activity.getCurrentSlot())
			localTurnReady = true;
	}

	/**
	 * Shakes every piece of the seat that could move, shown after a rejected pick; all pieces
	 * share one animation instance.
	 */
	protected void highlightMovable(int player)
	{
		PieceView[] figurines = getFigurines(player);
		for(PieceView currentFigurine : figurines)
		{
			if(canFigurineMove(currentFigurine))
			{
				currentFigurine.startAnimation(diceShakeAnimation);
			}
		}
	}

	public boolean isLocalTurnReady()
	{
		return localTurnReady;
	}
	
	/**
	 * When the passed turn is not this device's seat, the next nextTurn call skips the turn-ended
	 * message.
	 */
	public void passTurn()
	{
		if(currentPlayer != activity.getCurrentSlot())
		{
			passTurnPending = true;
		}
		nextTurn();
	}

	/**
	 * Resumes a game saved by saveToPrefs, using the same keys with each current field as the
	 * fallback. gameStarted is set first, so the rebuild below runs. winnerDialogShown is not
	 * stored in preferences and keeps its in-memory value. The dice is re-enabled for a human who
	 * had not reached the move phase, and the saved help text is shown after the rebuild.
	 */
	public void restoreFromPrefs()
	{
		gameStarted = true;
		restoring = true;
		currentPlayer = activity.preferences.getInt("mCurrentPlayer", currentPlayer);
		// An unknown seat falls back to 0 before startGame and the array lookups use it.
		if(currentPlayer < 0 || currentPlayer > 3)
			currentPlayer = 0;
		throwAttempt = activity.preferences.getInt("mThrowAttempt", throwAttempt);
		moveEnabled = activity.preferences.getBoolean("mMoveEnabled", moveEnabled);
		playingPlayers[0] = activity.preferences.getBoolean("mPlayingPlayers0", playingPlayers[0]);
		playingPlayers[1] = activity.preferences.getBoolean("mPlayingPlayers1", playingPlayers[1]);
		playingPlayers[2] = activity.preferences.getBoolean("mPlayingPlayers2", playingPlayers[2]);
		playingPlayers[3] = activity.preferences.getBoolean("mPlayingPlayers3", playingPlayers[3]);
		aiPlayers[0] = activity.preferences.getBoolean("mAIPlayers0", aiPlayers[0]);
		aiPlayers[1] = activity.preferences.getBoolean("mAIPlayers1", aiPlayers[1]);
		aiPlayers[2] = activity.preferences.getBoolean("mAIPlayers2", aiPlayers[2]);
		aiPlayers[3] = activity.preferences.getBoolean("mAIPlayers3", aiPlayers[3]);
		figurineColors[0] = activity.preferences.getInt("mPlayerColor0", figurineColors[0]);
		figurineColors[1] = activity.preferences.getInt("mPlayerColor1", figurineColors[1]);
		figurineColors[2] = activity.preferences.getInt("mPlayerColor2", figurineColors[2]);
		figurineColors[3] = activity.preferences.getInt("mPlayerColor3", figurineColors[3]);
		playerNames[0] = activity.preferences.getString("mPlayersNames0", playerNames[0]);
		playerNames[1] = activity.preferences.getString("mPlayersNames1", playerNames[1]);
		playerNames[2] = activity.preferences.getString("mPlayersNames2", playerNames[2]);
		playerNames[3] = activity.preferences.getString("mPlayersNames3", playerNames[3]);
		setDiceTouched(activity.preferences.getBoolean("mDiceTouched", diceTouched));
		previousDiceNumber = activity.preferences.getInt("mPreviousDiceNumber", previousDiceNumber);
		playerCount = activity.preferences.getInt("mPlayingPlayersCount", playerCount);
		finishedCount = activity.preferences.getInt("mFinishedPlayersCount", finishedCount);
		aiTurn = activity.preferences.getBoolean("mAITurn", aiTurn);
		difficultyEasy = activity.preferences.getBoolean("mDifficultyEasy", difficultyEasy);
		difficultyHard = activity.preferences.getBoolean("mDifficultyHard", difficultyHard);
		
		if(gameStarted)
		{
			startGame(true);
			PieceView[] playerFigurines;
			for(int i = 0; i < 4; i++)
			{
				playerFigurines = getFigurines(i);
				if(playingPlayers[i] == true)
				{
					setPlayerColor(i, figurineColors[i]);
					for(int j = 0; j < playerFigurines.length; j++)
					{
						if(playerFigurines[j] == null)
							break;
						playerFigurines[j].setInStartHouse(activity.preferences.getBoolean("player" + i + "_figurine" + j + "_mInStartHouse", playerFigurines[j].isInStartHouse()));
						if(!playerFigurines[j].isInStartHouse())
						{
							playerFigurines[j].resetToStartPosition();
							playerFigurines[j].advanceBy(activity.preferences.getInt("player" + i + "_figurine" + j + "_mShifted", playerFigurines[j].getShifted()));
							playerFigurines[j].setInTargetHouse(activity.preferences.getBoolean("player" + i + "_figurine" + j + "_mInTargetHouse", playerFigurines[j].isInTargetHouse()));
						}
						if(playerFigurines[j].isInTargetHouse())
							playerFigurines[j].setShowStar(true);
					}
					updateFigurinePositions(i, playerFigurines);
					impossibleRounds[i] = activity.preferences.getInt("mPlayerImpossiblesRounds" + String.valueOf(i), 0);
				}
			}
			if(dice == null)
			{
				dice = new DiceView(context, null);			
				dice.setOnTouchListener(new DiceTouchListener(this));
			}
			dice.setNumber(activity.preferences.getInt("mDiceNumber", dice.getNumber()));
			setPlayerHighlight(currentPlayer, true);

			if(diceTouched)
			{
				dice.setNumber(previousDiceNumber);
				setDiceTouched(false);
			}
			toggleDiceScale();
			dice.bringToFront();
			if(winnerDialogShown)
				onPlayerFinished();
			else if(aiPlayers[currentPlayer] == true)
			{
				handler.postDelayed(aiTurnRunnable, aiDelay);
			}
			else if(!moveEnabled)
			{
				dice.setEnabled(true);	
			}

			if(!winnerDialogShown)
				showHelpText(activity.preferences.getString("mLastHelpText", ""));				
		}
		restoring = false;
	}

	/**
	 * Writes the running game to preferences and marks it as continuable; does nothing without a
	 * game. Pieces are stored as shifted count plus start and target flags, for playing seats
	 * only, and commit writes synchronously before returning.
	 */
	public void saveToPrefs()
	{
		if(!gameStarted)
			return;
		
		SharedPreferences.Editor preferencesEditor  = activity.preferences.edit();
		preferencesEditor.putInt("mCurrentPlayer", currentPlayer);
		if(dice != null)
			preferencesEditor.putInt("mDiceNumber", dice.getNumber());
		preferencesEditor.putInt("mThrowAttempt", throwAttempt);
		preferencesEditor.putBoolean("mMoveEnabled", moveEnabled);
		preferencesEditor.putBoolean("mPlayingPlayers0", playingPlayers[0]);
		preferencesEditor.putBoolean("mPlayingPlayers1", playingPlayers[1]);
		preferencesEditor.putBoolean("mPlayingPlayers2", playingPlayers[2]);
		preferencesEditor.putBoolean("mPlayingPlayers3", playingPlayers[3]);
		preferencesEditor.putBoolean("mAIPlayers0", aiPlayers[0]);
		preferencesEditor.putBoolean("mAIPlayers1", aiPlayers[1]);
		preferencesEditor.putBoolean("mAIPlayers2", aiPlayers[2]);
		preferencesEditor.putBoolean("mAIPlayers3", aiPlayers[3]);
		preferencesEditor.putInt("mPlayerColor0", figurineColors[0]);
		preferencesEditor.putInt("mPlayerColor1", figurineColors[1]);
		preferencesEditor.putInt("mPlayerColor2", figurineColors[2]);
		preferencesEditor.putInt("mPlayerColor3", figurineColors[3]);
		preferencesEditor.putString("mPlayersNames0", playerNames[0]);
		preferencesEditor.putString("mPlayersNames1", playerNames[1]);
		preferencesEditor.putString("mPlayersNames2", playerNames[2]);
		preferencesEditor.putString("mPlayersNames3", playerNames[3]);
		preferencesEditor.putBoolean("mDiceTouched", diceTouched);
		preferencesEditor.putInt("mPreviousDiceNumber", previousDiceNumber);
		preferencesEditor.putInt("mPlayingPlayersCount", playerCount);
		preferencesEditor.putInt("mFinishedPlayersCount", finishedCount);
		preferencesEditor.putBoolean("mAITurn", aiTurn);
		preferencesEditor.putString("mLastHelpText", lastHelpText);
		preferencesEditor.putBoolean("mDifficultyEasy", difficultyEasy);
		preferencesEditor.putBoolean("mDifficultyHard", difficultyHard);

		PieceView[] figurines;
		for(int i = 0; i < 4; i++)
		{
			if(playingPlayers[i])
			{
				figurines = getFigurines(i);
				for(int j = 0; j < figurines.length; j++)
				{
					preferencesEditor.putInt("player" + i + "_figurine" + j + "_mShifted", figurines[j].getShifted());
					preferencesEditor.putBoolean("player" + i + "_figurine" + j + "_mInStartHouse", figurines[j].isInStartHouse());
					preferencesEditor.putBoolean("player" + i + "_figurine" + j + "_mInTargetHouse", figurines[j].isInTargetHouse());
				}
				preferencesEditor.putInt("mPlayerImpossiblesRounds" + String.valueOf(i), impossibleRounds[i]);
			}
		}
		preferencesEditor.putBoolean("can_continue", true);
		preferencesEditor.commit();
	}
	
	/**
	 * Packs the game state into a Bundle for restoreState, or returns null without a game. Unlike
	 * saveToPrefs it includes winnerDialogShown and stores whole arrays under single keys.
	 */
	public Bundle saveState()
	{
		if(!gameStarted)
			return null;

		Bundle instanceState = new Bundle();
		instanceState.putInt("mCurrentPlayer", currentPlayer);
		if(dice != null)
			instanceState.putInt("mDiceNumber", dice.getNumber());
		instanceState.putInt("mThrowAttempt", throwAttempt);
		instanceState.putBoolean("mMoveEnabled", moveEnabled);
		instanceState.putBooleanArray("mPlayingPlayers", playingPlayers);
		instanceState.putBooleanArray("mAIPlayers", aiPlayers);
		instanceState.putIntArray("mPlayerColor", figurineColors);
		instanceState.putStringArray("mPlayersNames", playerNames);
		instanceState.putBoolean("mDiceTouched", diceTouched);
		instanceState.putInt("mPreviousDiceNumber", previousDiceNumber);
		instanceState.putInt("mPlayingPlayersCount", playerCount);
		instanceState.putInt("mFinishedPlayersCount", finishedCount);
		instanceState.putBoolean("mWinnerDialogDisplayed", winnerDialogShown);
		instanceState.putBoolean("mAITurn", aiTurn);	
		instanceState.putString("mLastHelpText", lastHelpText);
		instanceState.putBoolean("mDifficultyEasy", difficultyEasy);
		instanceState.putBoolean("mDifficultyHard", difficultyHard);
		instanceState.putIntArray("mPlayerImpossiblesRounds", impossibleRounds);

		PieceView[] figurines;
		for(int i = 0; i < 4; i++)
		{
			if(playingPlayers[i])
			{
				figurines = getFigurines(i);
				for(int j = 0; j < figurines.length; j++)
				{
					instanceState.putInt("player" + i + "_figurine" + j + "_mShifted", figurines[j].getShifted());
					instanceState.putBoolean("player" + i + "_figurine" + j + "_mInStartHouse", figurines[j].isInStartHouse());
					instanceState.putBoolean("player" + i + "_figurine" + j + "_mInTargetHouse", figurines[j].isInTargetHouse());
				}
			}
		}
		return instanceState;
	}

	public void resetColors()
	{
		// -2 restores the default color of each player
		setPlayerColor(0, -2);
		// Each call with -2 restores that seat's default colours.
		setPlayerColor(1, -2);
		setPlayerColor(2, -2);
		setPlayerColor(3, -2);
	}

	protected void animateDiceShake()
	{
		dice.startAnimation(diceShakeAnimation);
	}
	
	/**
	 * The number shown before the throw is kept so an interrupted throw can be undone on restore.
	 */
	protected void animateDiceHide()
	{
		cancelDiceAnimations();
		previousDiceNumber = dice.getNumber();
		dice.startAnimation(diceHideAnimation);
	}

	/**
	 * Shows the blinking ring on the field the piece would reach with the current dice, centred by
	 * subtracting 1.5 * figurineSpacing. From home on a six that is the entry field; on the ring
	 * branch, the index plus the dice wrapped past 39; in or into the lane, cell shifted + dice -
	 * 40. Example: on the ring branch index 38 with a 4 marks field 2, and in the lane branches
	 * shifted 38 with a 4 marks lane cell 2.
	 */
	protected void setAndShowFigurineTargetArea(PieceView figurine)
	{
		// Set Target High light position
		targetHighlights[figurine.getPlayer()].setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams targetPosition = (RelativeLayout.LayoutParams) targetHighlights[figurine.getPlayer()].getLayoutParams();
		if(!figurine.isInTargetHouse() && !figurine.wrapsAround(dice.getNumber()))
		{
			if(figurine.isInStartHouse() == true && dice.getNumber() == 6)
			{
				targetPosition.leftMargin = (int) (ringPoints[figurine.getStartPositionIndex()][0] - (figurineSpacing * 3 / 2));
				targetPosition.topMargin = (int) (ringPoints[figurine.getStartPositionIndex()][1] - (figurineSpacing * 3 / 2));
			}
			else
			{
				targetPosition.leftMargin = (int) (ringPoints[figurine.getActualCoordinateIndex() + dice.getNumber() - (((figurine.getActualCoordinateIndex() + dice.getNumber()) >= 40) ? 40 : 0)][0] - (figurineSpacing * 3 / 2));
				targetPosition.topMargin = (int) (ringPoints[figurine.getActualCoordinateIndex() + dice.getNumber() - (((figurine.getActualCoordinateIndex() + dice.getNumber()) >= 40) ? 40 : 0)][1] - (figurineSpacing * 3 / 2));
			}
		}
		else if(figurine.isInTargetHouse())
		{
			targetPosition.leftMargin = (int) (getTargetPoints(figurine.getPlayer())[figurine.getShifted() + dice.getNumber() - 40][0] - (figurineSpacing * 3 / 2));
			targetPosition.topMargin = (int) (getTargetPoints(figurine.getPlayer())[figurine.getShifted() + dice.getNumber() - 40][1] - (figurineSpacing * 3 / 2));
		}
		else
		{
			targetPosition.leftMargin = (int) (getTargetPoints(figurine.getPlayer())[figurine.getShifted() + dice.getNumber() - 40][0] - (figurineSpacing * 3 / 2));
			targetPosition.topMargin = (int) (getTargetPoints(figurine.getPlayer())[figurine.getShifted() + dice.getNumber() - 40][1] - (figurineSpacing * 3 / 2));
		}
		targetHighlights[figurine.getPlayer()].setLayoutParams(targetPosition);
		targetHighlights[figurine.getPlayer()].startAnimation(targetBlinkAnimation);
	}

	public void setAutomaticMove(boolean autoMove)
	{
		automaticMove = autoMove;
	}

	protected void setDiceTouched(boolean touched)
	{
		this.diceTouched = touched;
	}

	public void setDifficultyEasy(boolean difficultyEasy)
	{
		this.difficultyEasy = difficultyEasy;
	}

	public void setDifficultyHard(boolean difficultyHard)
	{
		this.difficultyHard = difficultyHard;
	}

	/**
	 * Fast mode uses 300 ms before computer steps and 100 ms per field step and dice scaling;
	 * normal mode 750, 300 and 300 ms. Example: a five-field move takes 5 × 300 = 1500 ms at
	 * normal speed.
	 */
	public void setFastAI(boolean fastAI)
	{
		if(fastAI)
		{
			aiDelay = 300;
			moveDelay = 100;
			diceShrinkAnimation.setDuration(100);
			diceGrowAnimation.setDuration(100);
		}
		else
		{
			aiDelay = 750;
			moveDelay = 300;
			diceShrinkAnimation.setDuration(300);
			diceGrowAnimation.setDuration(300);			
		}
	}

	public void setShowToast(boolean showToast)
	{
		this.showToasts = showToast;
	}

}
