/*
 * Serializable holder for one banner image, given by a resource id, a URL, or a file name with its
 * last-modified date; nothing here chooses between them, so an unset resource id reads 0 and unset
 * strings read null.
 */
package com.lordedex.hwas.widget;

import java.io.Serializable;
import java.util.Date;

public class BannerItem implements Serializable {
	private int imgResId;
	private String imgUrl;
	private String imgFileName;
	private Date imgLastModified;

	public int getImgResId() {
		return imgResId;
	}

	public void setImgResId(int imgResId) {
		this.imgResId = imgResId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getImgFileName() {
		return imgFileName;
	}

	public void setImgFileName(String imgFileName) {
		this.imgFileName = imgFileName;
	}

	public Date getImgLastModified() {
		return imgLastModified;
	}

	public void setImgLastModified(Date imgLastModified) {
		this.imgLastModified = imgLastModified;
	}
}
