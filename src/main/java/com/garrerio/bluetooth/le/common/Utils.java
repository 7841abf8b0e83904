/*
 * Static helpers for a BLE fitness app. They keep per-device-type connection flags and addresses
 * in shared static arrays indexed by the INDEX_ constants, and match advertised names and GATT ids
 * against known constants. They also build the fixed activity list and format workout values
 * (distance, speed, pace, altitude, temperature, dates) as display or spoken text. Unit-aware
 * formatters read the metric flag from IMEngine.getInstance().setting on every call and load
 * labels through GarreRioApplication, so both must be initialised before any formatter runs. Two
 * screenshot helpers render a view into a bitmap and also write it as a PNG to external storage.
 */
package com.garrerio.bluetooth.le.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.garrerio.bluetooth.le.GarreRioApplication;
import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.ble.SampleGattAttributes;
import com.garrerio.bluetooth.le.engine.IMEngine;
import com.garrerio.bluetooth.le.entity.ActivityType;
import com.garrerio.bluetooth.le.entity.Setting;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Utility methods
 */
public class Utils {
	/**
	 * Sizes both static arrays below, so every INDEX_ constant must stay in 0..DEVICE_TYPES-1. A
	 * new device type needs a new index plus matching cases in getDeviceName, getDeviceAddress and
	 * getDeviceIndexByName.
	 */
	public final static int DEVICE_TYPES = 3;
	
	public final static int INDEX_POWER = 0;
	public final static int INDEX_HEARTRATE = 1;
	public final static int INDEX_BIKE = 2;
	
	
	/**
	 * Maps an index to its name constant; any index other than the three known ones yields the
	 * empty string rather than failing.
	 */
	public static String getDeviceName(int index) {
		String dName = "";
		switch (index) {
		case INDEX_POWER:
			dName = Constants.BLE_DEVICE_NAME_POWER;
			break;
		case INDEX_HEARTRATE:
			dName = Constants.BLE_DEVICE_NAME_HRM;
			break;
		case INDEX_BIKE:
			dName = Constants.BLE_DEVICE_NAME_BSC;
			
			break;

		default:
			break;
		}
		
		return dName;
	}
	
	/**
	 * One connection flag per device type, all false until set. The setter and getter index the
	 * array directly, so an index outside 0..2 (including the -1 from getDeviceIndexByName) throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static boolean[] mCurrentConnect  = new boolean[DEVICE_TYPES]; 
	
	public static void setCurrentBluetoothDevice(int index, boolean connectState) {
		mCurrentConnect[index] = connectState;
	}
	
	public static boolean getCurrentBluetoothDevice(int index) {
		return mCurrentConnect[index];
	}
	
	/**
	 * Entries are null until setDeviceAddress stores one, so getDeviceAddress returns null for a
	 * known index that was never set and "" only for an unknown index.
	 */
	public static  String[] mDeviceAddresses = new String[DEVICE_TYPES];
	
	public static void setDeviceAddress(int index, String deviceAddress) {
		mDeviceAddresses[index] = deviceAddress;
	}
	
	public static String getDeviceAddress(int index) {
		String dAddress = "";
		switch (index) {
		case INDEX_POWER:
			dAddress = mDeviceAddresses[INDEX_POWER];
			break;
		case INDEX_HEARTRATE:
			dAddress = mDeviceAddresses[INDEX_HEARTRATE];
			break;
		case INDEX_BIKE:
			dAddress = mDeviceAddresses[INDEX_BIKE];
			break;

		default:
			break;
		}
		
		return dAddress;
	}
	
	/**
	 * Tests containment in a fixed order (power, then heart rate, then bike), so a name containing
	 * several known names resolves to the first match. Returns -1 when none match; a null name
	 * throws NullPointerException.
	 */
	public static int getDeviceIndexByName(String deviceName) {
		int index = -1;
		if(deviceName.contains(Constants.BLE_DEVICE_NAME_POWER)) {
			index = INDEX_POWER;
		} else if (deviceName.contains(Constants.BLE_DEVICE_NAME_HRM)) {
			index = INDEX_HEARTRATE;
		} else if (deviceName.contains(Constants.BLE_DEVICE_NAME_BSC)) {
			index = INDEX_BIKE;
		}
		return index;
	}
	
