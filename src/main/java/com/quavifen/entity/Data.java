/*
 * Serves as one catch-all payload that different responses fill in. It holds video lists, users,
 * two tokens, video details, subjects, comments, follow and fan lists, a next video id, a flat
 * id/image/url/title group and messages. Every getter stores a default when its field is null and
 * returns it, so lists and nested objects come back as the same mutable instance on later calls.
 * Text defaults to "", ids to -1 and the fans follow flag to 0. Fans and Follow are inner classes,
 * so their instances need an enclosing Data.
 */
package com.quavifen.entity;

import java.util.ArrayList;
import java.util.List;

public class Data {

    private List<SingleVideo> video_list;

    /**
     * Unlike the other getters, this one assigns the field directly rather than calling
     * setVideo_list. The effect is the same: the new empty list is kept and returned again on
     * later calls.
     */
    public List<SingleVideo> getVideo_list() {
        if (video_list == null) {
            video_list = new ArrayList<>();
        }
        return video_list;
    }

    public void setVideo_list(List<SingleVideo> video_list) {
        this.video_list = video_list;
    }

    private User user;

    /**
     * A missing user is replaced by a new User held in this Data, so chained calls such as
     * getUser().getX() do not fail on a null user at this level.
     */
    public User getUser() {
        if (user == null) {
            this.setUser(new User());
        }
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * One row of a fans list, carrying a follow id, user id, nickname, head image URL and an
     * is_follow flag. As an inner class it is built as data.new Fans().
     */
    public class Fans {

        private Integer follow_id;

        private Integer user_id;

        private String nickname;

        private String head_img_url;

        private Integer is_follow;

        public Integer getFollow_id() {
            if (follow_id == null) {
                this.setFollow_id(-1);
            }
            return follow_id;
        }

        public void setFollow_id(Integer follow_id) {
            this.follow_id = follow_id;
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

        public String getHead_img_url() {
            if (head_img_url == null) {
                this.setHead_img_url("");
            }
            return head_img_url;
        }

        public void setHead_img_url(String head_img_url) {
            this.head_img_url = head_img_url;
        }

        /**
         * An unset flag reads as 0 rather than -1 like the ids, so an unset value cannot be told
         * apart from a stored 0.
         */
        public Integer getIs_follow() {
            if (is_follow == null) {
                this.setIs_follow(0);
            }
            return is_follow;
        }

        public void setIs_follow(Integer is_follow) {
            this.is_follow = is_follow;
        }
    }

    /**
     * access_token and token below are separate fields with separate getters; setting one leaves
     * the other reading "".
     */
    private String access_token;

    public String getAccess_token() {
        if (access_token == null) {
            this.setAccess_token("");
        }
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    private VideoDetails video_detail;

    /**
     * A VideoDetails is created and stored on first access when none was set.
     */
    public VideoDetails getVideo_detail() {
        if (video_detail == null) {
            this.setVideo_detail(new VideoDetails());
        }
        return video_detail;
    }

    public void setVideo_detail(VideoDetails video_detail) {
        this.video_detail = video_detail;
    }

    private String token;

    public String getToken() {
        if (token == null) {
            this.setToken("");
        }
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    private String key;

    private String head_img_domain;

    private SubjectDetail subject_detail;

    private List<SubjectDetail> subject_list;

    public String getKey() {
        if (key == null) {
            this.setKey("");
        }
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getHead_img_domain() {
        if (head_img_domain == null) {
            this.setHead_img_domain("");
        }
        return head_img_domain;
    }

    public void setHead_img_domain(String head_img_domain) {
        this.head_img_domain = head_img_domain;
    }

    /**
     * subject_detail holds one subject and subject_list holds many. The two are not linked, so
     * adding to the list does not change subject_detail.
     */
    public SubjectDetail getSubject_detail() {
        if (subject_detail == null) {
            this.setSubject_detail(new SubjectDetail());
        }
        return subject_detail;
    }

    public void setSubject_detail(SubjectDetail subject_detail) {
        this.subject_detail = subject_detail;
    }

    public List<SubjectDetail> getSubject_list() {
        if (subject_list == null) {
            this.setSubject_list(new ArrayList<>());
        }
        return subject_list;
    }

    public void setSubject_list(List<SubjectDetail> subject_list) {
        this.subject_list = subject_list;
    }

    private List<Comment> comment_list;

    public List<Comment> getComment_list() {
        if (comment_list == null) {
            this.setComment_list(new ArrayList<>());
        }
        return comment_list;
    }

    public void setComment_list(List<Comment> comment_list) {
        this.comment_list = comment_list;
    }

    private List<User> at_user_list;

    public List<User> getAt_user_list() {
        if (at_user_list == null) {
            this.setAt_user_list(new ArrayList<>());
        }
        return at_user_list;
    }

    public void setAt_user_list(List<User> at_user_list) {
        this.at_user_list = at_user_list;
    }

    /**
     * Same shape as Fans minus the is_follow flag; follow_id and user_id both default to -1.
     */
    public class Follow {

        private Integer follow_id;

        private Integer user_id;

        private String nickname;

        private String head_img_url;

        public Integer getFollow_id() {
            if (follow_id == null) {
                this.setFollow_id(-1);
            }
            return follow_id;
        }

        public void setFollow_id(Integer follow_id) {
            this.follow_id = follow_id;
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

        public String getHead_img_url() {
            if (head_img_url == null) {
                this.setHead_img_url("");
            }
            return head_img_url;
        }

        public void setHead_img_url(String head_img_url) {
            this.head_img_url = head_img_url;
        }
    }

    private List<Follow> follow_list;

    public List<Follow> getFollow_list() {
        if (follow_list == null) {
            this.setFollow_list(new ArrayList<>());
        }
        return follow_list;
    }

    public void setFollow_list(List<Follow> follow_list) {
        this.follow_list = follow_list;
    }

    private List<Fans> fans_list;

    public List<Fans> getFans_list() {
        if (fans_list == null) {
            this.setFans_list(new ArrayList<>());
        }
        return fans_list;
    }

    public void setFans_list(List<Fans> fans_list) {
        this.fans_list = fans_list;
    }

    private Integer next_video_id;

    /**
     * An unset next id reads as -1, so -1 stands for an absent id rather than null.
     */
    public Integer getNext_video_id() {
        if (next_video_id == null) {
            this.setNext_video_id(-1);
        }
        return next_video_id;
    }

    public void setNext_video_id(Integer next_video_id) {
        this.next_video_id = next_video_id;
    }

    private User detail;

    /**
     * detail is typed User like user but is a separate field, and each lazily gets its own new
     * User.
     */
    public User getDetail() {
        if (detail == null) {
            this.setDetail(new User());
        }
        return detail;
    }

    public void setDetail(User detail) {
        this.detail = detail;
    }

    /**
     * id, image, url and title sit directly on Data rather than in a nested type; id defaults to
     * -1 and the three strings to "".
     */
    private Integer id;

    public Integer getId() {
        if (id == null) {
            this.setId(-1);
        }
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    private String image;

    public String getImage() {
        if (image == null) {
            this.setImage("");
        }
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    private String url;

    public String getUrl() {
        if (url == null) {
            this.setUrl("");
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    private List<SingleMessage> message_list;

    /**
     * Entries are SingleMessage objects, and the stored empty list lets callers append without
     * creating one.
     */
    public List<SingleMessage> getMessage_list() {
        if (message_list == null) {
            this.setMessage_list(new ArrayList<>());
        }
        return message_list;
    }

    public void setMessage_list(List<SingleMessage> message_list) {
        this.message_list = message_list;
    }

}
