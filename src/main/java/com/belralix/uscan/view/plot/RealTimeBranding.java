/*
 * Holds the plot's visual style: colours and padding fractions read once from app resources, a set
 * of Paint objects built up front, and the end-point marker radius constants. getBranding hands
 * out one shared instance, so each Paint returned by a getter is a shared object and a change to
 * it shows wherever that Paint is used. getLinePaint is the exception and builds a new Paint on
 * each call. generateSeriesFormatter ties the style to a series formatter that keeps that line
 * paint, a z-ordered set of region formatters, and supplies RealTimeRenderer instances for a
 * RealTimePlot.
 */
package com.belralix.uscan.view.plot;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.androidplot.ui.SeriesRenderer;
import com.androidplot.ui.Formatter;
import com.androidplot.util.PixelUtils;
import com.androidplot.util.ZHash;
import com.androidplot.util.ZIndexable;
import com.androidplot.xy.FillDirection;
import com.androidplot.xy.RectRegion;
import com.androidplot.xy.XYRegionFormatter;
import com.belralix.uscan.R;
import com.belralix.uscan.view.RealTimePlot;

public class RealTimeBranding {

	private static RealTimeBranding oSingleton = null;

	private int mBrandedColor1;
	private int mBrandedColor2;
	private int mBrandedColor3;
	private int mBrandedColor4;
	private int mBrandedColor5;
	private int mBackgroundColor;
	private int mLineShadowColor;
	private int mMarkerCenterShadowColor ;
	private int mMarkerEdgeShadowColor;

	private float mLeftPaddingPercentage;
	private float mRightPaddingPercentage;
	private float mTopPaddingPercentage;
	private float mBottomPaddingPercentage;

	private String[] mValueFormats;

	private static final float DEFAULT_LINE_STROKE_WIDTH_DP = 3f;
	private static final float END_POINT_MARKER_RADIUS_INC = 2f;
	private static final float END_POINT_MARKER_SHADOW_RADIUS_INC = 3f;
	private static final float END_POINT_MARKER_RADIUS = 6f;

	private Paint
		mEndPointMarkerShadowLayer,
		mEndPointMarkerTopLayer,
		mEndPointMarkerBottomLayer,
		mDomainEndLinePaint,
		mGridBackgroundPaint,
		mGridLinePaint,
		mGridDomainLinePaint,
		mGridRangeLinePaint,
		mDomainOriginLinePaint,
		mRangeOriginLinePaint,
		mDomainOriginLabelPaint,
		mRangeOriginLabelPaint,
		mDomainLabelPaint,
		mRangeLabelPaint;

	/**
	 * Synchronized so two threads cannot both see null and build separate instances; only the
	 * context passed on the first call has its resources read, and later contexts are ignored.
	 */
	public static synchronized RealTimeBranding getBranding(Context context) {
		if (oSingleton == null) {
			oSingleton = new RealTimeBranding(context);
		}
		return oSingleton;
	}