	/**
	 * Holder that starts as the placeholder name "NO DEVICES" with an empty address until its
	 * public fields are assigned.
	 */
	public static class DeviceInfo {
		public String deviceName = "NO DEVICES";
		public String deviceAddress = "";
	}
	
	public static final int ERROR_MSG_NO_GOOGLEMAP = -1;
	
    /**
     * Builds a new list of 17 entries on every call, with names loaded from string resources and
     * icon names given as plain strings. List position is not the id: id 13 sits at index 2, and
     * ids 14 to 17 follow id 12. Callers must therefore look entries up by id rather than by
     * position.
     */
    public static ArrayList<ActivityType> getActivityList(Context c) {
   	 ArrayList<ActivityType> al = new ArrayList<ActivityType>();
    	
    	 // The variable is pointed at a fresh ActivityType before each add, so every list element
    	 // is a distinct object.
    	 ActivityType it = new ActivityType();
    	 it.setId(1); it.setName(c.getString(R.string.activity1)); it.setIconName("fitness_icon_select_running");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(2);it.setName(c.getString(R.string.activity2)); it.setIconName("fitness_icon_select_indoor_biking_29");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(13);it.setName(c.getString(R.string.activity13)); it.setIconName("fitness_icon_select_yoga");
    	 al.add(it);
    	 
    	 it = new ActivityType();
    	 it.setId(3);it.setName(c.getString(R.string.activity3)); it.setIconName("fitness_icon_select_boxing");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(4);it.setName(c.getString(R.string.activity4)); it.setIconName("fitness_icon_select_cardio_training");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(5);it.setName(c.getString(R.string.activity5)); it.setIconName("fitness_icon_select_dancing");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(6);it.setName(c.getString(R.string.activity6)); it.setIconName("fitness_icon_select_eliptical_bike");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(7);it.setName(c.getString(R.string.activity7)); it.setIconName("fitness_icon_select_indoor_biking_35");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(8);it.setName(c.getString(R.string.activity8)); it.setIconName("fitness_icon_select_machine_workout");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(9);it.setName(c.getString(R.string.activity9)); it.setIconName("fitness_icon_select_pull_up");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(10);it.setName(c.getString(R.string.activity10)); it.setIconName("fitness_icon_select_rowing");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(11);it.setName(c.getString(R.string.activity11)); it.setIconName("fitness_icon_select_treadmills");
    	 al.add(it);
    	 
    	 it = new ActivityType();
    	 it.setId(12);it.setName(c.getString(R.string.activity12)); it.setIconName("fitness_icon_select_weight_workout");
    	 al.add(it);
    	 
    	 it = new ActivityType();
    	 it.setId(14);it.setName(c.getString(R.string.activity14)); it.setIconName("fitness_icon_select_walking");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(15);it.setName(c.getString(R.string.activity15)); it.setIconName("fitness_icon_select_hiking");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(16);it.setName(c.getString(R.string.activity16)); it.setIconName("fitness_icon_select_swimming");
    	 al.add(it);
    	 it = new ActivityType();
    	 it.setId(17);it.setName(c.getString(R.string.activity17)); it.setIconName("fitness_icon_select_other");
    	 al.add(it);
    	 
    	 return al;
    }
    
    /**
     * Service ids must match exactly, while device names in isAvailableBLEDevice only need to
     * contain a known name.
     */
    public static boolean isAvailableBLEService(String id) {
    	return id.equals(SampleGattAttributes.HEART_RATE_MEASUREMENT)
    			|| id.equals(SampleGattAttributes.CYCLEPOWER_MEASUREMENT)
    			|| id.equals(SampleGattAttributes.BSC_RATE_UDID)
    			;
    }
    
    /**
     * Any substring match counts, so a known name with a prefix or suffix is accepted; a null id
     * throws NullPointerException.
     */
    public static boolean isAvailableBLEDevice(String id) {
    	return id.contains(Constants.BLE_DEVICE_NAME_POWER)
    			|| id.contains(Constants.BLE_DEVICE_NAME_BSC)
    			|| id.contains(Constants.BLE_DEVICE_NAME_HRM)
    			;
    }
    
