/*
 * List item that ties a Theme to a display name: setTheme also copies the theme's label into the
 * inherited name. Equality and hashCode use only the theme.
 */
package com.fenteza.biorhythms.lite.model;

import com.fenteza.biorhythms.lite.core.Theme;

public class ThemedUser extends UserBase {
	
	private Theme theme;

	/**
	 * The value must not be null, because its label is read at once.
	 */
	public void setTheme(Theme value) {
		this.theme = value;
		
		setName(theme.getLabel());
	}
	
	public Theme getTheme() {
		return theme;
	}
	
    @Override
    public boolean equals(final Object obj) {
    	
    	if (obj == null) {
    		return false;
    	}
    	
        if (!(obj instanceof ThemedUser)) {
            return false;
        }
        final ThemedUser other = (ThemedUser) obj;

        if (getTheme() == null) {
        	return false;
        }
        
        return getTheme().equals(other.getTheme());
    }

    @Override
    public int hashCode() {
        return getTheme().hashCode();
    }

}
