/*
 * Fetches weather for a training's location and stores it on the Training as a JSON string.
 * initWithLocations asks a places service for the place nearest a latitude and longitude, and its
 * callback passes the first place found to getWeather, which requests a forecast for that place's
 * woeid. getWeather's callback pulls attributes out of the response by plain string search rather
 * than an XML parser, builds a JSON object from them plus the place, and calls
 * training.setWeather. Both requests are asynchronous, so the weather is set after these methods
 * return, and a failed request is only logged.
 */
package com.garrerio.bluetooth.le.soleasoft;

import android.util.Log;

import com.garrerio.bluetooth.le.orm.entity.Training;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWWeather {

	/** The weather services' address: the system property garrerio.weather.url, else the local server. */
	static String serverUrl() {
		String url = System.getProperty("garrerio.weather.url", "http://localhost:8091/");
		// Adds a trailing slash when missing, so a base with or without one gives a single slash
		// before the paths appended below.
		return url.endsWith("/") ? url : url + "/";
	}

	String locale = "";
	ArrayList<JSONObject> results ;

    public void getWeather(final JSONObject place,final Training training) {
    	try {
            // getLong throws JSONException if the place has no woeid or it is not numeric; that is
            // caught at the end and nothing is requested. A woeid of 0 also stops here.
            long woeid = place.getLong("woeid");
            if(woeid == 0 || String.format("%d", woeid).equals("")){
            	return;
            }
            String url = String.format(serverUrl() + "forecastrss?w=%s&u=c", woeid);
    		AsyncHttpClient client = new AsyncHttpClient();
    		RequestParams params = new RequestParams();
    		params.put("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_6; en-us) AppleWebKit/525.27.1 (KHTML, like Gecko) Version/3.2.1 Safari/525.27.1");
    		client.get(url, params, new AsyncHttpResponseHandler(){
    			@Override
    			public void onSuccess(String response) {
    				// Values stay strings exactly as cut from the response; only the wind
    				// direction is converted further, into a label.
    				final String temperature = getXMLValueFromFlatXMLString(response, "yweather:condition", "temp");
			        String humidity = getXMLValueFromFlatXMLString(response, "yweather:atmosphere", "humidity");
			        String windSpeed = getXMLValueFromFlatXMLString(response, "yweather:wind", "speed");
			        String windDirection = getXMLValueFromFlatXMLString(response, "yweather:wind", "direction");
			        String windDirectionLabel = getWindDirection(windDirection);
			        String codeCondition = getXMLValueFromFlatXMLString(response, "yweather:condition", "code");
			        String weatherCondition = getXMLValueFromFlatXMLString(response, "yweather:condition", "text");
			        String pressure = getXMLValueFromFlatXMLString(response, "yweather:atmosphere", "pressure");
			        String weatherStation = getXMLValueFromFlatXMLString(response, "yweather:location", "city");
			        String weatherIcon = getXMLValueFromFlatXMLString(response, "img", "src");
			        
			        JSONObject object = new JSONObject();
			        
					try {
						object.put("temperature", temperature);
						object.put("humidity", humidity);
				        object.put("windSpeed", windSpeed);
				        object.put("windDirection", windDirection);
				        object.put("windDirectionLabel", windDirectionLabel);
				        object.put("codeCondition", codeCondition);
				        object.put("weatherCondition", weatherCondition);
				        object.put("pressure", pressure);
				        object.put("weatherStation", weatherStation);
				        object.put("weatherIcon", weatherIcon);
				        // The whole place object is nested under "place", so the stored string
				        // carries the location along with the weather.
				        object.put("place", place);
				        training.setWeather(object.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
    			@Override
    			public void onFailure(Throwable error, String content) {
    				Log.v("bb", "arg0:"+ error+",arg1:"+ content);
    			}  
    		}); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    
    public void initWithLocations(final Training training, double lat,double lon) {
        // %1.0f rounds each coordinate to a whole degree, e.g. lat 45.67 and lon -73.4 become 46
        // and -73, so the lookup is coarse.
        String url = String.format(serverUrl() + "services/rest/?method=flickr.places.findByLatLon&api_key=%s&lat=%1.0f&lon=%1.0f&format=json", "YOUR_FLICKR_API_KEY", lat, lon);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10_5_6; en-us) AppleWebKit/525.27.1 (KHTML, like Gecko) Version/3.2.1 Safari/525.27.1");
		client.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(String response) {
				// The reply is JSONP: removing the jsonFlickrApi( prefix and then the last
				// character, the closing parenthesis, leaves plain JSON, e.g.
				// jsonFlickrApi({"stat":"ok"}) becomes {"stat":"ok"}.
				response = response.replace("jsonFlickrApi(", "");
				response = response.substring(0, response.length()-1);
				try {
					JSONObject object = new JSONObject(response);
					if(object.getString("stat").equals("ok")){
						JSONArray places = object.getJSONObject("places").getJSONArray("place");
						if(places.length()>0){
							// Only the first place is used; a stat other than ok, an empty list or
							// a zero woeid means no weather request is made.
							JSONObject place = places.getJSONObject(0);
							long woeid = place.getLong("woeid");
							if(woeid != 0){
								getWeather(place, training);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Log.v("aa", "arg0:"+ error+",arg1:"+ content);
			}  
		}); 
    }
    
    /**
     * Cuts a value out of the text with indexOf. Every call in this class passes a non-empty key,
     * so the third branch is the one used: it keeps the text from the tag's first "<tag", takes
     * what follows the key up to the first "/>" after that point, drops the two characters =" and
     * cuts at the next quote.
     */
    private String getXMLValueFromFlatXMLString(String myFlatXMLString, String myTag, String myKey) {

        String mySearchStringBegin;
        String mySearchStringEnd;
        
        if (myKey == null) {
            mySearchStringBegin = String.format("<%s>", myTag);
            mySearchStringEnd = String.format("</%s>", myTag);
        } else if (myKey.equals("")) {
            mySearchStringBegin = String.format("<%s", myTag);
            mySearchStringEnd = String.format("</%s>", myTag);
        } else {
            // An absent tag gives an empty value, as an absent key does.
            int pos = myFlatXMLString.indexOf(String.format("<%s", myTag));
            if (pos < 0) return "";
            myFlatXMLString = myFlatXMLString.substring(pos, myFlatXMLString.length());
            mySearchStringBegin = String.format("%s", myKey);
            mySearchStringEnd = "/>";
        }

        int positionBegin = myFlatXMLString.indexOf(mySearchStringBegin);
        int positionEnd = myFlatXMLString.indexOf(mySearchStringEnd);

        // A key first found only after the tag's closing "/>", or a response with no "/>" after
        // the tag, fails this test and gives "".
        if (positionBegin < positionEnd) {
            int begin = positionBegin + mySearchStringBegin.length();
            int end = positionEnd;
            String myXMLValue = myFlatXMLString.substring(begin, end);
            if (myKey == null) {
                return "";
            } else if (myKey.equals("")) {
                begin = myXMLValue.indexOf(">");
                begin += myXMLValue.substring(0, begin).length();
                end -= begin;
                return myXMLValue.substring(begin, end);
            } else {
                // E.g. for <yweather:wind speed="12" direction="100"/> and key direction, the
                // slice after the key is ="100", substring(2) leaves 100" and cutting at the quote
                // gives 100.
                myXMLValue = myXMLValue.substring(2, myXMLValue.length());
                end = myXMLValue.indexOf("\"");
                return myXMLValue.substring(0, end);
            }
        }
        return "";
    }
    
    /**
     * Maps wind degrees to a 16-point label using the bands below, e.g. 100 gives "E"; -1 and
     * other negatives give "", as does an empty value from a missing attribute.
     */
    private String getWindDirection(String myDirection) {

        String returnedString = "";
        // An empty string maps to -1 so it takes the empty-label case; any other text must parse
        // as an int, or parseInt throws NumberFormatException.
        int degrees = myDirection.isEmpty() ? -1 : Integer.parseInt(myDirection);

        if (degrees == -1) {
            returnedString = "";
        } else if (degrees >= 0 && degrees < 23) {
            returnedString = "N";
        } else if (degrees >= 23 && degrees < 45) {
            returnedString = "NNE";
        } else if (degrees >= 45 && degrees < 68) {
            returnedString = "NE";
        } else if (degrees >= 68 && degrees < 90) {
            returnedString = "ENE";
        } else if (degrees >= 90 && degrees < 113) {
            returnedString = "E";
        } else if (degrees >= 113 && degrees < 135) {
            returnedString = "ESE";
        } else if (degrees >= 135 && degrees < 158) {
            returnedString = "SE";
        } else if (degrees >= 158 && degrees < 180) {
            returnedString = "SSE";
        } else if (degrees >= 180 && degrees < 203) {
            returnedString = "S";
        } else if (degrees >= 203 && degrees < 225) {
            returnedString = "SSW";
        } else if (degrees >= 225 && degrees < 248) {
            returnedString = "SW";
        } else if (degrees >= 248 && degrees < 270) {
            returnedString = "WSW";
        } else if (degrees >= 270 && degrees < 293) {
            returnedString = "W";
        } else if (degrees >= 293 && degrees < 315) {
            returnedString = "WNW";
        } else if (degrees >= 315 && degrees < 338) {
            returnedString = "NW";
        } else if (degrees >= 338 && degrees < 355) {
            returnedString = "NNW";
        } else if (degrees >= 355) {
            returnedString = "N";
        }
        return returnedString;
    }
    
}
