/*
 * Carries one named piece of content for a goods record, tagged with an int type id and a
 * last-modified Date; Goods holds a list of these in its datums field.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.Date;

public class GoodsDatum implements Serializable {
	private int typeId;
	private String name;
	private String content;
	private Date lastModified;

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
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

	public Date getLastModified() {
		return lastModified;
	}

	public void setLastModified(Date lastModified) {
		this.lastModified = lastModified;
	}
}
