/*
 * Holds one line of an order: the owning orderId, the goods it refers to together with that goods'
 * name, icon and last-modified Date, a BigDecimal price and discount, and an int quantity. Because
 * the goods name, icon and date are stored on the line itself, they keep whatever values were set
 * even if the Goods record changes later.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

public class OrderDetail implements Serializable {
	private int id;
	private int orderId;
	private int goodsId;
	private String goodsName;
	private String goodsIcon;
	private Date goodsLastModified;
	private BigDecimal price;
	private BigDecimal discount;
	/**
	 * Plain int with no range check; zero or negative values are stored as given.
	 */
	private int quantity;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(int goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsName() {
		return goodsName;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public String getGoodsIcon() {
		return goodsIcon;
	}

	public void setGoodsIcon(String goodsIcon) {
		this.goodsIcon = goodsIcon;
	}

	public Date getGoodsLastModified() {
		return goodsLastModified;
	}

	public void setGoodsLastModified(Date goodsLastModified) {
		this.goodsLastModified = goodsLastModified;
	}

	public BigDecimal getPrice() {
		return price;
	}

	public void setPrice(BigDecimal price) {
		this.price = price;
	}

	public BigDecimal getDiscount() {
		return discount;
	}

	public void setDiscount(BigDecimal discount) {
		this.discount = discount;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
