/*
 * Describes one subject with an id, name, video count and cover image. Getters store -1, "", 0 or
 * "" respectively when a field is null.
 */
package com.quavifen.entity;

public class SubjectDetail {

    private Integer subject_id;

    private String subject_name;

    private Integer video_total;

    private String cover_img;

    public Integer getSubject_id() {
        if (subject_id == null) {
            this.setSubject_id(-1);
        }
        return subject_id;
    }

    public void setSubject_id(Integer subject_id) {
        this.subject_id = subject_id;
    }

    public String getSubject_name() {
        if (subject_name == null) {
            this.setSubject_name("");
        }
        return subject_name;
    }

    public void setSubject_name(String subject_name) {
        this.subject_name = subject_name;
    }

    /**
     * The count is stored rather than computed from any video list, so it reads 0 until it is set,
     * even if videos for the subject exist elsewhere.
     */
    public Integer getVideo_total() {
        if (video_total == null) {
            this.setVideo_total(0);
        }
        return video_total;
    }

    public void setVideo_total(Integer video_total) {
        this.video_total = video_total;
    }

    public String getCover_img() {
        if (cover_img == null) {
            this.setCover_img("");
        }
        return cover_img;
    }

    public void setCover_img(String cover_img) {
        this.cover_img = cover_img;
    }
}
