/*
 * Shows a menu of ways to add people and opens the chosen screen. After that it closes with
 * RESULT_OK, so the caller can tell that an action was taken. The scan-code item works only for a
 * doctor whose auth_status is 1. Otherwise it shows a dialog whose confirmation, returned as
 * request 123, opens MySignEdit instead. Touching anywhere else closes the menu.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.my.MyQrcode;
import com.selnono.yisheng.ui.my.invitedoc.NoteInviteTonghang;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.online.inveteclient.NoteInviteClient;

public class AddMoreAction extends BaseActivity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_topadd_view);
		findViewById(R.id.ct_add_myacode).setOnClickListener(itemclick);
		findViewById(R.id.ct_invite_doc).setOnClickListener(itemclick);
		findViewById(R.id.ct_add_clientlin).setOnClickListener(itemclick);
		findViewById(R.id.ct_add_scan_code).setOnClickListener(itemclick);
		
	}
	

	
	View.OnClickListener itemclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ct_add_myacode:
			    Intent itlogin = new Intent(AddMoreAction.this,MyQrcode.class);
			    startActivity(itlogin);
			    AddMoreAction.this.setResult(RESULT_OK);
			    AddMoreAction.this.finish();
				break;
			case R.id.ct_invite_doc :
			    Intent itadd = new Intent(AddMoreAction.this,NoteInviteTonghang.class);
			    startActivity(itadd);
			    AddMoreAction.this.setResult(RESULT_OK);
			    AddMoreAction.this.finish();
				break;
			case R.id.ct_add_clientlin :
			    Intent intent = new Intent(AddMoreAction.this,NoteInviteClient.class);
			    startActivity(intent);
			    AddMoreAction.this.setResult(RESULT_OK);
			    AddMoreAction.this.finish();
				break;
			case R.id.ct_add_scan_code:
				// Also handles a missing Config.DOC_PERSON, which is treated as unauthenticated.
				if(Config.DOC_PERSON!=null&&Config.DOC_PERSON.auth_status==1){
					Intent it = new Intent(AddMoreAction.this,AddContactActivity.class);
					// Opens AddContactActivity in mode 3. Here the value is only passed on, not
					// interpreted.
					it.putExtra("typeid", 3);
					startActivity(it);
				    AddMoreAction.this.setResult(RESULT_OK);
				    AddMoreAction.this.finish();
				}
				else{
					Intent it = new Intent(AddMoreAction.this,AlertDialog.class);
					it.putExtra("cancel", true);
					it.putExtra("titleIsCancel", true);
					it.putExtra("msg", "您是未认证医生，请进行实名医师认证");
					// This path does not finish the menu; it waits for the dialog result in
					// onActivityResult.
					AddMoreAction.this.startActivityForResult(it, 123);
				}
				break;
			default:
				break;
			}

		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled dialog leaves the menu open with no result set.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 123:
				Intent intent = new Intent(this,MySignEdit.class);
				startActivity(intent);
			    AddMoreAction.this.setResult(RESULT_OK);
			    AddMoreAction.this.finish();
				break;
			default:
				break;
			}
		}	
	}
	
	/**
	 * Any touch not consumed by a menu item closes the menu without setting a result.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {		
		AddMoreAction.this.finish();
		return true;
	}	 	
}
