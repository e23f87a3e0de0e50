package com.fenteza.biorhythms.lite.model;

/**
 * Plain holder; index and icon are stored as given, with no range checks.
 */
public class UserBase {
	
    private int index;
    private String name;
    
    private int iconRes;
    
	public int getIndex() {
		return index;
	}
	public void setIndex(int value) {
		this.index = value;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public int getIconRes() {
		return iconRes;
	}
	public void setIconRes(int value) {
		this.iconRes = value;
	}
	
	public String getName() {
		return name;
	}
}
