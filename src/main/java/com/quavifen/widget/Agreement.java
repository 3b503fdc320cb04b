/*
 * Shows a fixed consent sentence in which the two titles enclosed in 《 》 can be tapped. The
 * constructor wraps the text in a SpannableStringBuilder and attaches one ClickableSpan to each
 * bracketed title. It also installs LinkMovementMethod so that touches reach the spans. Each span
 * forwards its tap to the listener registered through setOnAgreementClickListener, if one is set.
 */
package com.quavifen.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class Agreement extends TextView {
    /**
     * The first 《…》 pair marks the user-agreement span and the last pair marks the privacy-policy
     * span, so this text must keep both bracketed titles in that order.
     */
    private String agreementText = "点击“确定”即代表你已经阅读并同意小印象的《用户协议》、《隐私政策》";
    private SpannableStringBuilder spannableText;
    /**
     * Both spans read this colour in updateDrawState.
     */
    private int linkColor = Color.parseColor("#ffffff");
    private Agreement.AgreementClickListener clickListener;

    public void setOnAgreementClickListener(Agreement.AgreementClickListener listener) {
        this.clickListener = listener;
    }

    public Agreement(Context context) {
        this(context, null);
    }

    public Agreement(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Agreement(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without LinkMovementMethod, touches never reach ClickableSpan.onClick.
        this.setMovementMethod(LinkMovementMethod.getInstance());
        this.spannableText = new SpannableStringBuilder(this.agreementText);
        int start = this.agreementText.indexOf("《");
        // The +1 makes the exclusive span end include the closing 》 itself.
        int end = this.agreementText.indexOf("》") + 1;
        this.spannableText.setSpan(new Agreement.UserAgreementSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        start = this.agreementText.lastIndexOf("《");
        end = this.agreementText.lastIndexOf("》") + 1;
        this.spannableText.setSpan(new Agreement.PrivacyPolicySpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.setText(this.spannableText);
        // A transparent highlight hides the background that LinkMovementMethod paints behind a
        // pressed link.
        this.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
    }

    public interface AgreementClickListener {
        void onUserAgreementClick();

        void onPrivacyPolicyClick();
    }

    private class PrivacyPolicySpan extends ClickableSpan {
        private PrivacyPolicySpan() {
        }

        /**
         * The listener is read at click time, so it may be set after construction; with no
         * listener the tap is ignored.
         */
        public void onClick(View view) {
            if (Agreement.this.clickListener != null) {
                Agreement.this.clickListener.onPrivacyPolicyClick();
            }

        }

        /**
         * Replaces the default link look: linkColor instead of the theme link colour, and no
         * underline.
         */
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Agreement.this.linkColor);
            ds.setUnderlineText(false);
        }
    }

    private class UserAgreementSpan extends ClickableSpan {
        private UserAgreementSpan() {
        }

        public void onClick(View view) {
            if (Agreement.this.clickListener != null) {
                Agreement.this.clickListener.onUserAgreementClick();
            }

        }

        public void updateDrawState(TextPaint ds) {
            ds.setColor(Agreement.this.linkColor);
            ds.setUnderlineText(false);
        }
    }
}
