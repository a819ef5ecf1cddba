/*
 * Bundles the lists one page view needs: organizations, client headlines, modules, teacher User
 * entries, lessons and goods. The constructor fills every list with a new empty ArrayList, so a
 * freshly built instance never returns null from its getters; a getter can return null only after
 * null is passed to its setter.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PageInfoHome implements Serializable {
	private List<Organization> orgs;
	private List<ClientHeadline> clientHeadlines;
	private List<Module> modules;
	private List<User> teachers;
	private List<TrainClassLesson> lessons;
	private List<Goods> goods;

	/**
	 * Creating the lists here lets callers add to any getter's result straight away without a null
	 * check.
	 */
	public PageInfoHome() {
		orgs = new ArrayList<Organization>();
		clientHeadlines = new ArrayList<ClientHeadline>();
		modules = new ArrayList<Module>();
		teachers = new ArrayList<User>();
		lessons = new ArrayList<TrainClassLesson>();
		goods = new ArrayList<Goods>();
	}

	public List<Organization> getOrgs() {
		return orgs;
	}

	public void setOrgs(List<Organization> orgs) {
		this.orgs = orgs;
	}

	public List<ClientHeadline> getClientHeadlines() {
		return clientHeadlines;
	}

	public void setClientHeadlines(List<ClientHeadline> clientHeadlines) {
		this.clientHeadlines = clientHeadlines;
	}

	public List<Module> getModules() {
		return modules;
	}

	public void setModules(List<Module> modules) {
		this.modules = modules;
	}

	public List<User> getTeachers() {
		return teachers;
	}

	public void setTeachers(List<User> teachers) {
		this.teachers = teachers;
	}

	public List<TrainClassLesson> getLessons() {
		return lessons;
	}

	public void setLessons(List<TrainClassLesson> lessons) {
		this.lessons = lessons;
	}

	public List<Goods> getGoods() {
		return goods;
	}

	public void setGoods(List<Goods> goods) {
		this.goods = goods;
	}
}
