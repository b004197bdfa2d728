/*
 * Lets the user pick a province and then a city, or pick a bank from a searchable list, and
 * returns the choice to the calling activity as a result. The LEAVE extra sets the level. At 12 it
 * loads provinces with the search bar hidden, and a tap reloads the list at level 13 with that
 * province's cities; at 14 it loads banks. getinfo posts the id and level to the server and fills
 * the shared adapter from abNetList; at level 14 it also hands the bank names to PinyinTool. Typed
 * text becomes toneless pinyin and is matched on a worker thread, and mHandler rebuilds
 * abResultsList from the matched positions on the main thread.
 */
package com.selnono.yisheng.ui.online.income;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.Simple_list_adapter;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.Adres;
import com.selnono.yisheng.net.bean.AdresBack;
import com.selnono.yisheng.net.bean.SimpleInfo;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.userinfo.StepOtherActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PinyinTool;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.entity.StringEntity;

public class BankResearchList extends BaseActivity{
	private Simple_list_adapter simpleAdapter;
	
	private EditText etSearch;
	private TextView btnback;
	private ImageView ivDeleteText;
	private ListView seachList;
	private List<AdresBack> abNetList;
	private List<AdresBack> abResultsList;
	CustomProgressDialog progDialog = null;
	/**
	 * Current list level, read when a row is tapped and when Back is pressed; it moves from 12 to
	 * 13 and back while the user picks a city.
	 */
	private int leave = 0;
	/**
	 * Province name kept from the level 12 tap, so the level 13 tap can return it together with
	 * the city.
	 */
	private String provincename;
	private RelativeLayout tvTitle,tvReseach;
	
	private HanyuPinyinOutputFormat spellFormat;
	private String searchString;
	private List<Integer> PointList;
	/**
	 * Counter of issued searches; each search thread carries the number it started with, so
	 * mHandler can tell whether a reply is the latest one.
	 */
	private int searchSeq;
	
