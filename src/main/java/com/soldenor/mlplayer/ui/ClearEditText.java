package com.soldenor.mlplayer.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

/**
 * An editor paired with the text view that shows its text: the view follows what is typed, and
 * when the editor loses focus it hides and the view shows again.
 */
public class ClearEditText extends EditText {

	private TextView mTextView = null;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				if (mTextView != null) {
					mTextView.setText(s);
				}
			}
		});
		setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus && mTextView != null) {
					setVisibility(GONE);
					mTextView.setVisibility(VISIBLE);
				}
			}
		});
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
		mTextView.setText(getText());
	}
}
