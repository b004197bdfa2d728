/*
 * Shows three notification switches (new messages, sound and vibrate) and keeps each one's on/off
 * state through the getters and setters on MDApplication. Sound and vibrate taps also change a
 * single EMChatOptions object fetched in onCreate and hand it back to EMChatManager. The
 * new-message switch changes only its stored flag and shows or hides the sound and vibrate rows.
 */
package com.selnono.yisheng.ui.my.setting;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class MyMoreAccount_Free  extends BaseActivity{

	
	private ImageView free_newmessage;
	ImageView free_shake,free_sounds;
	 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_moresetting_free);
		
		
		free_newmessage=(ImageView)findViewById(R.id.im_free_newmessage);
		final RelativeLayout rtlvoice=(RelativeLayout)findViewById(R.id.msg_voice_setting);
		final RelativeLayout rtlshake=(RelativeLayout)findViewById(R.id.msg_shake_setting);
		
		free_shake=(ImageView)findViewById(R.id.im_free_shake);
		free_sounds=(ImageView)findViewById(R.id.im_free_sounds);
		
		// Only the off state is applied here. When a setting is true, the image from the layout
		// stays as it is.
		if (!MDApplication.getInstance().getVoiceSetting())
			free_sounds.setImageResource(R.drawable.switch_close);
		if (!MDApplication.getInstance().getShakeSetting())
			free_shake.setImageResource(R.drawable.switch_close);
		// With new-message notifications off, the sound and vibrate rows are hidden, so their
		// switches cannot be tapped until this switch is turned on again.
		if (!MDApplication.getInstance().getNewMsgNotify()){
			free_newmessage.setImageResource(R.drawable.switch_close);
			rtlvoice.setVisibility(View.GONE);
			rtlshake.setVisibility(View.GONE);
		}

		free_newmessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The stored flag decides the branch, not the current image. For example, a stored
				// false becomes true, the icon shows open and both rows reappear.
				if (!MDApplication.getInstance().getNewMsgNotify()){
					free_newmessage.setImageResource(R.drawable.switch_open);
					MDApplication.getInstance().setNewMsgNotify(true);
					rtlvoice.setVisibility(View.VISIBLE);
					rtlshake.setVisibility(View.VISIBLE);
				}
				else
				{
					free_newmessage.setImageResource(R.drawable.switch_close);
					MDApplication.getInstance().setNewMsgNotify(false);
					rtlvoice.setVisibility(View.GONE);
					rtlshake.setVisibility(View.GONE);
				}
			}
		});
		
		// Both listeners below share this one options object. Each tap changes one flag on it and
		// writes the whole object back, so the flag set by the other switch is kept.
		final EMChatOptions options = EMChatManager.getInstance().getChatOptions() ;
		free_shake.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MDApplication.getInstance().getShakeSetting()){
					
					free_shake.setImageResource(R.drawable.switch_close);
					options.setNoticedByVibrate(false);
					MDApplication.getInstance().setShakeSetting(false);
				}
				else
				{
					options.setNoticedByVibrate(true);
					free_shake.setImageResource(R.drawable.switch_open);
					MDApplication.getInstance().setShakeSetting(true);
				}
				// Runs after either branch, so the chat SDK gets the updated vibrate flag
				// whichever way the switch moved.
				EMChatManager.getInstance().setChatOptions(options);
				
			}
		});
		
		free_sounds.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (MDApplication.getInstance().getVoiceSetting()){
					
					free_sounds.setImageResource(R.drawable.switch_close);
					options.setNoticeBySound(false);
					MDApplication.getInstance().setVoiceSetting(false);
				}
				else
				{
					free_sounds.setImageResource(R.drawable.switch_open);
					options.setNoticeBySound(true);
					MDApplication.getInstance().setVoiceSetting(true);
				}
				// Writes back the same shared options object, so the vibrate flag set earlier is
				// sent again unchanged.
				EMChatManager.getInstance().setChatOptions(options);
			}
		});
		
	}


	
}