	@Override
	 public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
                      //去除标题栏
        setContentView(R.layout.income_bank_reseach);
        progDialog = new CustomProgressDialog(this);
	    progDialog.setCanceledOnTouchOutside(false);
	    progDialog.setMessage("获取中 请等待");
	    tvTitle=(RelativeLayout)findViewById(R.id.bank_seach_title);
		tvReseach=(RelativeLayout)findViewById(R.id.bank_seach_top);    
        Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			leave = extras.getInt("LEAVE", 0);
		}
		//搜索层级 隐藏搜索框   显示标题
		if(leave==12){
			tvReseach.setVisibility(View.GONE);
			tvTitle.setVisibility(View.VISIBLE);
		}
		btnback=(TextView)findViewById(R.id.bank_seach_btnback);
		ivDeleteText=(ImageView)findViewById(R.id.bank_seach_ivDeleteText);
		etSearch=(EditText)findViewById(R.id.bank_seach_etSearch);
		seachList=(ListView)findViewById(R.id.bank_seach_detail);

		// Pinyin is lowercase, without tone marks, writes ü as v, and is joined with no separator
		// (the empty string passed below), so typing 银行 gives yinhang.
		spellFormat = new HanyuPinyinOutputFormat();
		spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		
		
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box only hides the delete icon and starts no search, so the list
				// keeps showing whatever it last displayed.
				String tempstr=s.toString().trim();
				if(tempstr.length()==0){
					ivDeleteText.setVisibility(View.GONE);
				}else{
					ivDeleteText.setVisibility(View.VISIBLE);
					try {
						// If the conversion throws, searchString keeps the value from the previous
						// search.
						searchString = PinyinHelper.toHanyuPinyinString(tempstr, spellFormat,"");
					} catch (BadHanyuPinyinOutputFormatCombination e) {
						e.printStackTrace();
					}
					// Matching runs off the UI thread. Its positions are handed to mHandler, and the
					// list is rebuilt in mHandler on the main thread.
					final String query = searchString;
					// Pre-increment gives this search a number equal to searchSeq until a newer
					// keystroke bumps it; three quick edits send 1, 2 and 3, and only the reply
					// tagged 3 is applied.
					final int seq = ++searchSeq;
					Thread thread=new Thread(){
						public void run() {
							List<Integer> points=PinyinTool.searchBackPostion(query);
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = seq;
							msg.obj = points;
							mHandler.sendMessage(msg);
						};
					};
					thread.start();
				}

			}
		});  
		
		btnback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivDeleteText.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			etSearch.setText("");	
		}
	});
		
	seachList.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			switch (leave) {
			case 12:
				// A level 12 tap keeps the activity open: it remembers the province and reloads
				// the list with that province's cities.
				int sid = abNetList.get(position).getId();		
				provincename=abNetList.get(position).getName();
				// leave is switched before the request, so the next tap and the Back key act at
				// city level.
				leave=13;
				getinfo(sid,leave);
				break;
			case 13:
				Intent citydata=new Intent();
				citydata.putExtra("provincename", provincename);
				citydata.putExtra("cityname",abNetList.get(position).getName());
				setResult(RESULT_OK, citydata);
				finish();
				break;
			case 14:
				hideKeyborad();
				// The tapped position is read from abResultsList while it holds matches, and from
				// the full abNetList otherwise.
				if(abResultsList!=null&&abResultsList.size()>0){
					int bksid=abResultsList.get(position).getId();
					// An id of -1 marks the row for a bank not in the list; the user types the
					// name in StepOtherActivity, and onActivityResult relays it under request code
					// 11.
					if(bksid==-1){
						Intent other=new Intent(BankResearchList.this, StepOtherActivity.class);
						other.putExtra("title", "银行");
						startActivityForResult(other, 11);
					}else{
						Intent data=new Intent();
						data.putExtra("BANKNAME",abResultsList.get(position).getName());
						setResult(RESULT_OK, data);
						finish();
					}				
				}else {
					int netsid=abNetList.get(position).getId();
					if(netsid==-1){
						Intent other=new Intent(BankResearchList.this, StepOtherActivity.class);
						other.putExtra("title", "银行");
						startActivityForResult(other, 11);
					}else{
						Intent data=new Intent();
						data.putExtra("BANKNAME",abNetList.get(position).getName());
						setResult(RESULT_OK, data);
						finish();
					}
				}
				break;
			default:
				break;
			}			
		}
	});
	// Starts with id 0; a city list is requested later with the chosen province's id instead.
	getinfo(0, leave);
        
	}
  
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// At city level, Back returns to the province list instead of closing; at any other level
		// it behaves normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && leave == 13) {
			leave--;
			getinfo(0, leave);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}  
	  
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued search replies, so mHandler does not update the list after the activity is
		// gone.
		mHandler.removeCallbacksAndMessages(null);
		progDialog.dismiss();
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request 11 is the manual bank entry; its text arrives as "data" and is returned
			// under the same BANKNAME key as a picked row.
			if (requestCode == 11) {
				if (data != null) {
					String bankString = data.getStringExtra("data");
					Intent intent = new Intent();
					intent.putExtra("BANKNAME", bankString);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}
	}
	 
	/**
	 * Requests the list for one level. An Adres holding id and leaveid is serialized to JSON,
	 * passed through CommonUtils.getEscString, and posted to server address 4 with a 10 second
	 * timeout; the reply goes through getEscDecString before it is parsed as SimpleInfo.
	 */
	public void getinfo(int id,int leaveid){
		Adres ad=new Adres();
		ad.setId(id);
		ad.setLevel(leaveid);
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(ad))));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(10000);
		  // onLoading hides the dialog as soon as data starts arriving; the show() below is called
		  // after send returns.
		  http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(4), params, true, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					progDialog.dismiss();
				}			
				@Override
				public void onFailure(HttpException error, String msg){
					CommonUtils.TostMessage(BankResearchList.this, "获取数据失败 请检查网络连接");
					progDialog.dismiss();
				}
				@Override
				public void onSuccess(ResponseInfo<String> response){
					progDialog.dismiss();
					SimpleInfo sm=JSON.parseObject(CommonUtils.getEscDecString(response.result), SimpleInfo.class);
					// A positive errcode shows a toast and leaves the current list as it was.
					if(sm.getErrcode()>0){
						CommonUtils.TostMessage(BankResearchList.this, "获取信息失败 请检查网络连接");
					}else{
						abNetList=sm.getResponse();
						if(abNetList!=null){
							// One adapter is reused for every level and later loads only swap its
							// data, so the id and level given to the constructor are those of the
							// first successful load.
							if(simpleAdapter==null){
								simpleAdapter=new Simple_list_adapter(BankResearchList.this,abNetList,id,leave);
								seachList.setAdapter(simpleAdapter);
							}else{
								simpleAdapter.updateTips(abNetList);
							}
						}
						// Only the bank level builds a search index. abResultsList starts empty
						// and PinyinTool gets the names in list order, so the positions it returns
						// later are indexes into abNetList.
						if (leaveid == 14) {						
							abResultsList = new ArrayList<AdresBack>();
							List<String> slist = new ArrayList<String>();
							for (int i = 0; i < abNetList.size(); i++) {
								slist.add(abNetList.get(i).getName());
							}
							try {
								PinyinTool.setData(slist);
							} catch (BadHanyuPinyinOutputFormatCombination e) {
								e.printStackTrace();
							}
						}
					}
				}			    
			});
			progDialog.show();
		} 
	Handler mHandler = new Handler() {
	@Override
	public void handleMessage(android.os.Message msg) {
		if (msg.what == 0) {
			// Replies to older queries, or arriving before the bank list has loaded, are dropped.
			if (msg.arg1 != searchSeq || abResultsList == null || simpleAdapter == null) {
				return;
			}
			PointList = (List<Integer>) msg.obj;
			abResultsList.clear();
			if(PointList.size()>0){
				// Each matched position maps to the bank at that index in abNetList; contains()
				// stops a bank from being added twice when positions repeat, so [3, 3, 7] gives
				// two rows.
				for (int k : PointList) {
					AdresBack ab = null;
					if (k < abNetList.size())
					{
						ab = abNetList.get(k);
					}
					if (!abResultsList.contains(ab))
					{
						abResultsList.add(ab);
					}
				}
				simpleAdapter.updateTips(abResultsList);
			}else{
				// No matches shows an empty list rather than all banks.
				simpleAdapter.updateTips(abResultsList);
			}
							// 将新数据更新到UI组件

			}
	};
};
}
