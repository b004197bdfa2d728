/*
 * Toggles vibrate and sound alerts for chat notifications. Each switch reads its current flag from
 * MDApplication, then flips its image, the matching EMChatOptions field and the stored flag. It
 * then writes the options back to EMChatManager, so the stored flag and the chat options change
 * together.
 */
package com.selnono.yisheng.ui.my;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class MyMoreAccount_Free extends BaseActivity {
	ImageView  free_shake;
	ImageView  free_sounds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_moresetting_free);
		
		free_shake = (ImageView)findViewById(R.id.im_free_shake);
		free_sounds = (ImageView)findViewById(R.id.im_free_sounds);
		
		// Only the closed image is set here; when a flag is true, the image from the layout is
		// kept.
		if(!MDApplication.getInstance().getVoiceSetting()){
			free_sounds.setImageResource(R.drawable.switch_close);
		}
		if(!MDApplication.getInstance().getShakeSetting())
			{
			free_shake.setImageResource(R.drawable.switch_close);
		}
		
		// Fetched once and shared by both listeners, so a change made by one switch is kept when
		// the other writes the options back.
		final EMChatOptions options =EMChatManager.getInstance().getChatOptions();
		free_shake.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MDApplication.getInstance().getShakeSetting()){
					free_shake.setImageResource(R.drawable.switch_close);
					options.setNoticedByVibrate(false);
					MDApplication.getInstance().setShakeSetting(false);
				}else{
					options.setNoticedByVibrate(true);
					free_shake.setImageResource(R.drawable.switch_open);
					MDApplication.getInstance().setShakeSetting(true);
				}
				// Writing the options back after each toggle applies the change to the chat
				// manager.
				EMChatManager.getInstance().setChatOptions(options);
			}
		});
		free_sounds.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MDApplication.getInstance().getVoiceSetting()){
					free_sounds.setImageResource(R.drawable.switch_close);
					options.setNoticeBySound(false);
					MDApplication.getInstance().setVoiceSetting(false);
				}else{
					free_sounds.setImageResource(R.drawable.switch_open);
					options.setNoticeBySound(true);
					MDApplication.getInstance().setVoiceSetting(true);
				}
				
				EMChatManager.getInstance().setChatOptions(options);
			}
		});



	}
}
