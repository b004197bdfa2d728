/*
 * Lets the user pick one outpatient address from a list or add new ones, and returns the result to
 * the caller. onCreate parses the ADS extra into listads, which feeds the adapter. The add dialog
 * appends new addresses and resizes the list. Tapping a row returns ADDRESS plus the whole list.
 * Both back paths return only ADDRESS_LIST with RESULT_OK, so the caller keeps added addresses
 * without changing its selection.
 */
package com.selnono.yisheng.ui.online.outpatient;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.MyOutAddAddressAdapter;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class MyOutCallAddAddress extends BaseActivity {
	private ListView list;
	private Button add_btn;
	private MyOutAddAddressAdapter adapter;
	List<String> listads = new ArrayList<String>();
	private String[] Adsstrs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_out_call_address);
		list = (ListView) findViewById(R.id.my_out_address_list);
		add_btn = (Button) findViewById(R.id.my_out_address_btn);

		Bundle bundle = getIntent().getExtras();
		String ads_select = bundle.getString("ADS_SLECTE");
		String ads = bundle.getString("ADS");
		if (ads != null && ads.length() > 2) {
			listads = JSON.parseArray(ads, String.class);
		}

		// The caller's current label is handed to the adapter together with the list.
		adapter = new MyOutAddAddressAdapter(this, listads, ads_select);
		list.setAdapter(adapter);
		// The list height is set to fit every row, and it is recomputed after each add.
		setListViewHeight(list);// 调整listview的高度

		add_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText edAddress = new EditText(MyOutCallAddAddress.this);
				edAddress.setLines(2);
				// Input is limited to 12 characters, matching the dialog title.
				edAddress.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });// 字符长度限制

				AlertDialog.Builder builder = new AlertDialog.Builder(
						MyOutCallAddAddress.this).setTitle("门诊地址(少于12字)")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setView(edAddress)
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String address = edAddress.getText().toString()
										.trim();
								// Blank or whitespace-only input is dropped, and an address
								// already in the list is not added again, so adding never creates
								// a duplicate.
								if (!CommonUtils.stringIsNullOrEmpty(address)) {
									if (!listads.contains(address)) {
										listads.add(address);
										adapter.UpdateItems(listads);
										setListViewHeight(list);// 调整listview的高度
									}
								}
							}
						});
				builder.setPositiveButton("取消", null).show();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// position indexes listads directly, so adapter rows must stay in listads order.
				intent.putExtra("ADDRESS", listads.get(position));
				intent.putExtra("ADDRESS_LIST", JSON.toJSONString(listads));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	public void TitleGoBack(View view) {
		Intent intent = new Intent();
		intent.putExtra("ADDRESS_LIST", JSON.toJSONString(listads));
		setResult(RESULT_OK, intent);
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key sets a result here; the super call then does the default handling of
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("ADDRESS_LIST", JSON.toJSONString(listads));
			setResult(RESULT_OK, intent);
		}
		return super.onKeyDown(keyCode, event);
	}

	/************************************************************************
	 * 功能：按所有子项的高度调整listview的高度 参数：要调整的listview 返回：无
	 ************************************************************************/
	private void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		// Each row is built fresh through getView and measured with unspecified size (0, 0), and
		// the heights are summed. For example, 3 rows of 40px with a 1px divider give 120 + 2 =
		// 122. With max(0, …), an empty list gets height 0.
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
			// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// 计算子项View 的宽高
			listItem.measure(0, 0);
			// 统计所有子项的总高度
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
}
