/*
 * Draws a fixed window of integer samples over a labelled grid. Each setter stores its value and
 * calls invalidate, so only the next onDraw uses it. The public fields can also be written
 * directly, and then nothing is redrawn until something else invalidates. onDraw works out the
 * text size, the label column, the plot rectangle, the grid and the line path from scratch on each
 * pass. The values list is shared state: addValue and setMaxValueX both trim it to the window.
 */
package app.overlay.service.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;

/**
 * A line chart: a grid of rowCount rows and columnCount columns, the Y value of each row line as a
 * label at the left, and a line through the newest maxValueX values added, the newest at the
 * right. Labels are textScaleValue millimetres high, times textScale, but no taller than a row, so
 * that they read one under the other.
 */
public class ChartViewBase extends View {
    public int minValueY = 0;
    public int maxValueY = 100;
    public int rowCount = 4;
    public int columnCount = 4;
    /**
     * The number of sample slots across the plot width, and the most samples kept.
     */
    public int maxValueX = 60;
    public float textScale = 1.0f;
    public float textScaleValue = 2.0f;

    /**
     * Oldest first. The draw loop puts index 0 furthest left.
     */
    public final ArrayList<Integer> values = new ArrayList<>();

    public final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint chartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1f);
        gridPaint.setColor(Color.GRAY);
        textPaint.setColor(Color.WHITE);
        chartPaint.setStyle(Paint.Style.STROKE);
        chartPaint.setStrokeWidth(2f);
        chartPaint.setColor(Color.GREEN);
    }

    public void setTextScale(float scale) {
        textScale = scale;
        invalidate();
    }

    public void setTextScaleValue(float millimetres) {
        textScaleValue = millimetres;
        invalidate();
    }

    public void setMinValueY(int value) {
        minValueY = value;
        invalidate();
    }

    public int getMinValueY() {
        return minValueY;
    }

    public void setMaxValueY(int value) {
        maxValueY = value;
        invalidate();
    }

    public int getMaxValueY() {
        return maxValueY;
    }

    public void setRowCount(int count) {
        rowCount = count;
        invalidate();
    }

    public void setColumnCount(int count) {
        columnCount = count;
        invalidate();
    }

    public void setMaxValueX(int count) {
        maxValueX = count;
        // Lowering the window drops the oldest samples at once rather than at the next add.
        trim();
        invalidate();
    }

    public void setGridColor(int color) {
        gridPaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setChartColor(int color) {
        chartPaint.setColor(color);
        invalidate();
    }

    /** Appends a value; only the newest maxValueX are kept. */
    public void addValue(int value) {
        values.add(value);
        trim();
        invalidate();
    }

    public void trim() {
        // A negative maxValueX counts as 0 and empties the list. Example: with maxValueX 3 and
        // five values, the two oldest are removed.
        while (values.size() > Math.max(maxValueX, 0)) {
            values.remove(0);
        }
    }

    /** The Y position of a value; values outside the range are drawn at its edge. */
    public float toY(int value, float top, float height) {
        float range = maxValueY - minValueY;
        // A zero range puts every value on the bottom line instead of dividing by zero. Example:
        // min 0, max 100, value 25 gives share 0.25 and y = top + 0.75 × height.
        float share = range == 0 ? 0 : (value - minValueY) / range;
        // Clamping keeps out-of-range samples on the top or bottom grid line.
        share = Math.max(0f, Math.min(1f, share));
        return top + height * (1f - share);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The size is capped at the height divided by rows + 1, since rows + 1 labels stack down
        // the left. Example: 4 rows in a 200 px view caps text at 40 px.
        textPaint.setTextSize(Math.min(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM,
                textScaleValue * textScale, getResources().getDisplayMetrics()),
                getHeight() / (Math.max(rowCount, 1) + 1f)));
        // Measured on whichever bound has the larger magnitude, plus a 4 px gap. Example: min -50
        // and max 10 measure "-50".
        float labelWidth = textPaint.measureText(String.valueOf(
                Math.abs(maxValueY) > Math.abs(minValueY) ? maxValueY : minValueY)) + 4f;
        float half = textPaint.getTextSize() / 2f;
        float left = labelWidth;
        // Half a text height of margin above and below keeps the top and bottom labels, which are
        // centred on their lines, inside the view.
        float top = half;
        float width = getWidth() - left - 1f;
        float height = getHeight() - 2f * half;
        // A view too small for the labels draws nothing, not even the grid.
        if (width <= 0 || height <= 0) {
            return;
        }

        int rows = Math.max(rowCount, 1);
        for (int r = 0; r <= rows; r++) {
            float y = top + height * r / rows;
            canvas.drawLine(left, y, left + width, y, gridPaint);
            // Row lines step down evenly from maxValueY to minValueY. Example: max 100, min 0, 4
            // rows gives 100, 75, 50, 25, 0.
            int label = Math.round(maxValueY - (maxValueY - minValueY) * (float) r / rows);
            // Lowering the baseline by 0.7 of half the text size brings the digits roughly level
            // with their line.
            canvas.drawText(String.valueOf(label), 0f, y + half * 0.7f, textPaint);
        }
        int columns = Math.max(columnCount, 1);
        for (int c = 0; c <= columns; c++) {
            float x = left + width * c / columns;
            canvas.drawLine(x, top, x, top + height, gridPaint);
        }

        // At least two slots are needed, because the step divides by maxValueX - 1.
        if (values.isEmpty() || maxValueX < 2) {
            return;
        }
        // The step puts the first slot on the left edge and the last on the right edge.
        float step = width / (maxValueX - 1);
        // Starts far enough left that the newest sample lands on the right edge. Example: width
        // 590 and maxValueX 60 give a step of 10, so 10 samples start at left + 500.
        float x = left + width - step * (values.size() - 1);
        Path path = new Path();
        for (int i = 0; i < values.size(); i++, x += step) {
            float y = toY(values.get(i), top, height);
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, chartPaint);
    }
}
