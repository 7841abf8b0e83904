/*
 * Shows the details of one Bluetooth device slot, chosen by the caller through the "deviceIndex"
 * extra. The index picks the icon and is passed to Utils to check whether a device is current for
 * that slot and to read its name and address. The Engine from the application object performs the
 * disconnect and reports the link state.
 */
package com.garrerio.bluetooth.le;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrerio.bluetooth.le.ble.Engine;
import com.garrerio.bluetooth.le.common.Utils;

/**
 * device setting detail page controller.
 */
public class SettingBluetoothPowerActivity extends Activity {

    EditText mDeviceName;
    TextView mDeviceAddress;
    TextView mDeviceStatus;
    ImageView mDevicesIcon;
    Engine mEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_setting_power);
        mDeviceName = (EditText) findViewById(R.id.deviceName);
        mDeviceAddress = (TextView) findViewById(R.id.deviceNumber);
        mDeviceStatus = (TextView) findViewById(R.id.deviceStatus);
        mDevicesIcon = (ImageView) findViewById(R.id.icon);

        Intent intent = getIntent();
        // A missing extra falls back to slot 0, which selects the power strap icon.
        int deviceIndex = intent.getIntExtra("deviceIndex", 0);
        selectIcon(deviceIndex);
        // Requires the application object to be an GarreRioApplication; the cast fails otherwise.
        GarreRioApplication garreRioApplication = (GarreRioApplication) getApplicationContext();
        mEngine = garreRioApplication.getEngine();
        Button disconnect = (Button) findViewById(R.id.btnDisconnect);
        disconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only asks the engine to disconnect; the screen stays open and its labels are not
                // refreshed.
                mEngine.bluetoothDisconnect();
            }
        });

        Button btnback = (Button) findViewById(R.id.btnback);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With no current device, the name, address and status keep their layout defaults and the
        // disconnect button is removed from the layout.
        if (Utils.getCurrentBluetoothDevice(deviceIndex)) {
            mDeviceName.setText(Utils.getDeviceName(deviceIndex));
            mDeviceAddress.setText(Utils.getDeviceAddress(deviceIndex));
            // The status text changes only while the engine reports Bluetooth as connected;
            // otherwise the layout text stays.
            if (mEngine.getBluetoothState()) {
                mDeviceStatus.setText("Receiving Data");
            }

        } else {
            disconnect.setVisibility(View.GONE);
        }

    }

    /**
     * Maps slots 0, 1 and 2 to the power strap, heart-rate strap and combo icons; any other index
     * leaves the layout's image in place.
     */
    private void selectIcon(int index) {
        switch (index) {
        case 0:
            mDevicesIcon.setImageResource(R.drawable.settings_icon_power_strap);
            break;
        case 1:
            mDevicesIcon.setImageResource(R.drawable.settings_icon_hr_strap);
            break;
        case 2:
            mDevicesIcon.setImageResource(R.drawable.settings_icon_combo);
            break;
        default:
            break;
        }
    }

}
