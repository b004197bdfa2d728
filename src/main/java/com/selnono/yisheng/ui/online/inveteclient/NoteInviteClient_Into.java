/*
 * Shows the note_invite_client_into layout without a title bar; it has no logic of its own and
 * opens from the invite screen's "into" button.
 */
package com.selnono.yisheng.ui.online.inveteclient;

import android.os.Bundle;
import android.view.Window;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class NoteInviteClient_Into extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏 
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		// 绑定视图
		setContentView(R.layout.note_invite_client_into);
	}
}
