/*
 * Stand-in for the chat SDK's paths (com.easemob.util.PathUtil): where chat images are kept, under
 * the app's external files folder (its files folder when there is no external storage).
 */
package com.easemob.util;

import java.io.File;

import android.content.Context;

import com.easemob.chat.EMChat;

public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		Context context = EMChat.getInstance().getAppContext();
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		return new File(base, "chat/image");
	}
}
