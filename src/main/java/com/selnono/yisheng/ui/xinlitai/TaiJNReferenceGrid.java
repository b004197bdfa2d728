/*
 * Shows every dose row stored in TaijianingTable in a grid through TJNTableAdapter.
 */
package com.selnono.yisheng.ui.xinlitai;

import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.tools.TJNTableAdapter;
import com.selnono.yisheng.db.TaijianingTable;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.xlttools.mg_mebs;

import java.util.List;

public class TaiJNReferenceGrid extends BaseActivity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taijn_reference_gridview);
		GridView gridView=(GridView) findViewById(R.id.gridView);
		// This screen does not seed the table, so it lists only rows that are already stored.
		TaijianingTable taiTable=new TaijianingTable(this);
		List<mg_mebs> taiList=taiTable.getAllList();
		
		// When there are no rows, the grid gets no adapter and stays empty.
		if(taiList!=null&&taiList.size()>0){
			TJNTableAdapter tjnAdapter=new TJNTableAdapter(taiList, this);
			gridView.setAdapter(tjnAdapter);
		}
	}
}
