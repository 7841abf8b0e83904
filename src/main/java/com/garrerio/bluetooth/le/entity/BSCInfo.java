package com.garrerio.bluetooth.le.entity;

// 存放速度节拍，踏频节拍
public class BSCInfo {
	/**
	 * Holds raw speed and cadence counts and times as set by callers. The three doubles hold rates
	 * derived elsewhere.
	 */
	private int speedCount; // 速度周转计数
	private int speedTime; // 速度转轮时间
	private int cadenceCount; // 踏频周转计数
	private int cadenceTime; // 踏频转轮时间

	/**
	 * Rates are only stored here, and nothing in this class computes them from the counters.
	 */
	private double frequenceCrank;// 踏频
	private double crankRate; // 踏频比例
	private double frequenceWheel;// 轮速

	/**
	 * Every value starts at zero, so a fresh instance reports no revolutions and zero rates.
	 */
	public BSCInfo() {
		speedCount=0;
		speedTime=0;
		cadenceCount=0;
		cadenceTime=0;
		frequenceCrank=0.0d;
		crankRate=0.0d;
		frequenceWheel=0.0d;
	}

	/**
	 * @return the speedCount
	 */
	public int getSpeedCount() {
		return speedCount;
	}

	/**
	 * @param speedCount the speedCount to set
	 */
	public void setSpeedCount(int speedCount) {
		this.speedCount = speedCount;
	}

	/**
	 * @return the speedTime
	 */
	public int getSpeedTime() {
		return speedTime;
	}

	/**
	 * @param speedTime the speedTime to set
	 */
	public void setSpeedTime(int speedTime) {
		this.speedTime = speedTime;
	}

	/**
	 * @return the cadenceCount
	 */
	public int getCadenceCount() {
		return cadenceCount;
	}

	/**
	 * @param cadenceCount the cadenceCount to set
	 */
	public void setCadenceCount(int cadenceCount) {
		this.cadenceCount = cadenceCount;
	}

	/**
	 * @return the cadenceTime
	 */
	public int getCadenceTime() {
		return cadenceTime;
	}

	/**
	 * @param cadenceTime the cadenceTime to set
	 */
	public void setCadenceTime(int cadenceTime) {
		this.cadenceTime = cadenceTime;
	}

	/**
	 * @return the frequenceCrank
	 */
	public double getFrequenceCrank() {
		return frequenceCrank;
	}

	/**
	 * @param frequenceCrank the frequenceCrank to set
	 */
	public void setFrequenceCrank(double frequenceCrank) {
		this.frequenceCrank = frequenceCrank;
	}

	/**
	 * @return the crankRate
	 */
	public double getCrankRate() {
		return crankRate;
	}

	/**
	 * @param crankRate the crankRate to set
	 */
	public void setCrankRate(double crankRate) {
		this.crankRate = crankRate;
	}

	/**
	 * @return the frequenceWheel
	 */
	public double getFrequenceWheel() {
		return frequenceWheel;
	}

	/**
	 * @param frequenceWheel the frequenceWheel to set
	 */
	public void setFrequenceWheel(double frequenceWheel) {
		this.frequenceWheel = frequenceWheel;
	}

}
