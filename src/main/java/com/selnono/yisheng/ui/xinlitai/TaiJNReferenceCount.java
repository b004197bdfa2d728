/*
 * Weight-based dose calculator screen. The user enters a body weight, which can be prefilled from
 * the WEIGHT extra, and taps the PCI or ACS image. The weight is rounded to a whole kilogram and
 * looked up in TaijianingTable. The table is opened on the first tap, seeded from XltComTool when
 * empty, and kept in taiTable for later taps. A found row fills the pre-, intra- and
 * post-operative result views and switches which post-operative layout is visible. Bad input or no
 * usable row goes to ErrorResume. The other buttons open the explanation screen or the asset
 * instruction page in BaseWebView.
 */
package com.selnono.yisheng.ui.xinlitai;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.db.TaijianingTable;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.web.BaseWebView;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.xlttools.mg_mebs;
import com.selnono.yisheng.utils.xlttools.XltComTool;

public class TaiJNReferenceCount extends BaseActivity {
	private TextView btn_explain,goto_reference_gridview,dialog_details
	,acs_little_tip;
	private EditText edit_weight;
	private TextView qian_result,zhong_result,hou_result
	,pci_hou_result1,pci_hou_result2;
	private ImageView asc_count,pic_count;
	private RelativeLayout pci_layout
			,acs_layout;
	
