/*
 * Mutable holder for one media upload: the user, and the entity name, field and id the media
 * belongs to, plus whether and how the picked image is cropped and scaled. Values are written in
 * two groups by the overloaded setParams methods and read back through getters.
 */
package com.lordedex.hwas.util;

public class MediaUploadParams {
	private int userId;
	/**
	 * Entity name and field start as empty strings rather than null, so they read as "" until the
	 * first setParams call, which can still store null.
	 */
	private String entityName = "";
	private String entityField = "";
	private int entityId;
	private boolean needCrop;
	private boolean scale;
	private boolean crop;
	private int aspectX;
	private int aspectY;
	private int outputX;
	private int outputY;

	public MediaUploadParams() {
	}

	public void setParams(int userId, String entityName, String entityField, int entityId) {
		this.userId = userId;
		this.entityName = entityName;
		this.entityField = entityField;
		this.entityId = entityId;
	}

	/**
	 * This overload sets only the image options (crop and scale flags, aspect ratio
	 * aspectX:aspectY, output size outputX by outputY) and leaves the entity fields untouched, so
	 * the two overloads can be called in either order.
	 */
	public void setParams(boolean needCrop, boolean scale, boolean crop, int aspectX, int aspectY, int outputX, int outputY) {
		this.needCrop = needCrop;
		this.scale = scale;
		this.crop = crop;
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
	}

	public int getUserId() {
		return userId;
	}

	public String getEntityName() {
		return entityName;
	}

	public String getEntityField() {
		return entityField;
	}

	public int getEntityId() {
		return entityId;
	}

	public boolean isNeedCrop() {
		return needCrop;
	}

	public boolean isScale() {
		return scale;
	}

	public boolean isCrop() {
		return crop;
	}

	public int getAspectX() {
		return aspectX;
	}

	public int getAspectY() {
		return aspectY;
	}

	public int getOutputX() {
		return outputX;
	}

	public int getOutputY() {
		return outputY;
	}
}
