/*
 * Full-screen gallery of images with two-finger zoom. onCreate reads a JSON array of image
 * addresses from the URL extra and a start position from PT, and feeds them to GallyAdapter
 * together with the progress bar. Selecting an item refreshes the adapter, and tapping one closes
 * the screen. onTouch tracks the distance between two fingers and resizes the selected view by the
 * factor kept in currentScale.
 */
package com.selnono.yisheng.ui;

import android.os.Bundle;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GallyAdapter;
import com.selnono.yisheng.widget.gallyview.ExpandGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * 带手势识别的画廊类
 *
 */
public class GallyImageActivity extends BaseNoSwipeActivity implements View.OnTouchListener {
	
	ProgressBar pbLoad;
	ExpandGallery gallery;
	GallyAdapter gallyAdapter;
	 List<String> ListURL=new ArrayList<String>();
	 /**
	  * Finger distances in pixels: the baseline of the last applied step and the current move.
	  */
	 float beforeLenght = 0.0f; 
	 float afterLenght = 0.0f; 
	 boolean isScale= false; 
	 /**
	  * Running factor multiplied by the cached screen size to size the selected view; it starts at
	  * 5.0 and is not reset between gestures.
	  */
	 float currentScale = 5.0f; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_gallyimageview);
		Bundle bundle1=getIntent().getExtras();
		ListURL=JSON.parseArray(bundle1.getString("URL"), String.class);
		
		int point= bundle1.getInt("PT");
		pbLoad=(ProgressBar)findViewById(R.id.progressBar);
		gallery=(ExpandGallery)findViewById(R.id.image_gallery);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		gallyAdapter=new GallyAdapter(this,ListURL,pbLoad);
		gallery.setAdapter(gallyAdapter);
		// PT picks the first image shown; a missing PT reads as 0.
		gallery.setSelection(point);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			gallyAdapter.notifyDataSetChanged();	
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				finish();
				
			}
		});
	}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		// 主点按下 
			case MotionEvent.ACTION_DOWN:
				break;
		 // 副点按下 
		case MotionEvent.ACTION_POINTER_DOWN: 
				
				// Scaling only begins when the two fingers start more than 5 pixels apart.
				beforeLenght = spacing(event); 
				if (beforeLenght > 5f){ 
					isScale = true; 
				} 
				break; 
			case MotionEvent.ACTION_MOVE: 
				if(isScale){
					afterLenght = spacing(event); 
					// Fingers closer than 5 pixels end handling of this move without consuming it.
					if(afterLenght<5)return false;
					float gapLenght = afterLenght - beforeLenght; 
					if (gapLenght == 0) { 
						break; 
					} 
					if (Math.abs(gapLenght) > 5f) { 
					// The change is the distance gain relative to screen height: on a
					// 1280-pixel-high screen, spreading the fingers by 64 pixels gives 0.05,
					// moving currentScale from 5.0 to 5.05. Gains of 5 pixels or less are skipped
					// and accumulate, because the baseline is only updated after a step is
					// applied.
					float scaleRate=gapLenght/Config.APP_SCREN_HEIGHT;
					Animation myAnimation_Scale = new ScaleAnimation(currentScale,currentScale+scaleRate,currentScale,currentScale+scaleRate,Animation.RELATIVE_TO_SELF, 0.5f,
							   Animation.RELATIVE_TO_SELF, 0.5f); 
					myAnimation_Scale.setDuration(100); 
					myAnimation_Scale.setFillAfter(true);
					myAnimation_Scale.setFillEnabled(true);
					currentScale=currentScale+scaleRate;
					gallery.getSelectedView().setLayoutParams(new Gallery.LayoutParams((int)(Config.APP_SCREN_WIDTH*currentScale), (int)(Config.APP_SCREN_HEIGHT*currentScale)));
					// Moving the baseline makes the next step relative to this one.
					beforeLenght = afterLenght; 
					}
					return true;
				} 
				break; 

		case MotionEvent.ACTION_UP:
			break;

		// 副点松开
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting either finger ends scaling; a new second finger restarts it with a fresh
			// baseline.
			isScale = false;
			break;
	}
		return false;
	}

	private float spacing(MotionEvent event) {
		// Reads the first two pointers, and is called only on a pointer-down or while scaling,
		// when at least two fingers are down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

}
