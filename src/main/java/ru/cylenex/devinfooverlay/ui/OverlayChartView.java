/*
 * Sets up a ChartViewBase as a percentage chart. The Y axis runs 0..100 over 8 rows, and the X
 * axis runs to 60 over 5 columns. The grid and text are white, the chart is green, and text is
 * scaled down slightly.
 */
package ru.cylenex.devinfooverlay.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import app.overlay.service.chart.ChartViewBase;

public class OverlayChartView extends ChartViewBase {

	public OverlayChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setTextScale(0.9f);
		
		// Y is fixed to the 0..100 percent range, matching values given in percent.
		this.setMinValueY(0);
		this.setMaxValueY(100);
		this.setRowCount(8);
		this.setColumnCount(5);
		this.setMaxValueX(60);
		
		this.setTextScaleValue(2.6f);
		int color = Color.rgb(61, 220, 132);

		int gridcolor = Color.WHITE;
		this.setGridColor(gridcolor);
		this.setTextColor(Color.WHITE);
		this.setChartColor(color);
		int[] values = new int[30];
		for (int i = 0; i < values.length; i++) {
		}

		values = new int[10];
		for (int i = 0; i < values.length; i++) {
			values[i] = i * 10;
		}

		int values2[] = new int[30];
		for (int i = 0; i < values2.length; i++) {
		}
	}

}