    /**
     * Parses len hex characters starting at s and scales them by 16^pow. Example: "1A2B" with s=2,
     * len=2, pow=2 takes "2B" = 43 and returns 43*256 = 11008. A slice running past the end
     * returns 0 instead of throwing. Non-hex characters throw NumberFormatException, and the
     * double-to-int cast saturates at Integer.MAX_VALUE for very large results.
     */
    public static int getValueForOctet(String octet, int s, int len, int pow) {
    	int ret = 0;
    	if (s + len - 1 < octet.length()) {
    		ret = (int) (Integer.parseInt(octet.substring(s, s + len ), 16) * Math.pow(16, pow));
    	} 
    	return ret;
    }
    
    /**
     * Wall-clock epoch milliseconds taken from a fresh Calendar.
     */
    public static long getNow() {
    	return Calendar.getInstance().getTimeInMillis();
    }
    
    
    // calendar (phone time)
    public static long getGMTNow() {
        // Returns exactly what getNow returns, with no zone shift applied.
        return getNow();
    }
    
    /**
     * Returns its input unchanged, so every date and month helper below formats or buckets the raw
     * epoch value in the device's default time zone.
     */
    public static long transferGMT2Calendar(long gmtLong) {
        return gmtLong;
    }
    
    /**
     * Produces sign, hours, minutes and seconds, each at least two digits, joined by a colon and a
     * space; fractions are truncated. Example: -3725.9 gives hours 1, minutes (int)125.9/60 = 2,
     * seconds (int)(3725.9 % 60) = 5, so "-01: 02: 05". Hours of 100 or more print three digits.
     */
    public static String formatTimeInterval(double timeInterval) {
    	String signal = "";
    	if (timeInterval < 0) {
    		signal = "-";
    	}
    	// The sign is captured first so that division and % work on a positive value; Java's % on
    	// a negative operand would give negative minutes and seconds.
    	timeInterval = Math.abs(timeInterval);
    	return String.format("%s%s%02d: %02d", signal, ((int)(timeInterval / 3600)) > 0? 
    				String.format("%02d: ", (int)(timeInterval / 3600)):"00: ",
    				(int)(timeInterval % 3600) / 60,
				    (int)(timeInterval % 60));
    }
    
    /**
     * Drops the leading hour field when it is zero, otherwise only the leading zero of the hours.
     * Example: 125 gives "00: 02: 05", which becomes " 02: 05" (the space after the colon is
     * kept); 3725 gives "1: 02: 05". A negative result starts with "-", so neither branch applies
     * to it.
     */
    public static String formatTimeIntervalHHM(double timeInterval) {
    	String ret = formatTimeInterval(timeInterval);
    	if (ret.substring(0,3).equals("00:")) {
    		ret = ret.substring(3, ret.length());
    	} else if (ret.substring(0,1).equals("0")) {
    		ret = ret.substring(1, ret.length());
    	}
    	return ret;
    }
    
    /**
     * Input is metres. Metric values below 500 print whole truncated metres; otherwise the value
     * is divided by 1000 into km, or further multiplied by the miles-per-kilometre factor for
     * imperial. Two decimals are used below 100 units and one from 100 upward. Example: 1234 gives
     * "1.23 km" metric, or 0.767 rounding to "0.77 mi" imperial. Under imperial, 300 prints "0.19
     * mi" because miles are used even below 500. String.format uses the default locale, so the
     * decimal separator may be a comma.
     */
    public static String formatDistance(double distance, boolean hasSymbol) {
    	Setting setting = IMEngine.getInstance().setting;
    	String formattedDistance;
    	String mileSymbol, kmSymbol, meterSymbol;
    	
		// Each label gets a leading space here, so the number formats below append it with no
		// extra separator.
		if(hasSymbol) {
			mileSymbol = String.format(" %s", GarreRioApplication.getApplication().getResources().getString(R.string.mi));
			kmSymbol = String.format(" %s", GarreRioApplication.getApplication().getResources().getString(R.string.km));
			meterSymbol = String.format(" %s", GarreRioApplication.getApplication().getResources().getString(R.string.m));
		} else {
			mileSymbol = "";
			kmSymbol = "";
			meterSymbol = "";
		}
    	if(distance < 500) {
        	if(!setting.getProfile().isMetric()) {
            	// The cast binds to distance before the division, so the arithmetic runs in float.
            	float floatDistance = (float) distance/1000*0.6213712f;   
            	if(floatDistance < 100f) { 
            		formattedDistance = String.format("%1.2f%s", floatDistance, mileSymbol);
                } else {
                	formattedDistance = String.format("%1.1f%s", floatDistance, mileSymbol);
                }
        	} else {
        		formattedDistance = String.format("%d%s", (int)distance, meterSymbol);
        	}
    	} else {
    		float floatDistance = (float) distance/1000;
        	if(!setting.getProfile().isMetric()) {
            	floatDistance = floatDistance*0.6213712f;
            	if(floatDistance < 100f) { 
            		formattedDistance = String.format("%1.2f%s", floatDistance, mileSymbol);
                } else {
                	formattedDistance = String.format("%1.1f%s", floatDistance, mileSymbol);
                }
        	} else {
            	if(floatDistance<100) { 
            		formattedDistance = String.format("%1.2f%s", floatDistance, kmSymbol);
                } else {
                	formattedDistance = String.format("%1.1f%s", floatDistance, kmSymbol);
                }
        	}
    	}
    	
		return formattedDistance;
	}
    
