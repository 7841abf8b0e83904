/*
 * Builds a summary screen of six training graphs (distance, speed, calories, heart, power,
 * cadence) inside a scroll view, with a draggable time marker and one value pin per graph. setInfo
 * turns the location samples into one float array per metric, with distance and calories as
 * per-minute amounts. It then builds a CustomGraphView for each metric and fills the pin texts for
 * the first sample. Touching the graph area moves the time marker to the touch x, converts that x
 * into a share of training time, and makes the first sample at or after that time mCurrentIndex.
 * Every pin is then placed vertically by that sample's normalised value. On the first measure pass
 * onMeasure adds one labelled marker per lap along the same time axis, so setInfo must run before
 * the view is first measured.
 */
package com.garrerio.bluetooth.le.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.common.Utils;
import com.garrerio.bluetooth.le.graph.CustomGraphView;
import com.garrerio.bluetooth.le.orm.entity.ILocation;
import com.garrerio.bluetooth.le.orm.entity.Lap;
import com.garrerio.bluetooth.le.orm.entity.Training;

import java.util.List;

public class GraphView extends LinearLayout {
    private Context context;
    private RelativeLayout layoutContent;
    private LinearLayout layoutGraphContent;
    private RelativeLayout layoutTime;
    private RelativeLayout distanceGraph;
    private RelativeLayout speedGraph;
    private RelativeLayout calorieGraph;
    private RelativeLayout heartGraph;
    private RelativeLayout powerGraph;
    private RelativeLayout cadenceGraph;

    private RelativeLayout distanceGraphLayout;
    private RelativeLayout speedGraphLayout;
    private RelativeLayout calorieGraphLayout;
    private RelativeLayout heartGraphLayout;
    private RelativeLayout powerGraphLayout;
    private RelativeLayout cadenceGraphLayout;

    private LinearLayout distanceLayout;
    private LinearLayout cadenceLayout;
    private LinearLayout heartLayout;
    private LinearLayout speedLayout;
    private LinearLayout powerLayout;
    private LinearLayout calorieLayout;

    private TextView distanceText;
    private TextView cadenceText;
    private TextView heartText;
    private TextView speedText;
    private TextView powerText;
    private TextView calorieText;

    private CustomGraphView distanceBarGraph;
    private CustomGraphView calorieBarGraph;
    private CustomGraphView heartLineGraph;
    private CustomGraphView powerLineGraph;
    private CustomGraphView speedLineGraph;
    private CustomGraphView cadencelineGraph;
    private TextView textTime;
    private TextView textGoal;

    private ScrollView mScrollView;

    /**
     * The last sample's time sets the number of minute buckets in setInfo, so the code relies on
     * that sample having the largest time.
     */
    private List<ILocation> locations;

    private List<Lap> laps;

    private Training training;

    /**
     * Set on the first onMeasure so lap markers are added only once, although measure passes
     * repeat.
     */
    private boolean mIsDataReady = false;

    /**
     * Index of the sample the pins show. setSeekValue writes it and every PinAnimationListener
     * reads it, so the seek must be computed before the pins are placed.
     */
    private int mCurrentIndex = 0;

    /**
     * One entry per location sample. Distance and calorie entries hold the amount for the sample's
     * minute; the others hold the sample's raw reading.
     */
    float[] speed_values;
    float[] heart_values;
    float[] distance_values;
    float[] calorie_values;
    float[] cadence_values;
    float[] power_values;
    /**
     * For each minute, the index of its first sample; all six graphs share this array.
     */
    int[] graphstartpoints;

    private CustomGraphView speedLineGraph_lap;
    private CustomGraphView heartLineGraph_lap;
    private CustomGraphView distanceBarGraph_lap;
    private CustomGraphView cadencelineGraph_lap;

    public GraphView(Context c) {
        super(c);
        context = c;
        initComponent(c);
    }

