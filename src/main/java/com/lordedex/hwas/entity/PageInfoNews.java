/*
 * Collects client headlines, activities and UserNews entries for one response. The constructor
 * starts each list as a new empty ArrayList, and each setter swaps in the caller's list by
 * reference, so later edits the caller makes to that list show through the getter.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageInfoNews implements Serializable {
	private List<ClientHeadline> clientHeadlines;
	private List<Activity> activities;
	private List<UserNews> news;

	public PageInfoNews() {
		clientHeadlines = new ArrayList<ClientHeadline>();
		activities = new ArrayList<Activity>();
		news = new ArrayList<UserNews>();
	}

	public List<ClientHeadline> getClientHeadlines() {
		return clientHeadlines;
	}

	public void setClientHeadlines(List<ClientHeadline> clientHeadlines) {
		this.clientHeadlines = clientHeadlines;
	}

	public List<Activity> getActivities() {
		return activities;
	}

	public void setActivities(List<Activity> activities) {
		this.activities = activities;
	}

	public List<UserNews> getNews() {
		return news;
	}

	public void setNews(List<UserNews> news) {
		this.news = news;
	}
}
