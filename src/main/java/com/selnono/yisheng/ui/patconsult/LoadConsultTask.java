/*
 * Parses a consultation sync reply on a worker thread, stores its parts in the local database, and
 * reports the outcome through OnConsultListener. The reply is unescaped and read as a BaseError. A
 * non-zero errcode or a very short response ends the work early. Otherwise the tuwen and suifang
 * sections go to their own summary and detail tables through updateChatData and updateSfChatData,
 * and pingjia entries go to EstimateTable. The listener is called from doInBackground, so it runs
 * on the worker thread and not on the UI thread.
 */
package com.selnono.yisheng.ui.patconsult;

import android.content.Context;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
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
import com.selnono.yisheng.utils.CommonUtils;

import java.util.List;

public class LoadConsultTask extends AsyncTask<String, Void, Boolean> {

	protected OnConsultListener onConsultListener;
	protected Context context;
	EstimateTable estimateTable;
	/**
	 * Created in doInBackground just before updateChatData, which depends on them being set. The
	 * dbSf pair plays the same role for updateSfChatData.
	 */
	DocPTAnswer dbPT;
	DocPTAnswerDeatil dbPTDetail;
	
	ChatPTAnswer dbSfPT;
	ChatPTAnswerDetail dbSfDetail;
	public LoadConsultTask(Context ctx,OnConsultListener consultListener){
		context = ctx;
		this.onConsultListener = consultListener;
	}
	@Override
	protected Boolean doInBackground(String... params) {
		boolean success = false;
		String escDecStr = CommonUtils.getEscDecString(params[0]);
		BaseError error = JSON.parseObject(escDecStr, BaseError.class);

		// Error replies still return true, and the failure is signalled only through the
		// listener's first argument.
		if(error.getErrcode() != 0){
			onConsultListener.onResult(false, false, error.getErrmsg());
			//返回错误信息
			return true;
		} else {
			// A response shorter than three characters, such as an empty array or object of length
			// 2, counts as success with no new data.
			if(error.getResponse().length()<3){
				onConsultListener.onResult(true, false, null);
				return true;
			}
			JSONObject _obj = JSON.parseObject(error.getResponse());
			boolean havaNewData = false;
			if(_obj!=null && _obj.containsKey("tuwen")){
				String jsonString = _obj.getString("tuwen");
				if(CommonUtils.checkNetString(jsonString)){
					havaNewData = true;
					dbPT = new DocPTAnswer(context);
					dbPTDetail = new DocPTAnswerDeatil(context);
					updateChatData(jsonString);
				}
			}
			
			if(_obj!=null && _obj.containsKey("suifang")){
				String jsonString = _obj.getString("suifang");
				if(CommonUtils.checkNetString(jsonString)){
					havaNewData = true;
					dbSfPT = new ChatPTAnswer(context);
					dbSfDetail = new ChatPTAnswerDetail(context);
					updateSfChatData(jsonString);
				}
			}
			
			// Evaluations are stored but do not set havaNewData, so a reply that holds only
			// pingjia reports no new messages.
			if(_obj!=null&& _obj.containsKey("pingjia")) {
				String dataString = _obj.getString("pingjia");
				if(CommonUtils.checkNetString(dataString)){
					estimateTable=new EstimateTable(context);
					List<Estimate> listEstimate=JSON.parseArray(dataString, Estimate.class);
					estimateTable.insertEstimeate(listEstimate);
				}
			}
			
			if(havaNewData){
				onConsultListener.onResult(true, true, null);
			}else{
				onConsultListener.onResult(true, false, null);
			}
			success = true;
		}
		return success;
	}
	
	/**
	 * 刷新数据
	 * @param chatString
	 */
	void updateChatData(String chatString){
		List<PicAnswer> paList = null;
		List<PicAnswerDetail> padList = null;
		JSONObject obj = JSON.parseObject(chatString);
		String summary = obj.getString("summary_list");
		String detail = obj.getString("detail_list");
		
		// Lists of three characters or fewer are skipped, for example "[]" with length 2. Summary
		// and detail are checked separately, so either one can be empty.
		if(summary.length()>3){
			paList = JSON.parseArray(summary, PicAnswer.class);
		}
		if(detail.length()>3){
			padList = JSON.parseArray(detail,PicAnswerDetail.class);
		}
		
		// All summary rows are inserted before any detail row.
		if(paList!=null && paList.size()>0){
			for(PicAnswer pa : paList){
				dbPT.InsertPTAnswer(pa);
			}
		}
		//有数据插入
		if(padList!=null && padList.size()>0){
			for(PicAnswerDetail pd : padList){
				dbPTDetail.InsertPTDetail(pd);
			}
		}

	}
	
	/**
	 * 刷新数据
	 * @param chatString
	 */
	void updateSfChatData(String chatString){
		List<PicAnswer> paList = null;
		List<PicAnswerDetail> padList = null;
		JSONObject obj = JSON.parseObject(chatString);
		String summary = obj.getString("summary_list");
		String detail = obj.getString("detail_list");
		
		// Same parsing as updateChatData, but rows are written to the dbSf tables.
		if(summary.length()>3){
			paList = JSON.parseArray(summary, PicAnswer.class);
		}
		if(detail.length()>3){
			padList = JSON.parseArray(detail,PicAnswerDetail.class);
		}
		
		if(paList!=null && paList.size()>0){
			for(PicAnswer pa : paList){
				dbSfPT.InsertPTAnswer(pa);
			}
		}
		//有数据插入
		if(padList!=null && padList.size()>0){
			for(PicAnswerDetail pd : padList){
				dbSfDetail.InsertPTDetail(pd);
			}
		}

	}
}
