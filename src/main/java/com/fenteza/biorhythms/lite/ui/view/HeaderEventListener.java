package com.fenteza.biorhythms.lite.ui.view;

import android.view.View;

public interface HeaderEventListener {
	/**
	 * view is the WindowHeader itself, not the back button.
	 */
	public void onBackButtonPressed(final View view);
}
