/*
 * Combines one teacher User, an int userFollowed value, two long counts and a list of UserNews.
 * Only the list is created in the constructor; teacher starts null and the numbers start at 0.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageInfoTeacher implements Serializable {
	private User teacher;
	/**
	 * An int rather than a boolean; this class attaches no meaning to its values.
	 */
	private int userFollowed;
	/**
	 * Held as long, matching the same pair of counts in PageInfoUser.
	 */
	private long myFollowCount;
	private long myFollowedCount;
	private List<UserNews> userNews;

	public PageInfoTeacher() {
		userNews = new ArrayList<UserNews>();
	}

	public User getTeacher() {
		return teacher;
	}

	public void setTeacher(User teacher) {
		this.teacher = teacher;
	}

	public int getUserFollowed() {
		return userFollowed;
	}

	public void setUserFollowed(int userFollowed) {
		this.userFollowed = userFollowed;
	}

	public long getMyFollowCount() {
		return myFollowCount;
	}

	public void setMyFollowCount(long myFollowCount) {
		this.myFollowCount = myFollowCount;
	}

	public long getMyFollowedCount() {
		return myFollowedCount;
	}

	public void setMyFollowedCount(long myFollowedCount) {
		this.myFollowedCount = myFollowedCount;
	}

	public List<UserNews> getUserNews() {
		return userNews;
	}

	public void setUserNews(List<UserNews> userNews) {
		this.userNews = userNews;
	}
}
