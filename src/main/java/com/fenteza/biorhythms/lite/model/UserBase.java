package com.fenteza.biorhythms.lite.model;

/**
 * Plain holder; index and position are stored as given, with no range checks.
 */
public class UserBase {
	
    private int index;
    private String name;
    
    private int position;
    
	public int getIndex() {
		return index;
	}
	public void setIndex(int value) {
		this.index = value;
	}
	
	public void setName(String value) {
		this.name = value;
	}
	
	public int getPosition() {
		return position;
	}
	public void setPosition(int value) {
		this.position = value;
	}
	
	public String getName() {
		return name;
	}
}
