/*
 * Holds one word entry of a gather: position ids, a display number, a keyword, a chosen model id,
 * an image path and a modification date, plus a list of CalligraphyModel objects. All accessors
 * are plain field reads and writes.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalligraphyGatherWordContent implements Serializable {
    private int id;
    private int gatherId;
    private int gridId;
    private int lineId;
    private int displayNo;
    private String keyword;
    /**
     * Kept apart from the models list, and nothing here checks that this id matches any entry in
     * it.
     */
    private int modelId;
    private String srcImage;
    private Date lastModified;

    private List<CalligraphyModel> models;

    /**
     * Starts models as an empty ArrayList, so getModels on a fresh object returns a usable list
     * rather than null.
     */
    public CalligraphyGatherWordContent() {
        models = new ArrayList<>();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGatherId() {
        return gatherId;
    }

    public void setGatherId(int gatherId) {
        this.gatherId = gatherId;
    }

    public int getGridId() {
        return gridId;
    }

    public void setGridId(int gridId) {
        this.gridId = gridId;
    }

    public int getLineId() {
        return lineId;
    }

    public void setLineId(int lineId) {
        this.lineId = lineId;
    }

    public int getDisplayNo() {
        return displayNo;
    }

    public void setDisplayNo(int displayNo) {
        this.displayNo = displayNo;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public int getModelId() {
        return modelId;
    }

    public void setModelId(int modelId) {
        this.modelId = modelId;
    }

    public String getSrcImage() {
        return srcImage;
    }

    public void setSrcImage(String srcImage) {
        this.srcImage = srcImage;
    }

    public Date getLastModified() {
        return lastModified;
    }

    public void setLastModified(Date lastModified) {
        this.lastModified = lastModified;
    }

    public List<CalligraphyModel> getModels() {
        return models;
    }

    /**
     * Stores the given list reference as is, replacing the default list; passing null makes
     * getModels return null.
     */
    public void setModels(List<CalligraphyModel> models) {
        this.models = models;
    }
}
