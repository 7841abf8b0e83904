/*
 * Feeds a pinned-header list with workout history grouped by week. Each WeekData is a section
 * headed by its label, and each of its trainings is one row. getItemView picks a top, middle or
 * bottom background from the row's place in its week. It then fills in calories, distance, time
 * and an activity icon, whose drawable name comes from getActivityIcon and is resolved by
 * getDrawable. Section and position index straight into the week list and its trainings, so both
 * lists must not change while the list view shows them.
 */
package com.garrerio.bluetooth.le.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.entity.WeekData;
import com.garrerio.bluetooth.le.orm.entity.Training;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class WeekAdapter extends SectionedBaseAdapter {
    /**
     * The constructor replaces this empty initial list with the caller's list.
     */
    public List<WeekData> list = new ArrayList<WeekData>();
    private LayoutInflater inflater;
    private Context context;

    public WeekAdapter(Context context, List<WeekData> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.header_cell, null);
        }
        TextView textHeader = convertView.findViewById(R.id.textHeader);
        // Set on every bind, so recycled header views always show black text.
        textHeader.setTextColor(Color.BLACK);
        textHeader.setText(list.get(section).getStrLabel());
        return convertView;
    }

    @Override
    public Object getItem(int section, int position) {
        // Returns the Training at that place; getCountForSection bounds position by the same
        // trainings list.
        return list.get(section).getTrainings().get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return list.size();
    }

    @Override
    public int getCountForSection(int section) {
        return list.get(section).getTrainings().size();
    }

    @Override
    public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.history_week_cell, null);

        LinearLayout layoutBackground = convertView.findViewById(R.id.layoutBackground);
        LinearLayout layoutDelete = convertView.findViewById(R.id.layoutDelete);
        LinearLayout buttonDelete = convertView.findViewById(R.id.buttonDelete);
        ImageView imageActivity = convertView.findViewById(R.id.imageActivity);
        TextView textCalorie = convertView.findViewById(R.id.textCalorie);
        TextView textDistance = convertView.findViewById(R.id.textDistance);
        TextView textTime = convertView.findViewById(R.id.textTime);

        // Backgrounds join each week's rows into one block: a lone training gets the center image,
        // the first of several the top, the last the bottom, and the rest the center. With three
        // trainings, positions 0, 1 and 2 get top, center and bottom. The single-row check comes
        // first because a lone row is both first and last.
        if (this.list.get(section).getTrainings().size() == 1) {
            layoutBackground.setBackgroundResource(R.drawable.stattistic_icon_background_center);
            layoutDelete.setBackgroundResource(R.drawable.stattistic_icon_background_center_remove);
        } else if (position == 0) {
            layoutBackground.setBackgroundResource(R.drawable.stattistic_icon_background_top);
            layoutDelete.setBackgroundResource(R.drawable.stattistic_icon_background_top_remove);
        } else if (position == this.list.get(section).getTrainings().size() - 1) {
            layoutBackground.setBackgroundResource(R.drawable.stattistic_icon_background_bottom);
            layoutDelete.setBackgroundResource(R.drawable.stattistic_icon_background_bottom_remove);
        } else {
            layoutBackground.setBackgroundResource(R.drawable.stattistic_icon_background_center);
            layoutDelete.setBackgroundResource(R.drawable.stattistic_icon_background_center_remove);
        }
        // Hidden on each bind, so a recycled row does not keep the delete strip visible.
        layoutDelete.setVisibility(View.INVISIBLE);
        final Training training = this.list.get(section).getTrainings().get(position);
        // getDrawable resolves the icon by name, so every name getActivityIcon returns must exist
        // as a drawable or the lookup fails.
        imageActivity.setImageDrawable(getDrawable(getActivityIcon(training.getActivityType())));
        // The int cast truncates calories rather than rounding them.
        textCalorie.setText(String.format("%d", (int) training.getCalories()));
        textDistance.setText(Utils.formatDistance(training.getDistance(), true));
        // getTimeInSec() is already in seconds, as the month data's summed time is.
        textTime.setText(Utils.formatTimeIntervalHHM(training.getTimeInSec()));
        textDistance.setTextColor(Color.BLACK);
        textTime.setTextColor(Color.BLACK);

        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        return convertView;
    }

    /**
     * Maps activity-type codes 1 to 17 to drawable names. Codes outside that range fall through
     * the switch and keep the initial value, the "other" icon of code 17.
     */
    private String getActivityIcon(int activityType) {
        // The default also covers code 17 and every unknown code, so the method never returns
        // null.
        String resourceName = "stattistic_icon_stats_other";
        switch (activityType) {
            case 1:
                resourceName = "stattistic_icon_stats_run";
                break;
            case 2:
                resourceName = "stattistic_icon_stats_cycling";
                break;
            case 3:
                resourceName = "stattistic_icon_stats_boxing";
                break;
            case 4:
                resourceName = "stattistic_icon_stats_hr";
                break;
            case 5:
                resourceName = "stattistic_icon_stats_dancing";
                break;
            case 6:
                resourceName = "stattistic_icon_stats_eliptical_bike";
                break;
            case 7:
                resourceName = "stattistic_icon_stats_indoor_biking";
                break;
            case 8:
                resourceName = "stattistic_icon_stats_machine_workout";
                break;
            case 9:
                resourceName = "stattistic_icon_stats_pull_up";
                break;
            case 10:
                resourceName = "stattistic_icon_stats_rowing";
                break;
            case 11:
                resourceName = "stattistic_icon_stats_treadmills";
                break;
            case 12:
                resourceName = "stattistic_icon_stats_weight_workout";
                break;
            case 13:
                resourceName = "stattistic_icon_stats_yoga";
                break;
            case 14:
                resourceName = "stattistic_icon_stats_walk";
                break;
            case 15:
                resourceName = "stattistic_icon_stats_hike";
                break;
            case 16:
                resourceName = "stattistic_icon_stats_swim";
                break;
            case 17:
                resourceName = "stattistic_icon_stats_other";
                break;
        }
        return resourceName;
    }

    /**
     * getIdentifier returns 0 for an unknown name, and getDrawable then throws
     * Resources.NotFoundException; getItemView has no catch, so the bind would fail with that
     * exception.
     */
    public Drawable getDrawable(String imageName) {
        int resourceId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        return context.getResources().getDrawable(resourceId);
    }
}
