/*
 * Lays out activity types three to a row for a list view. getCount sizes the rows, and getView
 * fills a row's three slots from consecutive list entries, each slot showing an icon and a name. A
 * tap on a slot's layout or its button passes that ActivityType to the hosting WorkoutActivity.
 * Icons are looked up by drawable name through getDrawable. The context given to the constructor
 * must be that WorkoutActivity, because the click handlers cast it.
 */
package com.garrerio.bluetooth.le.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.WorkoutActivity;
import com.garrerio.bluetooth.le.entity.ActivityType;

import java.util.ArrayList;
import java.util.List;

public class ActivityAdapter extends BaseAdapter {
    /**
     * The constructor replaces this empty initial list with the caller's list.
     */
    private List<ActivityType> list = new ArrayList<ActivityType>();
    private LayoutInflater inflater;
    private Context context;

    public ActivityAdapter(Context context, List<ActivityType> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // each row shows up to three activities; always at least one row
        int selection = (int) Math.ceil(list.size() / 3.0);
        return selection > 0 ? selection : 1;
    }

    /**
     * Returns the row position itself, not an ActivityType; code that wants the activities must
     * index the list as getView does.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    /**
     * Row i shows list entries 3i, 3i+1 and 3i+2. All three slots are hidden first, and each is
     * made visible only after its entry is bound. When the list runs out, list.get throws, the
     * catch ends the row, and the remaining slots stay invisible. With seven types, row 2 shows
     * entry 6; fetching entry 7 throws, so slots two and three stay hidden. With an empty list,
     * the single row from getCount has every slot hidden.
     */
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = inflater.inflate(R.layout.activity_cell, null);
        try {
            LinearLayout layoutActivity1 = view.findViewById(R.id.layoutActivity1);
            LinearLayout layoutActivity2 = view.findViewById(R.id.layoutActivity2);
            LinearLayout layoutActivity3 = view.findViewById(R.id.layoutActivity3);

            ImageButton btnActivity1 = view.findViewById(R.id.btnActivity1);
            ImageButton btnActivity2 = view.findViewById(R.id.btnActivity2);
            ImageButton btnActivity3 = view.findViewById(R.id.btnActivity3);

            TextView textActivity1 = view.findViewById(R.id.textActivity1);
            TextView textActivity2 = view.findViewById(R.id.textActivity2);
            TextView textActivity3 = view.findViewById(R.id.textActivity3);

            // Reset before binding because a recycled view may still show slots from an earlier
            // row.
            layoutActivity1.setVisibility(View.INVISIBLE);
            layoutActivity2.setVisibility(View.INVISIBLE);
            layoutActivity3.setVisibility(View.INVISIBLE);

            int index = i * 3;
            final ActivityType activityType1 = this.list.get(index);
            btnActivity1.setImageDrawable(getDrawable(activityType1.getIconName()));
            textActivity1.setText(activityType1.getName());
            layoutActivity1.setVisibility(View.VISIBLE);
            // Both the slot layout and its button get a listener, so a tap on either selects the
            // same type.
            addActionListener(layoutActivity1, activityType1);
            addActionListener(btnActivity1, activityType1);

            index++;
            final ActivityType activityType2 = this.list.get(index);
            btnActivity2.setImageDrawable(getDrawable(activityType2.getIconName()));
            textActivity2.setText(activityType2.getName());
            layoutActivity2.setVisibility(View.VISIBLE);
            addActionListener(layoutActivity2, activityType2);
            addActionListener(btnActivity2, activityType2);

            index++;
            final ActivityType activityType3 = this.list.get(index);
            btnActivity3.setImageDrawable(getDrawable(activityType3.getIconName()));
            textActivity3.setText(activityType3.getName());
            layoutActivity3.setVisibility(View.VISIBLE);
            addActionListener(layoutActivity3, activityType3);
            addActionListener(btnActivity3, activityType3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Requires context to be a WorkoutActivity; any other context makes a tap throw
     * ClassCastException.
     */
    private void addActionListener(LinearLayout layoutActivity, final ActivityType activityType) {
        layoutActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WorkoutActivity) context).setActivity(activityType);
            }
        });
    }

    private void addActionListener(ImageButton btnActivity, final ActivityType activityType) {
        btnActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((WorkoutActivity) context).setActivity(activityType);
            }
        });
    }

    /**
     * getIdentifier returns 0 when no drawable has that name, and getDrawable then throws; inside
     * getView that exception is caught, so the slot being bound stays hidden.
     */
    public Drawable getDrawable(String imageName) {
        int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        return context.getResources().getDrawable(resourceId);
    }
}
