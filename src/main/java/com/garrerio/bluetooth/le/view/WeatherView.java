/*
 * Shows a weather summary inflated from a layout. setInformation takes a JSON string, reads the
 * condition code, wind speed, humidity, temperature and pressure, and writes them into the three
 * child views. The condition code drives both the text from getWeatherKey and the background
 * image, which getDrawable finds by building a resource name from that code. initComponent must
 * run before setInformation because it fills the view fields, and the constructor calls it.
 */
package com.garrerio.bluetooth.le.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherView extends LinearLayout {
    /**
     * All three fields are filled once in initComponent and are afterwards only written to, by
     * setInformation.
     */
    private ImageView imageWeather;
    private TextView textWeather, textDescription;

    public WeatherView(Context context) {
        super(context);
        initComponent(context);
    }

    private void initComponent(Context context) {
        // Inflating with a null root drops the layout's own root parameters. The parameters passed
        // to addView below therefore decide the size, and the summary fills this view in both
        // directions.
        View view = LayoutInflater.from(context).inflate(R.layout.summary_weather, null, false);
        imageWeather = view.findViewById(R.id.imageWeather);
        textWeather = view.findViewById(R.id.textWeather);
        textDescription = view.findViewById(R.id.textDescription);
        this.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setInformation(String info, Context context) {
        try {
            // Malformed JSON, or a missing key among the five read below, throws JSONException.
            // The catch absorbs it, so the rest of the update is skipped for that call.
            JSONObject jsonInfo = new JSONObject(info);
            int conditionCode = jsonInfo.getInt("codeCondition");
            double wspeed = jsonInfo.getDouble("windSpeed");
            int humidity = jsonInfo.getInt("humidity");
            int temperature = jsonInfo.getInt("temperature");

            String stringWindSpeed = Utils.formatSpeed(wspeed, 0, true);
            // Example: humidity 65 gives "65 %".
            String stringHumidity = String.format("%d %s", humidity, "%");

            textWeather.setText(Utils.formatTemperature(temperature, true));
            // Pressure is read after the temperature text is already set. JSON without a pressure
            // key therefore still updates the temperature, but leaves the description and image as
            // they were.
            int pressure = jsonInfo.getInt("pressure");
            // Produces the condition text, a blank line, then three "label : value" lines for
            // wind, humidity and pressure. A code outside 0 to 47 makes the first line empty.
            String weatherInfo = String.format("%s\n\n%s : %s\n%s : %s\n%s : %d", getWeatherKey(conditionCode),
                    getResources().getString(R.string.activityWind), stringWindSpeed,
                    getResources().getString(R.string.activityHumidity), stringHumidity,
                    getResources().getString(R.string.activityPressure), pressure);
            textDescription.setText(weatherInfo);
            // The background is the drawable named from the code: for example, code 32 looks up
            // weather_32.
            imageWeather.setBackground(getDrawable(context, String.format("weather_%d", conditionCode)));
        } catch (JSONException e) {

        }
    }

    public Drawable getDrawable(Context c, String name) {
        // getIdentifier returns 0 when the package has no drawable of that name, and that id is
        // passed on to getDrawable unchanged.
        int resourceId = c.getResources().getIdentifier(name, "drawable", c.getPackageName());
        return c.getResources().getDrawable(resourceId);
    }

    /**
     * Maps a condition code from 0 to 47 to fixed English text. Several codes share the same text
     * (11 and 12, 38 and 39, 41 and 43). Any other value returns the empty string from the initial
     * assignment.
     */
    private String getWeatherKey(int key) {

        String dispKey = "";
        switch (key) {
            case 0:
                dispKey = "tornado";
                break;
            case 1:
                dispKey = "tropical storm";
                break;
            case 2:
                dispKey = "hurricane";
                break;
            case 3:
                dispKey = "severe thunderstorms";
                break;
            case 4:
                dispKey = "thunderstorms";
                break;
            case 5:
                dispKey = "mixed rain and snow";
                break;
            case 6:
                dispKey = "mixed rain and sleet";
                break;
            case 7:
                dispKey = "mixed snow and sleet";
                break;
            case 8:
                dispKey = "freezing drizzle";
                break;
            case 9:
                dispKey = "drizzle";
                break;
            case 10:
                dispKey = "freezing rain";
                break;
            case 11:
                dispKey = "showers";
                break;
            case 12:
                dispKey = "showers";
                break;
            case 13:
                dispKey = "snow flurries";
                break;
            case 14:
                dispKey = "light snow showers";
                break;
            case 15:
                dispKey = "blowing snow";
                break;
            case 16:
                dispKey = "snow";
                break;
            case 17:
                dispKey = "hail";
                break;
            case 18:
                dispKey = "sleet";
                break;
            case 19:
                dispKey = "dust";
                break;
            case 20:
                dispKey = "foggy";
                break;
            case 21:
                dispKey = "haze";
                break;
            case 22:
                dispKey = "smoky";
                break;
            case 23:
                dispKey = "blustery";
                break;
            case 24:
                dispKey = "windy";
                break;
            case 25:
                dispKey = "cold";
                break;
            case 26:
                dispKey = "cloudy";
                break;
            case 27:
                dispKey = "mostly cloudy (night)";
                break;
            case 28:
                dispKey = "mostly cloudy (day)";
                break;
            case 29:
                dispKey = "partly cloudy (night)";
                break;
            case 30:
                dispKey = "partly cloudy (day)";
                break;
            case 31:
                dispKey = "clear (night)";
                break;
            case 32:
                dispKey = "sunny";
                break;
            case 33:
                dispKey = "fair (night)";
                break;
            case 34:
                dispKey = "fair (day)";
                break;
            case 35:
                dispKey = "mixed rain and hail";
                break;
            case 36:
                dispKey = "hot";
                break;
            case 37:
                dispKey = "isolated thunderstorms";
                break;
            case 38:
                dispKey = "scattered thunderstorms";
                break;
            case 39:
                dispKey = "scattered thunderstorms";
                break;
            case 40:
                dispKey = "scattered showers";
                break;
            case 41:
                dispKey = "heavy snow";
                break;
            case 42:
                dispKey = "scattered snow showers";
                break;
            case 43:
                dispKey = "heavy snow";
                break;
            case 44:
                dispKey = "partly cloudy";
                break;
            case 45:
                dispKey = "thundershowers";
                break;
            case 46:
                dispKey = "snow showers";
                break;
            case 47:
                dispKey = "isolated thundershowers";
                break;
        }

        return dispKey;

    }
}
