/*
 * Renders one questionnaire response. Row 0 is a header with the respondent's profile, taken from
 * the first answer's patient id, and each later row pairs an answer with its question. The two
 * view types keep the header layout and the answer layout recycled apart. Header data comes from
 * `MDApplication`'s cached person info. When that entry exists but its person is null, the adapter
 * sends a POST request and fills the header in the callback. Answer text is formatted by question
 * type: choice answers are stored as indices into the question's candidate list, and ratings are
 * stored zero-based.
 */
package com.selnono.yisheng.adapter.saq;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.Answer;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.QuestionTypeEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class saq_answerview_adapter extends BaseAdapter {
	LayoutInflater layoutInflater;
	List<Question> questions;
	List<Answer> answers;
	/**
	 * Shown as the header time, formatted by `CommonUtils.getFormatCurrnetTime`.
	 */
	long createtime;
	BitmapUtils bitmapUtils;
	Context ctx;
	/**
	 * The header and answer view-type values, equal to the literals 0 and 1 that `getItemViewType`
	 * returns.
	 */
	private final int SAQTOP = 0;
	private final int SAQCONTENT = 1;
	public saq_answerview_adapter(Context content, List<Question> qs,List<Answer>as,long ct)
	{
		layoutInflater = LayoutInflater.from(content);
		questions = qs;
		answers = as;
		createtime = ct;
		ctx = content;
		// Loading and failure both show the same placeholder, and RGB_565 uses 2 bytes per pixel
		// instead of 4.
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}
	@Override
	public int getCount() {
		return answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row 0 uses `answers.get(0)` only for its patient id; that answer's own question and text
		// are not shown.
		if(position == 0)
		{
			if(convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.row_saq_answertop, null);
			}
			ImageView  imlogo = (ImageView)convertView.findViewById(R.id.rowsaq_logo);
			TextView txtname = (TextView)convertView.findViewById(R.id.rowsaq_name);
			TextView txtage = (TextView)convertView.findViewById(R.id.rowsaq_age);
			TextView txtads = (TextView)convertView.findViewById(R.id.rowsaq_ads);
			TextView txttime = (TextView)convertView.findViewById(R.id.row_saq_time);
			Answer answer = answers.get(position);
			MDGroups mdGroups = MDApplication.getInstance().getPersonInfo(answer.getPatient_id(), 1);
			// When no group is found, neither branch runs and the header keeps whatever the
			// recycled view showed.
			if(mdGroups != null)
			{
				if(mdGroups.clientPersion != null)
				{
					bitmapUtils.display(imlogo, mdGroups.clientPersion.logo);
					txtname.setText(mdGroups.clientPersion.real_name);
					if(mdGroups.clientPersion.sex == 1){
						txtage.setBackgroundResource(R.drawable.group_sexboy_shape);
					}else {
						txtage.setBackgroundResource(R.drawable.group_sexgril_shape);
					}
					// The birthday is in seconds; the `1000L` forces long arithmetic, since
					// 1,000,000,000 s becomes 1,000,000,000,000 ms, which is beyond the int range.
					Date date = new Date(mdGroups.clientPersion.birthday*1000L);
					Date now = new Date(System.currentTimeMillis());
					int age = CommonUtils.getAge(date, now);
					txtage.setText(new StringBuilder().append(age).toString());
					txtads.setText(new StringBuilder().append(mdGroups.clientPersion.province)
							.append(mdGroups.clientPersion.city).toString());
					String timestr = CommonUtils.getFormatCurrnetTime(createtime, null);
					txttime.setText(timestr);
				}else {
					BaseGet baseget = new BaseGet();
					baseget.setSearch_id(answer.getPatient_id());
					baseget.setToken(Config.APP_TOKEN);
					baseget.setUser_id(Config.APP_USERID);
					String json = JSON.toJSONString(baseget);
					txtname.setText("");
					txttime.setText(CommonUtils.getFormatCurrnetTime(createtime, null));
					// Stores the name view in the address view's tag under `rowsaq_name`, so the
					// async callback can set the name without an extra parameter.
					txtads.setTag(R.id.rowsaq_name, txtname);
					GetClientJson(json, imlogo, txtage, txtads);
				}
				
			}
		}else {
			if(convertView == null)
			{
				convertView = layoutInflater.inflate(R.layout.row_saq_answer, null);
			}
			TextView txtquestion = (TextView)convertView.findViewById(R.id.rowsaq_answertitle);
			TextView txtanswer = (TextView)convertView.findViewById(R.id.rowsaq_answerct);
			Answer anw = answers.get(position);
			int  qid = anw.getQuestion_id();
			String anString = anw.getAnswer();
			Question question = getquestion(qid);
			if(question != null)
			{
				// Rows are numbered by position; because row 0 is the header, the first answer row
				// shows "1.".
				txtquestion.setText(new StringBuilder().append(position).append(".").append(question.getTitle()).toString());
				// 选择类型
				if(question.getQuestion_type() == QuestionTypeEnum.单行文本.getIndex())
				{
					txtanswer.setText(anString);
				}else if(question.getQuestion_type() == QuestionTypeEnum.多行文本.getIndex())
				{
					txtanswer.setText(anString);
				}else if(question.getQuestion_type() == QuestionTypeEnum.单选.getIndex()){
					// 得到 answer index 
					List<String> selList = JSON.parseArray(question.getCand_item(), String.class);
					try{
						int idx = Integer.parseInt(anString);
						txtanswer.setText(selList.get(idx));
						
					}catch (NumberFormatException e) {
						txtanswer.setText("");
					}
					
				}else if(question.getQuestion_type() == QuestionTypeEnum.多选.getIndex()){
					List<String> selList = JSON.parseArray(question.getCand_item(), String.class);
					String aString = "";
					// The answer is a comma-separated list of indices, so "0,2" gives "A,C,".
					// Entries that are not numbers are skipped, and the last comma is then
					// trimmed.
					String[] aStrings = anString.split(",");
					for(String idx : aStrings)
					{
						try{
							int p = Integer.parseInt(idx);
							aString += selList.get(p)+",";
						}catch (NumberFormatException e) {
							
						}
						
					}
					if(aString.length()>0)
						aString = aString.substring(0, aString.length()-1);
					txtanswer.setText(aString);
				}else if(question.getQuestion_type() == QuestionTypeEnum.评价.getIndex())
				{
					try{
						String aString = "";
						// Ratings are stored zero-based, so a stored "4" displays 5 followed by
						// the suffix.
						int stars = Integer.parseInt(anString)+1;
						aString = new StringBuilder().append(stars).append("星").toString(); 
						txtanswer.setText(aString);
					}catch (NumberFormatException e) {
						txtanswer.setText("");
					}
				}
				
				}
			}
		
		return convertView;
	}
	/**
	 * Linear search by question id; returns null when no question matches, and that row's
	 * TextViews are then left untouched.
	 */
	Question getquestion(int qid)
	{
		for(Question qs : questions)
		{
			if(qs.getQuestion_id() == qid)
			{
				return qs;
			}
		}
		return null;
	}
	/**
	 * Must stay within the two types declared by `getViewTypeCount`, so that a recycled header
	 * view is never handed to an answer row or the reverse.
	 */
	@Override
	public int getItemViewType(int position) {
		return position == 0?0:1;
	}
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	/**
	 * Posts the escaped JSON to endpoint 18 of `AppJsonCmdTransfer`. On success it unescapes the
	 * reply into a `BaseError`. A nonzero errcode toasts the raw reply. Otherwise the response
	 * string is parsed as a `ClientPerson` and written into the views passed in. Failures are
	 * ignored.
	 */
	public void GetClientJson(String jsonstr,final ImageView imlogo ,final TextView tvsex,final TextView tvads)
	{
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		// Decodes the response body as UTF-8 before it reaches `onSuccess`.
		http.configResponseTextCharset("UTF-8");
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(18),
				params, true, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						BaseError client = JSON.parseObject(CommonUtils.getEscDecString(response.result), BaseError.class);
						if(client.getErrcode() != 0)
						{
							CommonUtils.TostMessage(ctx, response.result);
						}else {
							if (client.getResponse() != null
									&& client.getResponse().length() >= 3) {
								ClientPerson clientperson = JSON.parseObject(client
										.getResponse(), ClientPerson.class);
								if(clientperson != null)
								{
									Date date = new Date(clientperson.birthday*1000L);
									Date now = new Date(System.currentTimeMillis());
									int age = CommonUtils.getAge(date, now);
									if(clientperson.sex == 1){
										tvsex.setBackgroundResource(R.drawable.group_sexboy_shape);
									}else {
										tvsex.setBackgroundResource(R.drawable.group_sexgril_shape);
									}
									tvsex.setText(new StringBuilder().append(age).toString());
									tvads.setText(new StringBuilder().append(clientperson.province).append(clientperson.city).toString());
									bitmapUtils.display(imlogo, clientperson.logo);
									// Recovers the name view that `getView` stashed in this tag.
									Object tvname = tvads.getTag(R.id.rowsaq_name);
									if(tvname instanceof TextView)
									{
										((TextView) tvname).setText(clientperson.real_name);
									}
								}
							}
						}
						
					}
		});
	}
}
