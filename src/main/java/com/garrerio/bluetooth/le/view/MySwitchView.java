package com.garrerio.bluetooth.le.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrerio.bluetooth.le.R;

/**
 * On/off switch declared in layouts. setStatus only shows a state; a tap flips it and tells the
 * listener once, with 1 for on and 0 for off.
 */
public class MySwitchView extends ImageView {

	public interface OnSwitchChangedListener {
		void onSwitchChanged(MySwitchView switchView, int status);
	}

	private boolean mOn = false;
	private OnSwitchChangedListener mListener;

	public MySwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		setStatus(false);
	}

	public void setOnSwitchChangedListener(OnSwitchChangedListener listener) {
		mListener = listener;
	}

	public void setStatus(boolean on) {
		mOn = on;
		setImageResource(on ? R.drawable.settings_switch_on : R.drawable.settings_switch_off);
	}

	@Override
	public boolean performClick() {
		setStatus(!mOn);
		if (mListener != null) {
			mListener.onSwitchChanged(this, mOn ? 1 : 0);
		}
		return super.performClick();
	}
}
