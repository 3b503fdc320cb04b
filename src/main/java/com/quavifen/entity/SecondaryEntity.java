/*
 * Mirrors BaseEntity's code-and-message envelope but carries an inner Source payload that holds
 * only a list of SecondaryComment. Getters substitute defaults: -1 for the code, "" and then an
 * error text for the message, and a stored Source for the payload.
 */
package com.quavifen.entity;

import com.quavifen.util.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

public class SecondaryEntity {
    private Integer code;
    private Source data;
    private String msg;

    public String getMsg() {
        if (msg == null) {
            this.setMsg("");
        } else if (msg.equals("")) {
            // As in BaseEntity, a null message turns into "" on the first call, and only the next
            // call looks up ErrorMessages by code.
            this.setMsg(ErrorMessages.getErrorMessage(this.getCode()));
        }
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Integer getCode() {
        if (code == null) {
            this.setCode(-1);
        }
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public Source getData() {
        if (data == null) {
            // Unlike BaseEntity.getData, the new Source is stored, so later calls return the same
            // one and its comment list persists. The plain new works because this runs in a
            // SecondaryEntity instance method.
            this.setData(new Source());
        }
        return data;
    }

    public void setData(Source data) {
        this.data = data;
    }

    public class Source {

        private List<SecondaryComment> comment_list;

        public List<SecondaryComment> getComment_list() {
            if (comment_list == null) {
                this.setComment_list(new ArrayList<>());
            }
            return comment_list;
        }

        public void setComment_list(List<SecondaryComment> comment_list) {
            this.comment_list = comment_list;
        }
    }
}
