/*
 * Draws one numeric series onto a canvas as a line, as bars, or as vertical strokes placed by lap
 * time, depending on the DRAWTYPE passed at construction. The values come either straight from a
 * float array (with bar start indices) or from a list of laps, picked by matching the color
 * argument against color resource IDs. onDraw gets the series range from getMax and getMin. It
 * then scales every value into the area left inside the graph_border dimension on each side.
 */
package com.garrerio.bluetooth.le.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.garrerio.bluetooth.le.R;
import com.garrerio.bluetooth.le.orm.entity.Lap;

import java.util.List;

public class CustomGraphView extends View {
	private float[] values;
    private List<Lap> laps;
	Context context;
    private Paint paint; 
    private DRAWTYPE type; 
    /**
     * Column indices at which BAR mode draws a bar. They are read only in BAR mode and walked in
     * ascending order by a single cursor.
     */
    private int[] startpoints; 
    public enum DRAWTYPE {LINE, BAR, BARLAP, BAR_FROM_WTACHZ}; 
    private int color;
      
    public CustomGraphView(Context context, float[] values, DRAWTYPE type, int color, int[] startpoints) {
		super(context);
		if(values!=null) this.values=values;
		if(startpoints!=null) this.startpoints=startpoints;
		this.type = type;
		this.color=color;
		paint = new Paint();
	}
	
	public CustomGraphView(Context context, List<Lap> laps, DRAWTYPE type, int color) {
		super(context);
		this.laps = laps;
		values = new float[laps.size()];
		for(int i=0; i<laps.size(); i++){
			// The series is chosen by comparing color with color resource IDs, and any other color
			// leaves every entry 0. For speed, 5000 m in 1,800,000 ms gives 5 km / 0.5 h = 10
			// km/h, and a lap with zero time stays 0.
			if(R.color.HEART_COLOR == color){
				values[i] = (float)laps.get(i).getHeart();
			}
			else if(R.color.CADENCE_COLOR == color){
				values[i] = (float)laps.get(i).getCadence();
			}
			else if(R.color.DISTANCE_COLOR == color){
				values[i] = (float)laps.get(i).getDistance();
			}
			else if(R.color.SPEED_COLOR == color){
				// km/h from metres and milliseconds
				if(laps.get(i).getTime()>0)
				values[i] = (float)((float)(laps.get(i).getDistance()/1000D)/(laps.get(i).getTime()/1000D/3600D));
			}
		}
		this.type = type;
		this.color=color;
		paint = new Paint();
	}

	@Override
    protected void onDraw(Canvas canvas) {
		context = this.getContext();
		
		float border = getResources().getDimensionPixelSize(R.dimen.graph_border);
		float horstart=border; 
		float height = getHeight();
		float width = getWidth();
		float max = getMax(); 
		Log.w("max", max+"");

		float min = getMin(); 
		Log.w("min", min+"");
		float diff = max - min;
		float graphheight = height - (2 * border);
		float graphwidth = width - (2 * border);
		paint.setStrokeWidth(3F);
		
		// In LINE and BAR modes nothing is drawn when all values are equal, since the range would
		// be zero. BARLAP below handles that case with a default height.
		if(max!=min){
			paint.setColor(color); 
			paint.setStyle(Paint.Style.FILL);

			if(type==DRAWTYPE.BAR||type==DRAWTYPE.BAR_FROM_WTACHZ){
				float datalength = values.length; 
				float colwidth = graphwidth / datalength; 
				int j=0; 
				// Bars are scaled against max from a zero baseline, not against the range, so with
				// max 200 a value of 100 gives half of graphheight. The max!=0 test avoids
				// dividing by zero.
				for (int i = 0; i < values.length && max!=0; i++) {
					float rat = (values[i]);
					rat = rat / max;
					float h = graphheight * rat;
								
					// j advances only when a start index is reached, so startpoints must be sorted
					// ascending. Each match draws a bar five columns wide.
					if(type==DRAWTYPE.BAR&& j<startpoints.length && i==startpoints[j]){
						j++; 
						// A zero-height value still gets a stub running from graphheight plus
						// three quarters of the border down to height minus border plus 1, about a
						// quarter border tall.
						canvas.drawRect(
								(i * colwidth) + horstart, (h==0?(graphheight+(3F*border/4F)):(border - h) + graphheight), 
								(i * colwidth) + 5 * colwidth + horstart, height - (border - 1), paint); 
					}
					// In this mode every value gets its own bar, half a column wide.
					if(type==DRAWTYPE.BAR_FROM_WTACHZ)
						canvas.drawRect(
							(i * colwidth) + horstart, (h==0?(graphheight+(3F*border/4F)):(border - h) + graphheight), 
							(i * colwidth) + colwidth/2f + horstart, height - (border - 1), paint); 
					
					} 
			}
			else if(type==DRAWTYPE.LINE){
				float datalength = values.length; 
				float colwidth = (graphwidth/datalength);
				float f = colwidth/2f; 
				float lasth=0; 
				// The line is always drawn from a zero baseline, so min is dropped to 0 and the
				// range is recomputed.
				if(min!=0){
					min=0;
					diff = max - min; 
				}
				for (int i = 0; i < values.length; i++) {
					float val = values[i] - min; 
					float rat = val/diff; 
					float h = graphheight * rat;		
				     // Each segment joins the previous point (one column to the left, at lasth) to
				     // the current one. lasth starts at 0, so the first segment rises from the
				     // baseline.
				     canvas.drawLine(1F+(horstart+((i-1) * colwidth)), (border - lasth) + graphheight, 
				    		1F+ (horstart + (i * colwidth)), (border - h) + graphheight, paint);
				     lasth=h; 
				} 
			}
		}
		
		// Uses laps, which only the list constructor sets. diff here is still the full max minus
		// min range.
		if(type==DRAWTYPE.BARLAP){
			float defaultPercent = 0.1f;
			paint = new Paint();
			paint.setStrokeWidth(2F);
			paint.setColor(color);
			paint.setStyle(Paint.Style.FILL);
			long totalTime = 0;
			long addTime = 0;
			for(int i=0; i<values.length; i++){
				totalTime+=laps.get(i).getTime();
			}
			for (int i = 0; i < values.length; i++) {
				float val = values[i] - min; 
				float rat;
				if(diff!=0) rat=val/diff; 
				else rat = defaultPercent;   
				// A value at the minimum, or a flat series, still gets 10% of graphheight so every
				// lap stays visible.
				if(rat==0) rat=defaultPercent; 
				float h = graphheight * rat;	
				// x position proportional to the accumulated lap time
				addTime+=laps.get(i).getTime();
				// x follows cumulative time: laps of 60, 120 and 60 s (240 in total) are drawn at
				// 25%, 75% and 100% of graphwidth.
				float percent = (float) (addTime*1D/totalTime);
				int position = (int)(graphwidth*percent);
				canvas.drawLine(position+border, height, position+border, height - h, paint);
			} 
		}
	}
	
	
	/**
	 * On an empty array this returns Integer.MIN_VALUE as a float.
	 */
	private float getMax() {
		float largest = Integer.MIN_VALUE;
		for (int i = 0; i < values.length; i++)
			if (values[i] > largest)
				largest = values[i];
		return largest;
	}
	
    /**
     * On an empty array this returns Integer.MAX_VALUE as a float, so max and min then differ.
     */
    private float getMin() {
              float smallest = Integer.MAX_VALUE;
              for (int i = 0; i < values.length; i++)
                        if (values[i] < smallest)
                                  smallest = values[i];
              return smallest;
    }
}
