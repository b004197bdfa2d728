package com.selnono.yisheng;

import android.content.Context;

import hxlib.model.DefaultHXSDKModel;

/**
 * Hx sdk model
 */

public class MDHxSDKModel extends DefaultHXSDKModel{

	public MDHxSDKModel(Context ctx) {
		super(ctx);
	}
	
	/**
	 * Roster is enabled and debug mode is off. The process name is the package name.
	 */
	@Override
	public boolean getUseHXRoster(){
		return true;
	}
	
	@Override
	public boolean isDebugMode(){
		return false;
	}
	
	@Override
	public String getAppProcessName(){
		return context.getPackageName();
	}
	
}
