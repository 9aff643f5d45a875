/*
 * Lombok holder for one SLO: its id, its config string and its correction windows.
 */
package com.dorrerio.tsdb.dto.SLO;

import java.util.List;

import lombok.Data;

@Data
public class SLOConfigurationDTO
{
	private String id;
	private String config;
	private List<SLOCorrection> corrections;
}
