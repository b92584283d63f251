/*
 * Serializable record for one video entry from the listing API, with every value, counts included,
 * held as a String. PopularFragment fills one for each element of a response's data array.
 * DownloadHelper passes it as an Intent extra to VideoPlayActivity, which needs the type to stay
 * Serializable.
 */
package com.dordevex.videostatus.videosongstatus.model;

import java.io.Serializable;

public class VideoItem implements Serializable {

    /**
     * All fields default to an empty string, and PopularFragment also writes an empty string for
     * any key missing from the JSON.
     */
    private String datetime = "";
    private String downloads = "";
    private String id = "";
    private String imgurl = "";
    private String name = "";
    private String share = "";
    private String status = "";
    private String tag = "";
    private String videourl = "";
    private String view = "";

    public String getDatetime() {
        return datetime;
    }

    public String getDownloads() {
        return downloads;
    }

    /**
     * DownloadHelper parses this id with Integer.parseInt and uses it as the notification id, so
     * an item that is downloaded needs a numeric id.
     */
    public String getId() {
        return id;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getName() {
        return name;
    }

    public String getShare() {
        return share;
    }

    public String getStatus() {
        return status;
    }

    public String getTag() {
        return tag;
    }

    public String getVideourl() {
        return videourl;
    }

    public String getView() {
        return view;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public void setDownloads(String downloads) {
        this.downloads = downloads;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }

    public void setView(String view) {
        this.view = view;
    }

    @Override
    public String toString() {
        // Labels the output ModelVideoList and prints the fields in API order rather than
        // declaration order.
        return "ModelVideoList{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", videourl='" + videourl + '\'' +
                ", tag='" + tag + '\'' +
                ", downloads='" + downloads + '\'' +
                ", view='" + view + '\'' +
                ", share='" + share + '\'' +
                ", status='" + status + '\'' +
                ", datetime='" + datetime + '\'' +
                '}';
    }
}
