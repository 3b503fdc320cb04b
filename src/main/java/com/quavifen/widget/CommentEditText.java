/*
 * EditText for comments that can address a reply. setReply stores the target id and nickname and
 * shows "回复@nickname" as the hint. clearReply wipes both fields, empties the typed text and
 * restores the default hint, which every constructor also sets.
 */
package com.quavifen.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 评论EditText .集成功能---->根据回复的用户信息修改文本提示。
 */
public class CommentEditText extends EditText{
    private String replyId, replyNickname;
    private final String defaultHint = "说点什么...";
    public CommentEditText(Context context) {
        super(context);
        setHint(defaultHint);
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHint(defaultHint);
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHint(defaultHint);
    }

    /**
     * 清除回复的用户信息
     */
    public void clearReply(){
        replyId = null;
        replyNickname = null;
        // Unlike setReply, clearing also discards whatever text the user has typed.
        setText("");
        setHint(defaultHint);
    }
    /**
     * 回复某人
     */
    public void setReply(String replyId, String replyNickname){
        this.replyId = replyId;
        this.replyNickname = replyNickname;
        // A null nickname keeps the default hint, even when a reply id is given.
        if(this.replyNickname == null){
            setHint(defaultHint);
        }else {
            setHint("回复@"+this.replyNickname);
        }
    }

    public String getReplyId() {
        return replyId;
    }

    public String getReplyNickname() {
        // Returns "" rather than null when no reply is set, while getReplyId returns null in that
        // case.
        if(replyNickname == null){
            return "";
        }
        return replyNickname;
    }
}