	private LinearLayout results_contains;
	/**
	 * Weight string taken from the launching Intent's WEIGHT extra; stays null when there is no
	 * extra.
	 */
	String weightcount=null;
	/**
	 * Created by openTable on the first PCI or ACS tap and reused by both handlers after that.
	 */
	private TaijianingTable taiTable;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.taijn_reference_count);
		
		edit_weight=(EditText) findViewById(R.id.reference_count_editnum);
		
		
		pic_count=(ImageView) findViewById(R.id.btn_reference_pci);
		asc_count=(ImageView) findViewById(R.id.btn_reference_acs);
		
		btn_explain=(TextView) findViewById(R.id.left_right_btn_explain);
		
		
		results_contains=(LinearLayout) findViewById(R.id.reference_count_results_contains);
		qian_result=(TextView) findViewById(R.id.qian_zhushe_result);
		zhong_result=(TextView) findViewById(R.id.zhong_dizhu_result);
		hou_result=(TextView) findViewById(R.id.hou_jingdi_result);
		
		goto_reference_gridview=(TextView) findViewById(R.id.goto_reference_gridview);
		dialog_details=(TextView) findViewById(R.id.dialog_details);
		acs_little_tip=(TextView) findViewById(R.id.acs_little_tip);
		pci_hou_result1=(TextView) findViewById(R.id.hou_dizhu_result1);
		pci_hou_result2=(TextView) findViewById(R.id.hou_dizhu_result2);
		 acs_layout=(RelativeLayout) findViewById(R.id.shuhou_acs_layout);
		 pci_layout=(RelativeLayout) findViewById(R.id.shuhou_pci_layout);
		
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			weightcount=bundle.getString("WEIGHT");
		}
		
		if(weightcount!=null)
		{
			edit_weight.setText(weightcount);
			// Puts the cursor after the prefilled digits.
			edit_weight.setSelection(weightcount.length());
		}
		pic_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try{
					// An empty or non-numeric field throws NumberFormatException, which the catch
					// below sends to ErrorResume.
					float weight=Float.parseFloat(edit_weight.getText().toString());
					// Rounded half up to a whole kilogram, because openTable writes one row per
					// kilogram. For example, 60.5 becomes 61 and 60.4 becomes 60.
					weight=roundWeight(weight);
					if(taiTable==null)
						taiTable=openTable();
					
					mg_mebs mg=taiTable.getWeightMebs((int)weight);
					// A zero intra-operative rate counts as no dose for this weight, the same rule
					// openTable uses when it skips a weight.
					if(mg!=null&&mg.middle_surgery!=0){
						//close keybord
						InputMethodManager imm = (InputMethodManager) getSystemService(
	                            Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						//底色换
						asc_count.setImageResource(R.drawable.xly_acs_wblue);
						pic_count.setImageResource(R.drawable.xlt_pci_white);
						
						results_contains.setVisibility(View.VISIBLE);
						qian_result.setText(mg.before_surgery+"ml");
						zhong_result.setText(mg.middle_surgery+"ml/h");
						pci_hou_result1.setText(mg.later_surgery+"ml/h");
						// Option 2 is one tenth of the stored post-operative rate, so a
						// later_surgery of 50 shows as 5.0ml/h.
						pci_hou_result2.setText((mg.later_surgery/10.0f)+"ml/h");
						
						
						acs_little_tip.setText("* 术后滴注方案，可酌情选择方案1或方案2");
						// Only one of the two post-operative layouts is visible at a time.
						acs_layout.setVisibility(View.GONE);
						pci_layout.setVisibility(View.VISIBLE);
					}else {
						ErrorResume();
					}
					
				}catch(NumberFormatException nE)
				{
					ErrorResume();
				}
				
				
				
			}
		});
		
		
		asc_count.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try{
					float weight=Float.parseFloat(edit_weight.getText().toString());
					weight=roundWeight(weight);
					if(taiTable==null)
						taiTable=openTable();
					
					mg_mebs mg=taiTable.getWeightMebs((int)weight);
					if(mg!=null&&mg.middle_surgery!=0){
						//close keybord
						InputMethodManager imm = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						//颜色变换
							asc_count.setImageResource(R.drawable.xly_acs_white);
							pic_count.setImageResource(R.drawable.xlt_pci_wblue);
							
							results_contains.setVisibility(View.VISIBLE);
							qian_result.setText(mg.before_surgery+"ml");
							zhong_result.setText(mg.middle_surgery+"ml/h");
							// For ACS, the post-operative field shows the intra-operative rate,
							// not later_surgery.
							hou_result.setText(mg.middle_surgery+"ml/h");
							
							
							acs_little_tip.setText("* 根据BRIGHT研究，建议ACS患者术后3小时持续以高剂量静脉滴注");
							acs_layout.setVisibility(View.VISIBLE);
							pci_layout.setVisibility(View.GONE);
					}else {
						ErrorResume();
					}
					
				}catch(NumberFormatException nE)
				{
					ErrorResume();
				}
				
			}
		});
		
		
		goto_reference_gridview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaiJNReferenceCount.this, BaseWebView.class);
				intent.putExtra("web", "file:///android_asset/instruction.html");
				intent.putExtra("title","泰加宁（比伐卢）");
				startActivity(intent);
			}
		});
		
		dialog_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TaiJNReferenceCount.this, BaseWebView.class);
				// The #target2_a fragment opens the same asset page at that anchor.
				intent.putExtra("web", "file:///android_asset/instruction.html#target2_a");
				intent.putExtra("title","泰加宁（比伐卢）");
				startActivity(intent);
			}
		});
		
		btn_explain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			 Intent intent=new Intent(TaiJNReferenceCount.this,TaiJNReferenceExplain.class);
			 startActivity(intent);
			}
		});
	}
	/**
	 * 剂量表为空时（首次使用）按体重逐公斤写入 XltComTool 的术前、术中、术后值
	 */
	TaijianingTable openTable() {
		// Seeding runs only when getHaveData reports no stored data, so later calls return a new
		// TaijianingTable over the existing rows.
		TaijianingTable table = new TaijianingTable(this);
		if (!table.getHaveData()) {
			// Covers weights 43 to 152 kg inclusive. Each row spans exactly one kilogram, with
			// main_id, min_weight and max_weight all set to that weight.
			for (int w = 43; w <= 152; w++) {
				mg_mebs mg = XltComTool.getMgDetail(w);
				// No row is written for a weight whose intra-operative rate is zero.
				if (mg.middle_surgery == 0)
					continue;
				mg.main_id = w;
				mg.min_weight = w;
				mg.max_weight = w;
				table.InsertMebs(mg);
			}
		}
		return table;
	}

	void ErrorResume(){
		
		// INVISIBLE rather than GONE keeps the result area's space in the layout.
		results_contains.setVisibility(View.INVISIBLE);
		edit_weight.setText("");
		CommonUtils.TostMessage(TaiJNReferenceCount.this, "请输入正确体重值");
	}
	
	public void backgroundAlpha(float bgAlpha)
	{
	    // Applies the given alpha to the whole activity window.
	    WindowManager.LayoutParams lp = getWindow().getAttributes();
	    lp.alpha = bgAlpha; //0.0-1.0
	    getWindow().setAttributes(lp);
	}
	//四舍五入
	private int roundWeight(double d){    
	    int i=(int)d;    
	    // The cast truncates toward zero, and one is added when the fraction is at least 0.5.
	    return d-0.5>=i?i+1:i;    
	}
}
