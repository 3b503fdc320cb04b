/*
 * First step of sign-up, where the user types a mobile number. A text watcher shows the clear icon
 * once the field is not empty, and sets the next button to the yellow style at exactly 11
 * characters and to the gray style otherwise. Tapping next with 11 characters opens
 * RegisterActivity with the number in the "mobile" extra. Only the length is checked, not the
 * characters.
 */
package com.quavifen.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.seldevo.android.R;
import com.seldevo.android.RegisterActivity;
import com.quavifen.widget.ClickButton;

public class RegisterFragment extends Fragment implements View.OnClickListener {

    /**
     * Kept across view rebuilds, so the fields and listeners are bound again to the same views on
     * each onCreateView.
     */
    private View rootView;

    private EditText mobileInput;
    private ImageView clearButton;
    private ClickButton nextButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_register, null);
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view) {
        mobileInput = (EditText) view.findViewById(R.id.mobile);
        clearButton = (ImageView) view.findViewById(R.id.clear);
        nextButton = (ClickButton) view.findViewById(R.id.next);

        clearButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field hides the clear icon. The next button's style is changed only in
                // the non-empty branch.
                if(mobileInput.getText().toString().equals("")){
                    clearButton.setVisibility(View.GONE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    // The style follows the exact length. For example, ten characters give gray,
                    // and the eleventh turns it yellow.
                    if(mobileInput.getText().toString().length() == 11){
                        nextButton.setYellowStyle();
                    } else {
                        nextButton.setGrayStyle();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The clear icon and the next button share this one listener and are told apart by view
        // id.
        switch (view.getId()){
            case R.id.clear:
                mobileInput.setText("");
                break;
            case R.id.next:
                // The length is checked again on tap, so a tap at any other length does nothing,
                // whatever the button's style.
                if(mobileInput.getText().toString().length() == 11){
                    Intent intent = new Intent(getActivity(), RegisterActivity.class);
                    intent.putExtra("mobile", mobileInput.getText().toString());
                    getActivity().startActivity(intent);
                }
                break;
        }
    }
}
