/*
 * Carries one bucket of SLO results: scalar summary values (status, state, sums, duration) plus
 * per-interval series arrays and a list of uptime spans. It is a plain mutable holder whose
 * accessors store and return references without copying. toString renders the arrays element by
 * element.
 */
package com.dorrerio.tsdb.dto.SLO;

import java.util.Arrays;
import java.util.List;

public class BucketData 
{
	/**
	 * Held as a double, while state below is a single byte code.
	 */
	private double status;
	private byte state;
	private double eblp;
	/**
	 * These three totals are independent fields; nothing here recomputes them from the matching
	 * arrays, so a caller must keep them consistent.
	 */
	private double good_events_sum;
	private double total_events_sum;
	private double bad_events_sum;
	private double st;
	private int duration;
	/**
	 * Every array and list field starts as null, not empty, so readers must null-check before
	 * iterating.
	 */
	private double burndown[] = null;
	private double burn_rate[] = null;
	/**
	 * Each entry is an UptimeData span with a start time, a duration and a byte state.
	 */
	private List<UptimeData> uptime = null;
	private double good_events[] = null;
	private double total_events[] = null;
	private double bad_events[] = null;
	public double getStatus() {
		return status;
	}
	public void setStatus(double status) {
		this.status = status;
	}
	public byte getState() {
		return state;
	}
	public void setState(byte state) {
		this.state = state;
	}
	public double getEblp() {
		return eblp;
	}
	public void setEblp(double eblp) {
		this.eblp = eblp;
	}
	public double getGood_events_sum() {
		return good_events_sum;
	}
	public void setGood_events_sum(double good_events_sum) {
		this.good_events_sum = good_events_sum;
	}
	public double getTotal_events_sum() {
		return total_events_sum;
	}
	public void setTotal_events_sum(double total_events_sum) {
		this.total_events_sum = total_events_sum;
	}
	public double getBad_events_sum() {
		return bad_events_sum;
	}
	public void setBad_events_sum(double bad_events_sum) {
		this.bad_events_sum = bad_events_sum;
	}
	public double getSt() {
		return st;
	}
	public void setSt(double st) {
		this.st = st;
	}
	public int getDuration() {
		return duration;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	/**
	 * Returns the stored array itself, so writing into it changes this bucket.
	 */
	public double[] getBurndown() {
		return burndown;
	}
	/**
	 * Keeps the caller's array reference; later changes to that array show up here.
	 */
	public void setBurndown(double[] burndown) {
		this.burndown = burndown;
	}
	public double[] getBurn_rate() {
		return burn_rate;
	}
	public void setBurn_rate(double[] burn_rate) {
		this.burn_rate = burn_rate;
	}
	public List<UptimeData> getUptime() {
		return uptime;
	}
	public void setUptime(List<UptimeData> uptime) {
		this.uptime = uptime;
	}
	public double[] getGood_events() {
		return good_events;
	}
	public void setGood_events(double[] good_events) {
		this.good_events = good_events;
	}
	public double[] getTotal_events() {
		return total_events;
	}
	public void setTotal_events(double[] total_events) {
		this.total_events = total_events;
	}
	public double[] getBad_events() {
		return bad_events;
	}
	public void setBad_events(double[] bad_events) {
		this.bad_events = bad_events;
	}
	/**
	 * Arrays go through Arrays.toString so their values print instead of an identity hash; a null
	 * array prints as "null". The uptime list uses List.toString, and because UptimeData has no
	 * toString of its own, each span prints as a class name and hash.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("BucketData [status=");
		builder.append(status);
		builder.append(", state=");
		builder.append(state);
		builder.append(", eblp=");
		builder.append(eblp);
		builder.append(", good_events_sum=");
		builder.append(good_events_sum);
		builder.append(", total_events_sum=");
		builder.append(total_events_sum);
		builder.append(", bad_events_sum=");
		builder.append(bad_events_sum);
		builder.append(", st=");
		builder.append(st);
		builder.append(", duration=");
		builder.append(duration);
		builder.append(", burndown=");
		builder.append(Arrays.toString(burndown));
		builder.append(", burn_rate=");
		builder.append(Arrays.toString(burn_rate));
		builder.append(", uptime=");
		builder.append(uptime);
		builder.append(", good_events=");
		builder.append(Arrays.toString(good_events));
		builder.append(", total_events=");
		builder.append(Arrays.toString(total_events));
		builder.append(", bad_events=");
		builder.append(Arrays.toString(bad_events));
		builder.append("]");
		return builder.toString();
	}
}
