/*
 * Shows the associated-video layout with a back view that closes the screen; nothing is passed
 * back to the activity that opened it.
 */
package com.seldevo.android;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class SelectAssociatedVideoActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_associated_video);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        backButton = (ImageView) findView(R.id.back);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back view is wired to this listener, so back is the only id handled.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

}
