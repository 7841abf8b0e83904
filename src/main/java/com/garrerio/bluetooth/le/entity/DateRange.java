package com.garrerio.bluetooth.le.entity;

import java.util.Calendar;
import java.util.Date;

/**
*    获取指定时间范围
*/
public class DateRange {

	/**
	 * These are process-wide statics, and both stay null until some caller assigns them.
	 */
	public static Date startDate;
	public static Date endDate;
	
	/**
	 * Returns a fresh instance set to now on each call.
	 */
	public static Calendar calendar(){
		return Calendar.getInstance();
	}
}
