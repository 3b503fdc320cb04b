/*
 * A video record whose getters fill any absent field the first time it is read, so callers never
 * see null. VideoDetailsFragment depends on these defaults when it decides whether a next video
 * exists, whether the video is original, and which cover to use.
 */
package com.quavifen.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One video as /Index/detail sends it. Getters store a default on first read: -1 for ids and
 * direction, 0 for counts and flags, otherwise an empty string, array or list.
 */
public class VideoDetails {

    private Integer video_id;

    public Integer getVideo_id() {
        if (video_id == null) {
            video_id = -1;
        }
        return video_id;
    }

    private Integer next_video_id;

    /**
     * With the -1 default, VideoDetailsFragment.startPlayback, which only acts on values greater
     * than 0, never reports a next video when the field is missing.
     */
    public Integer getNext_video_id() {
        if (next_video_id == null) {
            next_video_id = -1;
        }
        return next_video_id;
    }

    private Integer user_id;

    public Integer getUser_id() {
        if (user_id == null) {
            user_id = -1;
        }
        return user_id;
    }

    private String nickname;

    public String getNickname() {
        if (nickname == null) {
            nickname = "";
        }
        return nickname;
    }

    private String head_img_url;

    public String getHead_img_url() {
        if (head_img_url == null) {
            head_img_url = "";
        }
        return head_img_url;
    }

    private String title;

    public String getTitle() {
        if (title == null) {
            title = "";
        }
        return title;
    }

    private String create_time;

    public String getCreate_time() {
        if (create_time == null) {
            create_time = "";
        }
        return create_time;
    }

    private Integer direction;

    /**
     * The fragment sets its own layout direction from outside this object. This value is only
     * carried on.
     */
    public Integer getDirection() {
        if (direction == null) {
            direction = -1;
        }
        return direction;
    }

    private String video_url;

    public String getVideo_url() {
        if (video_url == null) {
            video_url = "";
        }
        return video_url;
    }

    private String[] cover_img_list;

    /**
     * An absent list becomes a zero-length array, so the fragment's getCoverImage returns ""
     * instead of indexing an empty array.
     */
    public String[] getCover_img_list() {
        if (cover_img_list == null) {
            cover_img_list = new String[]{};
        }
        return cover_img_list;
    }

    private Integer like_total;

    public Integer getLike_total() {
        if (like_total == null) {
            like_total = 0;
        }
        return like_total;
    }

    private Integer comment_total;

    public Integer getComment_total() {
        if (comment_total == null) {
            comment_total = 0;
        }
        return comment_total;
    }

    private Integer forward_total;

    public Integer getForward_total() {
        if (forward_total == null) {
            forward_total = 0;
        }
        return forward_total;
    }

    private Integer is_like;

    /**
     * The fragment compares this with == 1. A missing value is therefore shown as not liked, and
     * the next tap sends op 1.
     */
    public Integer getIs_like() {
        if (is_like == null) {
            is_like = 0;
        }
        return is_like;
    }

    private Integer is_follow;

    public Integer getIs_follow() {
        if (is_follow == null) {
            is_follow = 0;
        }
        return is_follow;
    }

    private Integer at_user_count;

    public Integer getAt_user_count() {
        if (at_user_count == null) {
            at_user_count = 0;
        }
        return at_user_count;
    }

    /**
     * The fragment treats -1 as an original video. A missing source therefore shows the same as an
     * original.
     */
    private Integer source_user_id;

    public Integer getSource_user_id() {
        if (source_user_id == null) {
            source_user_id = -1;
        }
        return source_user_id;
    }

    private String source_user_nickname;

    public String getSource_user_nickname() {
        if (source_user_nickname == null) {
            source_user_nickname = "";
        }
        return source_user_nickname;
    }

    private List<SubjectDetail> subject_list;

    /**
     * The stored list itself is returned. Once the first call has created it, anything a caller
     * adds to it stays in this object.
     */
    public List<SubjectDetail> getSubject_list() {
        if (subject_list == null) {
            subject_list = new ArrayList<>();
        }
        return subject_list;
    }
}