	/**
	 * Returns only the leading-space unit label that formatDistance would append, chosen by the
	 * same thresholds: metres for metric under 500, km for metric at 500 and above, and miles
	 * whenever the profile is imperial. This lets callers show the number from formatDistance(d,
	 * false) and its unit separately; the inner 100 checks return the same label on both branches.
	 */
	public static String formatDistanceUnit(double distance) {
    	Setting setting = IMEngine.getInstance().setting;
    	String formattedDistance;
    	String mileSymbol, kmSymbol, meterSymbol;
    	
    	mileSymbol = String.format(" %s", GarreRioApplication.getApplication().getResources().getString(R.string.mi));
    	kmSymbol = String.format(" %s", GarreRioApplication.getApplication().getResources().getString(R.string.km));
    	meterSymbol = String.format(" %s", GarreRioApplication.getApplication().getResources().getString(R.string.m));
		
    	if(distance < 500) {
        	if(!setting.getProfile().isMetric()) {
            	distance = distance/1000*0.6213712f;   
            	if(distance < 100f) { 
            		formattedDistance = String.format("%s", mileSymbol);
                } else {
                	formattedDistance = String.format("%s", mileSymbol);
                }
        	} else {
        		formattedDistance = String.format("%s", meterSymbol);
        	}
    	} else {
    		distance = distance/1000;
        	if(!setting.getProfile().isMetric()) {
            	distance = distance*0.6213712f;
            	if(distance < 100f) { 
            		formattedDistance = String.format("%s", mileSymbol);
                } else {
                	formattedDistance = String.format("%s", mileSymbol);
                }
        	} else {
            	if(distance<100) { 
            		formattedDistance = String.format("%s", kmSymbol);
                } else {
                	formattedDistance = String.format("%s", kmSymbol);
                }
        	}
    	}
    	
		return formattedDistance;
	}
    
    /**
     * Input is treated as km/h and scaled by the miles-per-kilometre factor when imperial. decimal
     * picks 2, 1 or 0 places, and speeds of 100 or more are forced to 0 places. Any other decimal
     * value leaves the result empty. Example: 20 km/h imperial gives 12.427, printed with decimal
     * 2 as "12.43" plus a space and the unit. With hasSymbol false the format still appends a
     * trailing space.
     */
    public static String formatSpeed(double speed, int decimal, boolean hasSymbol) {
    	Setting setting = IMEngine.getInstance().setting;
    	String formattedSpeed = "";
    	String speedUnitSymbol = hasSymbol? formatSpeedUnit():"";
    	if(!setting.getProfile().isMetric()) {
    		speed = speed*0.6213712f;
    	}
    	if(speed >= 100) decimal = 0;
    	if(decimal == 2) {  
    		formattedSpeed = String.format("%1.2f %s", speed, speedUnitSymbol);
        }
        if(decimal == 1) {
    		formattedSpeed = String.format("%1.1f %s", speed, speedUnitSymbol);
        }
        if(decimal == 0) {
    		formattedSpeed = String.format("%1.0f %s", speed, speedUnitSymbol);
        }
        
        // Runs after the decimal branches and overrides them, so an exact zero prints as "0"
        // rather than "0.00".
        if(speed == 0.0) {
    		formattedSpeed = String.format("%d %s", (int)speed, speedUnitSymbol);
        }
    	return formattedSpeed;
	}
    
