/*
 * Lets the doctor choose a follow-up price and returns it to the caller as the string extra
 * "PRICESET" with RESULT_OK. The choices are a fixed amount from lists, a custom amount entered
 * through AlertDialog, "0" for free (shown only when TYPE is 1), or the literal "baseprice" for
 * the uniform price (shown only when Alone is true). The caller must tell these values apart,
 * since only numeric strings are real amounts.
 */
package com.selnono.yisheng.ui.suifangchat;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.tele.TelPriceSettingAdapter;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;

/**
 * 随访价格设置
 */
public class SfClientPriceSetting extends BaseActivity{

	/**
	 * The last entry must stay the custom option, because onItemClick tests position ==
	 * lists.length - 1 to detect it.
	 */
	String[] lists = { "10", "30","60", "90","120", "自定义"};
	TelPriceSettingAdapter adapter;
	ListView listPrices;
	String priceString ;
	private TextView basePrices;
	private TextView freePrices;
	int type = 0;
	private boolean aloneSetting = false;//单独一个设置

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_service_setting_price);
		type = getIntent().getIntExtra("TYPE", 0);
		aloneSetting = getIntent().getBooleanExtra("Alone", false);
		basePrices = (TextView) findViewById(R.id.price_setting_baseprice);
		freePrices = (TextView) findViewById(R.id.price_setting_free);
		listPrices = (ListView) findViewById(R.id.list_service_setting_price);
		adapter = new TelPriceSettingAdapter(SfClientPriceSetting.this, lists);
		listPrices.setAdapter(adapter);
		// This must run after setAdapter because it measures the adapter's rows; the list is then
		// tall enough to show every row without scrolling.
		setListViewHeight(listPrices);

		if(type==1){
			freePrices.setVisibility(View.VISIBLE);
		}
		if(aloneSetting){
			basePrices.setVisibility(View.VISIBLE);
		}
		// A uniform price of zero or less is shown as free.
		if(Config.DOC_PERSON.sf_price<=0){
			basePrices.setText("跟其他患者一样的统一价:免费");
		}else{
			basePrices.setText("跟其他患者一样的统一价:"+Config.DOC_PERSON.sf_price+"元/次");
		}
		// 免费
		freePrices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceString = "0"; // 由其他界面判断
				Intent intent = new Intent();
				intent.putExtra("PRICESET", priceString);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		// 使用基本价格
		basePrices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("PRICESET", "baseprice");
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listPrices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (position == lists.length - 1) {
					Intent intent = new Intent(SfClientPriceSetting.this,AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", false);
					intent.putExtra("editTextShow", true);
					intent.putExtra("title", "自定义价格(数字)");
					intent.putExtra("editTextlength", 5);
					intent.putExtra("inputType", InputType.TYPE_CLASS_NUMBER);
					// Request code 1 is matched in onActivityResult to read the typed value.
					startActivityForResult(intent, 1);
				} else {
					priceString = lists[position];
					Intent intent = new Intent();
					intent.putExtra("PRICESET", priceString);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});

	}
	/**
	 * acitivity 返回的结果数据处理方式
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				String price = data.getStringExtra("edittext");
				if(CommonUtils.stringIsNullOrEmpty(price)){
					CommonUtils.TostMessage(SfClientPriceSetting.this, "请自定义或选择合适的价格");
				}else{
					// Values of zero or less are rejected and the screen stays open; for example
					// "0" or "00" shows the toast.
					int privevalue = Integer.parseInt(price);
					if(privevalue<=0){
						CommonUtils.TostMessage(SfClientPriceSetting.this, "输入价格必须大于0");
					}else{
						Intent intent = new Intent();
						// The parsed int is returned, so input such as "007" comes back as "7".
						intent.putExtra("PRICESET", privevalue + "");
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			}
		}
	}

	/**
	 * 设置listview的高度
	 * 
	 * @param listView
	 */
	private void setListViewHeight(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0, len = count; i < len; i++) {// listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			// Zero specs are UNSPECIFIED in both directions, so each row reports its natural
			// height.
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows, so count - 1 of them are added. For example, 6 rows of
		// 50px with 1px dividers give 300 + 5 = 305; Math.max keeps an empty adapter from adding a
		// negative amount.
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
		listView.requestLayout();
	}
	
}
