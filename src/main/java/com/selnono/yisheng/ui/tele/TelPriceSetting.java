/*
 * Lets the user pick a consultation price from a fixed list, enter a custom whole number, or, when
 * launched with TYPE 1, choose a free option. Each choice is returned to the caller as a string
 * extra "PRICESET" with RESULT_OK, and the screen then closes. Custom input is checked before it
 * is returned, and invalid input keeps the dialog's result from being sent.
 */
package com.selnono.yisheng.ui.tele;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.tele.TelPriceSettingAdapter;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

/*
 * type 1:显示免费选项
 */
public class TelPriceSetting extends BaseActivity {

	/**
	 * The last entry must stay the "other" option, because the click handler treats position
	 * lists.length - 1 as the custom-price row rather than a price.
	 */
	String[] lists = { "50", "100", "200", "300", "400", "500", "其他" };
	ListView listPrices;
	TelPriceSettingAdapter adapter;
	String priceString;
	/**
	 * Only 1 shows the free row; any other value, including the default 0 when the extra is
	 * absent, leaves it at its layout visibility.
	 */
	int type = 0;
	private TextView freePrices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_service_setting_price);
		type = getIntent().getIntExtra("TYPE", 0);
		freePrices = (TextView) findViewById(R.id.price_setting_free);
		listPrices = (ListView) findViewById(R.id.list_service_setting_price);
		adapter = new TelPriceSettingAdapter(this, lists);
		listPrices.setAdapter(adapter);

		if (type == 1) {
			freePrices.setVisibility(View.VISIBLE);
		}
		freePrices.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The free choice is returned as "0", so callers receive a numeric string here
				// just as for list prices.
				priceString = "0";
				Intent intent = new Intent();
				intent.putExtra("PRICESET", priceString);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		listPrices.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With seven entries this matches position 6, the "其他" row, which opens an input
				// dialog instead of returning a value.
				if (position == lists.length - 1) {
					final EditText edprice = new EditText(TelPriceSetting.this);
					// A plain number input class has no sign flag, so only digits can be typed,
					// and the five-character filter caps the value at 99999, well inside int range
					// for the parseInt below.
					edprice.setInputType(InputType.TYPE_CLASS_NUMBER);
					edprice.setLines(1);
					InputFilter[] title = { new InputFilter.LengthFilter(5) };
					edprice.setFilters(title);
					new AlertDialog.Builder(TelPriceSetting.this).setTitle("自定义价格(数字)").setView(edprice)
							.setIcon(android.R.drawable.ic_dialog_info).setNegativeButton("确定", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									String price = edprice.getText().toString().trim();
									if (CommonUtils.stringIsNullOrEmpty(price)) {
										CommonUtils.TostMessage(TelPriceSetting.this, "请自定义或选择合适的价格");
									} else {
										int privevalue = Integer.parseInt(price);
										// Digit-only input that parses to zero, such as "0" or
										// "000", is rejected here, so a custom price is always at
										// least 1.
										if (privevalue <= 0) {
											CommonUtils.TostMessage(TelPriceSetting.this, "输入价格必须大于0");
										} else {
											Intent intent = new Intent();
											intent.putExtra("PRICESET", privevalue + "");
											setResult(RESULT_OK, intent);
											finish();
										}
									}
								}
							}).setPositiveButton("取消", null).show();
				} else {
					// Preset prices are returned as their list strings, e.g. position 2 gives
					// "200".
					priceString = lists[position];
					Intent intent = new Intent();
					intent.putExtra("PRICESET", priceString);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}
}
