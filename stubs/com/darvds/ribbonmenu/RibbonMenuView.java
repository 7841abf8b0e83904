// A small working replacement of the com.darvds.ribbonmenu library: a side menu listing the items of a
// menu resource, built in code (it has no resources of its own).
package com.darvds.ribbonmenu;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Hidden until toggleMenu(); a tap on an item hands its id to the callback and closes the menu. */
public class RibbonMenuView extends FrameLayout {

	private final ListView list;
	private final List<MenuItem> items = new ArrayList<MenuItem>();
	private iRibbonMenuCallback callback;
	private boolean withSwitchButton;

	public RibbonMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		list = new ListView(context);
		list.setBackgroundColor(Color.DKGRAY);
		addView(list, new LayoutParams((int) (250 * getResources().getDisplayMetrics().density),
				ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));
		list.setOnItemClickListener((parent, view, position, id) -> {
			toggleMenu();
			if (callback != null)
				callback.RibbonMenuItemClick(items.get(position).getItemId());
		});
		setVisibility(GONE);
	}

	public void setMenuClickCallback(iRibbonMenuCallback callback) {
		this.callback = callback;
	}

	/** Whether each row shows its item's checked state as a switch. */
	public void setWithSwitchButton(boolean withSwitchButton) {
		this.withSwitchButton = withSwitchButton;
	}

	/** Lists the items of the given menu resource. */
	public void setMenuItems(int menuResId) {
		Menu menu = new PopupMenu(getContext(), this).getMenu();
		new MenuInflater(getContext()).inflate(menuResId, menu);
		items.clear();
		for (int i = 0; i < menu.size(); i++)
			items.add(menu.getItem(i));
		list.setAdapter(new ArrayAdapter<MenuItem>(getContext(), 0, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = withSwitchButton ? new Switch(getContext()) : new TextView(getContext());
				if (withSwitchButton) {
					((Switch) row).setChecked(getItem(position).isChecked());
					row.setFocusable(false);
					row.setClickable(false);
				}
				row.setText(getItem(position).getTitle());
				row.setTextColor(Color.WHITE);
				row.setTextSize(18);
				row.setPadding(24, 24, 24, 24);
				return row;
			}
		});
	}

	/** Shows the menu when hidden, hides it when shown. */
	public void toggleMenu() {
		setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
	}
}
