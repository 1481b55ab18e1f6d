/*
 * An EditText whose input connection turns a one-character backward delete from the keyboard into
 * a DEL key down and up pair; other delete requests go to the wrapped connection.
 */
package com.Calvibex.parentApp.passwordgridview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * 有些输入法的删除键只调用 deleteSurroundingText 而不发 DEL 按键，
 * 这里把它转成 DEL 按键事件，删除总能生效
 */
public class ImeDelBugFixedEditText extends EditText {

	public ImeDelBugFixedEditText(Context context) {
		super(context);
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		return new InputConnectionWrapper(super.onCreateInputConnection(outAttrs), true) {
			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				// Only the one-character-before case is converted. The result is true only if both
				// key events are accepted, and the up event is not sent if the down event fails.
				if (beforeLength == 1 && afterLength == 0) {
					return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
							&& sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
				}
				return super.deleteSurroundingText(beforeLength, afterLength);
			}
		};
	}
}
