/*
 * Fills the widget with the grid background and insets a grid rectangle by the branding's padding
 * fractions. Then, for each series of the plot, it advances the series, reads its minimum, maximum
 * and last values, and draws labelled range lines, a path through every point and a layered
 * marker. The three values are kept in fields and exposed by getters; with several series they
 * describe only the last one drawn.
 */
package com.belralix.uscan.view.plot;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

import com.androidplot.exception.PlotRenderException;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.ui.widget.Widget;
import com.androidplot.xy.XYSeries;
import com.belralix.uscan.view.RealTimePlot;

import java.text.DecimalFormat;

/**
 * Draws the plot's real-time series: on each draw it moves the series forward by the values queued
 * since the last one, then draws the grid, the line and a marker on the last point (or on the
 * point set with setPointToHighlight), with the branding's paints and paddings. The y axis spans
 * the lowest to the highest value plotted so far.
 */
public class RealTimeGraphWidget extends Widget {

    /**
     * Four divisions give five lines and labels, at 0, 25, 50, 75 and 100 percent of the range.
     */
    private static final int GRID_DIVISIONS = 4;

    private final RealTimePlot plot;
    private final RealTimeBranding branding;

    /**
     * These are set from each series before the empty check, so after a draw they hold the last
     * series' values, which may be null.
     */
    private Number plottedMinY;
    private Number plottedMaxY;
    private Number lastY;
    /**
     * Defaults to -1, so the last point is marked.
     */
    private int pointToHighlight = -1;

    public RealTimeGraphWidget(RealTimePlot plot, SizeMetrics sizeMetrics) {
        super(plot.getLayoutManager(), sizeMetrics);
        this.plot = plot;
        this.branding = RealTimeBranding.getBranding(plot.getContext());
    }

    public Number getPlottedMinY() {
        return plottedMinY;
    }

    public Number getPlottedMaxY() {
        return plottedMaxY;
    }

    public Number getLastY() {
        return lastY;
    }

    /**
     * Index of the series point to mark instead of the last one; -1 marks the last point.
     */
    public void setPointToHighlight(int index) {
        pointToHighlight = index;
    }

    @Override
    protected void doOnDraw(Canvas canvas, RectF widgetRect) throws PlotRenderException {
        canvas.drawRect(widgetRect, branding.getGridBackgroundPaint());
        // Paddings are fractions of the widget's size; for a widget 400 wide with a left padding
        // of 0.1, the grid starts 40 pixels in.
        RectF gridRect = new RectF(
                widgetRect.left + widgetRect.width() * branding.getLeftPaddingPercentage(),
                widgetRect.top + widgetRect.height() * branding.getTopPaddingPercentage(),
                widgetRect.right - widgetRect.width() * branding.getRightPaddingPercentage(),
                widgetRect.bottom - widgetRect.height() * branding.getBottomPaddingPercentage());

        for (XYSeries xySeries : plot.getSeriesSet()) {
            RealTimeDataSeries series = (RealTimeDataSeries) xySeries;
            // Advances the series before its range and size are read, so min, max and count
            // include the values this step added.
            series.incrementSeries();
            plottedMinY = series.getMinYValue();
            plottedMaxY = series.getMaxYValue();
            lastY = series.getLastYValue();
            int count = series.size();
            // A series with no points or no range yet draws nothing: no grid, line or marker.
            if (count == 0 || plottedMinY == null || plottedMaxY == null) {
                continue;
            }

            double low = plottedMinY.doubleValue();
            double high = plottedMaxY.doubleValue();
            // A flat series would make high - low zero, and yOf would then divide by zero.
            // Widening the range puts a constant 5 midway between 4 and 6.
            if (high - low == 0) {
                low -= 1;
                high += 1;
            }
            drawGrid(canvas, gridRect, low, high);

            Path line = new Path();
            for (int i = 0; i < count; i++) {
                float x = xOf(gridRect, i, count);
                float y = yOf(gridRect, series.getY(i).doubleValue(), low, high);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            RealTimeBranding.RealTimeBrandingSeriesFormatter formatter =
                    plot.getFormatter(xySeries, RealTimeRenderer.class);
            // Uses the line paint of the formatter registered for RealTimeRenderer if the plot has
            // one, otherwise the branding's paint.
            canvas.drawPath(line, formatter != null ? formatter.getLinePaint() : branding.getLinePaint());

            // An index outside 0..count-1, including the default -1, falls back to the last point;
            // with 10 points, 12 marks index 9.
            int marked = pointToHighlight >= 0 && pointToHighlight < count ? pointToHighlight : count - 1;
            drawEndPointMarker(canvas, gridRect, xOf(gridRect, marked, count),
                    yOf(gridRect, series.getY(marked).doubleValue(), low, high));
        }
    }

    private void drawGrid(Canvas canvas, RectF gridRect, double low, double high) {
        String[] formats = branding.getValueFormats();
        // Spans under 10 use the first format and wider ones the second, so the value formats must
        // hold at least two entries. A range of 4 to 6 uses formats[0].
        DecimalFormat labelFormat = new DecimalFormat(high - low < 10 ? formats[0] : formats[1]);
        for (int i = 0; i <= GRID_DIVISIONS; i++) {
            double value = low + (high - low) * i / GRID_DIVISIONS;
            float y = yOf(gridRect, value, low, high);
            canvas.drawLine(gridRect.left, y, gridRect.right, y, branding.getGridLinePaint());
            // Each label sits 4 pixels above its line, at the grid's left edge.
            canvas.drawText(labelFormat.format(value), gridRect.left, y - 4, branding.getRangeLabelPaint());
        }
    }

    private void drawEndPointMarker(Canvas canvas, RectF gridRect, float x, float y) {
        // Draws a vertical line through the marked point, spanning the grid's full height.
        canvas.drawLine(x, gridRect.top, x, gridRect.bottom, branding.getDomainEndLinePaint());

        // The shadow's gradient is centred at (r, r) of its own origin, so it is drawn there.
        float shadowRadius = branding.getEndPointMarkerRadius() + branding.getEndPointLayerRadiusInc()
                + branding.getEndPointShadowLayerInc();
        canvas.save();
        canvas.translate(x - shadowRadius, y - shadowRadius);
        canvas.drawCircle(shadowRadius, shadowRadius, shadowRadius, branding.getEndPointMarkerShadowLayerPaint());
        canvas.restore();

        // Circles are drawn from largest to smallest (shadow, bottom, top), so each one covers the
        // centre of the one before it.
        canvas.drawCircle(x, y, branding.getEndPointMarkerRadius() + branding.getEndPointLayerRadiusInc(),
                branding.getEndPointMarkerBottomLayerPaint());
        canvas.drawCircle(x, y, branding.getEndPointMarkerRadius(), branding.getEndPointMarkerTopLayerPaint());
    }

    private static float xOf(RectF gridRect, int index, int count) {
        // With fewer than two points, count - 1 would leave no spacing to divide by, so the only
        // point sits at the right edge.
        if (count < 2) {
            return gridRect.right;
        }
        // Points are spread evenly: with 5 points on a grid 400 wide starting at 0, index 2 lands
        // at x = 200.
        return gridRect.left + gridRect.width() * index / (count - 1);
    }

    private static float yOf(RectF gridRect, double value, double low, double high) {
        // Screen y grows downward, so low maps to the bottom and high to the top. With low 4, high
        // 6 and a grid from 0 to 200, the value 5 gives y = 100.
        return (float) (gridRect.bottom - gridRect.height() * (value - low) / (high - low));
    }
}
