/*
 * Displays each sensor as a list row, binding one map entry's key and the reading held in its
 * JSONObject.
 */
package com.garrerio.bluetooth.le.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One row per sensorMap entry: the key (the sensor's address) is shown as its name, and the value
 * field shown depends on the JSON "type".
 */
public class SensorAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    /**
     * Rows are derived from this map on every call, so they follow its iteration order, which a
     * HashMap does not fix.
     */
    private Map<String, JSONObject> sensorMap;
    private Context context;

    public SensorAdapter(Context context, Map<String, JSONObject> sensorMap) {
        this.context = context;
        this.sensorMap = sensorMap;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return this.sensorMap.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        if (view == null) {
            view = inflater.inflate(R.layout.sensor_list_item, null);
        }
        TextView txtSensorname = view.findViewById(R.id.txtSensorname);
        // The key set is copied to an array on every bind to reach the key at position, so each
        // row costs time linear in the map size.
        String key = (String) this.sensorMap.keySet().toArray()[position];
        txtSensorname.setText(key);
        JSONObject sensorData = this.sensorMap.get(key);

        // getString throws JSONException for a missing key, including a missing "type"; the empty
        // catch leaves the value blank and still returns the row.
        try {
            TextView txtSensorValue = view.findViewById(R.id.txtValue);
            // Cleared first so a recycled row shows nothing when the type is unknown or a field is
            // missing.
            txtSensorValue.setText("");

            if (sensorData.getString("type").equals("heartrate")) {
                txtSensorValue.setText(sensorData.getString("hr"));

            } else if (sensorData.getString("type").equals("power")) {
                txtSensorValue.setText(sensorData.getString("power"));

            } else if (sensorData.getString("type").equals("combo")) {
                // Combo rows show speed and the "candence" field separated by a space, for example
                // "24.5 88".
                txtSensorValue.setText(sensorData.getString("speed") + " " + sensorData.getString("candence"));

            }
        } catch (JSONException e) {

        }


        return view;
    }

}
