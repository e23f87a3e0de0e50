/*
 * Banner-ad container that inflates an ad layout, loads ads on request and lets the user dismiss
 * them with a close button. Visibility is driven by a static flag shared by every instance:
 * refreshAds reads it and picks showAds or hideAds, and the close button clears it. Ads load only
 * after refreshAds or updateAdsVisibility is called, not at construction. pauseAds, resumeAds and
 * destroyAds pass the call to the ad view when it exists.
 */
package com.fenteza.biorhythms.lite.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.fenteza.biorhythms.lite.R;

public class CustomAdView extends LinearLayout {

	private AdView adView;
	private LinearLayout adViewLayout;
	private LinearLayout closeBtnLayout;
	private Button closeAdsButton;
	private boolean inflated;
	/**
	 * Static, so dismissing ads in one instance keeps later refreshes of every instance on the
	 * hidden path for the life of the process.
	 */
	private static boolean enableAds = true;

	public CustomAdView(Context context) {
		super(context);
		setupView(context, null, 0);
	}

	public CustomAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupView(context, attrs, 0);
	}

	public CustomAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupView(context, attrs, defStyle);
	}

	/**
	 * If inflation throws, the whole view is set GONE and child fields not yet assigned stay null.
	 */
	private void setupView(Context context, AttributeSet attrs, int defStyle) {
		boolean success = inflateLayout(context, attrs, defStyle);

		int visibility = VISIBLE;
		if (!success) {
			visibility = GONE;
		}

		setVisibility(visibility);
	}

	/**
	 * The wrapper layouts and close button start hidden and are shown only in onAdLoaded, and only
	 * if the shared flag is still true, so a dismissal during loading keeps them hidden. Each call
	 * installs a fresh listener and issues a new ad request.
	 */
	private void showAds() {
		if (adView != null) {
			adView.setEnabled(true);
			adView.setVisibility(View.VISIBLE);
			adViewLayout.setVisibility(View.GONE);
			closeBtnLayout.setVisibility(View.GONE);
			closeAdsButton.setVisibility(View.GONE);
			AdListener adListener = new AdListener(){
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					Log.i("onAdLoaded()", "onAdLoaded(): On Receive Ad, enableAds view= "+enableAds);
					if(getEnableAds()){
						adViewLayout.setVisibility(View.VISIBLE);
						closeBtnLayout.setVisibility(View.VISIBLE);
						closeAdsButton.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);
					Log.e("onAdFailedToLoad()", "onAdFailedToLoad(): Failed To Receive Ad, ErrorCode= "+ errorCode);
				}
				
			};
			adView.setAdListener(adListener);
			closeAdsButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clearing the shared flag before refreshing makes refreshAds take the hideAds
					// path.
					CustomAdView.setEnableAds(false);
					refreshAds();
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			adViewLayout.setVisibility(View.GONE);
			closeBtnLayout.setVisibility(View.GONE);
			closeAdsButton.setVisibility(View.GONE);
		}
	}

	private void hideAds() {
		if (adView != null) {
			adView.setEnabled(false);
			adView.pause();
			adView.setVisibility(View.GONE);
			closeBtnLayout.setVisibility(View.GONE);
			adViewLayout.setVisibility(View.GONE);
		} else {
			adViewLayout.setVisibility(View.GONE);
			closeBtnLayout.setVisibility(View.GONE);
		}
		closeAdsButton.setVisibility(View.GONE);
	}
	
	public static boolean getEnableAds(){
		return enableAds;
	}
	
	public static void setEnableAds(boolean enable){
		enableAds = enable;
	}
	
	/**
	 * Any exception from the update is printed and swallowed, so callers never see it.
	 */
	public void refreshAds(){
		try{
			updateAdsVisibility(getEnableAds());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	

	public void updateAdsVisibility(boolean enable) {

		if(enable){
			this.showAds();
		}else{
			this.hideAds();
		}
	}

	public boolean inflateLayout(Context context, AttributeSet attrs, int defStyle) {
		boolean success = false;
		try {
			LayoutInflater.from(context).inflate(R.layout.admob_layout, this, true);
			this.adViewLayout = (LinearLayout) findViewById(R.id.adView_Layout);
			this.closeBtnLayout = (LinearLayout) findViewById(R.id.close_btn_Layout);
			this.closeAdsButton = (Button) findViewById(R.id.CloseAds_button);
			this.adView = (AdView) findViewById(R.id.adView);
			success = true;
		} catch (Throwable ex) {
			success = false;
			this.inflated = false;
			return success;
		}
		this.inflated = true;

		return success;
	}

	public void pauseAds() {
		if (adView != null) {
			adView.pause();
		}
	}

	public void resumeAds() {
		if (adView != null) {
			adView.resume();
		}
	}

	public void destroyAds() {
		if (adView != null) {
			adView.destroy();
		}
		removeAllViews();
	}
}
