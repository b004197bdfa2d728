/*
 * Callback through which a background task reports success, a message and a result object.
 */
package com.selnono.yisheng.ui.imagechoice;

public interface OnTaskResultListener
{
	/*
     * 数据处理结果返回监听器
     */
	void onResult(boolean isSuc, String msg, Object obj);
}
