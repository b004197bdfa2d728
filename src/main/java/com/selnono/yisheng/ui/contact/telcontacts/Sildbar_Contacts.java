package com.selnono.yisheng.ui.contact.telcontacts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 通讯录右侧的字母索引条，按下字母时列表跳到该字母的第一位联系人
 */
public class Sildbar_Contacts extends View {
	private Paint paint;
	private ListView mListView;
	private String[] sections = new String[] { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	public Sildbar_Contacts(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getResources().getDisplayMetrics().density * 11);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float height = getHeight() / (float) sections.length;
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(sections[i], getWidth() / 2f, height * (i + 1), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			int index = (int) (event.getY() / (getHeight() / (float) sections.length));
			if (index < 0)
				index = 0;
			if (index >= sections.length)
				index = sections.length - 1;
			scrollTo(sections[index]);
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 列表跳到首字母为 letter 的第一行；没有该字母时不动
	 */
	void scrollTo(String letter) {
		if (mListView == null)
			return;
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof HeaderViewListAdapter)
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (!(adapter instanceof SectionIndexer))
			return;
		SectionIndexer indexer = (SectionIndexer) adapter;
		Object[] adapterSections = indexer.getSections();
		for (int i = 0; i < adapterSections.length; i++) {
			if (letter.equals(adapterSections[i])) {
				mListView.setSelection(indexer.getPositionForSection(i));
				return;
			}
		}
	}
}
