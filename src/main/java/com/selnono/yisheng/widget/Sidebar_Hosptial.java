/*
 * Splits its height into 27 equal slots, draws one letter per slot, and maps a touch's Y position
 * to a slot. The highlighted index choose is written by onTouchEvent and read by onDraw.
 * setListView must be called before touches can scroll anything.
 */
package com.selnono.yisheng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.selnono.yisheng.R;

/**
 * Vertical A–Z (and #) index bar beside a list. Touching or sliding over a letter scrolls the
 * list to the first row of that letter, found through the list adapter's SectionIndexer: the
 * first entry of getSections() equal to the letter is passed to getPositionForSection.
 */
public class Sidebar_Hosptial extends View {

	private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

	private ListView listView;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1;

	public Sidebar_Hosptial(Context context) {
		this(context, null);
	}

	public Sidebar_Hosptial(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(context.getResources().getDimension(R.dimen.sidebar_text_size));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// For example, a height of 540 gives slots of 20, so letter i has its baseline at 20i + 10
		// + textSize/3.
		float slot = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff2a8ce8 : Color.GRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + slot / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A Y position beyond either edge while sliding is clamped to A or #. For example, y 105
		// in a height of 540 gives 105/540×27 = 5.25, which is slot 5, "F".
		int idx = (int) (event.getY() / getHeight() * LETTERS.length);
		idx = Math.max(0, Math.min(LETTERS.length - 1, idx));
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				setBackgroundColor(0x33000000);
				// The list scrolls only when the letter changes, so repeated MOVE events within
				// one slot do not scroll it again.
				if (idx != choose) {
					choose = idx;
					scrollTo(LETTERS[idx]);
					invalidate();
				}
				return true;
			// Up, cancel and any other action clear both the highlight and the background.
			default:
				setBackgroundColor(Color.TRANSPARENT);
				choose = -1;
				invalidate();
				return true;
		}
	}

	private void scrollTo(String letter) {
		if (listView == null) {
			return;
		}
		Adapter adapter = listView.getAdapter();
		// A list with header or footer views wraps its adapter, so the wrapper is unwrapped to
		// reach the one that may implement SectionIndexer.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		if (!(adapter instanceof SectionIndexer)) {
			return;
		}
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] sections = indexer.getSections();
		if (sections == null) {
			return;
		}
		for (int i = 0; i < sections.length; i++) {
			// Sections are compared by their string form. A letter absent from the sections leaves
			// the list where it is.
			if (letter.equals(String.valueOf(sections[i]))) {
				// getPositionForSection gives a position in the adapter without headers, so the
				// header count is added to make it a ListView position.
				listView.setSelection(indexer.getPositionForSection(i) + listView.getHeaderViewsCount());
				return;
			}
		}
	}
}
