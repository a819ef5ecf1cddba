/*
 * Holds one headline entry: id, typeId, tblName, name, content, url, htmlId and a lastModified
 * Date, all as Serializable fields with getters and setters. The class does not fill url and
 * htmlId from each other, so an entry may carry either, both or neither.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class ClientHeadline implements Serializable {
	private int id;
	private int typeId;
	private String tblName;
	private String name;
	private String content;
	private String url;
	private int htmlId;
	private Date lastModified;

	public ClientHeadline() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTblName() {
		return tblName;
	}

	public void setTblName(String tblName) {
		this.tblName = tblName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getHtmlId() {
		return htmlId;
	}

	public void setHtmlId(int htmlId) {
		this.htmlId = htmlId;
	}

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
