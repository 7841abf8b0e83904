/*
 * Shows a five-page swipeable introduction on first run, then hands off to SplashActivity.
 * onCreate reads a private preferences flag; if the intro is marked finished it goes straight to
 * startbutton, otherwise it builds the pager and picks page images by the device locale.
 * MyOnPageChangeListener keeps the row of five dot indicators in step with the current page.
 * startbutton records completion only when given a view, then opens SplashActivity and finishes,
 * so the intro is never left on the back stack.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class AdActivity extends Activity {
	private ViewPager mViewPager;
    /**
     * Five dot indicators, one per page, switched between focused and unfocused images by
     * MyOnPageChangeListener.
     */
    private ImageView mPage0;
    private ImageView mPage1;
    private ImageView mPage2;
    private ImageView mPage3;
    private ImageView mPage4;
    private int currIndex = 0;
	/**
	 * Preferences file "installed"; its INSTALLED key holds "FINISH" once the intro is done, and
	 * any other value, including the default "NONE", shows the intro.
	 */
	private SharedPreferences spInstalled ;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		spInstalled = getSharedPreferences("installed", Context.MODE_PRIVATE);
		// Skip the intro pages once they have been completed
		if(spInstalled.getString("INSTALLED", "NONE").equals("FINISH"))
		{
			// Null means the flag is not rewritten; startbutton still opens SplashActivity and
			// finishes, so no layout is set up on this path.
			startbutton(null);
		}
		else
		{
			// The platform only accepts this window-feature request before setContentView.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.whatsnew_viewpager);
			mViewPager = (ViewPager) findViewById(R.id.whatsnew_viewpager);
			mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
			mPage0 = (ImageView) findViewById(R.id.page0);
			mPage1 = (ImageView) findViewById(R.id.page1);
			mPage2 = (ImageView) findViewById(R.id.page2);
			mPage3 = (ImageView) findViewById(R.id.page3);
			mPage4 = (ImageView) findViewById(R.id.page4);
			
			
			// Pages are inflated once without a parent; the adapter adds and removes these same
			// View objects as the user swipes.
			LayoutInflater mLi = LayoutInflater.from(this);
			final View view1 = mLi.inflate(R.layout.whats1, null);
			final View view2 = mLi.inflate(R.layout.whats2, null);
			final View view3 = mLi.inflate(R.layout.whats3, null);
			final View view4 = mLi.inflate(R.layout.whats4, null);
			final View view5 = mLi.inflate(R.layout.whats5, null);

			
			Locale locale = getResources().getConfiguration().locale;
			String language = locale.getLanguage();
			
			ImageView img1 = (ImageView) view1.findViewById(R.id.imageview);
			ImageView img2 = (ImageView) view2.findViewById(R.id.imageview);
			ImageView img3 = (ImageView) view3.findViewById(R.id.imageview);
			ImageView img4 = (ImageView) view4.findViewById(R.id.imageview);
			ImageView img5 = (ImageView) view5.findViewById(R.id.imageview);

			TextView tv4 = (TextView) view4.findViewById(R.id.info);
			// Only the fourth page has a tappable info text; it opens a community web page through
			// whatever app handles ACTION_VIEW.
			tv4.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://community.vendor.example"));
					startActivity(mIntent);
				}
				
			});
			
			int resID1, resID2, resID3, resID4, resID5;

			// Language chooses the image set, and for Chinese the country also counts: zh_CN gets
			// the zhs set, any other zh country such as TW gets zht, and a language like "es"
			// falls to the default set. German and both Chinese sets reuse the default w04 for
			// page four.
			if(language.equals("fr"))
			{
				resID1 = R.drawable.w01_fr;
				resID2 = R.drawable.w02_fr;
				resID3 = R.drawable.w03_fr;
				resID4 = R.drawable.w04_fr;
				resID5 = R.drawable.w05_fr;
			}
			else if(language.equals("de"))
			{
				resID1 = R.drawable.w01_de;
				resID2 = R.drawable.w02_de;
				resID3 = R.drawable.w03_de;
				resID4 = R.drawable.w04;
				resID5 = R.drawable.w05_de;
			}
			else if(language.equals("zh"))
			{
				if(locale.getCountry().equals("CN"))
				{
					resID1 = R.drawable.w01_zhs;
					resID2 = R.drawable.w02_zhs;
					resID3 = R.drawable.w03_zhs;
					resID4 = R.drawable.w04;
					resID5 = R.drawable.w05_zhs;
				
				}
				else
				{
					resID1 = R.drawable.w01_zht;
					resID2 = R.drawable.w02_zht;
					resID3 = R.drawable.w03_zht;
					resID4 = R.drawable.w04;
					resID5 = R.drawable.w05_zht;
				}
			}
			else
			{
				resID1 = R.drawable.w01;
				resID2 = R.drawable.w02;
				resID3 = R.drawable.w03;
				resID4 = R.drawable.w04;
				resID5 = R.drawable.w05;
			}
			
			img1.setBackgroundResource(resID1);
			img2.setBackgroundResource(resID2);
			img3.setBackgroundResource(resID3);
			img4.setBackgroundResource(resID4);
			img5.setBackgroundResource(resID5);
			
			
			// List order is page order, and getCount returns its size, five.
			final ArrayList<View> views = new ArrayList<View>();
			views.add(view1);
			views.add(view2);
			views.add(view3);
			views.add(view4);
			views.add(view5);

			PagerAdapter mPagerAdapter = new PagerAdapter() {

				@Override
				public boolean isViewFromObject(View view, Object object) {
					// instantiateItem returns the page View itself as the key, so identity
					// comparison is enough.
					return view == object;
				}

				@Override
				public int getCount() {
					return views.size();
				}

				// Detaches the page when the pager drops it; the View stays in the list so
				// instantiateItem can add it back.
				@Override
				public void destroyItem(View container, int position,
						Object object) {

					((ViewPager) container).removeView(views.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(views.get(position));
					return views.get(position);

				}
			};
			mViewPager.setAdapter(mPagerAdapter);
		}
		
	}
	
	/**
	 * Each case focuses the new page's dot and resets only its immediate neighbours, which keeps
	 * one dot focused while each selection is one page from the last. Example: moving from page 2
	 * to 3 focuses mPage3 and resets mPage2 and mPage4.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
	    
		@Override
		  public void onPageSelected(int position) {
	    		switch (position) {
	    		case 0:
	    			mPage0.setImageDrawable(getResources().getDrawable(R.drawable.point_focused));
	                mPage1.setImageDrawable(getResources().getDrawable(R.drawable.point_unfocused));
	                break;
	    		case 1:
	    			mPage1.setImageDrawable(getResources().getDrawable(R.drawable.point_focused));
	                mPage0.setImageDrawable(getResources().getDrawable(R.drawable.point_unfocused));
	                mPage2.setImageDrawable(getResources().getDrawable(R.drawable.point_unfocused));
	    			break;
	    		case 2:
	    			mPage2.setImageDrawable(getResources().getDrawable(R.drawable.point_focused));
	                mPage1.setImageDrawable(getResources().getDrawable(R.drawable.point_unfocused));
	                mPage3.setImageDrawable(getResources().getDrawable(R.drawable.point_unfocused));
	    			break;
	    		case 3:
	    			mPage3.setImageDrawable(getResources().getDrawable(R.drawable.point_focused));
	                mPage4.setImageDrawable(getResources().getDrawable(R.drawable.point_unfocused));
	                mPage2.setImageDrawable(getResources().getDrawable(R.drawable.point_unfocused));
	    			break;
	    		case 4:
	    			mPage4.setImageDrawable(getResources().getDrawable(R.drawable.point_focused));
	                mPage3.setImageDrawable(getResources().getDrawable(R.drawable.point_unfocused));
	                break;
				default:
					break;
	    		}
	    		
	    		currIndex = position;
	      }
	    	public void onPageScrollStateChanged(int state) {
			}
	    	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
	    };
	/**
	 * Only a non-null view writes INSTALLED=FINISH, which is what makes later launches skip the
	 * intro.
	 */
	public void startbutton(View v)
	{
		if( v !=null)
		{
			Editor editor = spInstalled.edit();
			editor.putString("INSTALLED", "FINISH");
			// commit writes synchronously, so the flag is stored before SplashActivity starts.
			editor.commit();
		}
		Intent intent = new Intent();
		intent.setClass(this, com.garrerio.bluetooth.le.SplashActivity.class); 
		startActivity(intent); 
		// Removing the intro here means Back from SplashActivity does not return to it.
		finish();
	}
}
