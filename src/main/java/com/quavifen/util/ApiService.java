/*
 * Wraps each backend endpoint in one method that sets a fixed path, builds a fresh HttpRequester
 * and returns that requester's String reply unchanged. This class does no parsing, retrying or
 * error handling. Most methods post the caller's map as a form: without a token through postForm,
 * or with the caller's Context and token through postFormWithToken. Token-only calls use
 * postWithToken, and the last three methods use GET variants instead. Every method overwrites the
 * three shared fields, so after a call they hold only that call's path, client and reply. Each
 * method returns only once the requester has returned.
 */
package com.quavifen.util;

import android.content.Context;

import java.util.Map;

public class ApiService {
    /**
     * Reply of the most recent call, stored and then returned at once by the same method.
     */
    private String response;
    /**
     * Endpoint path of the most recent call. Every method sets it first and then hands it to the
     * requester.
     */
    private String path;
    /**
     * Replaced by a new HttpRequester on every call, so each request gets its own instance.
     */
    private HttpRequester client;

    public ApiService() { }

    /**
     * 首页视频列表
     */
    public String getIndex(Map<String, Object> data) {
        // The map is posted as given through postForm, and no token is sent.
        this.path = "/Index/index";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }
    /**
     * 关注视频列表
     */
    public String getSubscribeVideoList(Context context, String token, Map<String, Object> data) {
        // The Context, token and map all go to postFormWithToken. The reply comes back as the
        // requester returns it.
        this.path = "/Index/subscribeVideoList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * Sent the same way as getIndex, without a token, to /Index/nearVideoList.
     */
    public String getNearVideoList(Map<String, Object> data) {
        this.path = "/Index/nearVideoList";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }


    /**
     * 登录
     */
    public String loginByPwd(Map<String, Object> data) {
        // Posted without a token. The caller's map carries the login fields.
        this.path = "/UserAccount/loginByPwd";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }


    /**
     * 三方登录
     */
    public String thirdLogin(Map<String, Object> data) {
        // Like loginByPwd, this goes out without a token, only to a different path.
        this.path = "/UserAccount/thirdLogin";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }


    /**
     * 视频详情页
     */
    public String getDetail(Map<String, Object> data) {
        // Sends no token. getDetailWithContext posts to the same /Index/detail path with a token.
        this.path = "/Index/detail";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }

    /**
     * Uses the same path as getDetail, but goes through postFormWithToken, so the request also
     * carries the caller's token.
     */
    public String getDetailWithContext(Context context, String token, Map<String, Object> data) {
        this.path = "/Index/detail";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 注册短信
     */
    public String registerSms(Map<String, Object>data) {
        // Posted without a token, like the other UserAccount calls except none here.
        this.path = "/UserAccount/registerSms";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }

    public String forgetSms(Map<String, Object> data) {
        // Same shape as registerSms, posted without a token to /UserAccount/forgetSms.
        this.path = "/UserAccount/forgetSms";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }


    /**
     * 视频上传令牌
     */
    public String getUploadToken(Context context, String token) {
        // Sends no form data: postWithToken gets only the Context, token and path, and the reply
        // is returned for the caller to read.
        this.path = "/Video/uploadToken";
        this.client = new HttpRequester();

        this.response = this.client.postWithToken(context, token, this.path);

        return this.response;
    }

    /**
     * 头像上传令牌
     */
    public String getUploadHeadimgToken(Context context, String token) {
        // Same call shape as getUploadToken, but to the /User path.
        this.path = "/User/uploadHeadimgToken";
        this.client = new HttpRequester();

        this.response = this.client.postWithToken(context, token, this.path);

        return this.response;
    }


    /**
     * 上传头像
     */
    public String uploadHeadimg(Context context, String token, Map<String, Object> data) {
        // Form post with token to /User/uploadHeadimg.
        this.path = "/User/uploadHeadimg";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 上传视频
     */
    public String uploadVideo(Context context, String token, Map<String, Object> data) {
        // Form post with token to /Video/upload.
        this.path = "/Video/upload";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * 注册
     */
    public String register(Map<String, Object> data) {
        // Posted without a token through postForm.
        this.path = "/UserAccount/register";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }


    /**
     * 点赞
     */
    public String likeVideo(Context context, String token, Map<String, Object> data) {
        // The target of the like is whatever the caller put in the map. This method adds nothing
        // to it.
        this.path = "/Video/like";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 关注
     */
    public String followUser(Context context, String token, Map<String, Object> data) {
        // Form post with token. The map is passed through untouched.
        this.path = "/User/follow";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * Video List
     */
    public String getUserVideoList(Context context, String token, Map<String, Object> data) {
        // Sends the token along with the map to /User/VideoList.
        this.path = "/User/VideoList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * at列表
     */
    public String getAtUserList(Context context, String token, Map<String, Object> data) {
        // Form post with token. getAtUserListAlt sends an identical request.
        this.path = "/Index/atUserList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * 添加话题
     */
    public String newSubjectRow(Context context, String token, Map<String, Object> data) {
        // Form post with token to /Subject/newRow.
        this.path = "/Subject/newRow";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 修改密码
     */
    public String updatePwd(Map<String, Object> data) {
        // Posted without a token, unlike updateNickname further down.
        this.path = "/UserAccount/updatePwd";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }


    /**
     * 话题
     */
    public String getSelectSubjectList(Context context, Map<String, Object> data) {
        // The Context parameter is not passed on: this goes through postForm with only the map and
        // path.
        this.path = "/Index/selectSubjectList";
        this.client = new HttpRequester();

        this.response = this.client.postForm(data, this.path);

        return this.response;
    }


    /**
     * 评论列表
     */
    public String getComments(Context context, String token, Map<String, Object> data) {
        // Form post with token to /Index/comments.
        this.path = "/Index/comments";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 发表评论
     */
    public String commentVideo(Context context, String token, Map<String, Object> data) {
        // Form post with token to /Video/comment.
        this.path = "/Video/comment";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 话题视频列表
     */
    public String getSubjectVideoList(Context context, String token, Map<String, Object> data) {
        // Form post with token. The path is used exactly as written.
        this.path = "/index/subjectVideoList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 修改昵称
     */
    public String updateNickname(Context context, String token, Map<String, Object> data) {
        // Form post with token to /User/updateNickname.
        this.path = "/User/updateNickname";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * 关注列表
     */
    public String getFollowList(Context context, String token, Map<String, Object> data) {
        // Form post with token. getFollowListSecondary sends the same request.
        this.path = "/User/followList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 粉丝列表
     */
    public String getFansList(Context context, String token, Map<String, Object> data) {
        // Form post with token to /User/fansList.
        this.path = "/User/fansList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 关注列表
     */
    public String getFollowListSecondary(Context context, String token, Map<String, Object> data) {
        // Same path, same requester method and same arguments as getFollowList, so both produce
        // the same request.
        this.path = "/User/followList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 用户信息
     */
    public String getUserDetail(Context context, String token, Map<String, Object> data) {
        // Form post with token to /Index/userDetail.
        this.path = "/Index/userDetail";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * Form post with token to /Index/userVideoList, a different path from getUserVideoList's
     * /User/VideoList.
     */
    public String getUserVideos(Context context, String token, Map<String, Object> data) {
        this.path = "/Index/userVideoList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * 转发
     */
    public String forwardVideo(Context context, String token, Map<String, Object> data) {
        // Form post with token to /Video/forward.
        this.path = "/Video/forward";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * at列表
     */
    public String getAtUserListAlt(Context context, String token, Map<String, Object> data) {
        // Identical in path and call to getAtUserList.
        this.path = "/Index/atUserList";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }


    /**
     * 消息首页
     */
    public String getMessageIndex(Context context, String token) {
        // Token-only post, with no map, like getUploadToken.
        this.path = "/Message/index";
        this.client = new HttpRequester();

        this.response = this.client.postWithToken(context, token, this.path);

        return this.response;
    }


    /**
     * This and the next three message lists differ only in path: /Message/at, like, forward and
     * comment, each a form post with token.
     */
    public String getMessageAt(Context context, String token, Map<String, Object>data) {
        this.path = "/Message/at";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    public String getMessageLikes(Context context, String token, Map<String, Object>data) {
        this.path = "/Message/like";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    public String getMessageForwards(Context context, String token, Map<String, Object>data) {
        this.path = "/Message/forward";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    public String getMessageComments(Context context, String token, Map<String, Object>data) {
        this.path = "/Message/comment";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * Form post with token. The path is used exactly as written.
     */
    public String getBetweenComments(Context context, String token, Map<String, Object>data) {
        this.path = "/index/betweenComments";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * Form post with token to /Resource/upload.
     */
    public String uploadResource(Context context, String token, Map<String, Object> data) {
        this.path = "/Resource/upload";
        this.client = new HttpRequester();

        this.response = this.client.postFormWithToken(context, token, data, this.path);

        return this.response;
    }

    /**
     * A GET through getWithDeviceId: only the Context and path go to the requester, with no token
     * and no map.
     */
    public String getSubjectBanner(Context context) {
        this.path = "/Advertising/subjectBanner";
        this.client = new HttpRequester();

        this.response = this.client.getWithDeviceId(context, this.path);

        return this.response;
    }

    /**
     * A GET carrying the token but no parameters.
     */
    public String getResourceVideoList(Context context, String token) {
        this.path = "/Resource/videoList";
        this.client = new HttpRequester();

        this.response = this.client.getWithToken(context, token, this.path);

        return this.response;
    }

    /**
     * Deletion goes through getWithTokenAndParams, a GET that carries both token and map, rather
     * than a form post.
     */
    public String deleteResourceVideo(Context context, String token, Map<String, Object> data) {
        this.path = "/Resource/videoDel";
        this.client = new HttpRequester();

        this.response = this.client.getWithTokenAndParams(context, token, data, this.path);

        return this.response;
    }
}
