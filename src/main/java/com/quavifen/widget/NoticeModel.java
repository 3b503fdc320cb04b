/*
 * Implementations receive the clicked view from the layout binding, one method per option.
 */
package com.quavifen.widget;

import android.view.View;

/**
 * dialog_notice 的两个选项的点击处理（NoticeDialogBinding 的 model）
 */
public interface NoticeModel {
    void onFirstOptionClick(View view);

    void onSecondOptionClick(View view);
}
