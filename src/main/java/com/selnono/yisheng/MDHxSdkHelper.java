package com.selnono.yisheng;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;

import hxlib.controller.HXSDKHelper;
import hxlib.model.DefaultHXSDKModel;

/**
 * The app's chat helper: its model is MDHxSDKModel, and the chat notices start from the sound
 * and vibrate switches the settings screen stores.
 */
public class MDHxSdkHelper extends HXSDKHelper {

	@Override
	protected DefaultHXSDKModel createModel() {
		return new MDHxSDKModel(appContext);
	}

	@Override
	public synchronized void onInit(Context context) {
		super.onInit(context);
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		options.setNoticeBySound(MDApplication.getInstance().getVoiceSetting());
		options.setNoticedByVibrate(MDApplication.getInstance().getShakeSetting());
		EMChatManager.getInstance().setChatOptions(options);
	}
}
