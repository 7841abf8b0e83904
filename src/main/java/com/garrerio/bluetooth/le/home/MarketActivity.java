/*
 * Market tab: an auto-rotating banner of three localized promotion images above a paged grid of
 * features the user doesn't have yet. The banner combines a ViewPager with AdPageAdapter, a row of
 * dot indicators, and a Handler task that steps the page every AD_SWITCH_TIME ms. Swipes update
 * indexAdIcon through AdPageChangeListener, so rotation resumes from the page the user picked.
 * Tapping a banner opens a link chosen by page index and language. The icon list is rebuilt on
 * every resume as the complement of CollectionActivity's.
 */
package com.garrerio.bluetooth.le.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.home.icon.ExternalIcon;
import com.garrerio.bluetooth.le.home.icon.Icon;
import com.garrerio.bluetooth.le.home.icon.IconFactory;
import com.garrerio.bluetooth.le.home.view.IconPagerView;
import com.garrerio.bluetooth.le.home.view.adapter.HomePagerViewAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MarketActivity extends Activity {
	
	private LinearLayout mViewPagerLayout;
	private IconPagerView mViewPager;
	private HomePagerViewAdapter mViewPagerAdapter;
	/**
	 * Static list, replaced in onCreate and refilled on every resume.
	 */
	private static ArrayList<Icon> mIcons;
    
    private ViewPager adViewPager; 
    private List<View> adpageViews; 
    private AdPageAdapter adapter; 
    /**
     * One dot per banner page, in the same order as adpageViews.
     */
    private ImageView[] imageViews; 
    /**
     * Current banner page, shared by the rotation task and the page listener.
     */
    private int indexAdIcon=0; 
    /**
     * Rotation direction, +1 or -1, flipped at either end of the page list.
     */
    private int offset=1; 
    /**
     * Milliseconds between automatic page changes.
     */
    private final int AD_SWITCH_TIME= 5000; 
    /** Runs the rotation; its task is removed when the screen is destroyed. */
    private final Handler adHandler = new Handler();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        TextView txtFeature = (TextView) findViewById(R.id.txtFeature);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) txtFeature.getLayoutParams();
        tvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);	
        txtFeature.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Bold.otf"));
        txtFeature.setTextSize(20);
        txtFeature.setTextColor(getResources().getColorStateList(android.R.color.white));
        txtFeature.setText(R.string.market_title);
        
        TextView txtFeatureLabel = (TextView) findViewById(R.id.txtFeature_label);        
        txtFeatureLabel.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/Quicksand-Bold.otf"));
        txtFeatureLabel.setTextSize(20);
        txtFeatureLabel.setTextColor(getResources().getColorStateList(R.color.DARK_GRAY_COLOR));
        txtFeatureLabel.setText(getString(R.string.market_select_features)+":");
        
        // Banner pages must exist before the dots, since initAdCirclePoint sizes its array from
        // adpageViews and also starts the rotation.
        initAdPagerView();
        initAdCirclePoint();
        mIcons = new ArrayList<Icon>();
    }
    
    

    private void initViewPager(){
		mViewPagerLayout = (LinearLayout)findViewById(R.id.view_pagerlayout);		
		mViewPagerLayout.removeAllViews();
		mViewPager = new IconPagerView(this);
		mViewPagerLayout.addView(mViewPager);		
		mViewPager.setAllApps(mIcons);
		mViewPagerAdapter = new HomePagerViewAdapter(mViewPager.GetAllIconViews());
		mViewPager.setAdapter(mViewPagerAdapter);
	}
	
	public void RefreshIcons(){
		mIcons.clear();

		Icon localIcon = IconFactory.getInstance().newWatchIcon(this);		        	
		// These tests are the opposite of CollectionActivity's: the watch icon appears when its
		// flag is false, and the external apps appear when not installed.
		if(!IMEngine.getInstance().mSelectSharedPreference.getBoolean(localIcon.getName(), false)){
			mIcons.add(localIcon);
		}
		ExternalIcon externalIcon = (ExternalIcon)IconFactory.getInstance().newZenIcon(this);		
		if(!externalIcon.isInstalled()){
			mIcons.add(externalIcon);
		}
		externalIcon = (ExternalIcon)IconFactory.getInstance().newFitcrewIcon(this);		
		if(!externalIcon.isInstalled()){
			mIcons.add(externalIcon);
		}
		initViewPager();
	}
	
	@Override
	protected void onResume() {	
		RefreshIcons();
		super.onResume();
	}
    
    private void initAdPagerView() { 
        RelativeLayout adPagerLayout = (RelativeLayout) findViewById(R.id.adview_pager_layout); 
        adViewPager = (ViewPager) adPagerLayout.findViewById(R.id.adview_pager); 
        adpageViews = new ArrayList<View>(); 
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        
        // Each page's image is picked by language: fr, de, zh with country CN, any other zh, and
        // English for everything else. The page order 0 zenn, 1 dual, 2 bike must match the link
        // choice in AdPageAdapter.
        int resID = R.drawable.zenn_english;
        ImageView img0 = new ImageView(this);
        if(language.equals("fr")){
        	resID=R.drawable.zenn_french;
        }
        else if(language.equals("zh")){
	        if(locale.getCountry().equals("CN")){
	        	resID=R.drawable.zenn_simplechinese;
	        }else{
	        	resID=R.drawable.zenn_chinese;
	        }
        }
        else if(language.equals("de")){
        	resID=R.drawable.zenn_german;
        }	    
	    img0.setBackgroundResource(resID);
        adpageViews.add(img0);
        
        resID = R.drawable.dual_english;
        ImageView img1 = new ImageView(this); 
        if(language.equals("fr")){
        	resID=R.drawable.dual_french;
        }
        else if(language.equals("zh")){
	        if(locale.getCountry().equals("CN")){
	        	resID=R.drawable.dual_simplechinese;
	        }else{
	        	resID=R.drawable.dual_chinese;
	        }
        }
        else if(language.equals("de")){
        	resID=R.drawable.dual_german;
        }
        img1.setBackgroundResource(resID);
        adpageViews.add(img1);
        
        resID = R.drawable.bike_english;
        ImageView img2 = new ImageView(this); 
        if(language.equals("fr")){
        	resID=R.drawable.bike_french;
        }
        else if(language.equals("zh")){
	        if(locale.getCountry().equals("CN")){
	        	resID=R.drawable.bike_simplechinese;
	        }else{
	        	resID=R.drawable.bike_chinese;
	        }
        }
        else if(language.equals("de")){
        	resID=R.drawable.bike_german;
        }
        img2.setBackgroundResource(resID);
        adpageViews.add(img2); 
        
        adapter = new AdPageAdapter(adpageViews); 
        adViewPager.setAdapter(adapter); 
        adViewPager.setOnPageChangeListener(new AdPageChangeListener()); 
    } 
    
    private void initAdCirclePoint() { 
        ViewGroup group = (ViewGroup) findViewById(R.id.adviewGroup); 
        imageViews = new ImageView[adpageViews.size()]; 
        for (int i = 0; i < adpageViews.size(); i++) { 
            ImageView imageView = new ImageView(this); 
            // Dots are 20 by 20 pixels with a 20 pixel left margin, and only the first starts
            // focused.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(20, 20); 
            lp.leftMargin=20; 
            imageView.setLayoutParams(lp); 
            imageViews[i] = imageView; 
 
            if (i == 0) { 
                imageViews[i].setBackgroundResource(R.drawable.point_focused); 
            } else { 
                imageViews[i].setBackgroundResource(R.drawable.point_unfocused); 
            } 
 
            group.addView(imageViews[i]); 
        } 
        
        // The first rotation step is scheduled here. Each run posts the next one, so a single task
        // chain runs until onDestroy removes it.
        adHandler.postDelayed(refreshADIconTask, AD_SWITCH_TIME); 
    } 

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending step so the chain stops and the task no longer moves the pager after
        // the screen is destroyed.
        adHandler.removeCallbacks(refreshADIconTask);
    }
    
    
    
    private final class AdPageChangeListener implements ViewPager.OnPageChangeListener { 
        @Override 
        public void onPageScrollStateChanged(int state) { 
        } 
 
        @Override 
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { 
        } 
 
        @Override 
        public void onPageSelected(int position) { 
            // Storing the page lets the next rotation step continue from a swiped page instead of
            // the old index.
            indexAdIcon = position; 
            for (int i = 0; i < imageViews.length; i++) { 
            	// The selected page's dot is set focused and every other dot unfocused.
            	imageViews[position] 
                        .setBackgroundResource(R.drawable.point_focused); 
 
                if (position != i) { 
                	imageViews[i] 
                          .setBackgroundResource(R.drawable.point_unfocused); 
                } 
            } 
        }         
    } 
    
    // Moves back and forth through the ad pages and reschedules itself
    Runnable refreshADIconTask=new Runnable() { 
        @Override 
        public void run() { 
            // Back-and-forth walk: with three pages the order is 0,1,2,1,0,1... The modulo wraps
            // to 0 if a swipe lands on the last page while offset is still +1, and to the last
            // page if a swipe lands on the first while offset is still -1.
            indexAdIcon = (indexAdIcon + offset + adpageViews.size())%adpageViews.size(); 
 
            // Reaching the last page turns the walk backwards, and reaching page 0 turns it
            // forwards. With three pages, from page 1 with offset +1 the next step gives 2 and
            // flips offset to -1.
            if(indexAdIcon==adpageViews.size()-1){ 
                offset=-1; 
            }else if (indexAdIcon==0){ 
                offset=1; 
            } 
 
            adViewPager.setCurrentItem(indexAdIcon); 
            // Reschedules itself, keeping one pending step at a time.
            adHandler.postDelayed(refreshADIconTask, AD_SWITCH_TIME); 
        } 
    }; 
    
    
    private final class AdPageAdapter extends PagerAdapter { 
        /**
         * Holds the same list as adpageViews, so positions index into it directly.
         */
        private List<View> views = null; 
 
        public AdPageAdapter(List<View> views) { 
            this.views = views; 
        } 
 
 
        /**
         * Removes the page's view from the pager when the pager discards that page.
         */
        @Override 
        public void destroyItem(View container, int position, Object object) { 
            ((ViewPager) container).removeView(views.get(position)); 
        }
 
 
        @Override 
        public int getCount() { 
            return views.size(); 
        } 
 
 
        @Override 
        public Object instantiateItem(View container, final int position) { 
            // A click listener is attached each time the page is instantiated, capturing position
            // to pick the link.
            final View v = views.get(position);
            v.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
					Locale locale = getResources().getConfiguration().locale;
			        String language = locale.getLanguage();
			        // Every branch below replaces this value.
			        Uri uri = Uri.parse("http://www.vendor.example");
					// Page 0 uses one link for all languages; pages 1 and 2 use a French link when
					// the language is fr.
					if(position==0){
						uri = Uri.parse(getResources().getString(R.string.banner_zenn_googleplay_link));
					}
					else if(1==position){
						if(language.equals("fr")){
							uri = Uri.parse(getResources().getString(R.string.banner_dualheartstrap_link_fr));
				        }
						else{
							uri = Uri.parse(getResources().getString(R.string.banner_dualheartstrap_link));
						}
					}
					else{	
						if(language.equals("fr")){
							uri = Uri.parse(getResources().getString(R.string.banner_cycling_link_fr));
				        }
						else{
							uri = Uri.parse(getResources().getString(R.string.banner_cycling_link));
						}
					}
					
				    Intent it = new Intent(Intent.ACTION_VIEW, uri);
				    startActivity(it);						
				}
			});
            ((ViewPager) container).addView(views.get(position), 0); 
            return views.get(position); 
        } 
 
        @Override 
        public boolean isViewFromObject(View view, Object object) { 
            return view == object; 
        } 
    } 
}