    /**
     * Same rounding rules as formatSpeed, but the unit comes from the voice strings and carries
     * its own leading space, so with hasSymbol false there is no trailing space. There is no zero
     * override, so 0 with decimal 2 reads "0.00".
     */
    public static String formatSpeedForVoice(Context c, double speed, int decimal, boolean hasSymbol) {
    	Setting setting = IMEngine.getInstance().setting;
    	String formattedSpeed = "";
    	String speedUnitSymbol = "";
    	if(hasSymbol) {
			if(!setting.getProfile().isMetric()) {
	            speedUnitSymbol = String.format(" %s", c.getResources().getString(R.string.speed_unit_mile_voice));
			} else {
	            speedUnitSymbol = String.format(" %s", c.getResources().getString(R.string.speed_unit_meter_voice));
			}
    	}
    	if(!setting.getProfile().isMetric()) {
    		speed = speed*0.6213712f;
    	}
    	if(speed >= 100) decimal = 0;
    	if(decimal == 2) {  
    		formattedSpeed = String.format("%1.2f%s", speed, speedUnitSymbol);
        }
        if(decimal == 1) {
    		formattedSpeed = String.format("%1.1f%s", speed, speedUnitSymbol);
        }
        if(decimal == 0) {
    		formattedSpeed = String.format("%1.0f%s", speed, speedUnitSymbol);
        }
    	
    	return formattedSpeed;

    }
    
    public static String formatSpeedUnit() {
    	Setting setting = IMEngine.getInstance().setting;
    	String speedUnit;
    	if(setting.getProfile().isMetric()) {
    		speedUnit = GarreRioApplication.getApplication().getResources().getString(R.string.kmh);
    	} else {
    		speedUnit = GarreRioApplication.getApplication().getResources().getString(R.string.mph);
    	}
        
        return speedUnit;
    }
    
    /**
     * Calories are not unit-converted. With a symbol the format's own space and the label's
     * leading space both appear, so 12.34 becomes "12.3", two spaces, then the unit. An exact zero
     * becomes "0" with no unit, whatever hasSymbol is.
     */
    public static String formatCalories(double calories, boolean hasSymbol) {
    	//no need to transfer unit
    	Setting setting = IMEngine.getInstance().setting;
    	String formattedCalories = "";
    	
    	String caloriesUnitSymbol = String.format(" %s", formatCaloriesUnit());

    	if(hasSymbol) {
    		formattedCalories = String.format("%1.1f %s", calories, caloriesUnitSymbol);
    	} else {
    		formattedCalories = String.format("%1.1f", calories);
    	}
        if(calories == 0.0) {
        	formattedCalories = String.format("%1.0f", calories);
        }
        
    	return formattedCalories;
    }
    
    public static String formatCaloriesUnit() {
    	return GarreRioApplication.getApplication().getResources().getString(R.string.kcal);
    }
    
    /**
     * The cast truncates toward zero, so 72.9 prints as 72, followed by a space and the unit when
     * hasSymbol is set.
     */
    public static String formatHeart(double heart, boolean hasSymbol) {
    	String formattedHeart = "";
    	if(hasSymbol) {
    		formattedHeart = String.format("%d %s", (int)heart, formatHeartUnit());
    	} else {
    		formattedHeart = String.format("%d", (int)heart);
    	}
    	
    	return formattedHeart;
    }
        
    public static String formatHeartUnit() {
    	return GarreRioApplication.getApplication().getResources().getString(R.string.bpm);
    }

    /**
     * Same truncating integer format as formatHeart, using the power unit label.
     */
    public static String formatPower(double power, boolean hasSymbol) {
    	String formattedPower = "";
    	if(hasSymbol) {
    		formattedPower = String.format("%d %s", (int)power, formatPowerUnit());
    	} else {
    		formattedPower = String.format("%d", (int)power);
    	}
    	
    	return formattedPower;
    }
    
    public static String formatPowerUnit() {
    	return GarreRioApplication.getApplication().getResources().getString(R.string.watt);
    }
    
    /**
     * Same truncating integer format as formatHeart, using the cadence unit label.
     */
    public static String formatCadence(double cadence, boolean hasSymbol) {
    	String formattedCadence = "";
    	if(hasSymbol) {
    		formattedCadence = String.format("%d %s", (int)cadence, formatCadenceUnit());
    	} else {
    		formattedCadence = String.format("%d", (int)cadence);
    	}
    	
    	return formattedCadence;
    }
    
