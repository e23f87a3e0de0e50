/*
 * Compound view that inflates a layout holding a progress bar, a text label and an icon, then
 * exposes setters that pass values on to those children. When inflated from XML, the constructor
 * reads the styled attributes once and applies them through the same public setters that code
 * would call later, so XML and runtime setup behave alike.
 */
package com.fenteza.biorhythms.lite.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;

public class CompareRhythmIndicator extends RelativeLayout {
	
	private TextView textView;
	private ProgressBar progressBar;
	private ImageView iconView;

	/**
	 * Inflation must come first: the findViewById lookups below only find children once the layout
	 * is attached to this view.
	 */
	public CompareRhythmIndicator(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.component_compare_users_indicator, this, true);
		
		this.progressBar = (ProgressBar)findViewById(R.id.progressbar);
		this.textView = (TextView)findViewById(R.id.text);
		this.iconView = (ImageView)findViewById(R.id.icon);
		
		// The one-argument constructor passes null here, so an indicator created in code keeps the
		// layout's defaults until setters are called.
		if (attrs != null) {
	        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CompareRhythmIndicator, 0, 0);
	        
	        // attribute indices: 1 = progress drawable, 0 = icon drawable, 2 = text
	        final Drawable progressDrawable = a.getDrawable(R.styleable.CompareRhythmIndicator_indicatorProgressDrawable);
	        final Drawable iconDrawable = a.getDrawable(R.styleable.CompareRhythmIndicator_indicatorIcon);
	        
	        if(progressDrawable != null)
	        	setProgressDrawable(progressDrawable);
	        
	        if (iconDrawable != null)
	        	setIconDrawable(iconDrawable);
	        
	        // Unlike the drawables, text is applied even when absent, so a missing attribute sets
	        // null text.
	        final String text = (String)a.getText(R.styleable.CompareRhythmIndicator_indicatorText);
	        setText(text);
	        
	        a.recycle();
        }
	}
	
	public CompareRhythmIndicator(final Context context) {
		this(context, null);
	}
	
	/**
	 * Also makes the icon visible on every call, whatever its visibility in the layout.
	 */
	public void setIconDrawable(Drawable drawable) {
		this.iconView.setVisibility(View.VISIBLE);
		this.iconView.setImageDrawable(drawable);
	}	
	
	public void setProgress(final int progress) {
		this.progressBar.setProgress(progress);
	}
	
	public void setProgressDrawable(final Drawable drawable) {
		this.progressBar.setProgressDrawable(drawable);
	}
	
	public void setText(final CharSequence text) {
		this.textView.setText(text);
	}
	
}
