/*
 * Holds one order and its lifecycle data as a mutable bean: who placed it, its number, date and
 * BigDecimal amount, a state and a pay mode each stored as id plus name, a payment transaction id,
 * cancellation fields, comment fields, receipt fields and the list of OrderDetail lines. Each id
 * and name pair is set separately, so callers must update both together to keep them matching.
 * Unset int fields read as 0 and unset references as null, so an id of 0 cannot be told apart from
 * one that was never set.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Orders implements Serializable {
	private int id;
	private int userId;
	private String orderNo;
	private Date orderDate;
	/**
	 * Set independently of details; nothing here sums the lines' price, discount and quantity into
	 * this value.
	 */
	private BigDecimal amount;
	private int stateId;
	private String stateName;
	private int payModeId;
	private String payModeName;
	private String payTransactionId;
	private String description;
	/**
	 * An int, not a boolean, so any value is accepted; the class gives no meaning to particular
	 * values.
	 */
	private int cancelRequest;
	private int cancelUserId;
	private Date cancelDate;
	private String cancelDescription;
	private String commentContent;
	/**
	 * Stored exactly as given; no range is enforced for the score.
	 */
	private int commentScore;
	private Date commentDate;
	private int recvUserId;
	private Date recvDate;
	/**
	 * Starts null, not empty; the getter hands back the stored list itself, so edits made through
	 * it change this order.
	 */
	private List<OrderDetail> details;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Date getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(Date orderDate) {
		this.orderDate = orderDate;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public int getStateId() {
		return stateId;
	}

	public void setStateId(int stateId) {
		this.stateId = stateId;
	}

	public String getStateName() {
		return stateName;
	}

	public void setStateName(String stateName) {
		this.stateName = stateName;
	}

	public int getPayModeId() {
		return payModeId;
	}

	public void setPayModeId(int payModeId) {
		this.payModeId = payModeId;
	}

	public String getPayModeName() {
		return payModeName;
	}

	public void setPayModeName(String payModeName) {
		this.payModeName = payModeName;
	}

	public String getPayTransactionId() {
		return payTransactionId;
	}

	public void setPayTransactionId(String payTransactionId) {
		this.payTransactionId = payTransactionId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getCancelRequest() {
		return cancelRequest;
	}

	public void setCancelRequest(int cancelRequest) {
		this.cancelRequest = cancelRequest;
	}

	public int getCancelUserId() {
		return cancelUserId;
	}

	public void setCancelUserId(int cancelUserId) {
		this.cancelUserId = cancelUserId;
	}

	public Date getCancelDate() {
		return cancelDate;
	}

	public void setCancelDate(Date cancelDate) {
		this.cancelDate = cancelDate;
	}

	public String getCancelDescription() {
		return cancelDescription;
	}

	public void setCancelDescription(String cancelDescription) {
		this.cancelDescription = cancelDescription;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public int getCommentScore() {
		return commentScore;
	}

	public void setCommentScore(int commentScore) {
		this.commentScore = commentScore;
	}

	public Date getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(Date commentDate) {
		this.commentDate = commentDate;
	}

	public int getRecvUserId() {
		return recvUserId;
	}

	public void setRecvUserId(int recvUserId) {
		this.recvUserId = recvUserId;
	}

	public Date getRecvDate() {
		return recvDate;
	}

	public void setRecvDate(Date recvDate) {
		this.recvDate = recvDate;
	}

	public List<OrderDetail> getDetails() {
		return details;
	}

	public void setDetails(List<OrderDetail> details) {
		this.details = details;
	}
}
