/*
 * Draws the static board behind the pieces: a background rectangle, arrow marks beside the four
 * start cells, the four colored house and target groups, and the ring of track cells joined by
 * lines. All geometry comes from the activity's gameView (ringPoints, house and target point
 * arrays, spacing and cell sizes), so those values must be computed before the first onDraw.
 * Paints are built once in the constructor, and the color setters only change them without
 * redrawing. The context must be the MainActivity, as the constructor casts it.
 */
package com.cylato.ludo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PlayingAreaView extends View {

  /**
   * The three stroke paints set no color, so they draw in Paint's default black; outline is 2dp,
   * thin is 3dp and hairline is 1dp.
   */
  private Paint outlinePaint;
  private Paint thinPaint;
  private Paint hairlinePaint;

  private Paint boardPaint;
  private Paint redPaint;
  private Paint bluePaint;
  private Paint greenPaint;
  private Paint yellowPaint;
  private Paint whitePaint;

  private MainActivity activity;

  public PlayingAreaView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Throws ClassCastException if the view is inflated under any other context.
    this.activity = (MainActivity) context;

    thinPaint = new Paint();
    thinPaint.setAntiAlias(true);
    thinPaint.setStyle(Paint.Style.STROKE);
    thinPaint.setStrokeWidth(dpToPx(3));

    hairlinePaint = new Paint();
    hairlinePaint.setAntiAlias(true);
    hairlinePaint.setStyle(Paint.Style.STROKE);
    hairlinePaint.setStrokeWidth(dpToPx(1));

    outlinePaint = new Paint();
    outlinePaint.setAntiAlias(true);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeWidth(dpToPx(2));

    boardPaint = new Paint();
    boardPaint.setColor(Color.rgb(255, 211, 147));

    redPaint = new Paint();
    redPaint.setAntiAlias(true);
    redPaint.setColor(Color.RED);

    bluePaint = new Paint();
    bluePaint.setAntiAlias(true);
    bluePaint.setColor(Color.rgb(64, 98, 255));

    greenPaint = new Paint();
    greenPaint.setAntiAlias(true);
    greenPaint.setColor(Color.GREEN);

    yellowPaint = new Paint();
    yellowPaint.setAntiAlias(true);
    yellowPaint.setColor(Color.YELLOW);

    whitePaint = new Paint();
    whitePaint.setAntiAlias(true);
    whitePaint.setColor(Color.WHITE);
  }

  private float dpToPx(float dp) {
    // Scales by the display density, e.g. at density 2.0, 3dp becomes 6px.
    float density = getResources().getDisplayMetrics().density;
    return dp * density;
  }

  /**
   * Draws four marks, one beside each start cell 0, 10, 20 and 30. Each is a line offset by twice
   * the spacing (above cells 0–1, right of 10–11, below 20–21, left of 30–31) plus two short
   * strokes meeting at its end to form an arrowhead toward the second cell.
   */
  private void drawTrackLines(Canvas canvas) {
    canvas.drawLine(
        activity.gameView.ringPoints[0][0],
        activity.gameView.ringPoints[0][1] - activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[1][0],
        activity.gameView.ringPoints[0][1] - activity.gameView.figurineSpacing * 2f,
        hairlinePaint);

    // Both strokes start one spacing back along x and half a spacing above or below the line, and
    // both end at cell 1's x on the line.
    canvas.drawLine(
        activity.gameView.ringPoints[1][0] - activity.gameView.figurineSpacing,
        activity.gameView.ringPoints[0][1] - activity.gameView.figurineSpacing * 2f - activity.gameView.figurineSpacing / 2f,
        activity.gameView.ringPoints[1][0],
        activity.gameView.ringPoints[0][1] - activity.gameView.figurineSpacing * 2f,
        hairlinePaint);

    canvas.drawLine(
        activity.gameView.ringPoints[1][0] - activity.gameView.figurineSpacing,
        activity.gameView.ringPoints[0][1] - activity.gameView.figurineSpacing * 2f + activity.gameView.figurineSpacing / 2f,
        activity.gameView.ringPoints[1][0],
        activity.gameView.ringPoints[0][1] - activity.gameView.figurineSpacing * 2f,
        hairlinePaint);

    // This is the vertical version beside cells 10–11: the strokes start one spacing above cell
    // 11's y and half a spacing to either side.
    canvas.drawLine(
        activity.gameView.ringPoints[10][0] + activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[10][1],
        activity.gameView.ringPoints[10][0] + activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[11][1],
        hairlinePaint);

    canvas.drawLine(
        activity.gameView.ringPoints[10][0] + activity.gameView.figurineSpacing * 2f - activity.gameView.figurineSpacing / 2f,
        activity.gameView.ringPoints[11][1] - activity.gameView.figurineSpacing,
        activity.gameView.ringPoints[10][0] + activity.gameView.figurineSpacing * 2.0f,
        activity.gameView.ringPoints[11][1],
        hairlinePaint);

    canvas.drawLine(
        activity.gameView.ringPoints[10][0] + activity.gameView.figurineSpacing * 2f + activity.gameView.figurineSpacing / 2f,
        activity.gameView.ringPoints[11][1] - activity.gameView.figurineSpacing,
        activity.gameView.ringPoints[10][0] + activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[11][1],
        hairlinePaint);

    // Mirrors the first mark below cells 20–21. Its strokes start one spacing past cell 21's x, so
    // the tip faces the opposite way.
    canvas.drawLine(
        activity.gameView.ringPoints[20][0],
        activity.gameView.ringPoints[20][1] + activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[21][0],
        activity.gameView.ringPoints[20][1] + activity.gameView.figurineSpacing * 2f,
        hairlinePaint);

    canvas.drawLine(
        activity.gameView.ringPoints[21][0] + activity.gameView.figurineSpacing,
        activity.gameView.ringPoints[20][1] + activity.gameView.figurineSpacing * 2f - activity.gameView.figurineSpacing / 2f,
        activity.gameView.ringPoints[21][0],
        activity.gameView.ringPoints[20][1] + activity.gameView.figurineSpacing * 2f,
        hairlinePaint);

    canvas.drawLine(
        activity.gameView.ringPoints[21][0] + activity.gameView.figurineSpacing,
        activity.gameView.ringPoints[20][1] + activity.gameView.figurineSpacing * 2f + activity.gameView.figurineSpacing / 2f,
        activity.gameView.ringPoints[21][0],
        activity.gameView.ringPoints[20][1] + activity.gameView.figurineSpacing * 2f,
        hairlinePaint);

    // The mark left of cells 30–31 has strokes that start one spacing below cell 31, so its tip
    // points up.
    canvas.drawLine(
        activity.gameView.ringPoints[30][0] - activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[30][1],
        activity.gameView.ringPoints[31][0] - activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[31][1],
        hairlinePaint);

    canvas.drawLine(
        activity.gameView.ringPoints[30][0] - activity.gameView.figurineSpacing * 2f - activity.gameView.figurineSpacing / 2f,
        activity.gameView.ringPoints[31][1] + activity.gameView.figurineSpacing,
        activity.gameView.ringPoints[30][0] - activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[31][1],
        hairlinePaint);

    canvas.drawLine(
        activity.gameView.ringPoints[30][0] - activity.gameView.figurineSpacing * 2f + activity.gameView.figurineSpacing / 2f,
        activity.gameView.ringPoints[31][1] + activity.gameView.figurineSpacing,
        activity.gameView.ringPoints[30][0] - activity.gameView.figurineSpacing * 2f,
        activity.gameView.ringPoints[31][1], hairlinePaint);
  }

  /**
   * Draws one circle per [x, y] entry. onDraw calls it twice per group, fill paint first and
   * stroke paint second, so the outline ends up on top.
   */
  private void drawCircles(Canvas canvas, float[][] positions, float radius, Paint paint) {
    for (float[] position : positions) {
      canvas.drawCircle(position[0], position[1], radius, paint);
    }
  }

  /**
   * Connects consecutive ring cells with lines trimmed by radius at both ends, so each runs from
   * one circle's edge to the next rather than center to center. Each index range fixes the
   * direction of travel: 0–3, 8–9 and 14–17 go +x; 20–23, 28–29 and 34–37 go −x; 4–7, 30–33 and 38
   * onward go −y; 10–13, 18–19 and 24–27 go +y. Every i falls in exactly one range.
   */
  private void drawPathOutline(Canvas canvas, float[][] pathPositions, float radius, Paint paint) {
    for (int i = 0; i < pathPositions.length - 1; i++) {
      float x1 = pathPositions[i][0];
      float y1 = pathPositions[i][1];

      // This is true only for i in 0–3, 8–9 and 14–17. For example, with radius 10 and cells at
      // x=100 and x=140, the line runs from x=110 to x=130.
      if (!(i >= 4 && (i <= 7 || i >= 10) && (i <= 13 || i >= 18))) {
        x1 += radius;
      }
      if ((i > 19 && i < 24) || (i > 27 && i < 30) || (i > 33 && i < 38)) {
        x1 -= radius;
      }

      if ((i > 3 && i < 8) || (i > 29 && i < 34) || (i > 37)) {
        y1 -= radius;
      }
      if ((i > 9 && i < 14) || (i > 17 && i < 20) || (i > 23 && i < 28)) {
        y1 += radius;
      }

      float x2 = pathPositions[i + 1][0];
      float y2 = pathPositions[i + 1][1];

      if (!(i >= 4 && (i <= 7 || i >= 10) && (i <= 13 || i >= 18))) {
        x2 -= radius;
      }
      if ((i > 19 && i < 24) || (i > 27 && i < 30) || (i > 33 && i < 38)) {
        x2 += radius;
      }

      if ((i > 3 && i < 8) || (i > 29 && i < 34) || (i > 37)) {
        y2 += radius;
      }
      if ((i > 9 && i < 14) || (i > 17 && i < 20) || (i > 23 && i < 28)) {
        y2 -= radius;
      }

      canvas.drawLine(x1, y1, x2, y2, paint);
    }

    // Closes the loop from the last cell back to cell 0, leaving the top of the last circle and
    // entering the bottom of cell 0, which fits only a straight upward step.
    canvas.drawLine(
        pathPositions[pathPositions.length - 1][0],
        pathPositions[pathPositions.length - 1][1] - radius,
        pathPositions[0][0],
        pathPositions[0][1] + radius,
        paint);
  }

  /**
   * Takes effect the next time the view draws.
   */
  public void setBoardColor(int color) {
    boardPaint.setColor(color);
  }

  /**
   * Players 0 to 3 recolor the red, blue, green and yellow paints in that order, which onDraw uses
   * for that player's house, target and start cell; any other value is ignored.
   */
  public void setPlayerColor(int player, int color) {
    switch (player) {
      case 0:
        redPaint.setColor(color);
        break;
      case 1:
        bluePaint.setColor(color);
        break;
      case 2:
        greenPaint.setColor(color);
        break;
      case 3:
        yellowPaint.setColor(color);
        break;
      default:
        break;
    }
  }

  @Override protected void onDraw(Canvas canvas) {
    // The rectangle takes its left edge from cell 0, top from cell 8, right from cell 18 and
    // bottom from cell 28. Each edge is pushed out by spacing plus gap, so circles of radius
    // spacing at those cells stay figurineGap inside it.
    float startBoundX =
        activity.gameView.ringPoints[0][0] - activity.gameView.figurineSpacing - activity.gameView.figurineGap;
    float startBoundY =
        activity.gameView.ringPoints[8][1] - activity.gameView.figurineSpacing - activity.gameView.figurineGap;
    float endBoundX =
        activity.gameView.ringPoints[18][0] + activity.gameView.figurineSpacing + activity.gameView.figurineGap;
    float endBoundY =
        activity.gameView.ringPoints[28][1] + activity.gameView.figurineSpacing + activity.gameView.figurineGap;
    // This is drawn first because every later shape paints over it.
    canvas.drawRect(startBoundX, startBoundY, endBoundX, endBoundY, boardPaint);

    drawTrackLines(canvas);

    // House cells use houseCellSize as their radius with the 3dp stroke, while target cells below
    // use ringCellSize with the 1dp stroke.
    drawCircles(canvas, activity.gameView.houseStartPoints0, activity.gameView.houseCellSize, redPaint);
    drawCircles(canvas, activity.gameView.houseStartPoints0, activity.gameView.houseCellSize, thinPaint);

    drawCircles(canvas, activity.gameView.houseStartPoints1, activity.gameView.houseCellSize, bluePaint);
    drawCircles(canvas, activity.gameView.houseStartPoints1, activity.gameView.houseCellSize, thinPaint);

    drawCircles(canvas, activity.gameView.houseStartPoints2, activity.gameView.houseCellSize, greenPaint);
    drawCircles(canvas, activity.gameView.houseStartPoints2, activity.gameView.houseCellSize, thinPaint);

    drawCircles(canvas, activity.gameView.houseStartPoints3, activity.gameView.houseCellSize, yellowPaint);
    drawCircles(canvas, activity.gameView.houseStartPoints3, activity.gameView.houseCellSize, thinPaint);

    drawCircles(canvas, activity.gameView.targetPoints0, activity.gameView.ringCellSize, redPaint);
    drawCircles(canvas, activity.gameView.targetPoints0, activity.gameView.ringCellSize, hairlinePaint);

    drawCircles(canvas, activity.gameView.targetPoints1, activity.gameView.ringCellSize, bluePaint);
    drawCircles(canvas, activity.gameView.targetPoints1, activity.gameView.ringCellSize, hairlinePaint);

    drawCircles(canvas, activity.gameView.targetPoints2, activity.gameView.ringCellSize, greenPaint);
    drawCircles(canvas, activity.gameView.targetPoints2, activity.gameView.ringCellSize, hairlinePaint);

    drawCircles(canvas, activity.gameView.targetPoints3, activity.gameView.ringCellSize, yellowPaint);
    drawCircles(canvas, activity.gameView.targetPoints3, activity.gameView.ringCellSize, hairlinePaint);

    // All ring cells are filled white, then cells 0, 10, 20 and 30 are overpainted in player
    // colors before the outline pass, so outlines stay visible on them.
    drawCircles(canvas, activity.gameView.ringPoints, activity.gameView.figurineSpacing, whitePaint);
    canvas.drawCircle(
        activity.gameView.ringPoints[0][0],
        activity.gameView.ringPoints[0][1],
        activity.gameView.figurineSpacing,
        redPaint);

    canvas.drawCircle(
        activity.gameView.ringPoints[10][0],
        activity.gameView.ringPoints[10][1],
        activity.gameView.figurineSpacing,
        bluePaint);

    canvas.drawCircle(
        activity.gameView.ringPoints[20][0],
        activity.gameView.ringPoints[20][1],
        activity.gameView.figurineSpacing,
        greenPaint);

    canvas.drawCircle(
        activity.gameView.ringPoints[30][0],
        activity.gameView.ringPoints[30][1],
        activity.gameView.figurineSpacing,
        yellowPaint);

    drawCircles(canvas, activity.gameView.ringPoints, activity.gameView.figurineSpacing, outlinePaint);
    // Comes after the circle fills, but the lines are trimmed to the same radius, so they stop at
    // the circle edges instead of crossing the fills.
    drawPathOutline(canvas, activity.gameView.ringPoints, activity.gameView.figurineSpacing, outlinePaint);
  }
}
