package com.garrerio.bluetooth.le.entity;

import com.garrerio.bluetooth.le.orm.entity.Training;

import java.util.ArrayList;
import java.util.List;

/**
 * One week of the history: its label and its trainings, newest first.
 */
public class WeekData {
	private String strLabel;
	private List<Training> trainings = new ArrayList<Training>();

	public String getStrLabel() {
		return strLabel;
	}

	public void setStrLabel(String strLabel) {
		this.strLabel = strLabel;
	}

	public List<Training> getTrainings() {
		return trainings;
	}
}
