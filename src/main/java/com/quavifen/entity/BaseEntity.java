/*
 * Wraps a response as a numeric code, a Data payload and a message. Its getters return defaults
 * instead of null, and the message getter relies on the code getter when it needs fallback text.
 */
package com.quavifen.entity;

import com.quavifen.util.ErrorMessages;

public class BaseEntity {
    private Integer code;
    private Data data;
    private String msg;

    public String getMsg() {
        if (msg == null) {
            this.setMsg("");
        } else if (msg.equals("")) {
            // A null message first becomes "" and is returned as "". Only a later call sees "" and
            // replaces it with the ErrorMessages text for the code, where an unset code resolves
            // to -1.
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

    public Data getData() {
        // A fresh Data is built on every call and is not kept, so edits to it are lost unless
        // passed to setData.
        if (data == null) {
            return new Data();
        }
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }
}
