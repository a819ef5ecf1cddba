/*
 * Holds one goods record as a mutable bean: scalar fields, a price and a discount kept as
 * BigDecimal, a last-modified Date, and three lists (child Goods, ClientHeadline entries and
 * GoodsDatum entries) that let one instance carry a tree of related goods and its attached data.
 * Each getter returns the stored field itself and each setter replaces it, so the lists and the
 * Date are shared with whoever passed them in.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class Goods implements Serializable {
	private int id;
	private String name;
	private String vender;
	private BigDecimal price;
	/**
	 * Kept separate from price; no arithmetic between the two happens in this class, so any net
	 * value must be worked out by the caller.
	 */
	private BigDecimal discount;
	private String description;
	private String icon;
	private Date lastModified;
	private int htmlId;
	private boolean checked;
	/**
	 * Child entries have the same type, so a Goods can nest to any depth; the list starts null
	 * until setChildren is called.
	 */
	private List<Goods> children;
	private List<ClientHeadline> clientHeadlines;
	private List<GoodsDatum> datums;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVender() {
		return vender;
	}

	public void setVender(String vender) {
		this.vender = vender;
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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}

	public int getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(int htmlId) {
		this.htmlId = htmlId;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public List<Goods> getChildren() {
		return children;
	}

	public void setChildren(List<Goods> children) {
		this.children = children;
	}

	public List<ClientHeadline> getClientHeadlines() {
		return clientHeadlines;
	}

	public void setClientHeadlines(List<ClientHeadline> clientHeadlines) {
		this.clientHeadlines = clientHeadlines;
	}

	public List<GoodsDatum> getDatums() {
		return datums;
	}

	public void setDatums(List<GoodsDatum> datums) {
		this.datums = datums;
	}
}
