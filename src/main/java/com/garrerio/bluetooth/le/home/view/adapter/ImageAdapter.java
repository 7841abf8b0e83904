/*
 * Supplies one page of icon cells to a grid, reading the shared icon list at an offset of page
 * times columns times rows. Each cell shows the icon's image and name in a bundled font. A tap
 * starts the icon and a long press removes it. The column and row setters recompute the page count
 * that getCount relies on.
 */
package com.garrerio.bluetooth.le.home.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.home.icon.Icon;
import com.garrerio.bluetooth.le.home.view.IconView;

import java.util.ArrayList;

public class ImageAdapter extends BaseAdapter {
	private final Context mContext;
	private int mItemHeight = 0;
	private RelativeLayout.LayoutParams mImageViewLayoutParams;
	private ArrayList<Icon> mApps;
	private Typeface mTypeface;
	private int mNumColumns = 1;
	private int mNumRows = 1;

	private int mPage = 0;
	private int mNumAppsPages = 1;

	public ImageAdapter(Context c, int page, ArrayList<Icon> apps) {
		mContext = c;
		this.mPage = page;
		this.mApps = apps;
		mImageViewLayoutParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mTypeface = Typeface.createFromAsset(mContext.getAssets(),
				"fonts/Quicksand-BoldItalic.otf");
		// Counts pages for the default one by one grid until the setters replace it.
		updatePageCounts();
	}

	@Override
	public int getCount() {
		// Example with 16 cells per page and 35 icons over 3 pages: pages 0 and 1 return 16, and
		// the last returns 35 - 16 * 2 = 3. A list of 16 or fewer is shown whole.
		if (mApps.size() <= mNumColumns * mNumRows)
			return mApps.size();
		if (mPage == mNumAppsPages - 1)
			return mApps.size() - mNumColumns * mNumRows * mPage;
		return mNumColumns * mNumRows;
	}

	@Override
	public Object getItem(int position) {
		return mApps.get(mPage * mNumColumns * mNumRows + position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position within this page, which the pager adds to the page offset.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View layout = LayoutInflater.from(mContext).inflate(
				R.layout.pageview_gridviewcell, null);

		IconView imageView = (IconView) layout.findViewById(R.id.iconViewID);
		TextView tv = (TextView) layout.findViewById(R.id.textTitle);
		// Uses the same offset as getItem, since position counts from the start of this page.
		imageView.init(mApps.get(mPage*mNumColumns * mNumRows + position), null);
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((IconView) v).start();
			}
		});

		imageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				((IconView) v).remove();

				// Consumed, so letting go does not also open the icon.
				return true;
			}
		});

		imageView.setImageDrawable(mContext.getResources().getDrawable(
				mApps.get(mPage*mNumColumns * mNumRows + position).getImage()));

		tv.setTypeface(mTypeface);
		tv.setTextSize(13);
		tv.setText(mApps.get(mPage*mNumColumns * mNumRows + position).getName());

		layout.setLayoutParams(mImageViewLayoutParams);

		return layout;
	}

	public void setItemHeight(int current_img_width, int current_img_height) {
		mItemHeight = current_img_height;
		// Gives every cell the pager's fixed cell width and height.
		mImageViewLayoutParams = new RelativeLayout.LayoutParams(
				current_img_width, current_img_height);
	}

	public void setNumColumns(int columnNum) {
		mNumColumns = columnNum;
		updatePageCounts();
	}

	public int getNumColumns() {
		return mNumColumns;
	}

	public void setNumRows(int rowNum) {
		mNumRows = rowNum;
		updatePageCounts();
	}

	public int getRows() {
		return mNumRows;
	}

	private void updatePageCounts() {
		// Float division followed by ceiling counts a partial last page, so 35 icons over 16 cells
		// give 3 pages.
		mNumAppsPages = (int) Math.ceil((float) mApps.size()
				/ (mNumColumns * mNumRows));

	}

}
