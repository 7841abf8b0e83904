package com.garrerio.bluetooth.le.comp.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel adapter that supplies item views and an empty-item view, each given a
 * convertView to reuse.
 */
public interface WheelViewAdapter {

    /**
     * Gets items count
     * 
     * @return the count of wheel items
     */
    public int getItemsCount();

    /**
     * Gets a wheel item view
     * 
     * @param index
     *            the item index
     * @param convertView
     * @param parent
     * @return the item view or null
     */
    public View getItem(int index, View convertView, ViewGroup parent);

    /**
     * Gets a empty item view
     * 
     * @param convertView
     * @param parent
     * @return the empty item view
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    public void setCurrentItem(int index);

    public int getCurrentItem();

    /**
     * Each observer registered here should be removed with unregisterDataSetObserver when no
     * longer needed.
     */
    public void registerDataSetObserver(DataSetObserver observer);

    public void unregisterDataSetObserver(DataSetObserver observer);
}
