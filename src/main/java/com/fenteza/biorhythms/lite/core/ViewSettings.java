/*
 * Mutable holder of a value, its percent, a day of cycle and three flags.
 */
package com.fenteza.biorhythms.lite.core;

public class ViewSettings {

	public float percent;
	public float value;
	public int dayOfCycle;
	public boolean critical;
	public boolean positive;
	public boolean rising;
}
