/*
 * Builds the sheet in code each time show is called: white rows over the common_bg background, 1dp
 * apart, with an 8dp gap before 取消, so the background shows as dividers. Each show call creates a
 * new Dialog and stores it in dialog, and hide dismisses only the one stored last.
 */
package com.selnono.yisheng.widget.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnono.yisheng.R;

/**
 * Bottom sheet of choices plus 取消. Picking item i calls the action with i; the caller hides the
 * sheet itself. 取消 only hides it.
 */
public class ActionSheet {

	private Context context;
	private Dialog dialog;

	public ActionSheet(Context context) {
		this.context = context;
	}

	/**
	 * An empty items array shows only 取消.
	 */
	public void show(String[] items, final Method.Action1<Integer> action) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(context.getResources().getColor(R.color.common_bg));
		for (int i = 0; i < items.length; i++) {
			// A final copy of the loop index, so each listener reports its own row.
			final int index = i;
			TextView item = createItem(items[i], context.getResources().getColor(R.color.btn_blue_normal), 1);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					action.invoke(index);
				}
			});
			layout.addView(item);
		}
		TextView cancel = createItem(context.getString(R.string.cancel), Color.BLACK, 8);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		layout.addView(cancel);

		dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		dialog.setContentView(layout);
		// A tap outside the sheet also dismisses it, without calling the action.
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full screen width, height of the content, anchored to the bottom.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	public void hide() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private TextView createItem(String text, int color, int marginTopDp) {
		float density = context.getResources().getDisplayMetrics().density;
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(17);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		// Rows are 48dp tall, so at density 2 a row is 96px. Margins are converted the same way
		// and truncated by the int cast.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density));
		lp.topMargin = (int) (marginTopDp * density);
		tv.setLayoutParams(lp);
		return tv;
	}
}
