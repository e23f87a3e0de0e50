/*
 * Holds the geometry, range and color fields that RhythmsGraph fills through these setters before
 * it calls draw. The subclasses read the fields directly to map points to pixels. Each subclass
 * defines how many columns its points make.
 */
package com.fenteza.biorhythms.lite.ui.view.graph;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphSeries {

	// list of points
	protected List<PointF> points = null;

	/**
	 * -1 marks a color as unset.
	 */
	protected int positiveColor = -1;
	protected int negativeColor = -1;

	// STROKE WIDTH
	protected int strokeWidth = 1;

	// LABEL HEIGHT
	protected int labelHeight = 20;

	/**
	 * These values are in pixels. RhythmsGraph passes them already multiplied by the screen
	 * density.
	 */
	protected int topPadding = 20;
	protected int bottomPadding = 20;

	// HEIGHT OF GRAPH
	protected int height = 0;
	// WIDTH OF GRAPH
	protected int width = 0;

	// MINIMAL AND MAXIMAL OF X-AXE OVERALL
	protected float minX = 0;
	/**
	 * RhythmsGraph sets these from the x of the first and last point, so points are expected in
	 * ascending x order.
	 */
	protected float maxX = 0;
	// MINIMAL AND MAXIMAL OF Y-AXE
	protected float minY = 0;
	/**
	 * This span is a divisor when drawing. Equal values give an infinite float scale, not an
	 * exception.
	 */
	protected float maxY = 0;

	/**
	 * Only LineSeries reads this. It is the number of points per column, so changing it changes
	 * getCount.
	 */
	protected int resolution = 10;

	/**
	 * Cached by LineSeries.getCount.
	 */
	protected int count = 0;
	protected int borderWidth = 20;

	/**
	 * Starts with an empty list so getCount works before setPoints is called.
	 */
	protected GraphSeries() {
		points = new ArrayList<PointF>();
	}

	/*
	 * SERIES POINTS COUNT
	 */
	public abstract int getCount();

	public void setMinX(final float minx) {
		this.minX = minx;
	}

	public void setNegativeColor(final int negativeColor) {
		this.negativeColor = negativeColor;
	}

	public abstract void draw(final Canvas canvas);

	/**
	 * Stores the caller's list itself, so later changes to that list show up on the next draw.
	 */
	public void setPoints(final List<PointF> points) {
		this.points = points;
	}

	public void setMaxX(final float maxx) {
		this.maxX = maxx;
	}

	public void setBorderWidth(final int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public void setMinY(final float miny) {
		this.minY = miny;
	}

	public void setStrokeWidth(final int strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setMaxY(final float maxy) {
		this.maxY = maxy;
	}

	public void setResolution(final int resolution) {
		this.resolution = resolution;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public void setLabelHeight(final int labelHeight) {
		this.labelHeight = labelHeight;
	}

	public void setTopPadding(final int topNum) {
		this.topPadding = topNum;
	}

	public void setBottomPadding(final int bottomNum) {
		this.bottomPadding = bottomNum;
	}

	public void setPositiveColor(final int positiveColor) {
		this.positiveColor = positiveColor;
	}
}
