/*
 * Runs a step-by-step picker that moves from province and city (levels 1–2) through hospital (3),
 * department (4), sub-department (5) and professional title (6), with the current level held in
 * leave. getinfo posts the parent id and level to the server and fills the adapter. A row click
 * records the choice, advances leave, stores the parent id in ListLeave and reloads. onKeyDown
 * walks back using ListLeave, and rows with id -1 open StepOtherActivity for typed input that
 * returns through onActivityResult. At level 3 a pinyin search runs on worker threads, and
 * mHandler applies the results; GoBack returns the collected values.
 */
package com.selnono.yisheng.ui.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.Simple_list_adapter;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.Adres;
import com.selnono.yisheng.net.bean.AdresBack;
import com.selnono.yisheng.net.bean.SimpleInfo;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PinyinTool;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.Sidebar_Hosptial;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.entity.StringEntity;

public class UserListInfo extends BaseActivity {

	ListView lv;
	/**
	 * leave is the level shown now; start_leave is the level the activity opened at, and back
	 * navigation inside the picker stops there.
	 */
	int leave, start_leave;
	/**
	 * Id of the chosen row, sent as the parent id when the next level is requested; its first
	 * value comes from the stype extra.
	 */
	int sid;
	Simple_list_adapter sd;
	TextView title;
	Sidebar_Hosptial sidebar;
	/**
	 * Rows of the current level as returned by the server, plus any appended manual-entry row with
	 * id -1.
	 */
	List<AdresBack> adback;

	String hospital;// 医院
	String department;// 科室
	String sub_department;// 二级科室
	String doc_title;// 职称
	String provincename;// 省名
	String cityname;// 市名
	int cityid;
	int provinceid;

	/**
	 * Maps a level, as a string, to the parent id that loaded it, so back navigation can request
	 * the same list again; entries are written only on row clicks.
	 */
	Map<String, Integer> ListLeave = new HashMap<String, Integer>();

	private RelativeLayout rlSeach;
	private EditText etSearch;
	private ImageView ivDeleteText;
	/**
	 * Filtered hospital rows while a search has produced results; when non-empty, level-3 clicks
	 * index into this list instead of adback.
	 */
	private List<AdresBack> abResultsList = new ArrayList<AdresBack>();
	/*** 中文转拼音类 **/
	private HanyuPinyinOutputFormat spellFormat;
	private String searchString;
	private List<Integer> mList;
	/**
	 * For each short name appended to slist, the adback position it came from.
	 */
	private List<Integer> indexs = new ArrayList<Integer>();
	/**
	 * Search data handed to PinyinTool: every full name first, in adback order, then the non-empty
	 * short names.
	 */
	List<String> slist = new ArrayList<String>();

