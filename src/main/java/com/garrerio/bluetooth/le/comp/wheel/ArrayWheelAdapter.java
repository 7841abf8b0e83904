/*
 * Supplies the rows of a WheelView from an array. getItem reuses a TextView it is given, or makes
 * a new one, and styles it with the configured size and colour. It then greys the row unless its
 * index is the one last passed to setCurrentItem. WheelView keeps that index in step with its own,
 * so only the middle row keeps the text colour.
 */
package com.garrerio.bluetooth.le.comp.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: one TextView per item, showing the item's text. The current item
 * is shown in the text colour, the others in grey.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private static final int OTHER_ITEM_COLOR = Color.GRAY;

	private Context context;
	private T[] items;
	private int textColor = Color.BLACK;
	private int textSize = 16;
	private int currentItem = 0;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/**
	 * Size and colour are applied again on every call, so a reused view loses the grey it had for
	 * an earlier row.
	 */
	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setTextSize(textSize);
		view.setTextColor(textColor);
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		// WheelView asks for two rows on each side of the current one, so at index 0 it asks for
		// -1 and -2. Returning null makes it skip those rows.
		if (index < 0 || index >= items.length) {
			return null;
		}
		TextView view = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		configureTextView(view);
		if (index != currentItem) {
			view.setTextColor(OTHER_ITEM_COLOR);
		}
		view.setText(items[index].toString());
		return view;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void setCurrentItem(int index) {
		currentItem = index;
	}

	@Override
	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * The array never changes, so there is nothing to observe.
	 */
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
