/*
 * Holder for fifteen string values with getters and setters. The constructor copies them in and
 * nothing is parsed, so values such as commentAt, commentRead and commentDel stay as text exactly
 * as supplied.
 */
package com.torvalia.venture.item;

public class Review {
	// 回调评论内容
	private String callbackcommentContent;
	/**
	 * Kept alongside commentAt as a separate string; no conversion between the two happens here,
	 * so each must be set on its own.
	 */
	private String commentAttoString;
	private String accountName;
	/**
	 * tzId, oldcommentId and commentId are independent strings; nothing here links one Review to
	 * another through them.
	 */
	private String tzId;
	private String oldcommentId;
	private String commentDel;
	private String accountId;
	private String commentAt;
	private String commentContent;
	private String commentRead;
	private String commentType;
	private String commentId;
	private String infoName;
	private String commentSharetypeURL;

	/**
	 * Set last by the full constructor, right after commentSharetypeURL; the two are stored
	 * independently and neither is checked against the other.
	 */
	private String commentSharetype;

	/**
	 * Leaves all fifteen fields null, so getters return null until the matching setter is called.
	 */
	public Review() {

	}

	/**
	 * Fifteen Strings in the same order as the fields are declared, from callbackcommentContent to
	 * commentSharetype; a swapped pair compiles and silently stores values in the wrong fields.
	 */
	public Review(String callbackcommentContent, String commentAttoString,
			String accountName, String tzId, String oldcommentId,
			String commentDel, String accountId, String commentAt,
			String commentContent, String commentRead, String commentType,
			String commentId, String infoName, String commentSharetypeURL,
			String commentSharetype) {

		this.callbackcommentContent = callbackcommentContent;
		this.commentAttoString = commentAttoString;
		this.accountName = accountName;
		this.tzId = tzId;
		this.oldcommentId = oldcommentId;
		this.commentDel = commentDel;
		this.accountId = accountId;
		this.commentAt = commentAt;
		this.commentContent = commentContent;
		this.commentRead = commentRead;
		this.commentType = commentType;
		this.commentId = commentId;
		this.infoName = infoName;
		this.commentSharetypeURL = commentSharetypeURL;
		this.commentSharetype = commentSharetype;

	}

	/**
	 * Each accessor pair reads or replaces one field with no side effects; the pairs do not follow
	 * declaration order, for example accountId's come after commentId's.
	 */
	public String getCallbackcommentContent() {
		return callbackcommentContent;
	}

	public void setCallbackcommentContent(String callbackcommentContent) {
		this.callbackcommentContent = callbackcommentContent;
	}

	public String getCommentAttoString() {
		return commentAttoString;
	}

	public void setCommentAttoString(String commentAttoString) {
		this.commentAttoString = commentAttoString;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getTzId() {
		return tzId;
	}

	public void setTzId(String tzId) {
		this.tzId = tzId;
	}

	public String getOldcommentId() {
		return oldcommentId;
	}

	public void setOldcommentId(String oldcommentId) {
		this.oldcommentId = oldcommentId;
	}

	public String getCommentDel() {
		return commentDel;
	}

	public void setCommentDel(String commentDel) {
		this.commentDel = commentDel;
	}

	public String getCommentAt() {
		return commentAt;
	}

	public void setCommentAt(String commentAt) {
		this.commentAt = commentAt;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getCommentRead() {
		return commentRead;
	}

	public void setCommentRead(String commentRead) {
		this.commentRead = commentRead;
	}

	public String getCommentType() {
		return commentType;
	}

	public void setCommentType(String commentType) {
		this.commentType = commentType;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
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

	public String getCommentSharetype() {
		return commentSharetype;
	}

	public void setCommentSharetype(String commentSharetype) {
		this.commentSharetype = commentSharetype;
	}

	public String getCommentSharetypeURL() {
		return commentSharetypeURL;
	}

	public void setCommentSharetypeURL(String commentSharetypeURL) {
		this.commentSharetypeURL = commentSharetypeURL;
	}

}
