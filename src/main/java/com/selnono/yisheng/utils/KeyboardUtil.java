package com.selnono.yisheng.utils;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;
import android.widget.EditText;

import com.selnono.yisheng.R;

import java.util.List;

/**
 * The in-page number keyboard (res/xml/symbols.xml) of the risk calculators. Every key press is
 * handed to KeyBoardDown.onKey with its code: digits and '.' as their characters, -5 delete,
 * -3 done, 57424 next field, 57422 / 57423 the creatinine unit mg/dl / μmol/L.
 */
public class KeyboardUtil {

	private static final int CODE_NEXT = 57424;
	private static final int CODE_MGDL = 57422;
	private static final int CODE_UMOL = 57423;

	private KeyboardView keyboardView;
	private Keyboard keyboard;
	private List<EditText> edits;
	private KeyBoardDown keyBoardDown;

	public KeyboardUtil(Context ctx, KeyboardView keyboardView, EditText edit, List<EditText> edits) {
		this.keyboardView = keyboardView;
		this.edits = edits;
		keyboard = new Keyboard(ctx, R.xml.symbols);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(false);
		keyboardView.setOnKeyboardActionListener(listener);
		updateXQJG(0);
		updateEdit(edit);
	}

	private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
		@Override
		public void onKey(int primaryCode, int[] keyCodes) {
			if (keyBoardDown != null) {
				keyBoardDown.onKey(primaryCode);
			}
		}

		@Override
		public void onPress(int primaryCode) {
		}

		@Override
		public void onRelease(int primaryCode) {
		}

		@Override
		public void onText(CharSequence text) {
		}

		@Override
		public void swipeLeft() {
		}

		@Override
		public void swipeRight() {
		}

		@Override
		public void swipeDown() {
		}

		@Override
		public void swipeUp() {
		}
	};

	public void setOnKeyBoardDown(KeyBoardDown keyBoardDown) {
		this.keyBoardDown = keyBoardDown;
	}

	public void showKeyboard() {
		keyboardView.setVisibility(View.VISIBLE);
	}

	public void hideKeyboard() {
		keyboardView.setVisibility(View.GONE);
	}

	public boolean isShow() {
		return keyboardView.getVisibility() == View.VISIBLE;
	}

	/**
	 * Binds the keyboard to this field. On the last field of the list the next key reads 完成,
	 * as pressing it there closes the keyboard.
	 */
	public void updateEdit(EditText edit) {
		boolean last = edits != null && edits.size() > 0 && edits.get(edits.size() - 1) == edit;
		for (Keyboard.Key key : keyboard.getKeys()) {
			if (key.codes[0] == CODE_NEXT) {
				key.label = last ? "完成" : "下一项";
			}
		}
		keyboardView.invalidateAllKeys();
	}

	/**
	 * Marks the chosen creatinine unit: 1 mg/dl, 0 μmol/L.
	 */
	public void updateXQJG(int type) {
		for (Keyboard.Key key : keyboard.getKeys()) {
			if (key.codes[0] == CODE_MGDL) {
				key.label = type == 1 ? "✓mg/dl" : "mg/dl";
			} else if (key.codes[0] == CODE_UMOL) {
				key.label = type == 0 ? "✓μmol/L" : "μmol/L";
			}
		}
		keyboardView.invalidateAllKeys();
	}

	public interface KeyBoardDown {
		void onKey(int keycode);
	}
}
