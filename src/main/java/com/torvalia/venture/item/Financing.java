/*
 * Plain holder for four string values, with a no-argument constructor that leaves them null and a
 * full constructor plus getters and setters.
 */
package com.torvalia.venture.item;

public class Financing {
	private String infoName;
	private String infoId;
	private String infoBrief;
	private String infoLogo;

	public Financing() {
	}

	/**
	 * Parameter order is infoName, infoId, infoBrief, infoLogo; because all are Strings, a
	 * misordered call compiles without complaint.
	 */
	public Financing(String infoName, String infoId, String infoBrief,
			String infoLogo) {
		this.infoName = infoName;
		this.infoId = infoId;
		this.infoBrief = infoBrief;
		this.infoLogo = infoLogo;

	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getInfoBrief() {
		return infoBrief;
	}

	public void setInfoBrief(String infoBrief) {
		this.infoBrief = infoBrief;
	}

	public String getInfoLogo() {
		return infoLogo;
	}

	public void setInfoLogo(String infoLogo) {
		this.infoLogo = infoLogo;
	}

}
