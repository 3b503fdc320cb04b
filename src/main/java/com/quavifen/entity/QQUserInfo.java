/*
 * Holds login token and user profile values as public String fields with no methods. Even numeric
 * or flag-like values such as expires_in, ret and the level and vip fields are kept as text.
 * accessToken and access_token are two separate fields.
 */
package com.quavifen.entity;

import java.io.Serializable;

public class QQUserInfo implements Serializable {

    public String accessToken;
    public String expires_in;
    public String expiration;
    public String msg;
    public String access_token;
    public String ret;
    public String openid;
    public String unionid;
    public String level;
    public String yellow_vip_level;
    public String is_yellow_vip;
    public String is_yellow_year_vip;
    public String vip;
    public String name;
    public String gender;
    public String iconurl;
    public String screen_name;
    public String city;
    public String uid;
    public String profile_image_url;
    public String province;

}
