/*
 * Holds every server address as a public static string built by one method from a single base. All
 * of them change together when the base is replaced at runtime.
 */
package com.torvalia.venture.common;

/**
 * The server addresses, all built from one base. Guide replaces the base with the "addss" entry of
 * the "banben" preferences (saved by addssDialog) when there is one.
 */
public class AppConfig {

	/**
	 * Default base, used until setBase is called with a saved one. It must end in "/" because the
	 * names are appended directly.
	 */
	public static String BASE = "http://www.venture-host.example:8094/VenExcange/api/";

	/**
	 * Each address is a full string. Screens read these fields when they build a request, so they
	 * use whatever base was set last.
	 */
	public static String GET_UPDATE_INFO;
	public static String API_DO_ADS_INDEX;
	public static String API_DO_ADS_ONE;
	public static String API_DO_PION_ONE;
	public static String API_DO_PION_LIST;
	public static String API_DO_LOGIN;
	public static String API_DO_REGISTER;
	public static String API_DO_FINDPASSWORD;
	public static String API_DO_MODIFYPASSWORD;
	public static String API_DO_UPDATEACCOUNT;
	public static String API_DO_RELEASE;
	public static String COUNTCOMMENTLIST;
	public static String MESSAGECOUNT;
	public static String SELECTALLCOMMUNITY;
	public static String ACCOUNTCOMMENTLIST;
	public static String COMMENTREAD;
	public static String SELECTDIALOGLIST;
	public static String CALLBACKCOMMENT;
	public static String INSERTOPINION;
	public static String VERSIONANDNEW;
	public static String API_DO_COLLECTIONLIST;
	public static String API_DO_DELETECOLLECTION;
	public static String API_DO_INSERTCOLLECTION;
	public static String API_DO_FINANCINGINFO;
	public static String API_DO_FINANCINGINFOTOW;
	public static String API_DO_FINANCING;
	public static String API_DO_HATCH;
	public static String API_DO_FINANCINGMAP;
	public static String API_DO_HATCHMAP;
	public static String BANGBANGBANG;
	public static String DAIKUAN;
	public static String API_DO_SERVICEPROJECT;

	static {
		// Fills every field when the class loads, so none is null even when no saved base exists.
		setBase(BASE);
	}

	/** Builds every address from the given base, e.g. "http://host:port/VenExcange/api/". */
	public static void setBase(String base) {
		// Example: base "B/" makes API_DO_LOGIN "B/login.do?" and GET_UPDATE_INFO
		// "B/getUpdateInfo.do".
		BASE = base;
		GET_UPDATE_INFO = base + "getUpdateInfo.do";
		API_DO_ADS_INDEX = base + "adsIndex.do";
		// Addresses ending in "?" expect name=value pairs appended directly after them, as the
		// screens do with accountId= and accountLoginid=.
		API_DO_ADS_ONE = base + "adsOne.do?";
		API_DO_PION_ONE = base + "pionOne.do?";
		API_DO_PION_LIST = base + "pionList.do?";
		API_DO_LOGIN = base + "login.do?";
		API_DO_REGISTER = base + "register.do?";
		API_DO_FINDPASSWORD = base + "findPassword.do?";
		API_DO_MODIFYPASSWORD = base + "modifyPassword.do?";
		API_DO_UPDATEACCOUNT = base + "updateAccount.do";
		API_DO_RELEASE = base + "releaseList.do?";
		COUNTCOMMENTLIST = base + "countCommentList.do?";
		MESSAGECOUNT = base + "message.do?";
		// Already carries a fixed communityType=0 query, so any further parameter needs "&" rather
		// than "?".
		SELECTALLCOMMUNITY = base + "selectAllCommunityType.do?communityType=0";
		ACCOUNTCOMMENTLIST = base + "accountCommentList.do?";
		COMMENTREAD = base + "commentRead.do?";
		SELECTDIALOGLIST = base + "selectDialogList.do?";
		CALLBACKCOMMENT = base + "saveCallbackComment.do";
		INSERTOPINION = base + "insertOpinion.do?";
		VERSIONANDNEW = base + "versionAndNew.do?";
		API_DO_COLLECTIONLIST = base + "collectionList.do?";
		API_DO_DELETECOLLECTION = base + "deleteCollection.do?";
		API_DO_INSERTCOLLECTION = base + "insertCollection.do?";
		API_DO_FINANCINGINFO = base + "financingInfoWeb.do?";
		API_DO_FINANCINGINFOTOW = base + "financingInfoTowWeb.do?";
		API_DO_FINANCING = base + "financingList.do?";
		API_DO_HATCH = base + "hatchList.do?";
		API_DO_FINANCINGMAP = base + "financingMap.do";
		API_DO_HATCHMAP = base + "hatchMap.do";
		BANGBANGBANG = base + "bangList.do?";
		DAIKUAN = base + "daikuanList.do?";
		API_DO_SERVICEPROJECT = base + "serviceProject.do?";
	}
}
