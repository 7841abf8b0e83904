/*
 * Feeds a pinned-header list with monthly summaries. Each MonthData becomes its own section, with
 * a header showing its identifier and exactly one row showing distance, time, calories and a trend
 * arrow. The section index is the only lookup key; the position within a section is ignored.
 */
package com.garrerio.bluetooth.le.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.entity.MonthData;

import java.util.ArrayList;
import java.util.List;

import za.co.immedia.pinnedheaderlistview.SectionedBaseAdapter;

public class MonthAdapter extends SectionedBaseAdapter {
    private Context context;
    private List<MonthData> list = new ArrayList<MonthData>();
    private LayoutInflater inflater;

    public MonthAdapter(Context context, List<MonthData> list) {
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
        // The header and the row read the same list index, so a section's header and row always
        // describe one month.
        textHeader.setText(list.get(section).getIdentifier());
        return convertView;
    }

    @Override
    public Object getItem(int section, int position) {
        // Returns the month itself for the section's only row; position is not used.
        return list.get(section);
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return list.size();
    }

    @Override
    public int getCountForSection(int section) {
        // One summary row per month.
        return 1;
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = inflater.inflate(R.layout.history_month_cell, null);
        ImageView imageUp = convertView.findViewById(R.id.imageUp);
        TextView textTime = convertView.findViewById(R.id.textTime);
        TextView textDistance = convertView.findViewById(R.id.textDistance);
        TextView textCalorie = convertView.findViewById(R.id.textCalorie);
        final MonthData month = list.get(section);

        // Green arrow when isProgress is true, red otherwise; one of the two images is always set,
        // so a recycled row never keeps the previous month's arrow.
        if (month.isProgress())
            imageUp.setImageResource(R.drawable.stattistic_icon_stats_green_arrow);
        else
            imageUp.setImageResource(R.drawable.stattistic_icon_stats_red_arrow);

        textDistance.setText(Utils.formatDistance(month.getDistance(), true));
        // getTime() sums the trainings' getTimeInSec(), so it is already in seconds. For example,
        // 5400 is 1.5 h.
        textTime.setText(Utils.formatTimeIntervalHHM(month.getTime()));
        // The int cast truncates calories rather than rounding them: 312.9 shows as 312.
        textCalorie.setText(String.format("%d", (int) month.getCalories()));
        return convertView;
    }
}
