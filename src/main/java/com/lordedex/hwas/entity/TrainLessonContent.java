/*
 * Groups one lesson's content into a single serializable object: an id, five lists of related
 * lesson records and a calligraphy font category id. Callers fill it through the setters and read
 * it back through the getters, and nothing is computed.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.List;

public class TrainLessonContent implements Serializable {
	private int id;
	/**
	 * Each list field is null until its setter runs, so readers must handle null as well as empty
	 * lists.
	 */
	private List<TrainLessonTextbook> textbooks;
	private List<TrainLessonCopybook> copybooks;
	private List<TrainLessonVideo> videos;
	private List<TrainLessonDatum> datums;
	private List<TrainLessonMsg> msgs;
	/**
	 * Being a primitive int, this reads 0 until set, which looks the same as an explicit 0.
	 */
	private int calligraphyModelFontCategoryId;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public List<TrainLessonTextbook> getTextbooks() {
		return textbooks;
	}
	/**
	 * Keeps the caller's list reference as is, so later changes made through either reference show
	 * up in both places.
	 */
	public void setTextbooks(List<TrainLessonTextbook> textbooks) {
		this.textbooks = textbooks;
	}
	public List<TrainLessonCopybook> getCopybooks() {
		return copybooks;
	}
	public void setCopybooks(List<TrainLessonCopybook> copybooks) {
		this.copybooks = copybooks;
	}
	public List<TrainLessonVideo> getVideos() {
		return videos;
	}
	public void setVideos(List<TrainLessonVideo> videos) {
		this.videos = videos;
	}
	public List<TrainLessonDatum> getDatums() {
		return datums;
	}
	public void setDatums(List<TrainLessonDatum> datums) {
		this.datums = datums;
	}
	public List<TrainLessonMsg> getMsgs() {
		return msgs;
	}
	public void setMsgs(List<TrainLessonMsg> msgs) {
		this.msgs = msgs;
	}
	public int getCalligraphyModelFontCategoryId() {
		return calligraphyModelFontCategoryId;
	}
	public void setCalligraphyModelFontCategoryId(int calligraphyModelFontCategoryId) {
		this.calligraphyModelFontCategoryId = calligraphyModelFontCategoryId;
	}
}
