/*
 * Shows one patient health record passed as JSON in the INFO extra: patient name, formatted date,
 * self description and, when present, a grid of medical-record images that opens a gallery at the
 * tapped index. The record's relate_file field is parsed a second time as a HealthRelateList to
 * get those images. An action-sheet button can forward the record to ClientMedicalTransport.
 */
package com.selnono.yisheng.ui.contact.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.HorizontalListViewAdapter;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.net.bean.HealthRelateList;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.client.ClientMedicalTransport;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;
import com.selnono.yisheng.widget.actionsheet.ActionSheet;
import com.selnono.yisheng.widget.actionsheet.Method;

import java.util.ArrayList;
import java.util.List;

public class ClientHealthDetail extends BaseActivity {
	HealthPerview hp;
	String name;
	HealthRelateList hl;
	int clientid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.client_health_deatil);
		// This assumes the intent carries extras; ClientHealthPerview supplies INFO, NAME and
		// CLIENTID.
		Bundle bundle=this.getIntent().getExtras();
		String info=bundle.getString("INFO"); 
		name=bundle.getString("NAME");
		clientid=bundle.getInt("CLIENTID");
		// Without INFO only the bare layout is shown and no listeners are attached.
		if(info!=null){
			hp=JSON.parseObject(info, HealthPerview.class);
			TextView title=(TextView) this.findViewById(R.id.blog_title);
			TextView createtime=(TextView) this.findViewById(R.id.dt_hh_time);
			TextView self=(TextView) this.findViewById(R.id.dt_hh_self);
			ImageButton msg_transport=(ImageButton) this.findViewById(R.id.dt_hh_msg_transport);	
			title.setText("患者 "+name);
			// create_time is in seconds. Multiplying by the long 1000L keeps the product in 64
			// bits, since 1,500,000,000 × 1000 would overflow an int.
			createtime.setText("时间:  "+CommonUtils.getFormatCurrnetTime(hp.getCreate_time()*1000L, "yyyy年-MM月-dd日"));
			self.setText(hp.getSelf_description());
			hl=JSON.parseObject(hp.getRelate_file(), HealthRelateList.class);
			// The grid gets an adapter only when at least one medical-record entry exists.
			if(hl!=null&&hl.getMedical_record()!=null&&hl.getMedical_record().size()>0){
				HorizontalListViewAdapter medicalrecorder=new HorizontalListViewAdapter(this,hl.getMedical_record());
				ExpandGridView gridview=(ExpandGridView) this.findViewById(R.id.dt_gv_bl);
				gridview.setAdapter(medicalrecorder);
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
						StartGallyView(hl.getMedical_record(),position);
						
					}
				});
				
			}
			msg_transport.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					final ActionSheet actionSheet=new ActionSheet(ClientHealthDetail.this);
					// There is a single option, so the index is always 0 and is not checked.
					actionSheet.show(new String[]{"转发病历"}, new Method.Action1<Integer>(){

						@Override
						public void invoke(Integer index) {
							actionSheet.hide();
							// The record is forwarded only when it has a positive medical id, but
							// the screen finishes either way.
							if(hp.getMedical_id()>0){
								Intent intent=new Intent(ClientHealthDetail.this, ClientMedicalTransport.class);
								intent.putExtra("CLIENTID", clientid);
								intent.putExtra("HID", hp.getMedical_id());
								intent.putExtra("DIANOS", hp.getDiagnose());
								intent.putExtra("CNAME", name);
								startActivity(intent);
							}
							finish();
							
						}
						
					});
					
					
				}
			});
			
		}
		
	}
	/**
	 * 启动查看图片模块
	 * 
	 * @param md5list
	 */
	void StartGallyView(List<String> md5list,int postion) {
		List<String> urllist=new ArrayList<String>();
		for (String s : md5list) {	
			urllist.add(CommonUtils.GetServerPath(s, 0));
		}
		Intent intent = new Intent(this, GallyImageActivity.class);
		intent.putExtra("URL", JSON.toJSONString(urllist));
		intent.putExtra("PT", postion);
		startActivity(intent);
	}
	
	

}
