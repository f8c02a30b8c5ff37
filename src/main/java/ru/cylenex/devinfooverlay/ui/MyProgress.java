/*
 * Draws one or more horizontal percentage bars, each a gray track with a green fill whose length
 * follows a 0..100 value. The setters store either one progress value or up to ten per-bar values,
 * then call updateDisplay. updateDisplay requests a new layout when the bar count changed and
 * otherwise only a redraw. onMeasure derives the wanted height from the bar count at 12 dp per
 * bar. onDraw splits the height into equal segments and draws each bar across the middle half of
 * its segment. Single-bar mode draws from progress and multi-bar mode from values.
 */
package ru.cylenex.devinfooverlay.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class MyProgress extends View {
	public Paint trackPaint;
	public Paint progressPaint;
	/**
	 * Percent of the track to fill; onDraw turns it into effectiveWidth * progress / 100 pixels.
	 */
	public int progress = 0; // 0..100

	/**
	 * Number of bars to draw; onMeasure multiplies the per-bar height by it and onDraw divides the
	 * height by it.
	 */
	public int barCount = 1;
	/**
	 * Fixed ten slots, so no setter can show more than ten bars.
	 */
	public int[] values;
	/**
	 * Bar count of the last layout request; starting at 0 makes the first updateDisplay call
	 * request a layout.
	 */
	public int previousBarCount = 0;

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setStyle(Paint.Style.FILL);
		int color = Color.rgb(120, 120, 120);
		trackPaint.setColor(color);
		
		progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		progressPaint.setStyle(Paint.Style.FILL);
		color = Color.GREEN;
		progressPaint.setColor(color);

		values = new int[10];
		setProgress(50);
	}

	/**
	 * Height depends on barCount, so a changed count must rerun onMeasure through requestLayout;
	 * an unchanged count only needs invalidate to repaint.
	 */
	public void updateDisplay() {
		if (previousBarCount != barCount) {
			previousBarCount = barCount;
			requestLayout();
		}
		else {
			invalidate();
		}
	}

	public void setProgress(int value) {
		progress = value;
		barCount = 1;
		this.updateDisplay();
	}
	
	public void setProgressFromRange(int value, int min, int max) {
		// Maps value into percent with integer division, e.g. value 30 in 20..70 gives (10 * 100)
		// / 50 = 20.
		int value2 = (value - min) * 100 / (max - min);
		progress = value2;
		barCount = 1;
		this.updateDisplay();
	}

	/**
	 * Copies at most ten values. The single-bar drawing reads progress, so it takes the first.
	 */
	public void setProgress(int[] values) {
		barCount = values.length;
		// Caps the count at ten, the size of this.values.
		barCount = Math.min(this.values.length, barCount);
		for (int i = 0; i < barCount; i++) {
			this.values[i] = values[i];
		}
		progress = this.values[0];
		this.updateDisplay();
	}


	public void setBarProgress(int[] values, ArrayList<Integer> mins, ArrayList<Integer> maxs) {
		// The count is bounded by values and mins only, so maxs needs at least as many entries.
		barCount = Math.min(values.length, mins.size());
		barCount = Math.min(this.values.length, barCount);
		
		for (int i = 0; i < barCount; i++) {
			int min = mins.get(i);
			int max = maxs.get(i);

			// Each bar gets its own range, e.g. value 45 with min 0 and max 90 gives 4500 / 90 =
			// 50.
			int v = (values[i] - min) * 100 / (max - min);
			this.values[i] = v;
		}
		progress = this.values[0];
		this.updateDisplay();
	}

	

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int w = this.getWidth();
		int h = this.getHeight();
		// Leaves 1/40 of the width free on each side, e.g. w 400 gives padX 10 and effectiveWidth
		// 380.
		int padX = w / 40;
		int effectiveWidth = w - 2 * padX;
		// Example with h 36 and two bars: segment 18, so bar 0 spans y 4..13 and bar 1 spans y
		// 22..31.
		int segmentHeight = h / barCount;
		if (barCount == 1) {
			int y0 = 0 * segmentHeight + segmentHeight/4;
			
			int y1 = y0 + segmentHeight / 2;
			int x1 = effectiveWidth;

			canvas.drawRect(padX, y0, padX + x1, y1, trackPaint);
			// With effectiveWidth 380 and progress 50, the fill ends 190 px after padX.
			int x = effectiveWidth * progress / 100;
			canvas.drawRect(padX, y0, padX + x, y1, progressPaint);
		}
		else {
			for (int i = 0; i < barCount; i++) {
				int y0 = i * segmentHeight + segmentHeight/4;
				
				int y1 = y0 + segmentHeight / 2;
				int v = values[i];
				int x1 = effectiveWidth;

				canvas.drawRect(padX, y0, padX + x1, y1, trackPaint);
				int x = effectiveWidth * v / 100;
				canvas.drawRect(padX, y0, padX + x, y1, progressPaint);
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
		final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
		int widthSize;
		int heightSize;

		// 240 dpi gives 1.5, and each bar wants 18 px.
		final float density = getResources().getDisplayMetrics().densityDpi / 160f;
		int height = (int) (density * 12);
		int mDesiredHeight = height;
		// Several bars stack, e.g. three bars at density 1.5 want 3 * 18 = 54 px.
		if (barCount > 1) {
			mDesiredHeight = barCount * height;
		}		

		// Viewer doesn't have an explicit width, so it should want to be as wide as its container.
		if (widthSpecMode == MeasureSpec.EXACTLY) {
			// Every width mode takes the spec size, so the bar fills whatever width the parent
			// offers.
			widthSize = widthSpecSize;
		} else if (widthSpecMode == MeasureSpec.AT_MOST) {
			widthSize = Math.min(widthSpecSize, widthSpecSize);
		} else {
			widthSize = widthSpecSize;
		}

		// Viewer doesn't have an explicit height, so it should use its desired height.
		if (heightSpecMode == MeasureSpec.EXACTLY) {
			heightSize = heightSpecSize;
		} else if (heightSpecMode == MeasureSpec.AT_MOST) {
			// AT_MOST keeps the desired height unless the parent allows less; UNSPECIFIED takes
			// the desired height as is.
			heightSize = Math.min(heightSpecSize, mDesiredHeight);
		} else {
			heightSize = mDesiredHeight;
		}

		setMeasuredDimension(widthSize, heightSize);
	}

}
