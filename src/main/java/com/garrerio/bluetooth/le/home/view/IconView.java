package com.garrerio.bluetooth.le.home.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garrerio.bluetooth.le.home.icon.Icon;

/**
 * The picture of one home-screen cell; start and remove are handed on to the cell's Icon.
 */
public class IconView extends ImageView {
	private Icon mIcon;

	public IconView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A null image leaves the picture to the caller.
	 */
	public void init(Icon icon, Drawable image) {
		this.mIcon = icon;
		if (image != null) {
			setImageDrawable(image);
		}
	}

	public void start() {
		mIcon.start();
	}

	public void remove() {
		mIcon.remove();
	}
}
