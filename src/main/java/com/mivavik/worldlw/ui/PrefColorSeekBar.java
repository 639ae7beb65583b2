/*
 * Draws a SeekBar with a gradient strip under the standard track and the current progress number
 * above the thumb. onSizeChanged caches the usable width and the height, and onDraw reads both.
 * isColor(boolean) switches between a hue spectrum and a black-to-white ramp. In color mode the
 * number is tinted with the hue of the current progress.
 */
package com.mivavik.worldlw.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class PrefColorSeekBar extends SeekBar
{

	private TextPaint	textPaint;
	private Paint divPaint;
	private int h;
	private int w;
	/**
	 * Read on every draw; setting it does not call invalidate, so the change shows on the next
	 * redraw.
	 */
	private boolean	isColor;
	
	public PrefColorSeekBar(Context context)
	{
		super(context);
		init();
	}
	public PrefColorSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	public PrefColorSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public void init()
	{
		divPaint=new Paint();
		textPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);// Text Color
		textPaint.density=getResources().getDisplayMetrics().density;
		textPaint.setTextSize(pixToSp(10));// Text Size
		textPaint.setAntiAlias(true);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Padding is removed from w, so every x position below is computed as an offset plus
		// getPaddingLeft().
		this.w=w - getPaddingLeft() - getPaddingRight();
		this.h=h;
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		
		// The strip is 15% of the view height thick, e.g. h=40 gives a 6 px line.
		divPaint.setStrokeWidth(h*0.15f);
		int[] colors={Color.RED,0xFFFF5500,Color.YELLOW,Color.GREEN,0xFF00FFFF,Color.BLUE,0xFFFF00FF,Color.RED};
		// Eight stops about 1/7 apart, with red at both ends, so the spectrum closes on itself.
		float[] positions={0f,0.142f,0.284f,0.426f,0.568f,0.71f,0.852f,1};
		// Bar gradient: hue spectrum in color mode, black to white otherwise
		if(isColor)
			divPaint.setShader(new LinearGradient(getPaddingLeft(),h, w + getPaddingLeft(), h,colors,positions, Shader.TileMode.MIRROR));
		else
		    divPaint.setShader(new LinearGradient(getPaddingLeft(),h, w + getPaddingLeft(), h,Color.BLACK,Color.WHITE, Shader.TileMode.MIRROR));
        // Drawn at 42% of the height and before super.onDraw, so the track and thumb paint over
        // the strip.
        canvas.drawLine(getPaddingLeft(), h * 0.42f, w + getPaddingLeft(), h * 0.42f, divPaint);

		super.onDraw(canvas);
		if (isEnabled())
		{
			if(isColor)
			    textPaint.setColor(Color.HSVToColor(new float[]{getProgress()*3.6f,1f,1f}));
			else
			    textPaint.setColor(Color.WHITE);
		}
		else
			textPaint.setColor(Color.GRAY);
		// Thumb x within the usable width, e.g. w=300, max=100, progress=25 gives 75.
		float pos=(float) w / (float) this.getMax() * (float) this.getProgress(); // Get cursor position of the progress
		Rect r=new Rect(0, 0, 0, 0);
		String str=String.valueOf(this.getProgress());
		textPaint.getTextBounds(str, 0, str.length(), r);
		// The text is centered on pos, shifted by the left padding minus 2 px, and its vertical
		// center is raised 10 dp above the view's middle.
		canvas.drawText(str, pos - r.width() / 2 + getPaddingLeft() - 2, h / 2 + r.height() / 2
				- pixToDp(10), textPaint);
		
	}
	
	/**
	 * Converts x scaled-pixel units into pixels for the current display.
	 */
	private float pixToSp(float x)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, x, getResources().getDisplayMetrics());
	}
	
	private float pixToDp(float x)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics());
	}
	
	public void isColor(boolean isColor)
	{
		this.isColor=isColor;
	}
	
}
