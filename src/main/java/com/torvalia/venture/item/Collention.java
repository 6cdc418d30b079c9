/*
 * Plain holder for six string values with paired getters and setters and no logic or validation.
 */
package com.torvalia.venture.item;

public class Collention {

	/**
	 * Leaves every field null; callers fill it through the setters.
	 */
	public Collention() {

	}

	private String infoBrief;

	private String accountId;

	private String infoName;

	private String collectId;

	private String infoId;

	private String infoLogo;

	/**
	 * All six parameters are Strings taken in declaration order (infoBrief, accountId, infoName,
	 * collectId, infoId, infoLogo), so a swapped argument still compiles and silently lands in the
	 * wrong field.
	 */
	public Collention(String infoBrief, String accountId, String infoName,
			String collectId, String infoId, String infoLogo) {
		this.infoBrief = infoBrief;
		this.accountId = accountId;
		this.infoName = infoName;
		this.collectId = collectId;
		this.infoId = infoId;
		this.infoLogo = infoLogo;

	}

	public String getInfoBrief() {
		return infoBrief;
	}

	public void setInfoBrief(String infoBrief) {
		this.infoBrief = infoBrief;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getInfoName() {
		return infoName;
	}

	public void setInfoName(String infoName) {
		this.infoName = infoName;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getInfoId() {
		return infoId;
	}

	public void setInfoId(String infoId) {
		this.infoId = infoId;
	}

	public String getInfoLogo() {
		return infoLogo;
	}

	public void setInfoLogo(String infoLogo) {
		this.infoLogo = infoLogo;
	}

}
