/*
 * Request body for an SLO summary query, extending BaseRequest with a time-window code, the SLO
 * configurations to summarise, aggregation modes and a custom-duration flag. It is a mutable bean
 * with no validation.
 */
package com.dorrerio.tsdb.dto.SLO;

import com.dorrerio.tsdb.dto.common.BaseRequest;

import java.util.ArrayList;
import java.util.List;

public class SLOSummaryRequestDTO extends BaseRequest
{
	private byte time_window;
	/**
	 * Defaults differ on purpose: slos is null until set, while agg_mode starts as an empty list.
	 * A request that omits slos therefore yields null, but one that omits agg_mode yields an empty
	 * list unless it is explicitly set to null.
	 */
	private List<SLOConfigurationDTO> slos = null;
	private List<Byte> agg_mode = new ArrayList<>();
	/**
	 * A primitive boolean, so it reads as false when absent.
	 */
	private boolean custom_duration;

	public byte getTime_window() {
		return time_window;
	}

	public void setTime_window(byte time_window) {
		this.time_window = time_window;
	}

	public List<SLOConfigurationDTO> getSlos() {
		return slos;
	}

	public void setSlos(List<SLOConfigurationDTO> slos) {
		this.slos = slos;
	}

	public List<Byte> getAgg_mode() {
		return agg_mode;
	}

	public void setAgg_mode(List<Byte> agg_mode) {
		this.agg_mode = agg_mode;
	}

	public boolean isCustom_duration() {
		return custom_duration;
	}

	public void setCustom_duration(boolean custom_duration) {
		this.custom_duration = custom_duration;
	}
	
	/**
	 * Only this class's four fields are printed; nothing inherited from BaseRequest appears in the
	 * output.
	 */
	@Override
	public String toString() 
	{
		StringBuilder builder = new StringBuilder();
		builder.append("SLOSummaryRequestDTO [time_window=");
		builder.append(time_window);
		builder.append(", slos=");
		builder.append(slos);
		builder.append(", agg_mode=");
		builder.append(agg_mode);
		builder.append(", custom_duration=");
		builder.append(custom_duration);
		builder.append("]");
		return builder.toString();
	}
}
