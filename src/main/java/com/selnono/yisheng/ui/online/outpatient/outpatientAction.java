/*
 * Shows a popup card for one outpatient service, built entirely from intent extras: an avatar
 * loaded from the LOGO url, a type-and-price line, and an address. The TY extra moves the card
 * down by that many pixels. Any touch that reaches the activity closes it.
 */
package com.selnono.yisheng.ui.online.outpatient;

import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.BitmapHelp;

public class outpatientAction extends BaseActivity {
    private RelativeLayout rtlayout;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.perview_row_outpatient_dialog);
		
		// With no extras the layout is shown unfilled and keeps its default position.
		Bundle bd=getIntent().getExtras();
		if(bd!=null)
		{
			String logo=bd.getString("LOGO");
			String utype=bd.getString("OPTYPE");
			int    uprice=bd.getInt("OPPRICE");
			String uads=bd.getString("OPADS");
			int    ty=bd.getInt("TY");
			
			rtlayout=(RelativeLayout)findViewById(R.id.rl_out_dialog);
			RelativeLayout.LayoutParams  lp=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// Layout margins are in pixels, so TY must already be in pixels.
			lp.topMargin=ty;
			rtlayout.setLayoutParams(lp);
			
			//头像
			ImageView imlogo=(ImageView)findViewById(R.id.out_dialog_logo);
			BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
			// BitmapUtils loads the image from the url asynchronously into the view.
			bitmapUtils.display(imlogo,logo);
			
			//收费
			TextView tvTip=(TextView)findViewById(R.id.out_dialog_intro);
			// For example, OPTYPE "专家" with OPPRICE 50 gives "专家门诊￥50".
			tvTip.setText(utype+"门诊￥"+uprice);
			
			//地址
			TextView tvads=(TextView)findViewById(R.id.rout_dialog_address);
			tvads.setText(uads);
		}
		
		
	}
	
   
	/**
	 * Receives touches that no child view consumed. It finishes the activity and returns true to
	 * mark the event handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
    
}
