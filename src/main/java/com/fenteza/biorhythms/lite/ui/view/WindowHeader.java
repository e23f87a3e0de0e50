/*
 * Compound title bar that inflates a header layout with a back button and title. It applies
 * optional styled attributes for backgrounds, title colour and back-button image, and passes
 * back-button clicks to a single registered HeaderEventListener.
 */
package com.fenteza.biorhythms.lite.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenteza.biorhythms.lite.R;

/**
 * Title bar with a back button, styled from R.styleable.WindowHeader indices 0 to 4.
 */
public class WindowHeader extends LinearLayout implements View.OnClickListener {

	/**
	 * Holds at most one listener: a new registration replaces the old one, and null turns
	 * callbacks off.
	 */
	private HeaderEventListener headerListener;
	
	
	private LinearLayout header;
	private ImageButton backButton;
	private TextView titleView;

	public WindowHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.component_header_layout, this, true);
		
		this.header = (LinearLayout) findViewById(R.id.header);
		this.backButton = (ImageButton) findViewById(R.id.back_button);
		this.titleView = (TextView) findViewById(R.id.header_title);
		
		// The header itself is the click handler; onClick filters by view id.
		backButton.setOnClickListener(this);
		
		if (attrs != null) {
	        final TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.WindowHeader, 0, 0);
	        
	        final String title = (String)a.getText(R.styleable.WindowHeader_headerTitle);
	        
	        final Drawable backGroundDrawable = a.getDrawable(R.styleable.WindowHeader_headerBackground);
	        if(backGroundDrawable != null)
	        	this.header.setBackgroundDrawable(backGroundDrawable);
	        
	        // The colour is always applied; without the attribute it is 0, which is fully
	        // transparent in ARGB.
	        final int titleColor = a.getColor(R.styleable.WindowHeader_titleColor, 0);
	        this.titleView.setTextColor(titleColor);
	        
	        final Drawable backButtonDrawable = a.getDrawable(R.styleable.WindowHeader_backButtonImage);
	        if(backButtonDrawable != null)
	        	this.backButton.setImageDrawable(backButtonDrawable);
	        
	        final Drawable backButtonBackgroundDrawable = a.getDrawable(R.styleable.WindowHeader_backButtonBackground);
	        if(backButtonBackgroundDrawable != null)
	        	this.backButton.setBackgroundDrawable(backButtonBackgroundDrawable);
	                
	        // A missing title yields null text, which clears the label.
	        setTitle(title);
	        a.recycle();
		}
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		// Passes the header, not the button, to the listener, so handlers receive the WindowHeader
		// as the view.
		case R.id.back_button:
			if(this.headerListener != null)
				headerListener.onBackButtonPressed(this);
			break;
		}
	}
	
	public void setOnHeaderEventListener(HeaderEventListener listener){
		this.headerListener = listener;
	}
	
	public void setTitle(final String title){
		this.titleView.setText(title);
	}

}
