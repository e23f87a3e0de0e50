/*
 * Selectable themes, each with a display label and a style resource; EMPTY and DARK share the dark
 * style. Labels are read from the application's resources when the enum first loads, so
 * MainApplication must already be created by then. applyTheme skips a null activity and a style id
 * that is not positive.
 */
package com.fenteza.biorhythms.lite.core;

import android.app.Activity;

import com.fenteza.biorhythms.lite.MainApplication;
import com.fenteza.biorhythms.lite.R;

public enum Theme {

	EMPTY
	(
		MainApplication.getInstance().getString(R.string.themes_empty_name_str),
		R.style.BiorhythmsTheme_DarkTheme
	),
	DARK
	(
		MainApplication.getInstance().getString(R.string.themes_dark_name_str),
		R.style.BiorhythmsTheme_DarkTheme
	),
	LIGHT
	(
		MainApplication.getInstance().getString(R.string.themes_light_name_str),
		R.style.BiorhythmsTheme_LightTheme
	);
	
	private int styleRes = -1;
	private String label = "";
	 
	private Theme(String label, int styleRes) {
		this.styleRes = styleRes;
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public void applyTheme(Activity activity) {
		
		if (activity != null && styleRes > 0) {
			activity.setTheme(styleRes);
		}
	}
}
