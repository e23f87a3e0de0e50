package com.fenteza.biorhythms.lite.core;

/**
 * Fields are public and non-final, so any caller may reassign them at runtime.
 */
public class CycleConstants {

    public static float physicalPeriod = 23.688437f;
    
    public static float emotionalPeriod = 28.426125f;
    
    public static float intellectualPeriod = 33.16381f;
    
    public static float intuitivePeriod = 38.0f;
    
	// The number of milliseconds in a single day
    static long millisPerDay = (1000*3600*24);
}
