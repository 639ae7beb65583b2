/*
 * Draws a SeekBar with tick marks and a label at each tick, then the standard bar, then the
 * current value above the thumb. Labels are plain numbers unless setArrayValues supplied strings,
 * which are then indexed by value. onSizeChanged caches the usable width and the height for
 * onDraw.
 */
package com.mivavik.worldlw.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.SeekBar;

public class PrefSeekBar extends SeekBar
{
	
	private TextPaint	divTextPaint;
	private TextPaint		textPaint;
	private Paint	divPaint;
	private int		h,w;
	/**
	 * When set, it needs an entry for every tick value and every progress from 0 to max, or onDraw
	 * indexes past its end.
	 */
	private String[] arrayValues;
	
	
	public PrefSeekBar(Context context)
	{
		super(context);
		init();
	}
	
	public PrefSeekBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}
	
	public PrefSeekBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}
	
	public void init()
	{
		divTextPaint=new TextPaint(Paint.ANTI_ALIAS_FLAG);
		divTextPaint.density=getResources().getDisplayMetrics().density;
		
		divPaint=new Paint();
		divPaint.setColor(Color.GRAY);
		divPaint.setStrokeWidth(2);
		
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
		this.w=w - getPaddingLeft() - getPaddingRight();
		this.h=h;
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		// Copies the view's drawable state into the tick paint before drawing.
		divTextPaint.drawableState=getDrawableState();
		divTextPaint.setTextSize(pixToSp(10));
		if (isEnabled())
			divTextPaint.setColor(Color.DKGRAY);
		else
			divTextPaint.setColor(Color.GRAY);
		if (isEnabled())
			textPaint.setColor(Color.WHITE);// Text Color
		else
			textPaint.setColor(Color.GRAY);
		// At most 10 divisions; labels are scaled when max is larger
		float sepCount=getMax();
		// Value step between ticks: max 50 gives 10 divisions with add 5 (labels 0, 5, …, 50); max
		// 4 gives 4 divisions with add 1.
		float add=1;
		if (getMax()>10)
		{
			sepCount=10;
			add = (float)getMax() / sepCount;
		}
		// Runs sepCount+1 times, so ticks sit at both ends of the bar.
		for (int i=0;i<sepCount+1;i++)
		{
			// The tick x is paddingLeft + i·w/sepCount, and each tick runs from the vertical
			// middle down 7 dp.
			canvas.drawLine(getPaddingLeft() + i * (w / (sepCount)), h / 2, getPaddingLeft() + i
					* (w / (sepCount)), h / 2 + pixToDp(7), divPaint);
			Rect r=new Rect(0, 0, 0, 0);
			// arrayValues is indexed by the tick's value, as the progress label below is.
			String str=arrayValues==null ? String.valueOf((int)(add*i)) : arrayValues[(int)(add*i)];
			divTextPaint.getTextBounds(str, 0, str.length(), r);
			// Tick labels use the same vertical placement as the progress label.
			canvas.drawText(str, i * (w / (sepCount)) - r.width() / 2 + getPaddingLeft(),
					h / 2 + r.height() / 2 - pixToDp(10), divTextPaint);
		}
		// The superclass draws after the ticks, so the track and thumb cover them.
		super.onDraw(canvas);
		float pos=(float) w / (float) this.getMax() * (float) this.getProgress(); // Get cursor position of the progress
		Rect r=new Rect(0, 0, 0, 0);
		// The progress label uses the same lookup as the tick labels.
		String str=arrayValues==null ? String.valueOf(this.getProgress()) : arrayValues[getProgress()];
		textPaint.getTextBounds(str, 0, str.length(),r);
		canvas.drawText(str, pos - r.width() / 2 + getPaddingLeft() -2, h / 2 + r.height() / 2
				- pixToDp(10), textPaint);
		
	}
	
	private float pixToSp(float x)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, x, getResources().getDisplayMetrics());
	}
	
	private float pixToDp(float x)
	{
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, x, getResources().getDisplayMetrics());
	}
	
	public void setArrayValues(String[] arrayValues)
	{
		this.arrayValues=arrayValues;
	}
	
}
