/*
 * Mutable bean for one grid entry, filled by the server parsers and by favourites rows, and read
 * by ExploreAdapter. Its fields hold the values as they arrive, mostly as strings; only pro,
 * viewType and imageId are ints.
 */
package com.prisanex.darkpix.model;

/**
 * One grid entry. View type 1 is a wallpaper; any other type is an ad slot.
 */
public class ExploreItem {

    private String imageUrl;
    private String category;
    private String description;
    /**
     * Kept as text and shown as is, for example beside the description in printed output.
     */
    private String downloads;
    private String size;
    /**
     * Numeric text that ExploreAdapter parses to an int when imageId is 0.
     */
    private String id;
    private String resolution;
    /**
     * 1 shows the pro mark on the card and is passed on to download_loading; other values hide the
     * mark.
     */
    private int pro;
    /** 1 is a wallpaper card, the kind a row read back from the favourites is. */
    private int viewType = 1;
    private String user;
    /**
     * 0 by default, which ExploreAdapter treats as unset and falls back to parsing id.
     */
    private int imageId;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloads() {
        return downloads;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public int getPro() {
        return pro;
    }

    public void setPro(int pro) {
        this.pro = pro;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }
}
