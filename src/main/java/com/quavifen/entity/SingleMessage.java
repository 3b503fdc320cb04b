/*
 * Models one entry in a message list: ids for the message, user and video, a title, cover images,
 * head image URL, comment text, an orientation code and the message text. Each getter stores a
 * default when its field is null: -1 for ids, 0 for direction, "" for most text and a zero-length
 * array for covers. The message getter is the exception, turning both null and empty text into a
 * fixed placeholder.
 */
package com.quavifen.entity;

public class SingleMessage {

    private Integer message_id;

    private String create_time;

    private Integer user_id;

    private String nickname;

    private Integer video_id;

    private String title;

    private String[] cover_img_list;

    private String head_img_url;

    private String comment;

    /**
     * An unset direction becomes 0, which equals Direction.UIDeviceOrientationUnknown, so
     * isHorizontally and isVertical both return false for it.
     */
    private Integer direction;

    private String message;

    /**
     * The null check must come first, because calling equals on a null message would throw. After
     * the first branch stores the placeholder, the second check sees non-empty text and leaves it
     * alone. An input of "" reaches only the second branch and gets the same placeholder.
     */
    public String getMessage() {
        if (message == null) {
            this.setMessage("暂无消息");
        }
        if (message.equals("")) {
            this.setMessage("暂无消息");
        }
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public Integer getVideo_id() {
        if (video_id == null) {
            this.setVideo_id(-1);
        }
        return video_id;
    }

    public void setVideo_id(Integer video_id) {
        this.video_id = video_id;
    }

    public String[] getCover_img_list() {
        if (cover_img_list == null) {
            // Missing covers come back as a stored zero-length array, so check the length before
            // reading index 0.
            this.setCover_img_list(new String[]{});
        }
        return cover_img_list;
    }

    public void setCover_img_list(String[] cover_img_list) {
        this.cover_img_list = cover_img_list;
    }

    public Integer getMessage_id() {
        if (message_id == null) {
            this.setMessage_id(-1);
        }
        return message_id;
    }

    public void setMessage_id(Integer message_id) {
        this.message_id = message_id;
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

    public String getHead_img_url() {
        if (head_img_url == null) {
            this.setHead_img_url("");
        }
        return head_img_url;
    }

    public void setHead_img_url(String head_img_url) {
        this.head_img_url = head_img_url;
    }

    public Integer getDirection() {
        if (direction == null) {
            this.setDirection(0);
        }
        return direction;
    }

    public void setDirection(Integer direction) {
        this.direction = direction;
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

    public String getTitle() {
        if (title == null) {
            this.setTitle("");
        }
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getComment() {
        if (comment == null) {
            this.setComment("");
        }
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
