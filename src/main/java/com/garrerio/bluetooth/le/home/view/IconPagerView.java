/*
 * Lays out an icon list as pages of grids inside a ViewPager, with a row of page-indicator dots.
 * The first measure pass that finds a non-empty list sizes the grid from the view's dimensions. It
 * builds one GridView per page, each backed by an ImageAdapter over the shared list, and draws the
 * dots. The page-change listener then keeps the current page and highlighted dot in step.
 * setAllApps and setAdapter must both run before that pass, because it reads the list and notifies
 * the adapter.
 */
package com.garrerio.bluetooth.le.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.home.CollectionActivity;
import com.garrerio.bluetooth.le.home.MarketActivity;
import com.garrerio.bluetooth.le.home.icon.Icon;
import com.garrerio.bluetooth.le.home.view.adapter.ImageAdapter;

import java.util.ArrayList;
import java.util.List;

public class IconPagerView extends ViewPager implements AdapterView.OnItemClickListener {
	private PagerAdapter mViewPagerAdapter;
	private Context mContext;
	protected int mCellCountX = 0;
	protected int mCellCountY = 0;
	private int mCellWidth, mCellHeight;
	/**
	 * Shared by reference with every page's ImageAdapter; pages index into it by offset.
	 */
	private ArrayList<Icon> mApps;
	private int mCurrentPage = 0;
	public int mNumAppsPages;
	private ImageView[] imageViews;
	protected boolean mIsDataReady = false;
	private List<View> mIconViews;
	private IconViewPageChangeListener listener;

	public void addIconView(View iconview) {
		this.mIconViews.add(iconview);
	}

	public void removeIconView(View iconview) {
		this.mIconViews.remove(iconview);
	}

	public List<View> GetAllIconViews() {
		return mIconViews;
	}

	public void setAllApps(ArrayList<Icon> apps) {
		this.mApps = apps;
	}

	public IconPagerView(Context context) {
		super(context);
		init(context, null);
	}

