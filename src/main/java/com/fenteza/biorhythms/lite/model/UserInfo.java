/*
 * Serializable record of a user's name, birth date, selected current date, forecast length and
 * display flags. Its helpers build Calendar values from the stored day, month and year through
 * BiorhythmCalc. setCurrentDate(Calendar) stores Calendar.MONTH, so month fields count from 0.
 */
package com.fenteza.biorhythms.lite.model;

import com.fenteza.biorhythms.lite.core.BiorhythmCalc;

import java.io.Serializable;
import java.util.Calendar;

public class UserInfo implements Serializable {
	
	public String name;

	public int birthYear;
	public int birthMonth;
	public int birthDay;
	
	public int currentYear;
	public int currentMonth;
	public int currentDay;

	/**
	 * Kept by users built with new or parsed from storage; createNewUser sets it to 0.
	 */
	public int forecastDays = 7;
	
    public boolean usePrecision;
    public boolean showPhysical;
    public boolean showEmotional;
    public boolean showIntellectual;
    public boolean showIntuitive;
    
    public String getDisplayName() {
    	// Underscores become spaces, e.g. "My_Name" shows as "My Name"; name must not be null.
    	return name.replaceAll("_", " ");
    }
    
    public Calendar getDateAt(int index) {
    	return getDateWithOffset(true, index);
    }

    /**
     * With valueOffset false, index is ignored and the plain current date is built.
     */
    public Calendar getDateWithOffset(boolean valueOffset, int index) {
    	
        if (valueOffset) {
        	return BiorhythmCalc.makeDateOffset(currentDay, currentMonth, currentYear, index);
        }
        else {
        	return BiorhythmCalc.makeDate(currentDay, currentMonth, currentYear);
        }    	
    }
    
    public void setCurrentDate(int day, int month, int year) {
		
		this.currentDay = day;	
		this.currentMonth = month;
		this.currentYear = year;
    }
    
    public void setCurrentDate(Calendar date) {
    	
    	setCurrentDate(date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
    }

    public Calendar getBirthDate() {
    	return BiorhythmCalc.makeDate(birthDay, birthMonth, birthYear);
    }
    
    public void setBirthDate(int day, int month, int year) {
		
		this.birthDay = day;	
		this.birthMonth = month;
		this.birthYear = year;
    }
}
