/*
 * Presents a string array as wheel items through ArrayWheelAdapter. Both constructors set the text
 * size to 16, and the second one also sets a text color. Each configured text view is then forced
 * to the normal style. Every item request is logged under the "###" tag before it is passed to the
 * superclass.
 */
package com.garrerio.bluetooth.le.comp.wheel.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrerio.bluetooth.le.comp.wheel.ArrayWheelAdapter;

public class ArrayAdapter extends ArrayWheelAdapter<String> {

    // Constructors
    /**
     * Constructor
     * 
     * @param context
     *            the current context
     */
    public ArrayAdapter(Context context, String[] items) {
        super(context, items);

        setTextSize(16);

    }

    public ArrayAdapter(Context context, String[] items, int color) {
        super(context, items);

        setTextSize(16);
        setTextColor(color);

    }

    @Override
    protected void configureTextView(TextView view) {
        super.configureTextView(view);

        // This runs after the superclass setup, so this style replaces whatever style it set; the
        // null family keeps the default font.
        view.setTypeface(null, Typeface.NORMAL);
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        Log.d("###", String.format("getItem %d", index));
        return super.getItem(index, convertView, parent);
    }

    @Override
    public void setCurrentItem(int index) {
        super.setCurrentItem(index);
    }

    @Override
    public int getCurrentItem() {
        return super.getCurrentItem();
    }

}
