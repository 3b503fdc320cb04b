/*
 * A user record whose getters never return null.
 */
package com.quavifen.entity;

/**
 * A user as the server sends it (login, profile, @ lists). Getters store a default on first read: -1 for
 * ids and is_follow (unknown), 0 for counts, otherwise an empty string.
 */
public class User {

    private Integer user_id;

    /**
     * The default is written back into the field. After the first read, a missing user_id
     * therefore looks the same as a server-sent -1.
     */
    public Integer getUser_id() {
        if (user_id == null) {
            user_id = -1;
        }
        return user_id;
    }

    private String user_name;

    public String getUser_name() {
        if (user_name == null) {
            user_name = "";
        }
        return user_name;
    }

    private String nickname;

    public String getNickname() {
        if (nickname == null) {
            nickname = "";
        }
        return nickname;
    }

    private String head_img;

    public String getHead_img() {
        if (head_img == null) {
            head_img = "";
        }
        return head_img;
    }

    private String head_img_url;

    public String getHead_img_url() {
        if (head_img_url == null) {
            head_img_url = "";
        }
        return head_img_url;
    }

    /**
     * Here the default is -1, while VideoDetails defaults is_follow to 0. Callers that test for ==
     * 1 treat both -1 and 0 as not followed.
     */
    private Integer is_follow;

    public Integer getIs_follow() {
        if (is_follow == null) {
            is_follow = -1;
        }
        return is_follow;
    }

    private Integer fans_total;

    /**
     * A missing count reads as 0, so a null never reaches arithmetic or text formatting.
     */
    public Integer getFans_total() {
        if (fans_total == null) {
            fans_total = 0;
        }
        return fans_total;
    }

    private Integer follow_total;

    public Integer getFollow_total() {
        if (follow_total == null) {
            follow_total = 0;
        }
        return follow_total;
    }
}