	boolean singledp;
	/**
	 * Set before a getinfo call that must not count as a level step, so a failed request leaves
	 * leave untouched.
	 */
	boolean keepLeave;
	/**
	 * Incremented per keystroke; only the search result tagged with the latest value is applied.
	 */
	private int searchSeq;
	// ****dialog
	private CustomProgressDialog progDialog = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.simplelistview_ui);

		progDialog = new CustomProgressDialog(this);
		progDialog.setCanceledOnTouchOutside(false);
		progDialog.setMessage("获取中 请等待");

		// Expects the extras stype and leave, with DP optional; start_leave fixes the lowest level
		// back navigation returns to.
		Bundle bundle = getIntent().getExtras();
		sid = bundle.getInt("stype");
		leave = bundle.getInt("leave");
		singledp = bundle.getBoolean("DP", false);
		start_leave = leave;

		title = (TextView) findViewById(R.id.simple_list_title);

		rlSeach = (RelativeLayout) findViewById(R.id.rl_research);
		ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		etSearch = (EditText) findViewById(R.id.etSearch);

		ChangeTitle();
		if (leave == 3) {
			rlSeach.setVisibility(View.VISIBLE);
		} else {
			rlSeach.setVisibility(View.GONE);
		}

		lv = (ListView) findViewById(R.id.simple_listview);
		lv.setDivider(null);
		sidebar = (Sidebar_Hosptial) findViewById(R.id.sidebar);
		sidebar.setListView(lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// At level 3 with filtered results, sid and the hospital name are re-read from
				// abResultsList below, because position then counts filtered rows.
				sid = adback.get(position).getId();
				String name = adback.get(position).getName();

				if (leave == 1) {
					provinceid = sid;
					provincename = name;
				} else if (leave == 2) {
					cityid = sid;
					cityname = name;
				} else if (leave == 3) {
					if (abResultsList.size() > 0) {
						sid = abResultsList.get(position).getId();
					}

					// Id -1 marks the manual-entry row; the typed value comes back through
					// onActivityResult, which advances the level itself, so this click must not.
					if (sid == -1) {
						UserListInfo.this.startActivityForResult(
								new Intent(UserListInfo.this,
										StepOtherActivity.class).putExtra(
										"title", "医院"), 21);
						return;
					} else {
						if (abResultsList.size() > 0) {
							hospital = abResultsList.get(position).getName();
						} else {
							hospital = name;
						}
						abResultsList.clear();
					}
				} else if (leave == 4) {
					if (sid == -1) {
						UserListInfo.this.startActivityForResult(
								new Intent(UserListInfo.this,
										StepOtherActivity.class).putExtra(
										"title", "科室"), 22);
						return;
					} else {
						department = name;
					}
				} else if (leave == 5) {
					if (sid == -1) {
						UserListInfo.this.startActivityForResult(
								new Intent(UserListInfo.this,
										StepOtherActivity.class).putExtra(
										"title", "科室"), 23);
						return;
					} else {
						sub_department = name;
					}
				} else if (leave == 6) {
					// The title is the last step, so the result is returned without advancing
					// leave and GoBack sees level 6.
					doc_title = name;
					GoBack();
					return;
				}
				leave++;
				ChangeTitle();

				// In department-only mode the flow ends once the sub-department is chosen and
				// leave reaches 6.
				if (singledp && leave > 5) {
					GoBack();
					return;
				} else {
					// The key is the new level and the value the parent id used to fetch it;
					// choosing hospital 17 at level 3 stores "4" to 17.
					ListLeave.put(String.valueOf(leave), sid);
					adback.clear();
					sd.notifyDataSetChanged();

					if (leave <= 6) {
						getinfo();
						progDialog.show();
					}
				}
			}
		});

		keepLeave = true;
		getinfo();
		progDialog.show();

		ivDeleteText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				etSearch.setText("");
			}
		});

		/** 设置中文转拼音类 **/
		spellFormat = new HanyuPinyinOutputFormat();
		// 设置大小写
		spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		// 设置声调
		spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// 设置是否将"ü"用"v"表示
		spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
		// 医院名称搜索
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String tempstr = s.toString().trim();
				if (tempstr.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
				}
				try {
					searchString = PinyinHelper.toHanyuPinyinString(tempstr,
							spellFormat, "");
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
				// Each keystroke starts its own thread; the sequence number and the query are
				// captured so an older, slower search cannot overwrite a newer one.
				final int seq = ++searchSeq;
				final String query = searchString;
				new Thread(){
					public void run() {
						List<Integer> result = PinyinTool.searchBackPostion(query);
						Message message = new Message();
						message.what=0;
						message.arg1=seq;
						message.obj=result;
						mHandler.sendMessage(message);
					};
				}.start();
			}
		});
	}

	/**
	 * Created on the thread that builds the activity, so results from the search threads are
	 * applied on the UI thread.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==0 && msg.arg1==searchSeq){
				mList=(List<Integer>)msg.obj;
				abResultsList.clear();
				if(mList.size()>0){
					// A hit position k below adback.size() is a full name; a larger one is a short
					// name mapped back through indexs. With five rows and short names on rows 1
					// and 3, slist has 7 entries and k = 6 maps to indexs.get(1) = 3.
					for (int k:mList) {
						AdresBack back=null;
						if(k<adback.size()){
							back=adback.get(k);
						}else{
							// 超出名称部分的位置对应简称列表
							back=adback.get(indexs.get(k-adback.size()));
						}
						// A hospital matched by both its name and its short name is listed once.
						if(!abResultsList.contains(back)){
							abResultsList.add(back);
						}
					}
					// The manual-entry row is appended after the hits, and also when nothing
					// matched.
					AdresBack otherBack=new AdresBack();
					otherBack.setName("其他(手动输入)");
					otherBack.setId(-1);
					abResultsList.add(otherBack);
					sd.updateTips(abResultsList);
				}else{
					AdresBack otherBack=new AdresBack();
					otherBack.setName("其他(手动输入)");
					otherBack.setId(-1);
					abResultsList.add(otherBack);
					sd.updateTips(abResultsList);
				}
			}
		}
	};
	
	public void getinfo() {
		// A call counts as a level step unless keepLeave was set; the flag is cleared here so it
		// affects only this call.
		final boolean stepped = !keepLeave;
		keepLeave = false;

		Adres ad = new Adres();
		ad.setId(sid);
		ad.setLevel(leave);

		RequestParams params = new RequestParams();
		try {
			// The body is the fastjson form of the id and level passed through
			// CommonUtils.getEscString; the reply is decoded with getEscDecString. The client uses
			// a 10000 ms timeout.
			StringEntity se = new StringEntity(
					CommonUtils.getEscString( JSON.toJSONString(ad)));
			params.setBodyEntity(se);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(10000);
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(4),
				params, true ,new RequestCallBack<String>() {

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						CommonUtils.TostMessage(UserListInfo.this,
								"获取数据失败 请检查网络连接");
						// When the request followed a level increment, this undoes it, so back
						// navigation stays aligned.
						if (stepped) {
							leave--;
						}
						progDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						progDialog.dismiss();
						LogUtil.i("stepone", "onSuccess");
						SimpleInfo sm = JSON.parseObject(CommonUtils.getEscDecString(responseInfo.result),
								SimpleInfo.class);
						// A positive errcode is reported as a failure and leaves the current list
						// and level as they were.
						if (sm.getErrcode() > 0) {
							CommonUtils.TostMessage(UserListInfo.this,
									"获取信息失败 请检查网络连接");
						} else {
							LogUtil.i("ADS", "id:" + sid + ":levae" + leave+ responseInfo.result);
							adback = sm.getResponse();

							// An empty level-5 list outside department-only mode jumps straight to
							// titles without a ListLeave entry; any other empty list ends the
							// picker through GoBack.
							if (adback.size() == 0) {
								if (leave == 5 && singledp == false) {
									leave = 6;
									ChangeTitle();
									getinfo();
								}else{
									GoBack();
								}
								return;
							} else {
								if (leave == 3) {
									// The sidebar header is the uppercased first letter of the
									// pinyin of the name's first character, so each name needs at
									// least one character.
									for (int i = 0; i < adback.size(); i++) {
										adback.get(i)
												.setHeaderString(
														HanziToPinyin
																.getInstance()
																.get(adback.get(i).getName()
																		.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
									}

									// Collections.sort is stable, so hospitals sharing a letter
									// keep the server order.
									Collections.sort(adback,
											new Comparator<AdresBack>() {

												@Override
												public int compare(
														AdresBack lhs,
														AdresBack rhs) {

													return lhs.getHeaderString().compareTo(rhs.getHeaderString());
												}
											});

									// The manual-entry row is added after sorting so it sits last
									// in the hospital list.
									AdresBack abBack = new AdresBack();
									abBack.setName("其他(手动输入)");
									abBack.setId(-1);

									adback.add(abBack);
									sidebar.setVisibility(View.VISIBLE);
									rlSeach.setVisibility(View.VISIBLE);
									slist.clear();
									indexs.clear();
									abResultsList.clear();
									// The search data is rebuilt on each hospital load; full names
									// come first so hit positions below adback.size() match rows
									// directly.
									for (int i = 0; i < adback.size(); i++) {
										slist.add(adback.get(i).getName());
									}
									
									for (int i = 0; i < adback.size(); i++) {
										if(!CommonUtils.stringIsNullOrEmpty(adback.get(i).getS_name())){
											slist.add(adback.get(i).getS_name());
											indexs.add(i);
										}
									}
									try {
										PinyinTool.setData(slist);
									} catch (BadHanyuPinyinOutputFormatCombination e) {
										e.printStackTrace();
									}
								} else {
									sidebar.setVisibility(View.GONE);
									rlSeach.setVisibility(View.GONE);
								}
								// Departments and sub-departments get the manual-entry row here;
								// level 3 received one above.
								if (leave == 4 || leave == 5) {

									AdresBack abBack = new AdresBack();
									abBack.setName("其他(手动输入)");
									abBack.setId(-1);
									adback.add(abBack);
								}

								// The adapter is created once and afterwards given the new level
								// and rows.
								if (sd == null) {
									sd=	new Simple_list_adapter(
											UserListInfo.this, adback, sid,
											leave);
									lv.setAdapter(sd);
								} else {
									sd.setlivelid(leave);
									sd.updateTips(adback);
								}
							}
						}
					}
				});
	}

	/**
	 * The leave extra tells the caller what was collected: 0 in department-only mode, 1 for the
	 * full path to a title, 2 for a title with no city chosen, 3 when ending on level 4, 4 when
	 * ending on level 5, and -1 otherwise.
	 */
	void GoBack() {
		Intent itdata = new Intent();

		itdata.putExtra("DP", singledp);
		if (singledp) {
			itdata.putExtra("leave", 0);
			itdata.putExtra("department", department);
			itdata.putExtra("sub_department", sub_department);
		} else {
			if (leave == 6 && cityid > 0) {
				itdata.putExtra("leave", 1);
				itdata.putExtra("provinceid", provinceid);
				itdata.putExtra("provincename", provincename);
				itdata.putExtra("cityname", cityname);
				itdata.putExtra("cityid", cityid);
				itdata.putExtra("hospital", hospital);
				itdata.putExtra("department", department);
				itdata.putExtra("sub_department", sub_department);
				itdata.putExtra("doc_title", doc_title);
			} else if (leave == 6 && cityid == 0) {
				itdata.putExtra("leave", 2);
				itdata.putExtra("doc_title", doc_title);
			} else if (leave == 4) {
				itdata.putExtra("leave", 3);
				itdata.putExtra("provinceid", provinceid);
				itdata.putExtra("provincename", provincename);
				itdata.putExtra("cityname", cityname);
				itdata.putExtra("cityid", cityid);
				itdata.putExtra("hospital", hospital);
				itdata.putExtra("department", department);
				rlSeach.setVisibility(View.VISIBLE);
				
			} else if (leave == 5) {
				itdata.putExtra("leave", 4);
				itdata.putExtra("provinceid", provinceid);
				itdata.putExtra("provincename", provincename);
				itdata.putExtra("cityname", cityname);
				itdata.putExtra("cityid", cityid);
				itdata.putExtra("hospital", hospital);
				itdata.putExtra("department", department);
				itdata.putExtra("sub_department", sub_department);
			} else {
				itdata.putExtra("leave", -1);
			}
		}
		UserListInfo.this.setResult(RESULT_OK, itdata);
		UserListInfo.this.finish();
	}

	/**
	 * Steps back inside the picker while above both level 1 and the starting level; otherwise
	 * leaves through the base activity.
	 */
	public void TitleGoBack(View view) {// 回退

		if (leave > 1 && leave > start_leave) {
			onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
					KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK));
		} else {
			super.TitleGoBack(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && leave > 1
				&& leave > start_leave) {
			// Without a "6" entry, level 6 was reached by the empty-sub-department jump or through
			// typed input, and back drops two levels, from 6 to 4.
			if (leave == 6 && !ListLeave.containsKey(String.valueOf(6))) {
				leave -= 2;
			} else {
				leave--;
			}

			// The parent id stored for the level now shown reloads its list; levels reached
			// through typed input have no entry and reload with id 0.
			ListLeave.remove(String.valueOf(leave + 1));
			if (ListLeave.containsKey(String.valueOf(leave))) {
				sid = ListLeave.get(String.valueOf(leave));
			} else {
				sid = 0;
			}
			ChangeTitle();
			keepLeave = true;
			getinfo();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Request 21 returns a typed hospital and loads departments with parent id 1; 22
			// returns a typed department and loads sub-departments with id -1.
			if (requestCode == 21) {
				String hosString = data.getStringExtra("data");

				hospital = hosString;
				sid = 1;
				leave++;
				ChangeTitle();
				if(leave==3){
					rlSeach.setVisibility(View.VISIBLE);	
				}else{
					rlSeach.setVisibility(View.GONE);
				}
				if (leave <= 6) {
					getinfo();
					progDialog.show();
				}
			} else if (requestCode == 22) {
				String spString = data.getStringExtra("data");
				department = spString;
				sid = -1;
				leave++;
				ChangeTitle();
				if(leave==3){
					rlSeach.setVisibility(View.VISIBLE);	
				}else{
					rlSeach.setVisibility(View.GONE);
				}
				if (leave <= 6) {
					getinfo();
					progDialog.show();
				}
			} else if (requestCode == 23) {
				String spString = data.getStringExtra("data");
				// An empty typed sub-department is ignored and the picker stays where it was.
				if (!CommonUtils.stringIsNullOrEmpty(spString)) {
					rlSeach.setVisibility(View.GONE);
					sub_department = spString;
					if (singledp) {
						GoBack();
					} else {
						leave++;
						title.setText("选择职称");
						getinfo();
						progDialog.show();
					}
				}
			}
		}
	}

	/**
	 * Levels outside 1–6 keep the current title.
	 */
	void ChangeTitle() {
		if (leave == 1 || leave == 2) {
			title.setText("选择城市");
		} else if (leave == 3) {
			title.setText("选择医院");
		} else if (leave == 4 || leave == 5) {
			title.setText("选择科室");
		} else if (leave == 6) {
			title.setText("选择职称");
		}
	}
}