    /**
     * Inflates the layout without a parent and attaches it so it fills this view. The graph, pin
     * and text views are looked up once here and kept for setInfo and the touch handling.
     */
    private void initComponent(Context c) {

        View v = LayoutInflater.from(c).inflate(R.layout.summary_graph, null, false);

        layoutContent = (RelativeLayout) v.findViewById(R.id.layoutContent);

        layoutGraphContent = (LinearLayout) v.findViewById(R.id.layoutGraphContent);
        distanceGraph = (RelativeLayout) v.findViewById(R.id.distanceGraph);
        speedGraph = (RelativeLayout) v.findViewById(R.id.speedGraph);
        calorieGraph = (RelativeLayout) v.findViewById(R.id.calorieGraph);
        heartGraph = (RelativeLayout) v.findViewById(R.id.heartGraph);
        powerGraph = (RelativeLayout) v.findViewById(R.id.powerGraph);
        cadenceGraph = (RelativeLayout) v.findViewById(R.id.cadenceGraph);

        layoutTime = (RelativeLayout) v.findViewById(R.id.layoutTime);

        mScrollView = (ScrollView) v.findViewById(R.id.scrollView1);

        this.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Returns true for every event so later MOVE events keep arriving; both DOWN and MOVE
        // reposition the marker and pins.
        layoutGraphContent.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    // The listeners are called directly with a null animation, not through an
                    // Animation. The time marker goes first because calcXPercentOfPoint updates
                    // mCurrentIndex, which the six pin calls below read.
                    new MyAnimationListener(x).onAnimationEnd(null);
                    // Each pin is paired with its own value array and with its graph, whose height
                    // scales the pin's vertical position.
                    new PinAnimationListener(distanceLayout, x, distance_values, distanceBarGraph).onAnimationEnd(null);
                    new PinAnimationListener(speedLayout, x, speed_values, speedLineGraph).onAnimationEnd(null);
                    new PinAnimationListener(calorieLayout, x, calorie_values, calorieBarGraph).onAnimationEnd(null);
                    new PinAnimationListener(heartLayout, x, heart_values, heartLineGraph).onAnimationEnd(null);
                    new PinAnimationListener(powerLayout, x, power_values, powerLineGraph).onAnimationEnd(null);
                    new PinAnimationListener(cadenceLayout, x, cadence_values, cadencelineGraph).onAnimationEnd(null);
                }

