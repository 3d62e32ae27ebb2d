/*
 * Draws one game piece as a filled, outlined circle and holds its board position for the game
 * view. The game view moves it through the setters and advanceBy. onDraw renders a selection glow,
 * an inner shadow disc and an optional star from the view's flags. Sizes come from onSizeChanged,
 * and pixel values come from dpToPx.
 */
package com.cylato.ludo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PieceView extends View {
	private float radius;
	private int width;
	private int height;

	/**
	 * actualCoordinateIndex is the ring field, -1 in the start house and -2 in the target house.
	 * shifted counts fields moved since leaving the start house.
	 */
	private int player, actualCoordinateIndex = -1, shifted = 0;
	private int startHouseIndex, startPositionIndex;
	private boolean inStartHouse = true, inTargetHouse = false, selected = false, showStar = false, showOpponentPiecesHighlight = true;
	private Paint strokePaint = new Paint();
	private Paint fillPaint, glowPaint, shadowPaint, blackPaint;
	private Bitmap starBitmap;
	
	public PieceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(dpToPx(1));
		
		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setColor(Color.WHITE);
		
		glowPaint = new Paint();
		glowPaint.setMaskFilter(new BlurMaskFilter(dpToPx(3), BlurMaskFilter.Blur.NORMAL));
		glowPaint.setColor(Color.WHITE);
		
		shadowPaint = new Paint();
		shadowPaint.setMaskFilter(new BlurMaskFilter(dpToPx(1), BlurMaskFilter.Blur.NORMAL));
		shadowPaint.setColor(Color.BLACK);
		
		blackPaint = new Paint();
		blackPaint.setAntiAlias(true);
		blackPaint.setColor(Color.BLACK);
		
		starBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.star);
		
		// Scales the star resource to 10 dp on each side, whatever the source image size.
		Matrix matrix = new Matrix();
		matrix.postScale(dpToPx(10) / (float)starBitmap.getWidth(), dpToPx(10) / (float)starBitmap.getHeight());
		starBitmap = Bitmap.createBitmap(starBitmap, 0, 0, starBitmap.getWidth(), starBitmap.getHeight(), matrix, false);
	}
	
	private float dpToPx(float dp)
	{
		float density = getResources().getDisplayMetrics().density;
		return dp * density;
	}
	
	public void setPieceSelected(boolean sel)
	{
		this.selected = sel;
	}
	
	public boolean isInStartHouse()
	{
		return inStartHouse;
	}
	
	public boolean wrapsAround(int value)
	{
		// True when the move would reach 40 or more fields of progress, e.g. shifted 37 with value
		// 3.
		return this.shifted + value >= 40 ? true : false;
	}
	
	public boolean isInTargetHouse()
	{
		return inTargetHouse;
	}
	
	public boolean isOnStartPosition()
	{
		if (this.actualCoordinateIndex == this.startPositionIndex)
			return true;
		else
			return false;
	}
	
	public void resetToStartPosition()
	{
		// Moves only the ring index; shifted and the house flags keep their values.
		this.actualCoordinateIndex = this.startPositionIndex;
	}
	
	public void returnToStartPosition()
	{
		this.actualCoordinateIndex = this.startPositionIndex;
	}
	
	public int getActualCoordinateIndex()
	{
		return this.actualCoordinateIndex;
	}
	
	public int getPlayer()
	{
		return this.player;
	}
	
	public int getShifted()
	{
		return this.shifted;
	}
	
	public int getStartHouseIndex()
	{
		return this.startHouseIndex;
	}
	
	public int getStartPositionIndex()
	{
		return this.startPositionIndex;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		// The fill radius is the radius minus the stroke width plus 1 px, so the outline covers
		// the fill's edge.
		canvas.drawCircle(width / 2, height / 2, radius - strokePaint.getStrokeWidth() + 1, fillPaint);
		canvas.drawCircle(width / 2, height / 2, radius, strokePaint);
		
		// A selected piece shows a blurred white glow at half radius; otherwise, if enabled, a
		// blurred disc at quarter radius in the shadow colour.
		if (selected)
			canvas.drawCircle(width / 2, height / 2, radius / 2, glowPaint);
		else if (showOpponentPiecesHighlight)
			canvas.drawCircle(width / 2, height / 2, radius / 4, shadowPaint);
		
		if (showStar)
			canvas.drawBitmap(starBitmap, (width / 2) - (starBitmap.getWidth() / 2), (height / 2) - (starBitmap.getHeight() / 2), null);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		super.onSizeChanged(w, h, oldw, oldh);
		
		width = w;
		height = h;
		// Uses half the smaller side minus 1 dp; a 40x50 view at density 2 gives 20 - 2 = 18 px.
		radius = (height > width) ? (width / 2) : (height / 2);
		radius -= dpToPx(1);
	}
	
	public void setColor(int color)
	{
		this.fillPaint.setColor(color);
		
		int red, green, blue;
		
		red = Color.red(this.fillPaint.getColor());
		green = Color.green(this.fillPaint.getColor());
		blue = Color.blue(this.fillPaint.getColor());
		
		// Each non-zero channel drops by 60 and stops at 0, so (200, 40, 0) becomes (140, 0, 0)
		// for the shadow disc.
		if (red > 0)
		{
			red -= 60;
			if (red < 0) red = 0;
		}
		
		if (green > 0)
		{
			green -= 60;
			if (green < 0) green = 0;
		}
		
		if (blue > 0)
		{
			blue -= 60;
			if (blue < 0) blue = 0;
		}
		
		this.shadowPaint.setColor(Color.rgb(red, green, blue));
	}
	
	public void setInStartHouse(boolean inStartHouse)
	{
		this.inStartHouse = inStartHouse;
		
		// Entering the start house clears the ring index and the progress; leaving it changes
		// neither value.
		if (this.inStartHouse)
		{			
			this.actualCoordinateIndex = -1;
			this.shifted = 0;
		}
	}
	
	public void setInTargetHouse(boolean inTargetHouse)
	{
		this.inTargetHouse = inTargetHouse;
		
		// Entering the target house sets the index to -2 and keeps shifted.
		if (this.inTargetHouse)
			this.actualCoordinateIndex = -2;
	}
	
	public void setPlayer(int player)
	{
		this.player = player;
	}
	
	/**
	 * Adds value to both progress and board index. The index wraps on a
	 * 40-field ring. Example: index 38 plus 5 gives 3.
	 */
	public void advanceBy(int value)
	{
		this.shifted += value;
		// Subtracting 40 on overflow keeps an index in 0..39 within that range, as long as value
		// is below 40.
		this.actualCoordinateIndex += (this.actualCoordinateIndex + value >= 40 ? value - 40 : value);
	}
	
	public void setShowOpponentPiecesHighlight(boolean showOpponentPiecesHighlight)
	{
		this.showOpponentPiecesHighlight = showOpponentPiecesHighlight;
	}
	
	public void setShowStar(boolean showStar)
	{
		this.showStar = showStar;
	}
	
	public void setStartHouseIndex(int startHouseIndex)
	{
		this.startHouseIndex = startHouseIndex;
	}
	
	public void setStartPositionIndex(int startPositionIndex)
	{
		this.startPositionIndex = startPositionIndex;
	}
}
