// A small working replacement of the za.co.immedia.pinnedheaderlistview library: an adapter that
// flattens sections into list rows, a header row per section followed by its items.
package za.co.immedia.pinnedheaderlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionedBaseAdapter extends BaseAdapter {

	private static final int HEADER = 0, ITEM = 1;

	public abstract Object getItem(int section, int position);

	public abstract long getItemId(int section, int position);

	public abstract int getSectionCount();

	public abstract int getCountForSection(int section);

	public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

	public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

	/** The section of a list row and the row's position in it, -1 for the section's header. */
	int[] locate(int row) {
		int section = 0;
		while (row > getCountForSection(section)) {
			row -= getCountForSection(section) + 1;
			section++;
		}
		return new int[] { section, row - 1 };
	}

	@Override
	public final int getCount() {
		int count = 0;
		for (int section = 0; section < getSectionCount(); section++)
			count += getCountForSection(section) + 1;
		return count;
	}

	@Override
	public final Object getItem(int row) {
		int[] at = locate(row);
		return at[1] < 0 ? null : getItem(at[0], at[1]);
	}

	@Override
	public final long getItemId(int row) {
		int[] at = locate(row);
		return at[1] < 0 ? 0 : getItemId(at[0], at[1]);
	}

	@Override
	public final int getViewTypeCount() {
		return 2;
	}

	@Override
	public final int getItemViewType(int row) {
		return locate(row)[1] < 0 ? HEADER : ITEM;
	}

	@Override
	public final View getView(int row, View convertView, ViewGroup parent) {
		int[] at = locate(row);
		return at[1] < 0 ? getSectionHeaderView(at[0], convertView, parent)
				: getItemView(at[0], at[1], convertView, parent);
	}
}
