/*
 * Pairs client headlines with a list of Goods for one view; the constructor makes both lists empty
 * ArrayLists, so the getters return a list, never null, until a setter stores null.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageInfoShop implements Serializable {
	private List<ClientHeadline> clientHeadlines;
	private List<Goods> goods;

	public PageInfoShop() {
		clientHeadlines = new ArrayList<ClientHeadline>();
		goods = new ArrayList<Goods>();
	}

	public List<ClientHeadline> getClientHeadlines() {
		return clientHeadlines;
	}

	public void setClientHeadlines(List<ClientHeadline> clientHeadlines) {
		this.clientHeadlines = clientHeadlines;
	}

	public List<Goods> getGoods() {
		return goods;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
}
