/*
 * Keeps a checked flag for an image check box. A tap anywhere on the row toggles it, swaps the
 * image to match and tells an optional listener.
 */
package com.tellano.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.tellano.utils.ResourcesUtil;

/**
 * A check box drawn by an image: a tap on its row ticks or unticks it.
 */
public class CheckBoxWrapper {

    private final ImageView mCheckBox;
    private boolean mChecked;
    private CompoundButton.OnCheckedChangeListener mListener;

    public CheckBoxWrapper(View layout, ImageView checkBox, boolean checked) {
        mCheckBox = checkBox;
        mChecked = checked;
        showState();
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChecked = !mChecked;
                showState();
                if (mListener != null) {
                    // No CompoundButton exists here, so the listener gets null as its button and
                    // must rely on the flag alone.
                    mListener.onCheckedChanged(null, mChecked);
                }
            }
        });
    }

    private void showState() {
        // The image name is picked by state and looked up by name in the host package.
        mCheckBox.setImageResource(ResourcesUtil.getDrawableId(mCheckBox.getContext(),
                mChecked ? "tellano_checkbox_on" : "tellano_checkbox_off"));
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mListener = listener;
    }
}