	public IconPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		this.mContext = context;
		mIconViews = new ArrayList<View>();
		Resources r = context.getResources();
		mCellWidth = r
				.getDimensionPixelSize(R.dimen.apps_customize_cell_width);
		mCellHeight = r
				.getDimensionPixelSize(R.dimen.apps_customize_cell_height);
		listener = new IconViewPageChangeListener();
		setOnPageChangeListener(listener);
	}

	/**
	 * 初始化小圆点
	 */
	private void initCirclePoint() {
		// Needs the LinearLayout with id viewGroup to be reachable from this view's grandparent.
		ViewGroup parentviewgroup = (ViewGroup) this.getParent();
		parentviewgroup = (ViewGroup) parentviewgroup.getParent();
		LinearLayout viewgrp = (LinearLayout) parentviewgroup
				.findViewById(R.id.viewGroup);
		imageViews = new ImageView[mNumAppsPages];
		viewgrp.removeAllViews();
		// A single page shows no dots, but the container is still cleared first.
		if (mNumAppsPages == 1) {
			return;
		}
		for (int i = 0; i < mNumAppsPages; i++) {
			ImageView imageView = new ImageView(mContext);
			LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(20,
					20);
			vlp.leftMargin = 20;
			imageView.setLayoutParams(vlp);

			imageViews[i] = imageView;
			if (i == 0) {
				imageViews[i].setBackgroundResource(R.drawable.point_focused);
			} else {
				imageViews[i].setBackgroundResource(R.drawable.point_unfocused);
			}
			viewgrp.addView(imageViews[i]);
		}
	}

	protected void setDataIsReady(boolean bReady) {
		mIsDataReady = bReady;
	}

	protected boolean isDataReady() {
		return mIsDataReady;
	}

	private boolean testDataReady() {
		return (mApps.isEmpty() ? false : true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Setup runs once, and later passes go straight to the ViewPager's own measuring. An empty
		// list leaves the flag false, so every pass checks again.
		if (!isDataReady()) {
			if (testDataReady()) {
				setDataIsReady(true);
				// Records the size early; the super call below measures again and sets the final
				// dimension.
				setMeasuredDimension(widthSize, heightSize);
				onDataReady(widthSize, heightSize);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Calculates the number of cells that can fit in this view.
	 * 
	 * @param width
	 *            The width of this paged view
	 * @param height
	 *            The height of this paged view
	 */
	private void calculateCellCount(int width, int height) {
		int availWidth = width - (getPaddingLeft() + getPaddingRight());
		// Math.max keeps at least one cell per axis, so the page count below never divides by
		// zero.
		mCellCountX = Math.max(1, (availWidth / mCellWidth));

		int availHeight = height - (getPaddingTop() + getPaddingBottom());

		// CollectionActivity reserves two tab heights; MarketActivity reserves those plus one
		// extra cell row.
		if (mContext instanceof CollectionActivity)
			availHeight -= 2 * mContext.getResources().getDimensionPixelSize(
					R.dimen.apps_tabs_height);
		else if (mContext instanceof MarketActivity)
			availHeight -= (2 * mContext.getResources()
					.getDimensionPixelSize(R.dimen.apps_tabs_height) + mContext
					.getResources().getDimensionPixelSize(
							R.dimen.apps_customize_cell_height));
		mCellCountY = Math.max(1, (availHeight / mCellHeight));

		// Example: width 720 with cell width 160 gives 4 columns. Height 1000 less two 50-pixel
		// tabs is 900, and with cell height 200 that gives 4 rows. 35 icons over 16 cells is 2.19,
		// which rounds up to 3 pages.
		mNumAppsPages = (int) Math.ceil((float) mApps.size()
				/ (mCellCountX * mCellCountY));
	}

	protected void onDataReady(int width, int height) {
		// Calculate the number of cells we can fit in this PagerView
		calculateCellCount(width, height);
		// calculateCellCount must run first because it sets the counts that syncPages and
		// initCirclePoint both read.
		invalidatePageData(0, true);
		initCirclePoint();
	}

	protected View getPageAt(int index) {
		return mIconViews.get(index);
	}

	protected void syncPages() {
		removeAllViews();
		mIconViews.clear();
		for (int i = 0; i < mNumAppsPages; ++i) {
			GridView gd = (GridView) LayoutInflater.from(mContext).inflate(
					R.layout.pageview_gridview, this, false);
			gd.setNumColumns(mCellCountX);
			ImageAdapter imageadapter = new ImageAdapter(getContext(), i, mApps);
			imageadapter.setNumColumns(mCellCountX);
			imageadapter.setNumRows(mCellCountY);
			imageadapter.setItemHeight(mCellWidth, mCellHeight);
			gd.setAdapter(imageadapter);
			mIconViews.add(gd);
		}
		// Requires setAdapter to have run, so the pager adapter picks up the rebuilt page list.
		mViewPagerAdapter.notifyDataSetChanged();
	}

	protected void invalidatePageData(int currentPage, boolean immediateAndOnly) {
		// Does nothing until onMeasure has marked the data ready.
		if (mIsDataReady) {
			syncPages();
		}
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		this.mViewPagerAdapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * 监听小圆点
	 */
	private final class IconViewPageChangeListener implements
			OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Stored so onItemClick can turn a grid position into an index in the full list.
			mCurrentPage = position;
			// Focuses the selected dot and unfocuses every other one.
			for (int i = 0; i < imageViews.length; i++) {
				imageViews[position]
						.setBackgroundResource(R.drawable.point_focused);
				if (position != i) {
					imageViews[i]
							.setBackgroundResource(R.drawable.point_unfocused);
				}
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The index is the page offset plus the in-page id from ImageAdapter.getItemId. For
		// example, page 1 of a 4 by 4 grid with id 3 gives 16 + 3 = 19.
		Icon icon = mApps.get((int) (mCurrentPage * mCellCountX * mCellCountY + id));
		if (icon != null)
			icon.start();
	}
}
