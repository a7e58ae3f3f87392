// Stand-in for MPAndroidChart's BarChart: draws plain bars with their x labels and the description.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

public class BarChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BarData data;
    private String description = "";

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDescription(String description) {
        this.description = description;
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
        float textSize = 12 * getResources().getDisplayMetrics().scaledDensity;
        paint.setTextSize(textSize);
        paint.setColor(Color.DKGRAY);
        // The description goes at the bottom left here, while MPAndroidChart draws it at the
        // bottom right.
        canvas.drawText(description, 0, getHeight() - 2, paint);
        if (data == null) {
            return;
        }
        List<String> labels = data.getXVals();
        // Only the first data set is drawn, in one fixed colour and with no axes, grid or legend,
        // unlike MPAndroidChart.
        List<BarEntry> entries = data.getDataSetByIndex(0).getYVals();
        float max = 0;
        for (BarEntry entry : entries) {
            max = Math.max(max, entry.getVal());
        }
        float slot = (float) getWidth() / Math.max(1, labels.size());
        float chartHeight = getHeight() - 3 * textSize;
        for (BarEntry entry : entries) {
            float left = entry.getXIndex() * slot + slot / 4;
            float top = max > 0 ? chartHeight * (1 - entry.getVal() / max) : chartHeight;
            paint.setColor(Color.rgb(66, 133, 244));
            canvas.drawRect(left, top, left + slot / 2, chartHeight, paint);
        }
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < labels.size(); i++) {
            canvas.drawText(labels.get(i), i * slot + slot / 4, chartHeight + textSize, paint);
        }
    }
}
