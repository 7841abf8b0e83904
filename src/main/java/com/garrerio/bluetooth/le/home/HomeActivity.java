/*
 * Top-level screen hosting two tabs, collection and market, whose contents are CollectionActivity
 * and MarketActivity launched through intents. onCreate builds the tabs and restyles each
 * indicator with a background, a centered title, a font and a text size. It then registers itself
 * as the tab listener. onTabChanged swaps the title colors so the selected tab's title is dark
 * gray and the other is white.
 */
package com.garrerio.bluetooth.le.home;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;

public class HomeActivity extends TabActivity implements TabHost.OnTabChangeListener{
	private TabHost mTabHost;
	private TabWidget mTabWidget;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main); 
		mTabHost = getTabHost();
		TabSpec collection = mTabHost.newTabSpec("collection");
		collection.setIndicator(getResources().getString(R.string.tab_collection ), null);
		Intent collectionIntent = new Intent(this, CollectionActivity.class);
		collection.setContent(collectionIntent);
 
		TabSpec market = mTabHost.newTabSpec("market");
		market.setIndicator(getResources().getString(R.string.tab_market ), null);
		Intent marketIntent = new Intent(this, MarketActivity.class);
		market.setContent(marketIntent);
 
		mTabHost.addTab(collection);
		mTabHost.addTab(market);
		
		mTabWidget = mTabHost.getTabWidget();
		 // Index 0 is collection and 1 is market, matching the addTab order; onTabChanged relies
		 // on the same indexes.
		 for(int i=0; i < mTabWidget.getChildCount();i++)
		 {
			 View view = mTabWidget.getChildAt(i);
			 if(i==0)
				 view.setBackgroundResource(R.drawable.tab_collection);
			 if(i==1)
				 view.setBackgroundResource(R.drawable.tab_market);
			 TextView tv = (TextView) view.findViewById(android.R.id.title);
			 RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
			 // Passing 0 removes the bottom alignment rule so that the centering rule takes
			 // effect.
			 tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
			 tvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);	
			 if(i==0)
				 tv.setTextColor(getResources().getColorStateList(R.color.DARK_GRAY_COLOR));
			 if(i==1)
				 tv.setTextColor(getResources().getColorStateList(android.R.color.white));
			 // The font is loaded from assets for each tab title, so the file must exist under
			 // assets/fonts.
			 tv.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Bold.otf"));
			 tv.setTextSize(20);

		 }
		mTabHost.setOnTabChangedListener(this);
		mTabHost.setCurrentTab(0);
	}
	@Override
	public void onTabChanged(String tabId) {
		
		// Compares against the tag strings given to newTabSpec in onCreate; any other id falls
		// through to the market branch.
		if(tabId.equals("collection")){
			TextView tv = (TextView) mTabWidget.getChildAt(0).findViewById(android.R.id.title);
			tv.setTextColor(getResources().getColorStateList(R.color.DARK_GRAY_COLOR));
			TextView tv1 = (TextView) mTabWidget.getChildAt(1).findViewById(android.R.id.title);
			tv1.setTextColor(getResources().getColorStateList(android.R.color.white));	
		}
		else{
			TextView tv = (TextView) mTabWidget.getChildAt(0).findViewById(android.R.id.title);
			tv.setTextColor(getResources().getColorStateList(android.R.color.white));
			TextView tv1 = (TextView) mTabWidget.getChildAt(1).findViewById(android.R.id.title);
			tv1.setTextColor(getResources().getColorStateList(R.color.DARK_GRAY_COLOR));	
		}
		
	}
}