    public static String formatCadenceUnit() {
    	return GarreRioApplication.getApplication().getResources().getString(R.string.rpm);
    }
    
    
    /**
     * Imperial converts metres to feet and truncates: 100 m becomes (int)328.084 = 328. The unit
     * string is padded twice (once in formatAltitudeUnit, once here) on top of the format's own
     * space, so the number and unit end up three spaces apart.
     */
    public static String formatAltitude(int altitude, boolean hasSymbol) {
    	Setting setting = IMEngine.getInstance().setting;
    	
    	if(!setting.getProfile().isMetric()) {
    		altitude = (int)(altitude*3.28084f);
    	}
    	
    	String formattedAltitude = "";
    	String altitudeUnitSymbol = String.format(" %s", formatAltitudeUnit());

    	if(hasSymbol) {
    		formattedAltitude = String.format("%d %s", altitude, altitudeUnitSymbol);
    	} else {
    		formattedAltitude = String.format("%d", altitude);
    	}
    	
    	return formattedAltitude;
    }
    
    /**
     * Chooses metres or feet from the same metric flag formatAltitude uses, and returns the label
     * with a leading space.
     */
    public static String formatAltitudeUnit() {
    	Setting setting = IMEngine.getInstance().setting;
    	String altitudeUnit = "";
    	
    	if(setting.getProfile().isMetric()) {
    		altitudeUnit = String.format(" %s", GarreRioApplication.getApplication().getResources().getString(R.string.m));
    	} else {
    		altitudeUnit = String.format(" %s", GarreRioApplication.getApplication().getResources().getString(R.string.feet));
    	}
    	
    	return altitudeUnit;
    }

    /**
     * time is seconds per km; imperial divides by the miles-per-kilometre factor to get seconds
     * per mile. Example: 300 s/km gives 482 s/mi, then "00: 08: 02", then " 08: 02" after the hour
     * field is stripped, followed by a space and the unit when hasSymbol is set.
     */
    public static String formatPace(long time, boolean hasSymbol) {
    	Setting setting = IMEngine.getInstance().setting;
    	if(!setting.getProfile().isMetric()) {
    		time = (long) (time / 0.6213712);
    	}
    	String ret = formatTimeInterval(time);
    	if (ret.substring(0,3).equals("00:")) {
    		ret = ret.substring(3, ret.length());
    	} else if (ret.substring(0,1).equals("0")) {
    		ret = ret.substring(1, ret.length());
    	}
    	
    	String formattedPace = ret;
    	if(hasSymbol) {
    		formattedPace = String.format("%s %s", ret, formatPaceUnit());
    	}
    	
    	// The check uses the converted value, so imperial switches to "-" sooner: 2300 s/km is
    	// about 3701 s/mi and prints "-". The result is "-" with or without a symbol.
    	if(time > 3600) {
    		formattedPace = "-";
    	}
    	

    	return formattedPace;
    }
    
    /**
     * Splits seconds into hours, minutes and seconds with floor, picks singular or plural voice
     * strings, and joins only the nonzero parts. Example: 3725.9 gives 1 hour, 2 minutes and 5
     * seconds. Input under one second yields an empty string.
     */
    public static String formatPaceForSpeech(Context c, double time) {
    	String ret = "";
    	
    	int hours = (int) Math.floor(time/60/60);
    	double rest = time - hours*60*60;
    	int minutes = (int) Math.floor(rest/60);
    	rest = rest - minutes*60;
    	int seconds = (int) Math.floor(rest);
    	
		if(hours > 0) {
			if(hours == 1) {
				ret = String.format("%d %s", hours, c.getResources().getString(R.string.voiceHour));
			} else {
				ret = String.format("%d %s", hours, c.getResources().getString(R.string.voiceHours));
				
			}
		}
		
		if(minutes > 0) {
			if(hours>0) {
				ret = String.format("%s ", ret);
			}      	  
			if(minutes == 1) {
				ret = String.format("%s%d %s", ret, minutes, c.getResources().getString(R.string.voiceMinute));
			} else {
				ret = String.format("%s%d %s", ret, minutes, c.getResources().getString(R.string.voiceMinutes));
			}      	  
		}

		if(seconds > 0) {
			// A separating space is added only when an earlier part was written, so the result
			// never starts with a space.
			if(minutes > 0 || hours > 0) {
				ret = String.format("%s ", ret);
			}      	      	  
			if(seconds == 1) {
				ret = String.format("%s%d %s", ret, seconds, c.getResources().getString(R.string.voiceSecond));
			} else {
				ret = String.format("%s%d %s", ret, seconds, c.getResources().getString(R.string.voiceSeconds));
			}      	  
		}
    	return ret;
    }
    
