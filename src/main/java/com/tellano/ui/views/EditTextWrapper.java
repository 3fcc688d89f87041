/*
 * Ties an EditText to its clear and alert icons. A text watcher hides the alert on any edit and
 * shows the clear icon only while text is present, and the clear icon empties the field.
 */
package com.tellano.ui.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * An input field with its clear button (shown while it holds text) and its alert icon (shown by alert() until
 * the text changes).
 */
public class EditTextWrapper {

    private final EditText mEditText;
    private final ImageView mAlert;

    public EditTextWrapper(EditText editText, final ImageView clear, ImageView alert) {
        mEditText = editText;
        mAlert = alert;
        // Both start hidden even if the field already holds text, so the clear icon first appears
        // after an edit.
        clear.setVisibility(View.GONE);
        alert.setVisibility(View.GONE);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text fires the watcher, which then hides both icons.
                mEditText.setText("");
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, even one that leaves the text invalid, hides an alert raised by
                // alert().
                mAlert.setVisibility(View.GONE);
                clear.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    public Editable getText() {
        return mEditText.getText();
    }

    public void setInputType(int type) {
        mEditText.setInputType(type);
    }

    public void alert() {
        mAlert.setVisibility(View.VISIBLE);
    }
}
