package com.fenteza.biorhythms.lite.core;

/**
 * Mutable holder; fields start at Java defaults, zero and false.
 */
public class ViewSettings {

	public float offset;
	public float zoom;
	public int step;
	public boolean showGrid;
	public boolean showLabels;
	public boolean smoothCurves;
}
