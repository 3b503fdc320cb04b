/*
 * Models a single comment as flat fields whose getters store a default in place of null: -1 for
 * the comment and user ids, "" for nickname, head image, text and time. Unlike Comment, it has no
 * parent-comment detail, and its text is in a field named video_comment rather than comment, so
 * the two types are not interchangeable.
 */
package com.quavifen.entity;

public class SecondaryComment {

    private Integer comment_id;

    private Integer user_id;

    private String nickname;

    private String head_img;

    /**
     * Read through getVideo_comment; a null value becomes "" and stays "" until set again.
     */
    private String video_comment;

    private String create_time;

    public Integer getComment_id() {
        if (comment_id == null) {
            this.setComment_id(-1);
        }
        return comment_id;
    }

    public void setComment_id(Integer comment_id) {
        this.comment_id = comment_id;
    }

    public Integer getUser_id() {
        if (user_id == null) {
            this.setUser_id(-1);
        }
        return user_id;
    }

    public void setUser_id(Integer user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        if (nickname == null) {
            this.setNickname("");
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHead_img() {
        if (head_img == null) {
            this.setHead_img("");
        }
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getVideo_comment() {
        if (video_comment == null) {
            this.setVideo_comment("");
        }
        return video_comment;
    }

    public void setVideo_comment(String video_comment) {
        this.video_comment = video_comment;
    }

    public String getCreate_time() {
        if (create_time == null) {
            this.setCreate_time("");
        }
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }
}
