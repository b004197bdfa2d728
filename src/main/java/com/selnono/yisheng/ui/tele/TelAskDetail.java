/*
 * Displays one phone-consultation order passed in as JSON under the "ORDER" extra, as written by
 * TelAsk when a row is tapped. All views are filled inside onCreate only after the bundle, the
 * string and the parsed order are non-null. Otherwise the bare layout is shown. Tapping the top
 * area opens a patient profile screen chosen from cached person info.
 */
package com.selnono.yisheng.ui.tele;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.bean.tele.TeleSeachOrder;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TelAskDetail extends BaseActivity {

	private ImageView imlogo;
	private TextView tvname,tvage,
	tvads,tvtime,tvself,indentTele,indentName,indentSex,indentAge;
	private TeleSeachOrder orderInfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tele_ask_details);
		Bundle bundle = getIntent().getExtras();		
		// Each of the three null checks stops view filling silently; no error is shown and the
		// activity stays open.
		if(bundle!=null)
		{
			String clienString = bundle.getString("ORDER");
	        if(clienString != null)
	        {
	        	orderInfo = JSON.parseObject(clienString, TeleSeachOrder.class);
	        	if(orderInfo != null)
	        	{
	        		RelativeLayout rtlTop = (RelativeLayout) findViewById(R.id.tele_ask_detail_top);
	        		imlogo = (ImageView) findViewById(R.id.teleask_logo);
	        		tvname = (TextView) findViewById(R.id.teleask_name);
	        		tvage = (TextView) findViewById(R.id.teleask_age);
	        		tvads = (TextView) findViewById(R.id.teleask_ads);
	        		tvtime = (TextView) findViewById(R.id.teleask_time);
	        				
	        		SimpleDateFormat dateFm = new SimpleDateFormat("yyyy年MM月dd日EEEEaaHH:mm"
	        				,Locale.getDefault());
	        		// service_time is in seconds; the long literal 1000l makes the product long
	        		// before it becomes a millisecond Date. The pattern adds the full weekday name
	        		// and an AM/PM marker before the 24-hour time.
	        		tvtime.setText(dateFm.format(orderInfo.getService_time()*1000l));
	        		
	        		BitmapUtils bitmapUtils =  BitmapHelp.getBitmapUtils();
	        		bitmapUtils.display(imlogo, orderInfo.getPatient_info().logo);
	        		tvname.setText(orderInfo.getPatient_info().real_name);
	        		tvads.setText(orderInfo.getPatient_info().province);
	        		
	        		// The birthday is also in seconds; age is computed between it and the current
	        		// time by CommonUtils.getAge.
	        		Date date = new Date(orderInfo.getPatient_info().birthday*1000l);
    				Date date2 = new Date(System.currentTimeMillis());
    				
    				int age = CommonUtils.getAge(date, date2);
    				tvage.setText(age+"");
    				// Patient sex 0 only swaps the age badge background; any other value keeps the
    				// layout default.
    				if(orderInfo.getPatient_info().sex == 0)
    					tvage.setBackgroundResource(R.drawable.group_sexgril_shape);
	            indentTele =(TextView)findViewById(R.id.tv_indent_order_tele);
	        		indentName =(TextView)findViewById(R.id.tv_indent_order_name);
	        		indentSex =(TextView)findViewById(R.id.tv_indent_order_sex);
	        		indentAge =(TextView)findViewById(R.id.tv_indent_order_age);
	        		
	        		indentTele.setText(orderInfo.getSick_person_info().phone);
	        		indentName.setText(orderInfo.getSick_person_info().real_name);
	        		// Here 1 maps to 男 and every other value, including 0, to 女, unlike the
	        		// patient check above, which tests 0.
	        		indentSex.setText(orderInfo.getSick_person_info().sex ==1?"男":"女");
	        		indentAge.setText(orderInfo.getSick_person_info().age+"");	        		
	        		
	        		tvself = (TextView) findViewById(R.id.teleask_self);
	        		tvself.setText(orderInfo.getSick_person_info().description);
	        		rtlTop.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							MDGroups mdinfo = MDApplication.getInstance().getPersonInfo(orderInfo.getPatient_info().user_id,1);
							Intent intent = null;
							// A null lookup or any non-zero status opens the limited profile view;
							// only status 0 opens the full preview. Both receive the patient user
							// id as "ID".
							if(mdinfo == null || mdinfo.status != 0)
							{
								intent = new Intent(TelAskDetail.this, ClientPerview_Notall.class);
							}else{
								intent = new Intent(TelAskDetail.this, ClientPerviewActivity.class);				
							}
							intent.putExtra("ID", orderInfo.getPatient_info().user_id);
							startActivity(intent);
						}
					});
	        	}
	        }
		}
        		
	}
}
