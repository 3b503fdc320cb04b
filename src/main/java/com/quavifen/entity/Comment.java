/*
 * Models one comment (author, text and time) plus a nested record of the comments above it, all
 * held as plain fields behind null-safe getters. When a getter finds its field null, it stores a
 * default through the setter and returns it: -1 for ids, "" for text, 0 for the row count, and an
 * empty array or list for collections. Because the default is stored, a list or detail object from
 * a getter is the same instance later calls return, so changes to it persist. The nested types are
 * inner, non-static classes, so each instance is tied to an enclosing Comment or
 * FullParentIdDetail.
 */
package com.quavifen.entity;

import java.util.ArrayList;
import java.util.List;

public class Comment {

    private Integer comment_id;

    private Integer user_id;

    private String nickname;

    private String head_img;

    private String comment;

    private String create_time;

    /**
     * Holds this comment's ancestry. The getter can create one with a plain new only because it
     * runs inside a Comment instance method, which supplies the enclosing instance.
     */
    private FullParentIdDetail full_parent_id_detail;

    public Integer getComment_id() {
        // A null id is replaced by -1 and stored, so callers compare against -1 rather than
        // checking for null; user_id follows the same rule.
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

    public String getComment() {
        if (comment == null) {
            this.setComment("");
        }
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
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

    public FullParentIdDetail getFull_parent_id_detail() {
        if (full_parent_id_detail == null) {
            this.setFull_parent_id_detail(new FullParentIdDetail());
        }
        return full_parent_id_detail;
    }

    public void setFull_parent_id_detail(FullParentIdDetail full_parent_id_detail) {
        this.full_parent_id_detail = full_parent_id_detail;
    }

    /**
     * Groups the ancestor data: a row count, the ancestor ids as strings, and the ancestor
     * comments themselves. Nothing here ties row_num to the length of the array or the size of the
     * list, so each must be set on its own.
     */
    public class FullParentIdDetail {

        private Integer row_num;

        private String[] full_parent_ids;

        /**
         * Each element is an inner ParentComment, which can only be created from an existing
         * FullParentIdDetail, for example detail.new ParentComment().
         */
        private List<ParentComment> parent_comment_list;

        public Integer getRow_num() {
            if (row_num == null) {
                this.setRow_num(0);
            }
            return row_num;
        }

        public void setRow_num(Integer row_num) {
            this.row_num = row_num;
        }

        public String[] getFull_parent_ids() {
            if (full_parent_ids == null) {
                // A missing array becomes a stored zero-length array, so callers can loop over it
                // or read a length of 0 without a null check.
                this.setFull_parent_ids(new String[]{});
            }
            return full_parent_ids;
        }

        public void setFull_parent_ids(String[] full_parent_ids) {
            this.full_parent_ids = full_parent_ids;
        }

        public List<ParentComment> getParent_comment_list() {
            if (parent_comment_list == null) {
                // The empty ArrayList is stored before it is returned, so callers may add
                // ancestors directly to the returned list.
                this.setParent_comment_list(new ArrayList<>());
            }
            return parent_comment_list;
        }

        public void setParent_comment_list(List<ParentComment> parent_comment_list) {
            this.parent_comment_list = parent_comment_list;
        }

        /**
         * Carries the same author, text and time fields as Comment, with the same defaults, but
         * has no nested ancestry of its own.
         */
        public class ParentComment {

            private Integer comment_id;

            private Integer user_id;

            private String nickname;

            private String head_img;

            private String comment;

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

            public String getComment() {
                if (comment == null) {
                    this.setComment("");
                }
                return comment;
            }

            public void setComment(String comment) {
                this.comment = comment;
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
    }
}
