/*
 * Shows a grid of time slots and returns a choice to the calling activity through setResult. Slots
 * listed in TIMES are taken and cannot be picked. With a SELECTID extra of 0 or more it works as a
 * single picker: the OK button is hidden, and the first tap on a free slot returns that 1-based
 * slot as SELECTID. Otherwise taps toggle slots in listNewSel, which is seeded from the
 * comma-separated SELECTIDS extra, and OK returns the selection joined back into SELECTIDS.
 */
package com.selnono.yisheng.ui.online.outpatient;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.OutpatienGridViewAdapter;
import com.selnono.yisheng.domain.my.OutPatient;
import com.selnono.yisheng.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class MyOutCallAddTimeOld extends BaseActivity {

	private GridView gridview;

	private List<OutPatient> listOutprs;

	List<Integer> listsel;

	List<Integer> listNewSel;
	private OutpatienGridViewAdapter adapter;
	private TextView tv_ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_out_call_add_time);
		
		gridview = (GridView) findViewById(R.id.my_out_gridView);
		TextView tvok = (TextView) findViewById(R.id.my_out_time_ok);
		listNewSel = new ArrayList<Integer>();

		Bundle bundle = this.getIntent().getExtras();
		// Defaults to -1 when absent, which selects multi-select mode.
		final int selectid = bundle.getInt("SELECTID", -1);
		
		String newSelString = bundle.getString("SELECTIDS");
		if(newSelString != null){
			// Each piece is parsed as an integer, so "3,7" seeds the selection with [3,7].
			String[] times =newSelString.split(",");
			for(String ss :times){
				listNewSel.add(Integer.parseInt(ss));
			}
		}
		listsel = JSON.parseArray(bundle.getString("TIMES"), Integer.class);
		
		listOutprs = JSON.parseArray(bundle.getString("OUTPRS"),OutPatient.class);

		if (selectid >= 0) {
			tvok.setVisibility(View.GONE);
		}

		tv_ok = (TextView) findViewById(R.id.my_out_time_ok);
		gridview = (GridView) findViewById(R.id.my_out_gridView);
		

		adapter = new OutpatienGridViewAdapter(this, selectid, listsel, listNewSel,
				listOutprs);
		gridview.setAdapter(adapter);

		// 时间点击：已占用的时间不可选
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Occupied slots ignore taps in both modes.
				if (listsel.contains(position + 1)) {
					return;
				}
				/**
				 * 设置选中
				 */
				if(selectid < 0){
					int sel = position + 1;
					for(int i = 0; i < listNewSel.size(); i++){
						if(listNewSel.get(i) == sel){
							listNewSel.remove(i);
							adapter.updateNewSelect(listNewSel);
							return;
						}
					}
					listNewSel.add(position + 1);
					adapter.updateNewSelect(listNewSel);
				}else{
					Intent intent = new Intent();
					intent.putExtra("SELECTID",  position +1);
					setResult(RESULT_OK, intent);
					finish();
				}

			}
		});

		tvok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With nothing selected no result is set, so the caller receives RESULT_CANCELED.
				if (listNewSel.size() > 0) {
					String newsel = "";
					for (Integer ss : listNewSel) {
						newsel += ss + ",";
					}
					newsel = newsel.substring(0, newsel.length() - 1);
					Intent intent = new Intent();
					intent.putExtra("SELECTIDS", newsel);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
		});

	}
}
