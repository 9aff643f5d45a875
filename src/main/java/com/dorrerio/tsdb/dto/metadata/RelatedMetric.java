/*
 * Describes a related metric by a catalogue name, a list of IndicesInfoCtx entries and an int
 * type. None of the fields is initialised, so the name and list start as null and the type as 0.
 */
package com.dorrerio.tsdb.dto.metadata;

import java.util.List;

public class RelatedMetric {

	/////{"catalogueName":"RUMGeo/md5resptime/madRespTime","indicesInfo":[{"subject":{"subtype":"ns","subid":"appB"},"tag":[{"GR":"CA"}],"measure":{"mg":"RUMGeo","metric":"madRespTime"}}],"type":1},
	private String catalogueName;
	private List<IndicesInfoCtx> indicesInfo;	
	private	int type;

	public String getCatalogueName() {
		return catalogueName;
	}

	public void setCatalogueName(String catalogueName) {
		this.catalogueName = catalogueName;
	}

	public List<IndicesInfoCtx> getIndicesInfo() {
		return indicesInfo;
	}

	public void setIndicesInfo(List<IndicesInfoCtx> indicesInfo) {
		this.indicesInfo = indicesInfo;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String toString() {
		// The printed label reads RelatedMetricDTO rather than the class name, which matters when
		// searching logs for this output.
		return "RelatedMetricDTO [catalogueName=" + catalogueName + ", indicesInfo=" + indicesInfo + ", type=" + type
				+ "]";
	}


}
