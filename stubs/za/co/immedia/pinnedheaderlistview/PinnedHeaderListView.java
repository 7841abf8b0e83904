// A small working replacement of the za.co.immedia.pinnedheaderlistview library: a ListView of a
// SectionedBaseAdapter whose click listener tells section headers and items apart (no pinned header drawing).
package za.co.immedia.pinnedheaderlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

public class PinnedHeaderListView extends ListView {

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Maps a tapped row back to its section, and to its position there for an item row. */
	public static abstract class OnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public final void onItemClick(AdapterView<?> adapterView, View view, int row, long id) {
			int[] at = ((SectionedBaseAdapter) adapterView.getAdapter()).locate(row);
			if (at[1] < 0)
				onSectionClick(adapterView, view, at[0], id);
			else
				onItemClick(adapterView, view, at[0], at[1], id);
		}

		public abstract void onItemClick(AdapterView<?> adapterView, View view, int section, int position, long id);

		public abstract void onSectionClick(AdapterView<?> adapterView, View view, int section, long id);
	}
}
