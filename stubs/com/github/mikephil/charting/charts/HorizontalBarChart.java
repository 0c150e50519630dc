// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting), whose old API the app is written
// against and which no registry serves in that form (JitPack only). Only the members GraphActivity
// calls are declared.
// A plain View: one row per label, the bars of each data set drawn from the left edge with a
// length proportional to their value, the largest value filling the width.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnticipateInterpolator;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

/**
 * In MPAndroidChart this class derives from BarChart and, further up, from ViewGroup, which brings
 * touch, zoom and highlighting; this stub is a plain View that only draws, with no touch handling
 * of its own.
 */
public class HorizontalBarChart extends View {

    private static final int SHADOW_COLOR = 0xFFE0E0E0;
    private static final int GRID_BACKGROUND_COLOR = 0xFFF0F0F0;
    private static final int LINE_COLOR = 0xFF808080;
    private static final int TEXT_COLOR = 0xFF000000;

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private BarData data;
    private String description = "";
    private boolean drawBarShadow = true;
    private boolean drawValueAboveBar = true;
    private boolean drawGridBackground = true;
    // Share of the bar lengths drawn, moved from 0 to 1 by animateY.
    private float phaseY = 1f;

    public HorizontalBarChart(Context context) {
        super(context);
        init();
    }

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint.setColor(TEXT_COLOR);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
        paint.setStrokeWidth(dp(1));
    }

    public void setDrawBarShadow(boolean enabled) {
        drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        drawValueAboveBar = enabled;
    }

    /** The stand-in has no touch zoom, so there is nothing to switch. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** Lets the bars grow from nothing to their full length over the given time. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        // The library computes its own EaseInBack curve, while this stub uses the platform
        // AnticipateInterpolator, so the motion is only similar; during the dip below zero the
        // bars stay at zero length, because the phase is clamped before drawing.
        if (easing == Easing.EasingOption.EaseInBack) {
            animator.setInterpolator(new AnticipateInterpolator());
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseY = 0f;
        animator.start();
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public BarData getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data, the library's chart draws a no-data message, but this stub leaves the view
        // blank.
        if (data == null) {
            return;
        }
        float pad = dp(8);
        float textHeight = textPaint.getTextSize();

        // Rows: one per label, or more if an entry points past the labels.
        int rows = data.getXVals().size();
        for (BarDataSet set : data.getDataSets()) {
            for (BarEntry e : set.getYVals()) {
                rows = Math.max(rows, e.getXIndex() + 1);
            }
        }
        float labelWidth = 0f;
        for (String label : data.getXVals()) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(label));
        }
        float yMax = data.getYMax();
        float valueWidth = drawValueAboveBar ? textPaint.measureText(formatValue(yMax)) + pad : 0f;
        boolean footer = description.length() > 0 || legend.isEnabled();

        float left = pad + labelWidth + pad;
        float right = getWidth() - pad - valueWidth;
        float top = pad;
        float bottom = getHeight() - pad - (footer ? textHeight + pad : 0f);
        if (right <= left || bottom <= top) {
            return;
        }

        if (drawGridBackground) {
            paint.setColor(GRID_BACKGROUND_COLOR);
            canvas.drawRect(left, top, right, bottom, paint);
        }
        paint.setColor(LINE_COLOR);
        if (axisLeft.isDrawGridLinesEnabled()) {
            for (int i = 1; i <= 4; i++) {
                float x = left + (right - left) * i / 4f;
                canvas.drawLine(x, top, x, bottom, paint);
            }
        }
        if (axisLeft.isDrawAxisLineEnabled()) {
            canvas.drawLine(left, top, right, top, paint);
        }

        if (rows > 0) {
            // Row 0 is at the bottom. Each data set takes its own share of the row height.
            float rowHeight = (bottom - top) / rows;
            int sets = Math.max(1, data.getDataSets().size());
            float barHeight = rowHeight * 0.8f / sets;
            float phase = Math.max(0f, phaseY);

            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(LINE_COLOR);
                for (int row = 0; row < rows; row++) {
                    float y = bottom - (row + 0.5f) * rowHeight;
                    canvas.drawLine(left, y, right, y, paint);
                }
            }
            for (int row = 0; row < data.getXVals().size(); row++) {
                float y = bottom - (row + 0.5f) * rowHeight + textHeight / 3f;
                canvas.drawText(data.getXVals().get(row), pad, y, textPaint);
            }
            for (int s = 0; s < data.getDataSets().size(); s++) {
                BarDataSet set = data.getDataSets().get(s);
                for (int i = 0; i < set.getYVals().size(); i++) {
                    BarEntry e = set.getYVals().get(i);
                    float barTop = bottom - (e.getXIndex() + 1) * rowHeight + rowHeight * 0.1f + s * barHeight;
                    float barBottom = barTop + barHeight;
                    if (drawBarShadow) {
                        paint.setColor(SHADOW_COLOR);
                        canvas.drawRect(left, barTop, right, barBottom, paint);
                    }
                    float length = yMax > 0f ? (right - left) * e.getVal() / yMax * phase : 0f;
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(left, barTop, left + length, barBottom, paint);
                    if (drawValueAboveBar) {
                        canvas.drawText(formatValue(e.getVal()), left + length + pad / 2f,
                                (barTop + barBottom) / 2f + textHeight / 3f, textPaint);
                    }
                }
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(LINE_COLOR);
            canvas.drawLine(left, top, left, bottom, paint);
        }

        float footerY = getHeight() - pad;
        if (legend.isEnabled()) {
            float x = pad;
            for (int s = 0; s < data.getDataSets().size(); s++) {
                BarDataSet set = data.getDataSets().get(s);
                paint.setColor(set.getColor(0));
                canvas.drawRect(x, footerY - textHeight * 0.8f, x + textHeight * 0.8f, footerY, paint);
                x += textHeight;
                canvas.drawText(set.getLabel(), x, footerY, textPaint);
                x += textPaint.measureText(set.getLabel()) + pad;
            }
        }
        if (description.length() > 0) {
            canvas.drawText(description, getWidth() - pad - textPaint.measureText(description), footerY, textPaint);
        }
    }

    private String formatValue(float value) {
        if (value == (long) value) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
