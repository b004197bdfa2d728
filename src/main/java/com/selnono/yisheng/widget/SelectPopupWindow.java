/*
 * Builds a full-width, content-height popup from an invite layout with four buttons. All four
 * share the caller's single click listener, so that listener must tell them apart by view id. The
 * caller's touch listener is set on the root view, and showing the window is left to the caller.
 */
package com.selnono.yisheng.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;

import com.selnono.yisheng.R;

/**
 * 实现一个PopupWindow 自动弹出的选择菜单
 * 
 */

public class SelectPopupWindow extends PopupWindow {
	private Button btn_invite_friends, btn_invite_weixin,btn_invite_qq,btn_cancel;
	private View mMenuView;
 
	public SelectPopupWindow(Activity context, View.OnClickListener itemsOnClick,View.OnTouchListener onTouchListener){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// No parent is passed, so the layout root's own layout params are not applied; the size
		// comes from setWidth and setHeight below.
		mMenuView = inflater.inflate(R.layout.note_invite_client_popwindow, null);
		btn_invite_weixin = (Button) mMenuView.findViewById(R.id.note_invite_weixin);
		btn_invite_friends = (Button) mMenuView.findViewById(R.id.note_invite_friends);
		btn_invite_qq = (Button) mMenuView.findViewById(R.id.note_invite_qq);
		// findViewById returns null if an id is missing from this layout, and the
		// setOnClickListener calls below would then throw.
		btn_cancel = (Button) mMenuView.findViewById(R.id.note_invite_cancel);
		//取消按钮
		btn_cancel.setOnClickListener(itemsOnClick);
		btn_invite_weixin.setOnClickListener(itemsOnClick);
		btn_invite_friends.setOnClickListener(itemsOnClick);
		btn_invite_qq.setOnClickListener(itemsOnClick);
		//设置SelectPopupWindow的View
		this.setContentView(mMenuView);
		//设置SelectPopupWindow弹出窗体的宽
		this.setWidth(LayoutParams.FILL_PARENT);
		//设置SelectPopupWindow弹出窗体的高
		this.setHeight(LayoutParams.WRAP_CONTENT);
		//设置SelectPopupWindow弹出窗体可获取焦点
		this.setFocusable(true);
		//设置SelectPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		//实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		//设置SelectPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// Lets the window resize when the soft keyboard opens.
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//mMenuView添加OnTouchListener监听
		mMenuView.setOnTouchListener(onTouchListener);
		
	}

}