	/**
	 * Every colour and fraction is read here, so each referenced resource must exist; a missing
	 * one throws Resources.NotFoundException before any Paint is built.
	 */
	public RealTimeBranding(Context context) {
		final Resources r = context.getResources();

		mBrandedColor1 = r.getColor(R.color.plot_branded_color_1);
		mBrandedColor2 = r.getColor(R.color.plot_branded_color_2);
		mBrandedColor3 = r.getColor(R.color.plot_branded_color_3);
		mBrandedColor4 = r.getColor(R.color.plot_branded_color_4);
		mBrandedColor5 = r.getColor(R.color.plot_branded_color_5);
		mBackgroundColor = r.getColor(R.color.plot_background_color);
		mLineShadowColor = r.getColor(R.color.plot_line_shadow_color);
		mMarkerCenterShadowColor = r.getColor(R.color.plot_shadow_marker_center);
		mMarkerEdgeShadowColor = r.getColor(R.color.plot_shadow_marker_edge);

		// With base and pbase both 1, getFraction returns the plain fraction, so a resource
		// written as 10% or 10%p gives 0.1.
		mLeftPaddingPercentage = r.getFraction(R.dimen.plot_padding_percentage_left, 1, 1);
		mRightPaddingPercentage = r.getFraction(R.dimen.plot_padding_percentage_right, 1, 1);
		mTopPaddingPercentage = r.getFraction(R.dimen.plot_padding_percentage_top, 1, 1);
		mBottomPaddingPercentage = r.getFraction(R.dimen.plot_padding_percentage_bottom, 1, 1);

		// Two format strings, one with two decimal places and one with none; getValueFormats
		// returns this same array, not a copy.
		mValueFormats = new String[2];
		mValueFormats[0] = "0.00";
		mValueFormats[1] = "0";

		// @formatter:off
		final int
			color1 = mBrandedColor1,
			color2 = mBrandedColor4,
			color3 = mBrandedColor3,
			color4 = mBackgroundColor,
			color5 = mBrandedColor5,
			color6 = mLineShadowColor;
		// @formatter:on

		// Shadow gradient spans the full marker radius including both layer increments
		Shader shaderRadialGradient;
		// Centre x, centre y and radius are all 6 + 2 + 3 = 11, so the gradient circle sits at
		// (11, 11) in drawing coordinates and runs from the centre shadow colour to the edge
		// colour; CLAMP keeps the edge colour beyond radius 11.
		shaderRadialGradient = new RadialGradient(
			END_POINT_MARKER_RADIUS + END_POINT_MARKER_RADIUS_INC + END_POINT_MARKER_SHADOW_RADIUS_INC,
			END_POINT_MARKER_RADIUS + END_POINT_MARKER_RADIUS_INC + END_POINT_MARKER_SHADOW_RADIUS_INC,
			END_POINT_MARKER_RADIUS + END_POINT_MARKER_RADIUS_INC + END_POINT_MARKER_SHADOW_RADIUS_INC,
			this.mMarkerCenterShadowColor,
			this.mMarkerEdgeShadowColor,
			Shader.TileMode.CLAMP
		);

		mEndPointMarkerShadowLayer = new Paint();
		mEndPointMarkerShadowLayer.setShader(shaderRadialGradient);
		mEndPointMarkerShadowLayer.setDither(true);

		// The local colorN aliases do not follow the mBrandedColorN numbering: color2 is branded
		// colour 4, color4 is the background colour, color5 is branded colour 5 and color6 is the
		// line shadow colour.
		mEndPointMarkerTopLayer = new Paint();
		mEndPointMarkerTopLayer.setColor(color1);
		mEndPointMarkerTopLayer.setStyle(Paint.Style.FILL);
		mEndPointMarkerTopLayer.setDither(true);

		// Bottom layer of marker patch
		mEndPointMarkerBottomLayer = new Paint();
		// Uses the same background colour as the grid fill below.
		mEndPointMarkerBottomLayer.setColor(color4);
		mEndPointMarkerBottomLayer.setStyle(Paint.Style.FILL);
		mEndPointMarkerBottomLayer.setDither(true);

		mDomainEndLinePaint = new Paint();
		mDomainEndLinePaint.setColor(color5);
		mDomainEndLinePaint.setAntiAlias(true);
		mDomainEndLinePaint.setStrokeWidth(3);
		// Shadow with blur radius 2, shifted 2 px right and 0 px down, in the line shadow colour.
		mDomainEndLinePaint.setShadowLayer(2, 2, 0, color6);

		mGridBackgroundPaint = new Paint();
		mGridBackgroundPaint.setColor(color4);
		mGridBackgroundPaint.setStyle(Paint.Style.FILL);

		// Default grid line painter
		mGridLinePaint = new Paint();
		mGridLinePaint.setColor(color3);
		mGridLinePaint.setAntiAlias(true);
		mGridLinePaint.setStyle(Paint.Style.STROKE);
		// Intervals of 8 drawn and 4 skipped repeat every 12 px, starting at phase 0.
		mGridLinePaint.setPathEffect(new DashPathEffect(new float[] {
			8,
			4
		}, 0));

		// Domain grid lines get no paint, so getGridDomainLinePaint returns null; range grid lines
		// share mGridLinePaint as the same object, so a change to one changes both.
		mGridDomainLinePaint = null;
		mGridRangeLinePaint = mGridLinePaint;

		mDomainOriginLinePaint = new Paint();
		mDomainOriginLinePaint.setColor(color4);
		mDomainOriginLinePaint.setAntiAlias(true);

		// Range origin line is 2px wide
		mRangeOriginLinePaint = new Paint();
		mRangeOriginLinePaint.setColor(color2);
		mRangeOriginLinePaint.setAntiAlias(true);
		mRangeOriginLinePaint.setStrokeWidth(2);

		mDomainOriginLabelPaint = new Paint();
		mDomainOriginLabelPaint.setColor(color4);
		mDomainOriginLabelPaint.setAntiAlias(true);
		mDomainOriginLabelPaint.setTextAlign(Paint.Align.CENTER);

		mRangeOriginLabelPaint = new Paint();
		mRangeOriginLabelPaint.setColor(color1);
		mRangeOriginLabelPaint.setAntiAlias(true);

		mDomainLabelPaint = new Paint();
		mDomainLabelPaint.setColor(color3);
		mDomainLabelPaint.setAntiAlias(true);
		mDomainLabelPaint.setTextAlign(Paint.Align.CENTER);

		mRangeLabelPaint = new Paint();
		mRangeLabelPaint.setColor(color1);
		mRangeLabelPaint.setAntiAlias(true);
		mRangeLabelPaint.setTextAlign(Paint.Align.LEFT);

		// Only the range labels get an explicit text size of 24 px; the other label paints keep
		// the Paint default size.
		mRangeLabelPaint.setTextSize(24f);
	}

