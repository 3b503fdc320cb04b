/*
 * Models one video item with its ids, title, creator id, orientation, time, two cover image
 * arrays, mentioned users, subjects, and fields for a sending user and a source user. Every getter
 * stores a default in place of null and returns it: -1 for ids and direction, 0 for the count and
 * flag, "" for text, and an empty array or list otherwise. Because defaults are stored, a returned
 * list is the live one held by the object. No method derives one field from another, so counts and
 * lists agree only if whoever sets them keeps them in step.
 */
package com.quavifen.entity;

import java.util.ArrayList;
import java.util.List;

public class SingleVideo {
    private Integer video_id;

    /**
     * subject_video_id is separate from video_id; both default to -1, and neither getter falls
     * back to the other.
     */
    private Integer subject_video_id;

    public Integer getSubject_video_id() {
        if (subject_video_id == null) {
            this.setSubject_video_id(-1);
        }
        return subject_video_id;
    }

    public void setSubject_video_id(Integer subject_video_id) {
        this.subject_video_id = subject_video_id;
    }

    public Integer getVideo_id() {
        if (video_id == null) {
            this.setVideo_id(-1);
        }
        return video_id;
    }

    public void setVideo_id(Integer video_id) {
        this.video_id = video_id;
    }

    private String title;

    public String getTitle() {
        if (title == null) {
            this.setTitle("");
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private Integer user_id;

    public Integer getUser_id() {
        if (user_id == null) {
            this.setUser_id(-1);
        }
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    private Integer direction;

    /**
     * Here an unset direction becomes -1, not 0 as in SingleMessage. -1 matches no Direction
     * constant, so both isHorizontally and isVertical return false for it.
     */
    public Integer getDirection() {
        if (direction == null) {
            this.setDirection(-1);
        }
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
    }

    private String create_time;

    public String getCreate_time() {
        if (create_time == null) {
            this.setCreate_time("");
        }
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    /**
     * cover_img_list and cover_imgs are independent arrays with their own getters; filling one
     * leaves the other reading as a zero-length array.
     */
    private String[] cover_img_list;

    private String[] cover_imgs;

    public String[] getCover_img_list() {
        if (cover_img_list == null) {
            this.setCover_img_list(new String[]{});
        }
        return cover_img_list;
    }

    public void setCover_img_list(String[] cover_img_list) {
        this.cover_img_list = cover_img_list;
    }

    public String[] getCover_imgs() {
        if (cover_imgs == null) {
            this.setCover_imgs(new String[]{});
        }
        return cover_imgs;
    }

    public void setCover_imgs(String[] cover_imgs) {
        this.cover_imgs = cover_imgs;
    }

    private List<User> at_user_list;

    /**
     * The returned list is stored, so adding a User to it changes this video.
     */
    public List<User> getAt_user_list() {
        if (at_user_list == null) {
            this.setAt_user_list(new ArrayList<>());
        }
        return at_user_list;
    }

    public void setAt_user_list(List<User> at_user_list) {
        this.at_user_list = at_user_list;
    }

    private List<SubjectDetail> subject_list;

    public List<SubjectDetail> getSubject_list() {
        if (subject_list == null) {
            this.setSubject_list(new ArrayList<>());
        }
        return subject_list;
    }

    public void setSubject_list(List<SubjectDetail> subject_list) {
        this.subject_list = subject_list;
    }

    /**
     * from_user_id and from_user_nickname default to -1 and "" independently, so a nickname may be
     * present while the id reads -1.
     */
    private Integer from_user_id;

    public Integer getFrom_user_id() {
        if (from_user_id == null) {
            this.setFrom_user_id(-1);
        }
        return from_user_id;
    }

    public void setFrom_user_id(Integer from_user_id) {
        this.from_user_id = from_user_id;
    }

    private String from_user_nickname;

    public String getFrom_user_nickname() {
        if (from_user_nickname == null) {
            this.setFrom_user_nickname("");
        }
        return from_user_nickname;
    }

    public void setFrom_user_nickname(String from_user_nickname) {
        this.from_user_nickname = from_user_nickname;
    }

    /**
     * at_user_count is set on its own and not computed from at_user_list. With three users in the
     * list and no count set, getAt_user_count still returns 0.
     */
    private Integer at_user_count;

    public Integer getAt_user_count() {
        if (at_user_count == null) {
            this.setAt_user_count(0);
        }
        return at_user_count;
    }

    public void setAt_user_count(Integer at_user_count) {
        this.at_user_count = at_user_count;
    }

    /**
     * The source_user fields parallel the from_user ones and add a head image. head_img_url below
     * is a separate field without the source_ prefix.
     */
    private Integer source_user_id;

    public Integer getSource_user_id() {
        if (source_user_id == null) {
            this.setSource_user_id(-1);
        }
        return source_user_id;
    }

    public void setSource_user_id(Integer source_user_id) {
        this.source_user_id = source_user_id;
    }

    private String head_img_url;

    public String getHead_img_url() {
        if (head_img_url == null) {
            this.setHead_img_url("");
        }
        return head_img_url;
    }

    public void setHead_img_url(String head_img_url) {
        this.head_img_url = head_img_url;
    }

    private String source_user_nickname;

    public String getSource_user_nickname() {
        if (source_user_nickname == null) {
            this.setSource_user_nickname("");
        }
        return source_user_nickname;
    }

    public void setSource_user_nickname(String source_user_nickname) {
        this.source_user_nickname = source_user_nickname;
    }

    private String source_user_head_img;

    public String getSource_user_head_img() {
        if (source_user_head_img == null) {
            this.setSource_user_head_img("");
        }
        return source_user_head_img;
    }

    public void setSource_user_head_img(String source_user_head_img) {
        this.source_user_head_img = source_user_head_img;
    }

    private Integer resource_id;

    public Integer getResource_id() {
        if (resource_id == null) {
            this.setResource_id(-1);
        }
        return resource_id;
    }

    public void setResource_id(Integer resource_id) {
        this.resource_id = resource_id;
    }

    /**
     * An unset is_production reads as 0; any non-null value that was set is returned unchanged, as
     * no range is enforced.
     */
    private Integer is_production;

    public Integer getIs_production() {
        if (is_production == null) {
            this.setIs_production(0);
        }
        return is_production;
    }

    public void setIs_production(Integer is_production) {
        this.is_production = is_production;
    }

}
