/*
 * Gives every activity a shared start sequence. onStart applies the user's stored theme, then runs
 * the platform start, then calls initContent, which subclasses override to build their views.
 * applyThemeBackground reads a background drawable from the active theme's styled attributes and
 * puts it on the window; subclasses call it after setting their content view.
 */
package com.fenteza.biorhythms.lite.ui.activity;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.fenteza.biorhythms.lite.R;
import com.fenteza.biorhythms.lite.core.Theme;
import com.fenteza.biorhythms.lite.core.UserStorage;

/**
 * Base class for all activities.
 */
public class BaseActivity extends Activity {

    /**
     * Initialize content.
     */
    public void initContent() {

    }

    /**
     * Apply themes, chosen by user
     */
    public void applyCustomTheme() {
        Theme currentTheme = UserStorage.getCurrentTheme(this);

        if (currentTheme != null) {
            currentTheme.applyTheme(this);
        }
    }
  
    public void applyThemeBackground() {
        if (getTheme() == null) {
            return;
        }       
        
        TypedArray array = getTheme().obtainStyledAttributes(R.styleable.BiorhythmsTheme);
        if (array != null) {
            Drawable background = array.getDrawable(R.styleable.BiorhythmsTheme_themeBackground);
            if (background != null && getWindow() != null ) {
                getWindow().setBackgroundDrawable(background);
            }    
            
            array.recycle();
        }
        
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity
     */
    @Override
    public void onStart(){
        // The theme is applied before super.onStart and before initContent, so views built in
        // initContent are created under it.
        applyCustomTheme();

        super.onStart();

        // Launch context content (views)
        initContent();
    }
}
