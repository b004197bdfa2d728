/*
 * Receives a consultation load's success, new-message flag and error text.
 */
package com.selnono.yisheng.ui.patconsult;

public interface OnConsultListener {
	void onResult(boolean status, boolean hasnewMsg,String errString);
}