	public RealTimeBrandingSeriesFormatter generateSeriesFormatter() {
		return new RealTimeBrandingSeriesFormatter(this);
	}

	public float getLeftPaddingPercentage() {
		return mLeftPaddingPercentage;
	}

	public float getRightPaddingPercentage() {
		return mRightPaddingPercentage;
	}

	public float getTopPaddingPercentage() {
		return mTopPaddingPercentage;
	}

	public float getBottomPaddingPercentage() {
		return mBottomPaddingPercentage;
	}

	/**
	 * A new Paint on each call, so each caller owns its copy; the 3 dp stroke becomes 6 px on a
	 * screen of density 2.0, for example.
	 */
	public Paint getLinePaint() {

		Paint oLinePaint = new Paint();
		oLinePaint.setAntiAlias(true);
		oLinePaint.setStrokeWidth(PixelUtils.dpToPix(DEFAULT_LINE_STROKE_WIDTH_DP));
		oLinePaint.setColor(mBrandedColor2);
		oLinePaint.setStyle(Paint.Style.STROKE);

		return oLinePaint;
	}

	public Paint getGridBackgroundPaint() {
		return mGridBackgroundPaint;
	}

	public Paint getGridLinePaint() {
		return mGridLinePaint;
	}

	public Paint getGridRangeLinePaint() {
		return mGridRangeLinePaint;
	}

	public Paint getGridDomainLinePaint() {
		return mGridDomainLinePaint;
	}

	public Paint getDomainEndLinePaint() {
		return mDomainEndLinePaint;
	}

	public Paint getDomainLabelPaint() {
		return mDomainLabelPaint;
	}

	public Paint getRangeLabelPaint() {
		return mRangeLabelPaint;
	}

	public Paint getDomainOriginLinePaint() {
		return mDomainOriginLinePaint;
	}

	public Paint getRangeOriginLinePaint() {
		return mRangeOriginLinePaint;
	}

	public Paint getDomainOriginLabelPaint() {
		return mDomainOriginLabelPaint;
	}

	public Paint getRangeOriginLabelPaint() {
		return mRangeOriginLabelPaint;
	}

	public Paint getEndPointMarkerTopLayerPaint() {
		return mEndPointMarkerTopLayer;
	}

	public Paint getEndPointMarkerBottomLayerPaint() {
		return mEndPointMarkerBottomLayer;
	}

	public Paint getEndPointMarkerShadowLayerPaint() {
		return mEndPointMarkerShadowLayer;
	}

	public String[] getValueFormats() {
		return mValueFormats;
	}

	/**
	 * The radii stack as 6 for the marker, +2 for the layer increment and +3 for the shadow,
	 * giving the 11 that the shadow gradient is sized to.
	 */
	public float getEndPointLayerRadiusInc() {
		return END_POINT_MARKER_RADIUS_INC;
	}

	public float getEndPointMarkerRadius() {
		return END_POINT_MARKER_RADIUS;
	}

	public float getEndPointShadowLayerInc() {
		return END_POINT_MARKER_SHADOW_RADIUS_INC;
	}

	/**
	 * Both constructors are private, so instances come only from generateSeriesFormatter; each
	 * formatter keeps its own line Paint taken from the branding at construction.
	 */
	public static class RealTimeBrandingSeriesFormatter<XYRegionFormatterType extends XYRegionFormatter> extends Formatter<RealTimePlot> {

		ZHash<RectRegion, XYRegionFormatterType> regions = new ZHash<RectRegion, XYRegionFormatterType>();

		private Paint mLinePaint;

		@SuppressWarnings("unused") private RealTimeBrandingSeriesFormatter() {
			super();
		}

		private RealTimeBrandingSeriesFormatter(RealTimeBranding branding) {
			super();
			mLinePaint = branding.getLinePaint();
		}

		/**
		 * Add a region formatter for the given region.
		 *
		 * @param region Region the formatter applies to.
		 * @param f      Formatter for the region.
		 */
		public void addRegion(RectRegion region, XYRegionFormatterType f) {
			// addToBottom places the new region beneath those already held in the z order.
			regions.addToBottom(region, f);
		}

		public void removeRegion(RectRegion region) {
			regions.remove(region);
		}

		public ZIndexable<RectRegion> getRegions() {
			return regions;
		}

		public XYRegionFormatterType getRegionFormatter(RectRegion region) {
			return regions.get(region);
		}

		@Override public Class<? extends SeriesRenderer> getRendererClass() {
			return RealTimeRenderer.class;
		}

		/**
		 * Each call returns a new renderer bound to the given plot.
		 */
		@Override public SeriesRenderer getRendererInstance(RealTimePlot plot) {
			return new RealTimeRenderer<>(plot);
		}

		public Paint getLinePaint() {
			return mLinePaint;
		}

		/**
		 * @return {@link com.androidplot.xy.FillDirection#BOTTOM}
		 */
		public FillDirection getFillDirection() {
			return FillDirection.BOTTOM;
		}
	}
}
