/*
 * Carries four string values (cck, pk, u and prodType) with plain getters and setters. All four
 * stay null until set, and toString prints them in field order.
 */
package com.dorrerio.tsdb.dto.data;

public class Cctx {

	private String cck;
	private String pk;
	private String u;
	private String prodType;

	public String getCck() {
		return cck;
	}

	public void setCck(String cck) {
		this.cck = cck;
	}

	public String getU() {
		return u;
	}

	public void setU(String u) {
		this.u = u;
	}

	public String getPk() {
		return pk;
	}

	public void setPk(String pk) {
		this.pk = pk;
	}

	public String getProdType() {
		return prodType;
	}

	public void setProdType(String prodType) {
		this.prodType = prodType;
	}

	@Override
	public String toString() {
		return "Cctx [cck=" + cck + ", pk=" + pk + ", u=" + u + ", prodType=" + prodType + "]";
	}

}
