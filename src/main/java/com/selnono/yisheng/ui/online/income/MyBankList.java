/*
 * Shows the signed-in user's saved bank cards with masked numbers and lets the user add or remove
 * cards; when fromtype is 1 it instead returns the tapped card as JSON under BANK. onRefresh and
 * the delete path both post JSON built from GetMyBankCar through an AppJsonNetComThread with
 * command 76, using condition 1 to list and 2 to delete. The replies arrive in handler or
 * deletehandler on the main thread. Adding and choosing a card to delete happen in
 * WithdrawNewBank, started for result, and the delete request goes out only after it reports
 * isdelete. After every list change the ListView height is recomputed so that all rows show.
 */
package com.selnono.yisheng.ui.online.income;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.GetMyBankCar;
import com.selnono.yisheng.net.bean.income.BankCard;
import com.selnono.yisheng.ui.BasePopwindowActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class MyBankList extends BasePopwindowActivity {
	
	private ListView bankView;
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;
	private BankCard AddBankCard = null;
	private List<BankCard> ListBank = new ArrayList<BankCard>();
	private myBankAdapter adapter;
	/**
	 * Request codes for WithdrawNewBank: 1 when adding a card, 2 when opening one for deletion.
	 */
	protected int ADDNEWBANK = 1;
	protected int DELETENEWBANK = 2;
	private LinearLayout addBank;
	
	int fromtype;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
                              //去除标题栏
        setContentView(R.layout.income_my_banklist);
        bankView=(ListView)findViewById(R.id.income_mybank_list);
        addBank = (LinearLayout)findViewById(R.id.rl_my_banklist_add);
        
        // The caller has to supply extras, since getExtras() is dereferenced directly; a missing
        // fromtype key reads as 0, which is manage mode.
        fromtype = getIntent().getExtras().getInt("fromtype", 0);
        addBank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(MyBankList.this,WithdrawNewBank.class);
				startActivityForResult(intent, ADDNEWBANK);
			}
		});
        bankView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is kept so that a confirmed delete can remove that row locally
				// without reloading.
				onclickPosition = position;
				if (fromtype == 1) {
					Intent data = new Intent();
					data.putExtra("BANK",
							JSON.toJSONString(ListBank.get(position)));
					setResult(RESULT_OK, data);
					finish();
				}else {
					Intent intent=new Intent(MyBankList.this,WithdrawNewBank.class);
					intent.putExtra("ISDELETE", true);
					intent.putExtra("BANK", JSON.toJSONString(ListBank.get(position)));
					startActivityForResult(intent, DELETENEWBANK);
				}
			}
		});
        onRefresh();
	}
	
	void onRefresh() {
		GetMyBankCar getcard = new GetMyBankCar();
		getcard.setToken(Config.APP_TOKEN);
		getcard.setUser_id(Config.APP_USERID);
		getcard.setCondition(1L);
		PostMsg(JSON.toJSONString(getcard), false);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == ADDNEWBANK) {
				// In pick mode a newly added card is handed straight back to the caller; otherwise
				// the list is fetched again.
				if (fromtype == 1) {
					Intent intent = new Intent();
					intent.putExtra("BANK", data.getStringExtra("BANK"));
					setResult(RESULT_OK, intent);
					finish();
				}else {
					onRefresh();
				}
				
			}else if (requestCode == DELETENEWBANK) {
				// WithdrawNewBank only confirms the choice; the delete request itself is sent from
				// here, with the card's bankId as account_id.
				boolean isdelete=data.getBooleanExtra("isdelete", false);
				if(isdelete){
					int bankid = data.getIntExtra("bankId", 0);
					GetMyBankCar getcard = new GetMyBankCar();
					getcard.setToken(Config.APP_TOKEN);
					getcard.setUser_id(Config.APP_USERID);
					getcard.setAccount_id(bankid);
					getcard.setCondition(2L);
					PostMsgDelete(JSON.toJSONString(getcard), false);
				}
			}
		}
	}
	
	@SuppressLint("HandlerLeak")
	Handler deletehandler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// A what of 0 signals a failed request and closes the screen; 76 means a reply is
			// ready to read from netComThread.
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyBankList.this, "请求服务器失败 请稍后重试");
				finish();
			} else {
				switch (msg.what) {
				case 76:
					BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
					if (basedata.getErrcode() != 0) {
						CommonUtils.TostMessage(MyBankList.this, basedata.getErrmsg());
						finish();
					}else {
						
						// Removes the row tapped earlier instead of reloading, which relies on
						// ListBank being unchanged since that tap.
						ListBank.remove(onclickPosition);
						// Five cards is the limit: the add row is hidden at five or more and shown
						// again below that.
						if (ListBank != null && ListBank.size() >= 5) {
							addBank.setVisibility(View.GONE);
						}else {
							addBank.setVisibility(View.VISIBLE);
						}
						if (adapter == null) {
							adapter = new myBankAdapter(MyBankList.this, ListBank);
							bankView.setAdapter(adapter);
						}else {
							adapter.UpdateItem(ListBank);
						}
						setListViewHeight(bankView);
					}
					break;
				default:
					break;
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progDialog != null) progDialog.dismiss();
	}

	private void PostMsgDelete(String postring, boolean cancelAble) {
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
			progDialog.setCanceledOnTouchOutside(cancelAble);
		}
		// Each request replaces netComThread, and both handlers read the reply from that field, so
		// the code relies on only one request being in flight at a time.
		netComThread = new AppJsonNetComThread(deletehandler);
		netComThread.setCmdIndex(76);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		// Only the delete sets a dialog title; PostMsg leaves whatever title the shared dialog
		// last had.
		progDialog.setTitle("正在删除 请等待...");
		progDialog.show();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(Looper.myLooper()) {
		@Override
		public void handleMessage(Message msg) {
			progDialog.dismiss();
			if (msg.what == 0) {
				CommonUtils.TostMessage(MyBankList.this, "请求服务器失败 请稍后重试");
				finish();
			} else {
				switch (msg.what) {
				case 76:
					BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
					if (basedata.getErrcode() != 0) {
						CommonUtils.TostMessage(MyBankList.this, basedata.getErrmsg());
						finish();
					}else {
						// checkNetString guards both the response body and its bank_list member;
						// if either check fails, the list stays as it was.
						if (CommonUtils.checkNetString(basedata.getResponse())) {
							JSONObject BanJson = JSON.parseObject(basedata.getResponse());
							if(BanJson.containsKey("bank_list")){
								String banklistString = BanJson.getString("bank_list");
								if (CommonUtils.checkNetString(banklistString)) {
									ListBank = JSON.parseArray(banklistString, BankCard.class);
									// Unlike the delete path, a load only hides the add row and
									// never shows it again.
									if (ListBank != null && ListBank.size() >= 5) {
										addBank.setVisibility(View.GONE);
									}
									if (adapter == null) {
										adapter = new myBankAdapter(MyBankList.this, ListBank);
										bankView.setAdapter(adapter);
									}else {
										adapter.UpdateItem(ListBank);
									}
									setListViewHeight(bankView);
								}
							}
						}
					}
					break;
				default:
					break;
				}
			}
		}
	};
	private int onclickPosition;
	
	private void PostMsg(String postring, boolean cancelAble) {
		if (progDialog == null) {
			progDialog = new CustomProgressDialog(this);
			progDialog.setCanceledOnTouchOutside(cancelAble);
		}
		netComThread = new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(76);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}

	/**
	 * Sizes the ListView to fit all its rows. Each row is built and measured with no size limit,
	 * the heights are summed, and one divider is added between each pair of rows. Three rows of 60
	 * px with 2 px dividers give 180 + 2 × 2 = 184 px, and an empty adapter gives 0 because
	 * Math.max keeps the divider count from going negative.
	 */
	private void setListViewHeight(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
		listView.setLayoutParams(params);
		listView.requestLayout();
	}

	/**
	 * Adapter over the card list. UpdateItem swaps in a new list reference and redraws, which the
	 * load path needs because it replaces ListBank with a freshly parsed list.
	 */
	class myBankAdapter extends BaseAdapter {
		Context ctx;
		List<BankCard> listitem;

		public myBankAdapter(Context context, List<BankCard> listitem) {
			this.ctx = context;
			this.listitem = listitem;
		}

		@Override
		public int getCount() {
			return listitem.size();
		}

		@Override
		public Object getItem(int position) {
			return listitem.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void UpdateItem(List<BankCard> list) {
			listitem = list;
			this.notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(R.layout.income_mybank_list_item, null);
			}
			TextView tvBankname = (TextView) convertView.findViewById(R.id.mybank_item_name);
			TextView tvBanknum = (TextView) convertView.findViewById(R.id.mybank_item_num);
			String cardString = listitem.get(position).getCard_number();
			// Only card numbers of at least four characters are filled in, as a fixed mask plus
			// the last four digits, so 12345678 becomes **** **** **** 5678; a shorter number
			// leaves both text views untouched.
			if (cardString.length() >= 4) {
				tvBankname.setText(listitem.get(position).getOpening_address());
				tvBanknum.setText("**** **** **** " + cardString.substring(cardString.length() - 4,
						cardString.length()));
			}
			return convertView;
		}
	}

}
