/*
 * Base activity that shows a popup list of strings at the bottom of the screen. popAwindow builds
 * the PopupWindow once, on the first call, from ListStr and itemclick, then shows it each time it
 * is called. The cancel button, a touch on the popup's own content and a click on transport_style
 * all dismiss it, and dismissal hides transport_style. Subclasses fill ListStr, set itemclick and
 * assign transport_style before calling popAwindow.
 */
package com.selnono.yisheng.ui;

import android.content.Context;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selnono.yisheng.R;

import java.util.ArrayList;
import java.util.List;

public class BasePopwindowActivity extends BaseActivity {
	
	
	 public PopupWindow window;
	 protected AdapterView.OnItemClickListener itemclick;
	 
	 /**
	  * Handed to the adapter by reference, so later edits appear once the adapter is notified of
	  * the change.
	  */
	 protected List<String> ListStr=new ArrayList<String>();
	 /**
	  * Must be set by the subclass: popAwindow uses it unconditionally, both as a dismiss target
	  * and as the view hidden on dismiss.
	  */
	 protected ImageView transport_style;
	 private TextView cancel;
	
	 PopwindowAdapter adapter;
	
     public void popAwindow(View parent) {
    	// 根据上下文获得布局填充器
    	if(window==null){
       	    LayoutInflater inflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
    	    View v = inflater.inflate(R.layout.base_popwindow, null);
    	    cancel=(TextView)v.findViewById(R.id.popwindow_cancel);
    	    cancel.setOnClickListener(cancelListener);
    	    ListView listViewBank=(ListView)v.findViewById(R.id.base_popwindow_list);
    	    adapter=new PopwindowAdapter(this,ListStr);
    	    listViewBank.setAdapter(adapter);
    	    listViewBank.setOnItemClickListener(itemclick);
    	    // 获得焦点和可以点击
    	    window = new PopupWindow(v, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    	    // The background drawable together with focusable lets the back key and outside
    	    // touches dismiss the popup.
    	    window.setBackgroundDrawable(new PaintDrawable());
    	    window.setFocusable(true);
    	    window.update();
    	    // Returning true consumes the touch; touches not taken by a child view close the
    	    // popup.
    	    window.getContentView().setOnTouchListener(new View.OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			window.dismiss();
    			return true;
    		}
        });
    	}
    	
	    window.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	    window.setAnimationStyle(R.style.AnimBottom);
	    // The dismiss and click listeners are reattached on every show, replacing the previous
	    // ones.
	    window.setOnDismissListener(new PopupWindow.OnDismissListener() {
	       @Override
	    	public void onDismiss() {
	    	transport_style.setVisibility(View.GONE);
		  }
	  });

	  transport_style.setOnClickListener(new View.OnClickListener() {
	     @Override
	    	public void onClick(View v) {
	    	window.dismiss();

		  }
	  });
    }
     
     View.OnClickListener cancelListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(window!=null)
				window.dismiss();
		}
	};
     
  	/**
  	 * 设置背景半透明
  	 * 
  	 * @param bgAlpha
  	 */
  	public void backgroundAlpha(float bgAlpha) {
  		// bgAlpha runs from 0 (transparent) to 1 (opaque) and applies to this activity's whole
  		// window.
  		WindowManager.LayoutParams lp = getWindow().getAttributes();
  		lp.alpha = bgAlpha;
  		getWindow().setAttributes(lp);
  	}
	

  	class PopwindowAdapter extends BaseAdapter{
		
		Context ctx;
		List<String> items;
		public PopwindowAdapter(Context context,List<String> listitem){
			this.ctx=context;
			items=listitem;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so items are identified by position only.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				convertView=LayoutInflater.from(ctx).inflate(R.layout.income_w_popwindow_item, null);
			}
			TextView tvBank=(TextView) convertView.findViewById(R.id.pop_item_text);
			String cardString=	items.get(position);
			// Text is set for every item, so a reused row never keeps another item's label.
			tvBank.setText(cardString);
			
			return convertView;
		}
	}
}
