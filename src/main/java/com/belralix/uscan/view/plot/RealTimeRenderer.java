/*
 * A series renderer for RealTimePlot whose drawing hooks are both empty, so it puts nothing on the
 * plot canvas or in the legend.
 */
package com.belralix.uscan.view.plot;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.androidplot.exception.PlotRenderException;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.xy.XYSeries;
import com.belralix.uscan.view.RealTimePlot;

public class RealTimeRenderer<XYFormatterType extends RealTimeBranding.RealTimeBrandingSeriesFormatter> extends SeriesRenderer<RealTimePlot, XYSeries, XYFormatterType> {
    public RealTimeRenderer(RealTimePlot plot) {
        super(plot);
    }

    /**
     * Leaves the canvas untouched for every series, whatever the plot area.
     */
    @Override
    public void onRender(Canvas canvas, RectF plotArea) throws PlotRenderException {
    }

    @Override
    protected void doDrawLegendIcon(Canvas canvas, RectF rect, XYFormatterType xyFormatterType) {

    }
}
