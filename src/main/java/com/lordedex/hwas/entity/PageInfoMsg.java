/*
 * Groups a list of User entries with a list of TrainLessonMsg entries; both start as empty
 * ArrayLists from the constructor, so neither getter returns null unless a setter stored null.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageInfoMsg implements Serializable {
	private List<User> users;
	private List<TrainLessonMsg> msgs;

	public PageInfoMsg() {
		users = new ArrayList<User>();
		msgs = new ArrayList<TrainLessonMsg>();
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}

	public List<TrainLessonMsg> getMsgs() {
		return msgs;
	}

	public void setMsgs(List<TrainLessonMsg> msgs) {
		this.msgs = msgs;
	}
}
