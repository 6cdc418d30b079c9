/*
 * Plain holder for nine string values describing an account plus a weburl, with getters and
 * setters and no validation or conversion.
 */
package com.torvalia.venture.item;

public class Login {

	private String accountId;
	private String accountPart;
	private String accountHead;
	private String accountName;
	private String accountSex;
	private String accountHaunt;
	private String accountThe;
	private String accountWay;
	private String weburl;

	/**
	 * Leaves all nine fields null until they are set.
	 */
	public Login() {

	}

	/**
	 * Takes all nine values in declaration order, from accountId through weburl; since every
	 * parameter is a String, swapping two arguments compiles and stores values in the wrong
	 * fields.
	 */
	public Login(String accountId, String accountPart, String accountHead,
			String accountName, String accountSex, String accountHaunt,
			String accountThe, String accountWay, String weburl) {
		this.accountId = accountId;
		this.accountPart = accountPart;
		this.accountHead = accountHead;
		this.accountName = accountName;
		this.accountSex = accountSex;
		this.accountHaunt = accountHaunt;
		this.accountThe = accountThe;
		this.accountWay = accountWay;
		this.weburl = weburl;
	}

	/**
	 * Accessors are not listed in field order (accountPart's come before accountId's), but each
	 * getter and setter simply reads or replaces its one field.
	 */
	public String getAccountPart() {
		return accountPart;
	}

	public void setAccountPart(String accountPart) {
		this.accountPart = accountPart;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountHead() {
		return accountHead;
	}

	public void setAccountHead(String accountHead) {
		this.accountHead = accountHead;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountSex() {
		return accountSex;
	}

	public void setAccountSex(String accountSex) {
		this.accountSex = accountSex;
	}

	public String getAccountHaunt() {
		return accountHaunt;
	}

	public void setAccountHaunt(String accountHaunt) {
		this.accountHaunt = accountHaunt;
	}

	public String getAccountThe() {
		return accountThe;
	}

	public void setAccountThe(String accountThe) {
		this.accountThe = accountThe;
	}

	public String getAccountWay() {
		return accountWay;
	}

	public void setAccountWay(String accountWay) {
		this.accountWay = accountWay;
	}

	/**
	 * weburl is stored as given; nothing here checks that it is a well-formed address.
	 */
	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

}
