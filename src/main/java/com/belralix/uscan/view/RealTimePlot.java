/*
 * A Plot from the androidplot library that draws XY series through a RealTimeRenderer and holds a
 * RealTimeGraphWidget, which every constructor creates in postInit. While a paused bitmap is set,
 * onDraw paints that snapshot instead of the live plot; clearing it hands drawing back to the
 * Plot's own onDraw.
 */
package com.belralix.uscan.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.androidplot.Plot;
import com.androidplot.xy.XYSeries;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SizeLayoutType;
import com.androidplot.ui.SizeMetrics;
import com.androidplot.util.PixelUtils;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.belralix.uscan.view.plot.RealTimeBranding;
import com.belralix.uscan.view.plot.RealTimeGraphWidget;
import com.belralix.uscan.view.plot.RealTimeRenderer;

@SuppressWarnings("rawtypes")
public class RealTimePlot extends
        Plot<XYSeries, RealTimeBranding.RealTimeBrandingSeriesFormatter, RealTimeRenderer> {
    /**
     * Public, so code may assign it directly, which skips the collection request made by
     * setPausedBitmap.
     */
    public Bitmap pausedBitmap;
    /**
     * Default x-offset between the main graph rect and the outer edge of the
     * widget.
     */
    private final static int DEFAULT_GRAPH_WIDGET_X_OFFSET_DP = 0;

    /**
     * Default y-offset between the main graph rect and the outer edge of the
     * widget.
     */
    private final static int DEFAULT_GRAPH_WIDGET_Y_OFFSET_DP = 0;

    private RealTimeGraphWidget graphWidget;

    public RealTimePlot(Context context, String title) {
        super(context, title);
        postInit(context, null);
    }

    public RealTimePlot(Context context, String title, RenderMode mode) {
        super(context, title, mode);
        postInit(context, null);
    }

    public RealTimePlot(Context context, AttributeSet attrs) {
        super(context, attrs);
        postInit(context, attrs);
    }

    public RealTimePlot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        postInit(context, attrs);
    }

    /**
     * Overridden with an empty body, so any work the base class does here is dropped.
     */
    @Override
    protected void onPreInit() {

    }

    protected void doAfterDraw() {

    }

    private void postInit(Context context, AttributeSet attrs) {
        // The returned branding is discarded; only the call itself happens here.
        RealTimeBranding.getBranding(context);

        // With FILL, each size is the plot's size less the given value; both values are 0 dp, so
        // the widget covers the whole plot.
        graphWidget = new RealTimeGraphWidget(this, new SizeMetrics(
                PixelUtils.dpToPix(DEFAULT_GRAPH_WIDGET_X_OFFSET_DP),
                SizeLayoutType.FILL,
                PixelUtils.dpToPix(DEFAULT_GRAPH_WIDGET_Y_OFFSET_DP),
                SizeLayoutType.FILL));
        // Anchored by its right-middle point, 0 px in from the right edge and 0 px from the
        // vertical center, which matches the full-size metrics above.
        graphWidget.position(
                PixelUtils.dpToPix(DEFAULT_GRAPH_WIDGET_X_OFFSET_DP),
                XLayoutStyle.ABSOLUTE_FROM_RIGHT,
                PixelUtils.dpToPix(DEFAULT_GRAPH_WIDGET_Y_OFFSET_DP),
                YLayoutStyle.ABSOLUTE_FROM_CENTER, AnchorPosition.RIGHT_MIDDLE);
    }

    public void setPausedBitmap(Bitmap bitmap) {
        pausedBitmap = bitmap;
        // A null bitmap drops the last reference held here, so a collection is requested to
        // reclaim its pixels; the runtime may ignore the request.
        if (bitmap == null)
            Runtime.getRuntime().gc();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pausedBitmap != null) {
            // Drawn unscaled at the top-left with no Paint; any part of the view the bitmap does
            // not reach is not painted by this call.
            canvas.drawBitmap(pausedBitmap, 0, 0, null);
        } else
            super.onDraw(canvas);
    }

    public RealTimeGraphWidget getWidget() {
        return graphWidget;
    }

}
