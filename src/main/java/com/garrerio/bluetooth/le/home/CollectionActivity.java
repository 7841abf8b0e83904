/*
 * Home tab listing the features the user has: the activity, history and settings icons always, the
 * watch icon when its preference flag is set, and the two external apps when they are installed.
 * Each time the screen resumes, RefreshIcons rebuilds the icon list and initViewPager recreates
 * the paged icon view from it. Selection flags live in the engine's shared preferences, and
 * MarketActivity reads them to show the complementary set.
 */
package com.garrerio.bluetooth.le.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garrerio.bluetooth.le.ProfileActivity;
import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.home.icon.ExternalIcon;
import com.garrerio.bluetooth.le.home.icon.Icon;
import com.garrerio.bluetooth.le.home.icon.IconFactory;
import com.garrerio.bluetooth.le.home.view.IconPagerView;
import com.garrerio.bluetooth.le.home.view.adapter.HomePagerViewAdapter;

import java.util.ArrayList;

public class CollectionActivity extends Activity {
	private LinearLayout mViewPagerLayout;
	private IconPagerView mViewPager;
	private HomePagerViewAdapter mViewPagerAdapter;
	/**
	 * Static list, replaced in onCreate and cleared and refilled on every resume.
	 */
	private static ArrayList<Icon> mIcons;
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection);
		Button btnProfile = (Button) findViewById(R.id.btnProfile);
		btnProfile.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CollectionActivity.this, ProfileActivity.class);
				CollectionActivity.this.startActivity(intent);				
			}
		});
		mIcons = new ArrayList<Icon>();
	}

	private void initViewPager(){
		mViewPagerLayout = (LinearLayout)findViewById(R.id.view_pagerlayout);		
		// The old pager is removed so that repeated resumes don't stack pager views.
		mViewPagerLayout.removeAllViews();
		mViewPager = new IconPagerView(this);
		mViewPagerLayout.addView(mViewPager);		
		mViewPager.setAllApps(mIcons);
		// The adapter takes the icon views built by setAllApps, so setAllApps must run first.
		mViewPagerAdapter = new HomePagerViewAdapter(mViewPager.GetAllIconViews());
		mViewPager.setAdapter(mViewPagerAdapter);
	}
	
	public void RefreshIcons(){
		mIcons.clear();

	    Icon localIcon = IconFactory.getInstance().newActivityIcon(this);		        
		// The three built-in icons have their flag written true on every refresh, and commit
		// writes synchronously.
		IMEngine.getInstance().mSelectSharedPreference.edit().putBoolean(localIcon.getName(), true).commit();
		mIcons.add(localIcon);
		
		localIcon = IconFactory.getInstance().newHistoryIcon(this);		        
		IMEngine.getInstance().mSelectSharedPreference.edit().putBoolean(localIcon.getName(), true).commit();
		mIcons.add(localIcon);
		
		localIcon = IconFactory.getInstance().newSettingIcon(this);		        
		IMEngine.getInstance().mSelectSharedPreference.edit().putBoolean(localIcon.getName(), true).commit();
		mIcons.add(localIcon);
				
		localIcon = IconFactory.getInstance().newWatchIcon(this);		        	
		// The watch icon shows here only when its flag is true; MarketActivity shows it when the
		// flag is false.
		if(IMEngine.getInstance().mSelectSharedPreference.getBoolean(localIcon.getName(), false)){
			mIcons.add(localIcon);
		}
		ExternalIcon externalIcon = (ExternalIcon)IconFactory.getInstance().newZenIcon(this);		
		if(externalIcon.isInstalled()){
			mIcons.add(externalIcon);
		}
		externalIcon = (ExternalIcon)IconFactory.getInstance().newFitcrewIcon(this);		
		if(externalIcon.isInstalled()){
			mIcons.add(externalIcon);
		}
		initViewPager();
	}
	
	@Override
	protected void onResume() {		
		RefreshIcons();
		super.onResume();
	}
}
