/*
 * Screen where the user picks a wallpaper, either one of two built-in images or an image chosen
 * from the gallery, and stores the choice as the string "path" in the private "wallpapersetting"
 * preferences. A built-in image stores "default0" or "default1" and then opens WorkoutActivity. A
 * gallery pick comes back through onActivityResult, which resolves the returned URI to a file path
 * with getRealPathFromURI before storing it. The other buttons only finish this screen or open
 * HomeActivity.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class WallpaperActivity extends  Activity {
	
	private String CAMERA_FILE_PATH;
	private SharedPreferences mWallpaperPreferences;
	private ArrayList<View> viewList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//hide title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The no-title feature has to be requested before setContentView; requesting it after
		// content is added throws.
		setContentView(R.layout.activity_setting_wallpaper);
		
		Button backbutton =(Button)this.findViewById(R.id.backbtn);
		backbutton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Opens HomeActivity without finishing, so this screen stays on the back stack, unlike the
		// home button below.
		Button workout_button =(Button)findViewById(R.id.btnWorkout);
		workout_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(WallpaperActivity.this, com.garrerio.bluetooth.le.home.HomeActivity.class);
				startActivity(intent);
			}

		});

		ImageButton nav_button =(ImageButton)findViewById(R.id.btnNav);
		nav_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				WallpaperActivity.this.finish();
			}

		});

		ImageButton home_button =(ImageButton)findViewById(R.id.btnHome);
		home_button.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {

				// Finishing first and then starting HomeActivity leaves no copy of this screen
				// behind the home screen.
				WallpaperActivity.this.finish();

				Intent intent = new Intent(getApplicationContext(), com.garrerio.bluetooth.le.home.HomeActivity.class);
				startActivity(intent);

			}

		});

		
		
		
		TextView startGallery = (TextView) findViewById(R.id.gallery);
		startGallery.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View v) {

				Intent intent = new Intent();  
				intent.setAction(Intent.ACTION_PICK);  
				intent.setType("image/*");  
				// Request code 0 marks a gallery pick; onActivityResult reads the chosen image's
				// URI for this code.
				startActivityForResult(intent, 0);
			
		}
		});
		


		ImageView defaultImage0= (ImageView) findViewById(R.id.image0);
	
		defaultImage0.setOnClickListener(new OnClickListener(){
			
			public void onClick(View v) {
				
				mWallpaperPreferences = getSharedPreferences("wallpapersetting", Context.MODE_PRIVATE);
				// The char '0' is appended as text, giving "default0"; the second image stores
				// "default1".
				String path="default" + '0';
				// commit writes synchronously, so the choice is stored before WorkoutActivity is
				// started.
				mWallpaperPreferences.edit().putString("path", path).commit();
				
				Intent intent = new Intent();
				intent.setClass(WallpaperActivity.this, WorkoutActivity.class);
				startActivity(intent);

			}

			});
			
			ImageView defaultImage1= (ImageView) findViewById(R.id.image1);
			
			defaultImage1.setOnClickListener(new OnClickListener(){
			
				public void onClick(View v) {
					
					mWallpaperPreferences = getSharedPreferences("wallpapersetting", Context.MODE_PRIVATE);
					String path="default" + '1';
					mWallpaperPreferences.edit().putString("path", path).commit();
					
					Intent intent = new Intent();
					intent.setClass(WallpaperActivity.this, WorkoutActivity.class);
					startActivity(intent);

				}

				});
			
		



	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	    super.onActivityResult(requestCode, resultCode, data);  
	    String path;


	    // Request code 1 builds a file URI from CAMERA_FILE_PATH and stores its resolved path
	    // under the same key as the other choices, so the most recent choice replaces any earlier
	    // one.
	    if (requestCode == 1) {
	    	File file = new File(CAMERA_FILE_PATH);
	    	Uri uri = Uri.fromFile(file);
	    	path = getRealPathFromURI(uri);
	    	
	    	mWallpaperPreferences = getSharedPreferences("wallpapersetting", Context.MODE_PRIVATE);
			mWallpaperPreferences.edit().putString("path", path).commit();
	    	
	    } else if (requestCode == 0) {
                // With no result intent, or an intent without a data URI, the stored path is left
                // as it was.
                if (data == null) {  
                	
                } else {
                	Uri uri = data.getData();  
                
		            if (uri != null) {  
		            	path = getRealPathFromURI(uri);
		            	
		            	mWallpaperPreferences = getSharedPreferences("wallpapersetting", Context.MODE_PRIVATE);
						mWallpaperPreferences.edit().putString("path", path).commit();
		            }  
                }
	    } 

	}  
	

	/**
	 * Maps a URI to a file path through the MediaStore DATA column. When the resolver returns no
	 * cursor, no row or no DATA column, the URI's own path is used instead.
	 */
	private String getRealPathFromURI(Uri contentURI) {
	    Cursor cursor = getContentResolver().query(contentURI, null, null, null, null);
	    String path;
	    if (cursor == null) {
	        path = contentURI.getPath();
	    } else {
	        boolean found = cursor.moveToFirst();
	        int idx = cursor.getColumnIndex(MediaColumns.DATA);
	        // The found check keeps getString off a cursor that has no current row, and idx >= 0
	        // excludes the -1 that getColumnIndex returns for an absent column.
	        path = found && idx >= 0 ? cursor.getString(idx) : contentURI.getPath();
	        cursor.close();
	    }
	    return path;
	}
	
	public String getInternalStoragePath() {
		String ret = null;

		try {
			// Environment.getExternalStorageDirectory is looked up and invoked by reflection as a
			// static method, so the receiver is null; any failure is printed and null is returned.
			Method method = Environment.class.getMethod("getExternalStorageDirectory", null);
			File storage = (File)method.invoke(null, null);
			ret = storage.getPath();
		} catch(Exception e) {
			e.printStackTrace();
		}

		return ret;
	}




}
