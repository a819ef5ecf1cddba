/*
 * Groups a category id and name with a long trainClassCnt and a list of Article objects. The list
 * is held by reference, so mutating the list that getArticles returns changes this category's
 * articles.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.List;

public class ArticleCategory implements Serializable {
	private int id;
	private String name;
	private long trainClassCnt;
	/**
	 * Null until setArticles is called, so callers must check for null before iterating.
	 */
	private List<Article> articles;

	public ArticleCategory() {
	}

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

	public long getTrainClassCnt() {
		return trainClassCnt;
	}

	public void setTrainClassCnt(long trainClassCnt) {
		this.trainClassCnt = trainClassCnt;
	}

	public List<Article> getArticles() {
		return articles;
	}

	public void setArticles(List<Article> articles) {
		this.articles = articles;
	}
}
