/*
 * Shows an editable list of answer choices followed by one extra row that holds an add button. The
 * text of each choice lives in `items`, not in the EditTexts. Each EditText's id is set to its row
 * position so that listeners can find the matching item. Typed text is copied back into `items` in
 * two cases: when the field loses focus, and when a focused recycled view is about to be rebound.
 * The `addclick` flag makes the newly appended last row request focus on the next bind, and
 * `getAllItem` returns only the non-empty choices.
 */
package com.selnono.yisheng.adapter.saq;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;

import com.selnono.yisheng.R;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class saq_addchoice_adapter extends BaseAdapter {
	Context ctx;
	/**
	 * One entry per editable row; the constructor seeds one empty entry so the list always starts
	 * with a blank field.
	 */
	ArrayList<ListItem> items = new ArrayList<>();
	/**
	 * Set only by the add button's click and cleared in getView once the new last row has
	 * requested focus.
	 */
	boolean addclick = false;
	public saq_addchoice_adapter(Context content)
	{
		ListItem listItem = new ListItem();
		listItem.caption ="";
		items.add(listItem);
		ctx = content;
	}
	
	@Override
	public int getCount() {
		// Adds one row for the add button, so 2 choices give 3 rows with the button at position 2.
		return items.size()+1;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	/**
	 * Appends a blank choice without setting `addclick`, so the new row does not take focus
	 * automatically.
	 */
	public void addItem()
	{
		ListItem listItem = new ListItem();
		listItem.caption ="";
		items.add(listItem);
		notifyDataSetChanged();
	}
	public List<String>getAllItem()
	{
		// Blank or null captions are skipped, and text still being typed only appears here after
		// it has been copied into `items`.
		List<String> values = new ArrayList<>();
		for(ListItem it : items)
		{
			if(!CommonUtils.stringIsNullOrEmpty(it.caption))
			{
				values.add(it.caption);
			}
		}
		return values;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder ;
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = View.inflate(ctx, R.layout.row_saqchoice_ui, null);
			viewHolder.editText = (EditText)convertView.findViewById(R.id.row_saqchoice_name);
			viewHolder.imageButton = (ImageButton)convertView.findViewById(R.id.row_saqchoice_add);
			convertView.setTag(viewHolder);
		}else {
			viewHolder = (ViewHolder)convertView.getTag();
			// The id still holds the position from the previous bind; if that field is focused,
			// its text is saved before it is overwritten with another row's caption.
			int oldPosition = viewHolder.editText.getId();
			if (viewHolder.editText.isFocused() && oldPosition >= 0 && oldPosition < items.size()) {
				items.get(oldPosition).caption = viewHolder.editText.getText().toString();
			}
		}
		// The listeners read this id to find which `items` entry the field belongs to.
		viewHolder.editText.setId(position);
		// Position `items.size()` is the add-button row, which hides the text field.
		if(position == items.size())
		{
			viewHolder.imageButton.setVisibility(View.VISIBLE);
			viewHolder.editText.setVisibility(View.GONE);
		}else {
			viewHolder.imageButton.setVisibility(View.GONE);
			viewHolder.editText.setVisibility(View.VISIBLE);
			viewHolder.editText.setText(items.get(position).caption);
		}
		viewHolder.editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				 if (!hasFocus) {
	                    int position = v.getId();
	                    // Skips the button row, whose id equals `items.size()` and has no entry.
	                    if (position <= items.size()-1) {
	                        EditText Caption = (EditText) v;
	                        items.get(position).caption = Caption.getText().toString();
	                    }
	                }
			}
		});
		viewHolder.imageButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ListItem listItem = new ListItem();
				listItem.caption ="";
				addclick = true;
				items.add(listItem);
				notifyDataSetChanged();
			}
		});
		// After an add click the appended choice sits at `items.size()-1`; it requests focus once
		// and the flag is cleared.
		if(position == items.size()-1 && addclick)
		{
			if(!viewHolder.editText.isFocused())
			{
				viewHolder.editText.requestFocus();
			}
			addclick = false;
			
		}
		return convertView;
	}
	class ViewHolder{
		EditText editText;
		ImageButton imageButton;
	}
	class ListItem{
		String caption;
	}
}