    /**
     * Builds "/ " followed by the km or mi label, matching the unit that formatPace converted
     * into.
     */
    public static String formatPaceUnit() {
    	Setting setting = IMEngine.getInstance().setting;
    	String paceUnit = "";
    	
		if(setting.getProfile().isMetric()) {
			paceUnit = "/ " + GarreRioApplication.getApplication().getResources().getString(R.string.km);
		} else {
			paceUnit = "/ " + GarreRioApplication.getApplication().getResources().getString(R.string.mi);
		}
		
		return paceUnit;
    }
    
    /**
     * A new SimpleDateFormat is made on every call because the class is not thread-safe. It uses
     * the default locale and zone, so month names are localised. The pattern gives a two-digit
     * day, a short month name and a four-digit year.
     */
    public static String formatDate(long l) {
    	long t = Utils.transferGMT2Calendar(l);
    	SimpleDateFormat TDF = new SimpleDateFormat("dd MMM yyyy");
    	return TDF.format(t);    	
    }

    public static String formatMonthDate(long l) {
    	long t = Utils.transferGMT2Calendar(l);
    	SimpleDateFormat TDF = new SimpleDateFormat("MMM yyyy");
    	return TDF.format(t);    	
    }
    
    public static String formatDateD(long l) {
    	long t = Utils.transferGMT2Calendar(l);
    	SimpleDateFormat TDF = new SimpleDateFormat("EEE, dd MMM yyyy");
    	return TDF.format(t);    	
    }
    
    /**
     * 24-hour clock time in the default time zone.
     */
    public static String formatDateT(long l) {
    	long t = Utils.transferGMT2Calendar(l);
    	SimpleDateFormat TDF = new SimpleDateFormat("HH:mm:ss");
    	return TDF.format(t);    	
    }
    
    /**
     * Input is Celsius. Imperial uses F = C*9/5 + 32 truncated toward zero, so 21 becomes 69 (from
     * 69.8) and -18 becomes 0 (from -0.4). The degree sign is the single ℃ or ℉ character appended
     * with no space.
     */
    public static String formatTemperature(int temperature, boolean hasSymbol) {
		String temperatureUnit = "";
    	Setting setting = IMEngine.getInstance().setting;
    	if(setting.getProfile().isMetric()) {
        	if(hasSymbol) {
        		temperatureUnit = String.format("%d\u2103", temperature);   
            } else {
            	temperatureUnit = String.format("%d", temperature);
            }
    	} else {
    		temperature = (int) (1.0f*temperature*9/5 + 32);
        	if (hasSymbol) {
        		temperatureUnit = String.format("%d\u2109", temperature); 
            } else {
            	temperatureUnit = String.format("%d", temperature);
            }
    	}
    	return temperatureUnit;
    }
    
    /**
     * Sets the day to 1 and the hour and minute to 0 in the default zone, but keeps the input's
     * seconds and milliseconds. An input at 14:37:25.500 therefore yields 00:00:25.500 on the
     * first of that month, not exact midnight.
     */
    public static long getStartTimeOfMonth(long timeInMiliSec) {
    	Calendar startCal = Calendar.getInstance();
    	long t = transferGMT2Calendar(timeInMiliSec); 
    	startCal.setTimeInMillis(t);
    	startCal.set(Calendar.DATE, 1);
    	startCal.set(Calendar.HOUR_OF_DAY, 0);
    	startCal.set(Calendar.MINUTE, 0); 	
    	
    	return startCal.getTimeInMillis();
    }
    
    /**
     * getActualMaximum gives that month's real last day (28 to 31, leap years included). The hour
     * and minute are set to 23:59, while seconds and milliseconds are carried over from the input
     * as in getStartTimeOfMonth.
     */
    public static long getEndTimeOfMonth(long timeInMiliSec) {
    	Calendar endCal = Calendar.getInstance();
    	long t = transferGMT2Calendar(timeInMiliSec); 
    	endCal.setTimeInMillis(t);
    	endCal.set(Calendar.DATE, endCal.getActualMaximum(Calendar.DATE));
    	endCal.set(Calendar.HOUR_OF_DAY, 23);
    	endCal.set(Calendar.MINUTE, 59); 	
    	
    	return endCal.getTimeInMillis();
    }
    
