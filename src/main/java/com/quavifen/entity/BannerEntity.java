package com.quavifen.entity;

import com.quavifen.util.ErrorMessages;

import java.util.ArrayList;
import java.util.List;

/**
 * The /Advertising/subjectBanner reply: the BaseEntity envelope with a list of banners (id, title,
 * image, url) as data.
 */
public class BannerEntity {
    private Integer code;
    private List<Data> data;
    private String msg;

    public String getMsg() {
        if (msg == null) {
            msg = "";
        } else if (msg.equals("")) {
            msg = ErrorMessages.getErrorMessage(getCode());
        }
        return msg;
    }

    public Integer getCode() {
        if (code == null) {
            code = -1;
        }
        return code;
    }

    public List<Data> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }
}
