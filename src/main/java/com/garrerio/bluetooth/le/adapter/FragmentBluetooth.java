/*
 * Settings screen with three switches that turn the power, heart-rate and bike-combo Bluetooth
 * sensors on or off. Each switch starts from a boolean in the private "bluetoothsetting"
 * preferences, which defaults to on. Each change flips the matching field and writes it back. When
 * a sensor is turned off, the handler also disconnects the address the GarrerioBT SDK reports for
 * that service. The three fields must stay in step with the switches, because the handlers invert
 * them rather than read the switch state.
 */
package com.garrerio.bluetooth.le.adapter;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.view.MySwitchView;

import fr.garrerio.sdk.kernel.GarrerioBT;
import fr.garrerio.sdk.model.SupportedService;
import fr.garrerio.sdk.util.Optional;

public class FragmentBluetooth extends Fragment {
	private SharedPreferences bluetoothsetting;

	/**
	 * Cached copies of the stored flags; each switch change inverts one and saves it.
	 */
	private boolean powerStatus;
	private boolean heartStatus;
	private boolean bikeStatus;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_bluetooth, container,
				false);
		final TextView textBluetoothSection = (TextView)root.findViewById(R.id.textBluetoothSection);
		// Typefaces are loaded from assets each time the view is created; the section title uses
		// the bold face and the three labels the regular one.
		textBluetoothSection.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Bold.otf"));
        
        TextView powerText = (TextView)root.findViewById(R.id.powerText);
        powerText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
        
        TextView heartText = (TextView)root.findViewById(R.id.heartText);
        heartText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
        
        TextView bokeComboText = (TextView)root.findViewById(R.id.bokeComboText);
        bokeComboText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Quicksand-Regular.otf"));
		
		// Mode 0 is Context.MODE_PRIVATE.
		bluetoothsetting = getActivity().getSharedPreferences("bluetoothsetting",
				0);

		powerStatus = bluetoothsetting.getBoolean("powerbluetoothstatus", true);
		MySwitchView powerSwitch = (MySwitchView) root
				.findViewById(R.id.powerSwitch);
		// The ternary yields powerStatus unchanged, so the switch opens in the stored state.
		powerSwitch.setStatus(powerStatus ? true : false);
		powerSwitch.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(MySwitchView switchView, int status) {
				// The field is inverted instead of being derived from status, so the handler
				// assumes one callback per user change; status is only logged. From the default
				// true, the first change stores false and runs the disconnect below.
				powerStatus = !powerStatus;
				Log.v("FragmentBluetooth", "powerStatus " + powerStatus + " status " + status);
				// commit writes synchronously, so the new flag is stored before any disconnect
				// starts.
				bluetoothsetting.edit().putBoolean("powerbluetoothstatus", powerStatus).commit();
				
				if(!powerStatus)
				{
					// Only turning a switch off touches the connection; turning it on just stores
					// true here.
					GarrerioBT mGarrerioBT = GarrerioBT.Factory.newInstance(getActivity().getApplicationContext());
					// An empty Optional means the SDK has no address for this service, and nothing
					// is disconnected.
					Optional<String> address = mGarrerioBT.getAddressByServiceType(SupportedService.power);
					if(address.notEmpty())
					{
						mGarrerioBT.disconnect(address);
					}
				}
			}
		});

		heartStatus = bluetoothsetting.getBoolean("heartbluetoothstatus",
				true);
		MySwitchView heartSwitch = (MySwitchView) root
				.findViewById(R.id.heartSwitch);
		heartSwitch.setStatus(heartStatus ? true : false);
		heartSwitch.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(MySwitchView switchView, int status) {
				// Same toggle, save and disconnect sequence as the power switch, using the
				// heartbluetoothstatus key and the heartRate service.
				heartStatus = !heartStatus;
				Log.v("FragmentBluetooth", "heartStatus " + heartStatus + " status " + status);
				bluetoothsetting.edit().putBoolean("heartbluetoothstatus", heartStatus).commit();
				
				if(!heartStatus)
				{
					GarrerioBT mGarrerioBT = GarrerioBT.Factory.newInstance(getActivity().getApplicationContext());
					Optional<String> address = mGarrerioBT.getAddressByServiceType(SupportedService.heartRate);
					if(address.notEmpty())
					{
						mGarrerioBT.disconnect(address);
					}
				}
			}
		});

		bikeStatus = bluetoothsetting.getBoolean("bikebluetoothstatus", true);
		MySwitchView bikeSwitch = (MySwitchView) root
				.findViewById(R.id.bikeSwitch);
		bikeSwitch.setStatus(bikeStatus ? true : false);
		bikeSwitch.setOnSwitchChangedListener(new MySwitchView.OnSwitchChangedListener() {
			@Override
			public void onSwitchChanged(MySwitchView switchView, int status) {
				// Same sequence again, using the bikebluetoothstatus key and the bikeCombo
				// service.
				bikeStatus = !bikeStatus;
				Log.v("FragmentBluetooth", "bikeStatus " + bikeStatus + " status " + status);
				bluetoothsetting.edit().putBoolean("bikebluetoothstatus", bikeStatus).commit();
				
				if(!bikeStatus)
				{
					GarrerioBT mGarrerioBT = GarrerioBT.Factory.newInstance(getActivity().getApplicationContext());
					Optional<String> address = mGarrerioBT.getAddressByServiceType(SupportedService.bikeCombo);
					if(address.notEmpty())
					{
						mGarrerioBT.disconnect(address);
					}
				}
			}
		});

		return root;
	}
}