                layoutGraphContent.invalidate();
                return true;
            }
        });

        distanceGraphLayout = (RelativeLayout) v.findViewById(R.id.layoutDistance);
        speedGraphLayout = (RelativeLayout) v.findViewById(R.id.layoutSpeed);
        calorieGraphLayout = (RelativeLayout) v.findViewById(R.id.layoutCalorie);
        heartGraphLayout = (RelativeLayout) v.findViewById(R.id.layoutHeart);
        powerGraphLayout = (RelativeLayout) v.findViewById(R.id.layoutPower);
        cadenceGraphLayout = (RelativeLayout) v.findViewById(R.id.layoutCadence);

        distanceLayout = (LinearLayout) v.findViewById(R.id.distancePin);
        speedLayout = (LinearLayout) v.findViewById(R.id.speedPin);
        calorieLayout = (LinearLayout) v.findViewById(R.id.caloriePin);
        heartLayout = (LinearLayout) v.findViewById(R.id.heartPin);
        powerLayout = (LinearLayout) v.findViewById(R.id.powerPin);
        cadenceLayout = (LinearLayout) v.findViewById(R.id.cadencePin);

        distanceText = (TextView) v.findViewById(R.id.textDistancePin);
        speedText = (TextView) v.findViewById(R.id.textSpeedPin);
        calorieText = (TextView) v.findViewById(R.id.textCaloriePin);
        heartText = (TextView) v.findViewById(R.id.textHeartPin);
        powerText = (TextView) v.findViewById(R.id.textPowerPin);
        cadenceText = (TextView) v.findViewById(R.id.textCadencePin);

        textTime = (TextView) v.findViewById(R.id.textTime);
        textGoal = (TextView) v.findViewById(R.id.textGoal);

    }

    /**
     * Moves the time marker so its left edge sits at the touch x and seeks the texts to that
     * point; only onAnimationEnd does any work.
     */
    private class MyAnimationListener implements Animation.AnimationListener {
        private int xPosition;

        public MyAnimationListener(int xPosition) {
            this.xPosition = xPosition;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            layoutTime.clearAnimation();
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // The marker's left margin equals the touch x within its parent.
            lp.setMargins(xPosition, 0, 0, 0);
            layoutTime.setLayoutParams(lp);
            calcXPercentOfPoint(xPosition);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    /**
     * Places one pin at the current x and at a height set by values[mCurrentIndex] within the
     * array's range, and swaps its background near the right and bottom edges.
     */
    private class PinAnimationListener implements Animation.AnimationListener {
        private LinearLayout layout;
        private float yPosition;
        private float[] values;
        private int needChangeImage = 0;
        private int xPosition;
        private CustomGraphView mView;

        public PinAnimationListener(LinearLayout layout, int xPosition, float[] values, CustomGraphView cView) {
            this.layout = layout;
            this.xPosition = xPosition;
            this.values = values;
            this.mView = cView;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            layout.clearAnimation();
            // Fresh layout params each call, so only the margins computed here apply.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // 15 serves both as vertical padding on each side of the graph (2 * border) and as the
            // pin's horizontal offset from x.
            float border = 15.0f;
            float iMax = getMax(values);
            float iMin = getMin(values);
            float percent = 0;
            // Equal max and min, which includes an empty or all-zero array, puts the pin at the
            // top and avoids dividing by zero; values is not indexed in that case.
            if (iMax == iMin) {
                yPosition = 0;
            } else {
                // Example: heart values from 80 to 160 give min 0 (getMin starts at 0) and max
                // 160, so a value of 120 gives percent 0.75. With a graph 330 high, yPosition =
                // 330 - 300 * 0.75 = 105, so larger values sit higher.
                percent = (values[mCurrentIndex] - iMin) / (iMax - iMin);
                yPosition = mView.getHeight() - (mView.getHeight() - 2 * border) * percent;
            }
            // Past pendingRight the pin is drawn to the left of x; at or below pendingBottom it is
            // lifted above its value instead.
            int pendingRight = layoutContent.getWidth() - 130;
            int pendingBottom = mView.getHeight() - 96;

            // flip the pin to the left near the right edge, and upwards near the bottom
            if (xPosition > pendingRight) {
                // The left margin works out to x - width/2 - 15, so the pin lies left of the touch
                // point; the right-side case below uses x + width/2 - 15.
                lp.setMargins(xPosition + layout.getWidth() / 2 - (int) border - layout.getWidth(), (int) (yPosition), 0, 0);
                // Background indexes 0 and 3 are used on the left side, 1 and 2 on the right side;
                // 2 and 3 are the ones used near the bottom.
                if (yPosition < pendingBottom) {
                    setPinImageRid(layout, 0);
                } else {
                    // Near the bottom the top margin is pendingBottom - 65 minus the same scaled
                    // value, so the pin stays above pendingBottom and still rises with larger
                    // values.
                    lp.setMargins(xPosition + layout.getWidth() / 2 - (int) border - layout.getWidth(), (int) (pendingBottom - 65 - (mView.getHeight() - 2 * border) * percent), 0, 0);
                    setPinImageRid(layout, 3);
                }
            } else {
                lp.setMargins(xPosition + layout.getWidth() / 2 - (int) border, (int) (yPosition), 0, 0);
                if (yPosition < pendingBottom) {
                    setPinImageRid(layout, 1);
                } else {
                    lp.setMargins(xPosition + layout.getWidth() / 2 - (int) border, (int) (pendingBottom - 65 - (mView.getHeight() - 2 * border) * percent), 0, 0);
                    setPinImageRid(layout, 2);
                }
            }
            layout.setLayoutParams(lp);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    /**
     * Chooses the pin background from four drawables per metric, indexed by imageType 0 to 3 as
     * set by PinAnimationListener. The switch keys on the view id, so each pin layout must keep
     * one of the six ids.
     */
    private void setPinImageRid(LinearLayout layout, int imageType) {

        int[] imageSourceId = new int[4];
        switch (layout.getId()) {
            case R.id.distancePin:
                imageSourceId[0] = R.drawable.stattistic_garrerio_distance_pin_flip;
                imageSourceId[1] = R.drawable.stattistic_garrerio_distance_pin;
                imageSourceId[2] = R.drawable.stattistic_garrerio_distance_pin_81;
                imageSourceId[3] = R.drawable.stattistic_garrerio_distance_pin_flip_down;
                break;
            case R.id.speedPin:
                imageSourceId[0] = R.drawable.stattistic_garrerio_speed_pin_flip;
                imageSourceId[1] = R.drawable.stattistic_garrerio_speed_pin;
                imageSourceId[2] = R.drawable.stattistic_garrerio_speed_pin_81;
                imageSourceId[3] = R.drawable.stattistic_garrerio_speed_pin_flip_down;
                break;
            case R.id.caloriePin:
                imageSourceId[0] = R.drawable.stattistic_garrerio_calories_pin_flip;
                imageSourceId[1] = R.drawable.stattistic_garrerio_calories_pin;
                imageSourceId[2] = R.drawable.stattistic_garrerio_calories_pin_81;
                imageSourceId[3] = R.drawable.stattistic_garrerio_calories_pin_flip_down;
                break;
            case R.id.heartPin:
                imageSourceId[0] = R.drawable.stattistic_garrerio_heartrate_pin_flip;
                imageSourceId[1] = R.drawable.stattistic_garrerio_heartrate_pin;
                imageSourceId[2] = R.drawable.stattistic_garrerio_heartrate_pin_81;
                imageSourceId[3] = R.drawable.stattistic_garrerio_heartrate_pin_flip_down;
                break;
            case R.id.powerPin:
                imageSourceId[0] = R.drawable.stattistic_garrerio_power_pin_flip;
                imageSourceId[1] = R.drawable.stattistic_garrerio_power_pin;
                imageSourceId[2] = R.drawable.stattistic_garrerio_power_pin_81;
                imageSourceId[3] = R.drawable.stattistic_garrerio_power_pin_flip_down;
                break;
            case R.id.cadencePin:
                imageSourceId[0] = R.drawable.stattistic_garrerio_cadence_pin_flip;
                imageSourceId[1] = R.drawable.stattistic_garrerio_cadence_pin;
                imageSourceId[2] = R.drawable.stattistic_garrerio_cadence_pin_81;
                imageSourceId[3] = R.drawable.stattistic_garrerio_cadence_pin_flip_down;
                break;
        }
        layout.setBackgroundResource(imageSourceId[imageType]);
    }

    /**
     * Must be called with the training, its samples and its laps before the view is measured or
     * touched. The lists are kept by reference and read again by the seek, touch and lap-marker
     * code.
     */
    public void setInfo(Training t, List<ILocation> curLocations, List<Lap> curLaps) {
        training = t;
        locations = curLocations;
        laps = curLaps;

        // fill graph raw data into the arrays
        distance_values = new float[locations.size()];
        speed_values = new float[locations.size()];
        heart_values = new float[locations.size()];
        power_values = new float[locations.size()];
        calorie_values = new float[locations.size()];
        cadence_values = new float[locations.size()];

        float[] distance_total_every_minute = null;
        int totalMinutes = 0;
        int indexMinute = 0;
        float totalDistance = 0;
        float[] calorie_total_every_minute = null;
        float totalCalorie = 0;

        long ONEMINUTE = 60 * 1000;

        int i;
        // With no samples totalMinutes stays 0, the bucket arrays and graphstartpoints stay null,
        // and the loop below does nothing.
        if (locations.size() > 0) {
            // Example: a last sample at 90 000 ms gives 90000 / 60000 + 1 = 2 minute buckets.
            totalMinutes = (int) (locations.get(locations.size() - 1).getTime() / ONEMINUTE) + 1;
            distance_total_every_minute = new float[totalMinutes];
            calorie_total_every_minute = new float[totalMinutes];

            graphstartpoints = new int[totalMinutes];
            for (i = 0; i < locations.size(); i++) {

                // The first sample that falls in a later minute closes the current bucket. Its
                // cumulative distance and calories, minus the totals already assigned and floored
                // at 0, become that minute's amount, and only one bucket closes per sample.
                // Example: samples at 0, 30, 60 and 90 s with distances 0, 100, 200 and 300 give
                // bucket 0 = 200 at the 60 s sample.
                if ((int) (locations.get(i).getTime() / ONEMINUTE) > indexMinute) {

                    distance_total_every_minute[indexMinute] = (float) locations.get(i).getDistance() - totalDistance;
                    if (distance_total_every_minute[indexMinute] < 0)
                        distance_total_every_minute[indexMinute] = 0;

                    calorie_total_every_minute[indexMinute] = (float) locations.get(i).getCalories() - totalCalorie;
                    if (calorie_total_every_minute[indexMinute] < 0)
                        calorie_total_every_minute[indexMinute] = 0;

                    totalDistance += distance_total_every_minute[indexMinute];
                    totalCalorie += calorie_total_every_minute[indexMinute];
                    indexMinute++;
                    if (indexMinute == totalMinutes) {
                        break;
                    }
                }

            }

            // The last bucket is overwritten with whatever remains after the earlier buckets; in
            // the example bucket 1 = 300 - 200 = 100.
            distance_total_every_minute[totalMinutes - 1] = (float) locations.get(locations.size() - 1).getDistance() - totalDistance;
            if (distance_total_every_minute[totalMinutes - 1] < 0)
                distance_total_every_minute[totalMinutes - 1] = 0;

            calorie_total_every_minute[totalMinutes - 1] = (float) locations.get(locations.size() - 1).getCalories() - totalCalorie;
            if (calorie_total_every_minute[totalMinutes - 1] < 0)
                calorie_total_every_minute[totalMinutes - 1] = 0;

        }

        int lastminute = -1;
        for (i = 0; i < locations.size(); i++) {

            int curMin = (int) (locations.get(i).getTime() / ONEMINUTE);


            // A sample exactly on a minute boundary (other than 0) counts toward the minute before
            // it, so the 60 s sample in the example maps to minute 0 and takes bucket 0.
            if(locations.get(i).getTime()%ONEMINUTE==0&&locations.get(i).getTime()>0)   curMin--;


            // Stops before indexing past the bucket arrays if a sample's minute reaches
            // totalMinutes.
            if (curMin == totalMinutes) {
                break;
            }
            // Records the first sample index of each new minute; in the example graphstartpoints
            // becomes {0, 3}.
            if (curMin != lastminute) {
                graphstartpoints[curMin] = i;

                lastminute = curMin;
            }
            // Every sample in a minute gets that minute's amount, so the per-minute value repeats
            // across its samples.
            distance_values[i] = distance_total_every_minute[curMin];
            // Samples after the start of the last minute take the last bucket.
            if (locations.get(i).getTime() > (totalMinutes - 1) * ONEMINUTE)
                distance_values[i] = distance_total_every_minute[totalMinutes - 1];


            speed_values[i] = (float) locations.get(i).getSpeed();


            calorie_values[i] = calorie_total_every_minute[curMin];
            if (locations.get(i).getTime() > (totalMinutes - 1) * ONEMINUTE)
                calorie_values[i] = calorie_total_every_minute[totalMinutes - 1];


            heart_values[i] = (float) locations.get(i).getHeart();

            power_values[i] = (float) locations.get(i).getPower();

            cadence_values[i] = (float) locations.get(i).getCadence();
        }
        // Seeks to time 0 so the pin texts show the first sample and mCurrentIndex is 0 before any
        // touch.
        setSeekValue(0);

        // init graph view
        distanceBarGraph = new CustomGraphView(context, distance_values,
                (isWatchzTraining() ? CustomGraphView.DRAWTYPE.BAR_FROM_WTACHZ : CustomGraphView.DRAWTYPE.BAR),
                getResources().getColor(R.color.DISTANCE_COLOR), graphstartpoints);
        // Distance (above) and calories (below) are drawn as bars, in the BAR_FROM_WTACHZ style
        // when isWatchzTraining is true; the other four metrics are drawn as lines. All six share
        // graphstartpoints.
        speedLineGraph = new CustomGraphView(context, speed_values, CustomGraphView.DRAWTYPE.LINE,
                getResources().getColor(R.color.SPEED_COLOR), graphstartpoints);

        calorieBarGraph = new CustomGraphView(context, calorie_values, isWatchzTraining() ? CustomGraphView.DRAWTYPE.BAR_FROM_WTACHZ : CustomGraphView.DRAWTYPE.BAR,
                getResources().getColor(R.color.CALORIE_COLOR), graphstartpoints);
        heartLineGraph = new CustomGraphView(context, heart_values, CustomGraphView.DRAWTYPE.LINE,
                getResources().getColor(R.color.HEART_COLOR), graphstartpoints);
        powerLineGraph = new CustomGraphView(context, power_values, CustomGraphView.DRAWTYPE.LINE,
                getResources().getColor(R.color.POWER_COLOR), graphstartpoints);
        cadencelineGraph = new CustomGraphView(context, cadence_values, CustomGraphView.DRAWTYPE.LINE,
                getResources().getColor(R.color.CADENCE_COLOR), graphstartpoints);
        // Each graph goes into a container looked up in initComponent; the pins are later placed
        // against these graphs' heights.
        distanceGraph.addView(distanceBarGraph);
        speedGraph.addView(speedLineGraph);
        calorieGraph.addView(calorieBarGraph);
        heartGraph.addView(heartLineGraph);
        powerGraph.addView(powerLineGraph);
        cadenceGraph.addView(cadencelineGraph);

        // The cadence section is hidden unless the activity type is 2.
        if (t.getActivityType() != 2) {
            cadenceGraphLayout.setVisibility(GONE);
        }

    }

    /**
     * Converts a touch x into a percentage of total training time and seeks there. It treats x as
     * equal-width columns, one per sample, each worth interVal ms: one minute for a Watchz
     * training, otherwise total time divided by the sample count.
     */
    private void calcXPercentOfPoint(int position) {
        int seekWidth = layoutGraphContent.getMeasuredWidth() - getResources().getDimensionPixelSize(R.dimen.graph_border) * 2;
        // With no samples there is nothing to seek to, and colwidth would divide by zero.
        if (locations.size() == 0) {
            return;
        }
        // Example: a seek width of 600 and 300 samples give colwidth 2. A 600 000 ms training
        // gives interVal 2000, so x = 150 maps to 150 / 2 * 2000 = 150 000 ms, which is 25
        // percent.
        float colwidth = 1.0f * seekWidth / locations.size();
        float interVal;
        if (isWatchzTraining())
            interVal = 60 * 1000;
        else
            interVal = training.getTimeInMiliSec() / locations.size();
        long time = (long) (position * 1.0 / colwidth * interVal);
        float percent = (float) (time * 100.0 / training.getTimeInMiliSec());

        setSeekValue(percent);
    }

    /**
     * Turns a percentage back into milliseconds, shows it as the time label, and selects the first
     * sample whose time is at or past it. That sample's values fill the pin texts and its index
     * becomes mCurrentIndex. If no sample is that late, mCurrentIndex and the pin texts keep their
     * previous values.
     */
    private void setSeekValue(float percent) {
        long time = (long) (training.getTimeInMiliSec() * (1.0f * percent / 100));

        textTime.setText(Utils.formatTimeInterval(time / 1000.0f));
        for (int i = 0; i < locations.size(); i++) {

            ILocation location = locations.get(i);
            if (location.getTime() >= time) {
                // The goal text shows the sample's cumulative distance, or nothing while that
                // distance is 0.
                if (location.getDistance() > 0)
                    textGoal.setText(Utils.formatDistance(location.getDistance(), true));
                else
                    textGoal.setText("");
                // The distance and calorie pins show the per-minute amounts from the arrays; the
                // other pins show the sample's own reading.
                distanceText.setText(Utils.formatDistance(distance_values[i], false));
                speedText.setText(Utils.formatSpeed(location.getSpeed(), 1, false));
                calorieText.setText(Utils.formatCalories(calorie_values[i], false));
                heartText.setText(Utils.formatHeart(location.getHeart(), false));
                powerText.setText(Utils.formatPower(location.getPower(), false));
                cadenceText.setText(Utils.formatCadence(location.getCadence(), false));
                mCurrentIndex = i;
                break;
            }
        }
    }


    /* Takes a screen shot of the whole graph scroll view as a bitmap. */
    public Bitmap getGraphScreenShot() {
        return Utils.getScrollViewScreenShot(mScrollView);
    }

    /**
     * Starts at 0, so an array of only negative values gives 0; together with getMin, the range
     * always includes 0.
     */
    private float getMax(float[] values) {
        float largest = 0;
        for (int i = 0; i < values.length; i++)
            if (values[i] > largest)
                largest = values[i];
        return largest;
    }

    /**
     * Starts at 0, so with non-negative data the minimum is 0 and pins scale from zero, not from
     * the lowest sample.
     */
    private float getMin(float[] values) {
        float smallest = 0;
        for (int i = 0; i < values.length; i++)
            if (values[i] < smallest)
                smallest = values[i];
        return smallest;
    }

    /**
     * Adds lap markers on the first measure pass only, when the width they need is known. The flag
     * is set before the work so later passes skip it, and laps must already be set by setInfo.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (!mIsDataReady) {

            mIsDataReady = true;

            if (!laps.isEmpty()) {
                int border = getResources().getDimensionPixelSize(R.dimen.graph_border);
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int seekWidth = width - border * 2;
                long totalTime = training.getTimeInMiliSec();

                for (Lap lap : laps) {
                    RelativeLayout lapLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.summary_graph_lap, null, false);

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                    long addTime = lap.getTime();


                    TextView txtlapTime = (TextView) lapLayout.findViewById(R.id.txtLapTime);

                    String strTime;

                    // Lap times of an hour or more are shown as H:MM:SS, shorter ones as MM:SS: 3
                    // 725 000 ms gives 1:02:05 and 125 000 ms gives 02:05.
                    if (addTime / 1000 >= 60 * 60) {
                        strTime = String.format("%d:%02d:%02d", ((addTime / 1000) / 3600), ((addTime / 1000) % 3600) / 60, ((addTime / 1000) % 60));
                    } else {
                        strTime = String.format("%02d:%02d", ((addTime / 1000) % 3600) / 60, ((addTime / 1000) % 60));
                    }

                    txtlapTime.setText(strTime);


                    // The marker sits at the lap time's share of the seek width plus the left
                    // border. Example: width 700 with border 50 leaves 600, and a lap at 150 000
                    // of 600 000 ms lands at 600 * 0.25 + 50 = 200.
                    float percent = (float) (addTime * 1.0 / totalTime);
                    int position = (int) (seekWidth * percent + border);
                    lp.setMargins(position, 0, 0, 0);
                    lapLayout.setLayoutParams(lp);
                    layoutContent.addView(lapLayout);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * True only when there are laps and the training type is 7. It switches the bar style and
     * makes each seek column one minute long.
     */
    private boolean isWatchzTraining() {
        return !laps.isEmpty() && training.getTrainingType() == 7;
    }

}
