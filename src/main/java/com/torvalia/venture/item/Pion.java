package com.torvalia.venture.item;

/**
 * Data holder whose five constructors each fill a different subset of eleven fields, with getters
 * and setters for all of them. Fields a constructor does not set stay null, and infoX and infoY
 * stay 0.0. Readers must therefore know which constructor built an instance before trusting a
 * field.
 */
public class Pion {
	private String pionName;

	private String pionBrief;

	private String pionId;

	private String pionLogo;

	private String accountId;

	/**
	 * Primitive doubles, so an instance built without coordinates reports 0.0 instead of a missing
	 * value.
	 */
	private double infoX;
	private double infoY;

	private String infoAddress;

	private String collectId;

	private String accountPart;

	private String collectType;

	/**
	 * Sets name, brief, id, accountId and logo, with accountId placed before pionLogo; collectId,
	 * collectType, accountPart and infoAddress remain null.
	 */
	public Pion(String pionName, String pionBrief, String pionId,
			String accountId, String pionLogo) {
		this.pionName = pionName;
		this.pionBrief = pionBrief;
		this.pionId = pionId;
		this.accountId = accountId;
		this.pionLogo = pionLogo;

	}

	/**
	 * Seven Strings starting with pionBrief, in a different order from the five-argument
	 * constructor; this is the only constructor that sets collectId and collectType.
	 */
	public Pion(String pionBrief, String accountId, String pionName,
			String collectId, String pionId, String pionLogo, String collectType) {
		this.pionBrief = pionBrief;
		this.accountId = accountId;
		this.pionName = pionName;
		this.collectId = collectId;
		this.pionId = pionId;
		this.pionLogo = pionLogo;
		this.collectType = collectType;

	}

	/**
	 * Four-String form without accountId, which stays null along with the collection, location and
	 * part fields.
	 */
	public Pion(String pionName, String pionBrief, String pionId,
			String pionLogo) {
		this.pionName = pionName;
		this.pionBrief = pionBrief;
		this.pionId = pionId;
		this.pionLogo = pionLogo;

	}

	/**
	 * Only constructor that sets accountPart; otherwise it matches the eight-argument form with
	 * accountPart prepended.
	 */
	public Pion(String accountPart, String accountId, String pionName,
			String pionBrief, String pionId, String pionLogo, double infoX,
			double infoY, String infoAddress) {
		this.accountPart = accountPart;
		this.accountId = accountId;
		this.pionName = pionName;
		this.pionBrief = pionBrief;
		this.pionId = pionId;
		this.pionLogo = pionLogo;
		this.infoX = infoX;
		this.infoY = infoY;
		this.infoAddress = infoAddress;
	}

	/**
	 * Fills coordinates and address along with the account and item values, leaving collectId,
	 * collectType and accountPart null.
	 */
	public Pion(String accountId, String pionName, String pionBrief,
			String pionId, String pionLogo, double infoX, double infoY,
			String infoAddress) {
		this.accountId = accountId;
		this.pionName = pionName;
		this.pionBrief = pionBrief;
		this.pionId = pionId;
		this.pionLogo = pionLogo;
		this.infoX = infoX;
		this.infoY = infoY;
		this.infoAddress = infoAddress;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getPionName() {
		return pionName;
	}

	public void setPionName(String pionName) {
		this.pionName = pionName;
	}

	public String getPionBrief() {
		return pionBrief;
	}

	public void setPionBrief(String pionBrief) {
		this.pionBrief = pionBrief;
	}

	public String getPionId() {
		return pionId;
	}

	public void setPionId(String pionId) {
		this.pionId = pionId;
	}

	public String getPionLogo() {
		return pionLogo;
	}

	public void setPionLogo(String pionLogo) {
		this.pionLogo = pionLogo;
	}

	public double getInfoX() {
		return infoX;
	}

	public void setInfoX(double infoX) {
		this.infoX = infoX;
	}

	public double getInfoY() {
		return infoY;
	}

	public void setInfoY(double infoY) {
		this.infoY = infoY;
	}

	public String getCollectId() {
		return collectId;
	}

	public void setCollectId(String collectId) {
		this.collectId = collectId;
	}

	public String getAccountPart() {
		return accountPart;
	}

	public void setAccountPart(String accountPart) {
		this.accountPart = accountPart;
	}

	public String getCollectType() {
		return collectType;
	}

	public void setCollectType(String collectType) {
		this.collectType = collectType;
	}

	public String getInfoAddress() {
		return infoAddress;
	}

	public void setInfoAddress(String infoAddress) {
		this.infoAddress = infoAddress;
	}

}
