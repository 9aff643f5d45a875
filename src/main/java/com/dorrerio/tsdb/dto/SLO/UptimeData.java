/*
 * One uptime span inside a BucketData: a start time, an int duration and a byte state. It has no
 * toString, so it prints as a class name and hash code.
 */
package com.dorrerio.tsdb.dto.SLO;

public class UptimeData 
{
	private double startTime;
	private int duration;
	private byte state;
	
	public double getStartTime() {
		return startTime;
	}
	public int getDuration() {
		return duration;
	}
	public byte getState() {
		return state;
	}
	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setState(byte state) {
		this.state = state;
	}
}