    /**
     * Adds up the children's heights to get the full scrolled content height rather than the
     * visible height, and uses the view's own width. createBitmap throws IllegalArgumentException
     * if either size is 0, for example before layout, and that exception sits outside the try.
     * File errors are only logged, and the in-memory bitmap is returned either way.
     */
    public static Bitmap getScrollViewScreenShot(ScrollView scrollView) {
        //from scrollView get total height
    	int iHeight = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
                iHeight += scrollView.getChildAt(i).getHeight();
        }

        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), iHeight,
            Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(bitmap);
        // Renders the view and its children into the bitmap-backed canvas.
        scrollView.draw(canvas);
        
        try {
            // Writes to the root of external storage; mkdirs runs only if that directory is
            // missing.
            String mPath = Environment.getExternalStorageDirectory().toString();   
            File sddir = new File(mPath);
            if(!sddir.exists()) {
            	sddir.mkdirs();
            }
            
            // A fixed file name, shared with getScreenShot, so each call replaces the previous
            // image.
            File file =  new File(mPath + File.separator + "screen" + ".png");
            FileOutputStream fOut;
            fOut = new FileOutputStream(file);    
            if(fOut != null){              
              // PNG is lossless, so Android ignores the quality value of 90.
              bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
              fOut.close();
            }
      } catch (Exception e) {
            // Logs the exception's cause, which prints "null" when it has none; the stack trace is
            // printed separately.
            Log.e("tag",String.valueOf(e.getCause()));
            e.printStackTrace();
      }

        return bitmap;   
    }


    /**
     * Captures the layout through its drawing cache, which is its current drawn size. The image is
     * written to the same screen.png, and the method returns a copy decoded back from that file.
     * If any step fails, including a null cache making compress throw, the exception is caught and
     * the method returns null.
     */
    public static Bitmap getScreenShot(LinearLayout layout) {
            Bitmap bitmap, returnBitmap = null;
             
            layout.setDrawingCacheEnabled(true); 
            layout.buildDrawingCache();
            bitmap = layout.getDrawingCache();

            try {
              String mPath = Environment.getExternalStorageDirectory().toString();   
              File sddir = new File(mPath);
              if(!sddir.exists()) {
                  sddir.mkdirs();
              }

              File file =  new File(mPath + File.separator + "screen" + ".png");
              FileOutputStream fOut;

              fOut = new FileOutputStream(file);    

              if(fOut != null){              
                try {
                  bitmap.compress(Bitmap.CompressFormat.PNG, 90, fOut);
                } finally {
                  // finally closes the stream even if compress throws, and always before
                  // decodeFile reads the file back.
                  fOut.close();
                }
                // The cache bitmap belongs to the view and is freed by destroyDrawingCache below,
                // so an independent copy is decoded from disk for the caller.
                returnBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
              }
            } catch (Exception e) {
              Log.e("tag",String.valueOf(e.getCause()));
              e.printStackTrace();
            }
            // Runs on success and failure alike, switching the layout back to drawing without a
            // cache.
            layout.destroyDrawingCache();
            layout.setDrawingCacheEnabled(false);
            return returnBitmap;   
            }
    
    /**
     * Encodes the bitmap as PNG bytes in memory; no file is touched, and a null bitmap throws
     * NullPointerException.
     */
    public static byte[]   Bitmap2Bytes(Bitmap bm)   { 
        ByteArrayOutputStream  baos  =  new  ByteArrayOutputStream(); 
        bm.compress(Bitmap.CompressFormat.PNG,  100,  baos); 
        return  baos.toByteArray(); 
    }
        
    public static long fromSecToMiliSec(double sec) {
    	// Floors rather than rounds: 1.2345 s gives 1234 ms, and -0.0005 s gives -1.
    	return (long) Math.floor(sec*1000); 
    }
    
    public static double fromMiliSecToSec(long miliSec) {
    	// Divides as double, so 1500 gives 1.5 with no truncation.
    	return miliSec/1000.0;
    }
    
}
