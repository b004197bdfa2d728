/*
 * Shows one image full screen and closes on tap. ACTIONTYPE 0 to 3 picks a bundled drawable and 4
 * decodes the file at PATH; any other value, including a missing one, leaves the view empty.
 */
package com.selnono.yisheng.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selnono.yisheng.R;

public class LocalSingleImageView extends BaseActivity {
	ImageView imageView;
	Bitmap bitmap;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_singleimage_ui);
		Bundle bundle1=getIntent().getExtras();
		String loaclPath=bundle1.getString("PATH");
		int actiontype=bundle1.getInt("ACTIONTYPE",-1);
		imageView=(ImageView)findViewById(R.id.image_single);
		imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
		switch (actiontype) {
		  case 0:
			imageView.setImageResource(R.drawable.work_temp);
			break;
		
			case 1:
				imageView.setImageResource(R.drawable.zhiye_temp);
				break;
			case 2:
				imageView.setImageResource(R.drawable.zige_temp);
				break;
			case 3:
				imageView.setImageResource(R.drawable.logo_temp);
				break;
			case 4:
				new BitmapFactory();
				// This is the only case that keeps a bitmap; an unreadable path gives null, which
				// leaves the view empty.
				bitmap=BitmapFactory.decodeFile(loaclPath);
				imageView.setImageBitmap(bitmap);
				break;
			
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LocalSingleImageView.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a bitmap decoded from a file is recycled here; for the drawable cases bitmap stays
		// null.
		if(bitmap!=null){
			bitmap.recycle();
			bitmap=null;
		}
	}
}
