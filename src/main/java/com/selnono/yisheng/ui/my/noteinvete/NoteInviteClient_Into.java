/*
 * Shows the team invitation home screen from the note_invite_client_into layout, without a title
 * bar and with no other logic.
 */
package com.selnono.yisheng.ui.my.noteinvete;

import android.os.Bundle;
import android.view.Window;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

/**
 * 团队邀请首页
 */
public class NoteInviteClient_Into extends BaseActivity {


	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.note_invite_client_into);

	}


}
