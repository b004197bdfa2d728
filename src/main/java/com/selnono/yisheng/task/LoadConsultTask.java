package com.selnono.yisheng.task;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.db.ChatPTAnswer;
import com.selnono.yisheng.db.ChatPTAnswerDetail;
import com.selnono.yisheng.db.DocPTAnswer;
import com.selnono.yisheng.db.DocPTAnswerDeatil;
import com.selnono.yisheng.db.EstimateTable;
import com.selnono.yisheng.domain.Estimate;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.ui.patconsult.OnConsultListener;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

/**
 * Applies a consult sync response and reports onResult(success, hasNewData, errmsg).
 * doInBackground returns true on every path, including a parse failure.
 */
public class LoadConsultTask extends AsyncTask<String, Void, Boolean> {
protected Context context;
protected OnConsultListener onConsultListener;
DocPTAnswer dbPT;
DocPTAnswerDeatil dbPTDetail;
ChatPTAnswer dbSfPT;
ChatPTAnswerDetail dbSfDetail;
EstimateTable estimateTable;
	public LoadConsultTask(Context ctx,OnConsultListener consultListener) {
		this.context=ctx;
		this.onConsultListener=consultListener;
	}
	@Override
	protected Boolean doInBackground(String... params) {
		BaseError baseError=null;
		try {
			baseError=JSON.parseObject(CommonUtils.getEscDecString(params[0]), BaseError.class);
		} catch (JSONException e) {
			// A parse failure is reported as a failed result with no message.
			onConsultListener.onResult(false, false, null);
			return true;
		}
		if (baseError.getErrcode() != 0) {
			onConsultListener.onResult(false, false, baseError.getErrmsg());
		} else {//成功
			// A response shorter than 3 characters, such as "{}", counts as success with no new
			// data.
			if (baseError.getResponse().length() < 3) {
				onConsultListener.onResult(true, false, null);
				return true;
			} else {			
				JSONObject chatJson=JSON.parseObject(baseError.getResponse());
				boolean havaNewData=false;
				if(chatJson!=null&&chatJson.containsKey("tuwen")){
					String tw_chat=chatJson.getString("tuwen");
					if(CommonUtils.checkNetString(tw_chat)){
						havaNewData=true;
						dbPT=new DocPTAnswer(context);
						dbPTDetail=new DocPTAnswerDeatil(context);
						updateChatData(tw_chat);
					}
				}
				if(chatJson!=null&&chatJson.containsKey("suifang")){
					String sf_chat=chatJson.getString("suifang");
					if(CommonUtils.checkNetString(sf_chat)){
						havaNewData=updateSfChatData(sf_chat)||havaNewData;					
					}
				}
				// Evaluations are stored but never set havaNewData.
				if(chatJson!=null&&chatJson.containsKey("pingjia")){
					String pingString=chatJson.getString("pingjia");
					if(CommonUtils.checkNetString(pingString)){
						 estimateTable=new EstimateTable(context);
						 List<Estimate> listEstimate=JSON.parseArray(pingString, Estimate.class);
						 estimateTable.insertEstimeate(listEstimate);
					}
				}
				
				if(havaNewData){
					onConsultListener.onResult(true, true, null);
				}else{
					onConsultListener.onResult(true, false, null);
				}
			}
		}
		return true;
	}
	
	void updateChatData(String chatString){
		List<PicAnswer> paList=null;
		List<PicAnswerDetail> padList=null;
		JSONObject chatJson=JSON.parseObject(chatString);
		String summary=chatJson.getString("summary_list");
		String detail=chatJson.getString("detail_list");
		if(summary.length()>3){
			paList=JSON.parseArray(summary, PicAnswer.class);
		}
		if(detail.length()>3){
			padList=JSON.parseArray(detail, PicAnswerDetail.class);
		}
		if(paList!=null&&paList.size()>0){
			for (PicAnswer pa : paList) {
				dbPT.InsertPTAnswer(pa);	
			}
		}
		if(padList!=null&&padList.size()>0){			
			for (PicAnswerDetail pd : padList) {			
				dbPTDetail.InsertPTDetail(pd);
			}
		}
	}
	
	boolean updateSfChatData(String chatString){
		boolean havaNewData=false;
		List<PicAnswer> paList=null;
		List<PicAnswerDetail> padList=null;
		JSONObject chatJson=JSON.parseObject(chatString);
		String summary=chatJson.getString("summary_list");
		String detail=chatJson.getString("detail_list");
		// Lists of 3 characters or fewer, such as "[]", are skipped without parsing.
		if(summary.length()>3){
			paList=JSON.parseArray(summary, PicAnswer.class);
		}
		if(detail.length()>3){
			padList=JSON.parseArray(detail, PicAnswerDetail.class);
		}
		
		// havaNewData becomes true once either list is parsed, even if the parsed list is empty.
		if(paList == null && padList == null ){}
		else{
			havaNewData=true;
			// Both tables are created together on first use and reused by later calls on this
			// task.
			if(dbSfPT == null ){
				dbSfPT=new ChatPTAnswer(context);
				dbSfDetail=new ChatPTAnswerDetail(context);
			}
			
			if(paList!=null&&paList.size()>0){
				for (PicAnswer pa : paList) {
					dbSfPT.InsertPTAnswer(pa);	
				}
			}
			if(padList!=null&&padList.size()>0){
				for (PicAnswerDetail pd : padList) {			
					dbSfDetail.InsertPTDetail(pd);
				}
			}		
		}
		return havaNewData;
	}

}
