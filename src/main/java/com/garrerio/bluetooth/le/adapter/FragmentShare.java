/*
 * Sharing settings screen with entry points to connect Facebook and Twitter and switches that
 * enable sharing to each. The state for each network lives in its own private preference file,
 * named "facebook" or "twitter". The two row buttons start login activities. Each switch writes
 * one enable flag to its file.
 */
package com.garrerio.bluetooth.le.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.FacebookLoginActivity;
import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.WebViewActivity;
import com.garrerio.bluetooth.le.share.TwitterConnect;
import com.garrerio.bluetooth.le.view.MySwitchView;

public class FragmentShare extends Fragment {
	
	private SharedPreferences mTwitterPreferences;
	private SharedPreferences mFacebookPreferences;
	
    TwitterConnect tc;
    
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	
    	// Loaded before the views are wired, because the Twitter button's handler and both switch
    	// handlers read or write these files.
    	mTwitterPreferences = getActivity().getSharedPreferences("twitter", 0);
    	mFacebookPreferences = getActivity().getSharedPreferences("facebook", 0);
    	
    	final View root = inflater.inflate(R.layout.fragment_share, container, false);
        final TextView textShareSection = (TextView)root.findViewById(R.id.textShareSection);
        textShareSection.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Bold.otf"));
        TextView faceBookTexts = (TextView)root.findViewById(R.id.faceBookTexts);
        faceBookTexts.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
        
        // The whole RelativeLayout row acts as the button.
        RelativeLayout btnFacebook = (RelativeLayout)root.findViewById(R.id.btnFacebook);
        btnFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The Facebook row always opens the login screen, tagged with accountType
				// "facebook", whether or not an account is already connected.
				final Intent i = new Intent();
                i.setClass(root.getContext(), FacebookLoginActivity.class);
                i.putExtra("accountType", "facebook");
                root.getContext().startActivity(i);
			}
		});
        
        RelativeLayout btnTwitter = (RelativeLayout)root.findViewById(R.id.btnTwitter);
        btnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on each tap rather than once, so a login completed in the meantime is seen;
				// when twitterLogin is true the tap does nothing.
				boolean isLogin = mTwitterPreferences.getBoolean("twitterLogin", false);
				if(!isLogin)
				{
            		final Intent i = new Intent();
                    i.setClass(root.getContext(), WebViewActivity.class);
                    root.getContext().startActivity(i);
				}
			}
		});
        
        
        final MySwitchView twitterSwitch = (MySwitchView)root.findViewById(R.id.twitterSwitch);
        // Enable flags default to false, so each switch starts off until the user turns it on.
        if(mTwitterPreferences.getBoolean("twitterEnable", false))
            twitterSwitch.setStatus(true);
        else
            twitterSwitch.setStatus(false);
        
        twitterSwitch.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(MySwitchView switchView, int status) {
                // Status 1 stores true and 0 stores false; any other value leaves the stored flag
                // as it was.
                if(status == 1) {
                    mTwitterPreferences.edit().putBoolean("twitterEnable", true).commit();
                } else if(status == 0) {
                    mTwitterPreferences.edit().putBoolean("twitterEnable", false).commit();
                }
            }
        });
        
        final MySwitchView facebookSwitch = (MySwitchView)root.findViewById(R.id.facebookSwitch);
        if(mFacebookPreferences.getBoolean("facebookEnable", false))
            facebookSwitch.setStatus(true);
        else
            facebookSwitch.setStatus(false);
        
        facebookSwitch.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
            @Override
            public void onSwitchChanged(MySwitchView switchView, int status) {
                // Same mapping as the Twitter switch, written to facebookEnable.
                if(status == 1) {
                	mFacebookPreferences.edit().putBoolean("facebookEnable", true).commit();
                } else if(status == 0) {
                	mFacebookPreferences.edit().putBoolean("facebookEnable", false).commit();
                }
            }
        });
                
    	return root;
    }
}
