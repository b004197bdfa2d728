/*
 * Lets the user withdraw balance to a bank card: it reads the balance and per-withdrawal limits
 * from the launching intent, shows a hint, and lets the user pick or add a card. Every resume
 * posts command 76 to fetch the card list, and the next button validates the amount and then posts
 * command 78. PostMsg runs each request on a new AppJsonNetComThread bound to handler, which
 * dispatches on the message code, reads the reply from netComThread and updates AddBankCard,
 * ListBank and the card label. Card picks come back through onActivityResult, which Android runs
 * before onResume, so the refreshed list then decides whether the pick stays.
 */
package com.selnono.yisheng.ui.online.income;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.GetMyBankCar;
import com.selnono.yisheng.net.bean.income.BankCard;
import com.selnono.yisheng.net.bean.income.Cash;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class WithdrawOperate extends BaseActivity{

	private LinearLayout addBankEmpty;
	private ImageView operateBank; //银行卡列表入口
	private EditText mTvNum; //提现金额
	private RelativeLayout layoutBank; //银行列表布局
	private TextView mTvbank; //银行卡开户行
	private TextView cancel; //暂不提现
	private Button nextbtn; //下一步按钮
	
	
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell an added card
	 * from a chosen one.
	 */
	private final int ADDNEWBANK=1;
	private final int CHOOSEBANK=2;
	
	AppJsonNetComThread netComThread;
	CustomProgressDialog progDialog;
	
	private BankCard AddBankCard=null; //当前选中的银行卡
	private List<BankCard> ListBank=null; //本地已添加的银行卡列表
	private float BankMaxMoney=0; //可提现金额
	/**
	 * A non-positive cap skips the upper-limit check in the next button; -1 also makes the hint
	 * fall back to the balance.
	 */
	private int BankMax=1000; //单次可提现上限
	private int BankMin=100; //单次可提现下限
	/**
	 * Kept after validation so the 78 reply can pass the same amount to the finish screen.
	 */
	private int CASHMONEY=0; //提现金额
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.income_withdraw_operate);
        
        addBankEmpty=(LinearLayout) findViewById(R.id.layout_withdraw_bank_empty);
        operateBank=(ImageView) findViewById(R.id.withdraw_operate_bank);
        mTvNum=(EditText) findViewById(R.id.tv_withdraw_num);
        layoutBank=(RelativeLayout) findViewById(R.id.layout_withdraw_bank);
        mTvbank=(TextView) findViewById(R.id.tv_withdraw_bank);
        nextbtn=(Button) findViewById(R.id.withdraw_nextbtn);
        TextView tvBankMaxTip=(TextView) findViewById(R.id.income_tv_banmax);
        
        Bundle bundle=this.getIntent().getExtras();
        if (bundle!=null) {
			// When extras are present, missing keys read as 0 and replace the 100 and 1000 field
			// defaults; with no extras those defaults stay and the balance is 0.
			BankMaxMoney=bundle.getFloat("MONEY", 0);
			BankMin=bundle.getInt("MINPRICE", 0);
			BankMax=bundle.getInt("MAXPRICE", 0);
		}
        // The hint shows the smaller bound: balance 500.5 with min 100 and max 1000 shows a
        // maximum of 500.5, while balance 2000 shows 1000.
        if (BankMaxMoney<BankMin) {
        	tvBankMaxTip.setHint("单次提现最少"+BankMin+"元,当前余额不足");
		}
        else if (BankMaxMoney>BankMax && BankMax!=-1) {
        	tvBankMaxTip.setHint("本次提现最多"+BankMax+"元，最少"+BankMin+"元");
		}
        else {
        	tvBankMaxTip.setHint("本次提现最多"+BankMaxMoney+"元，最少"+BankMin+"元");
		}
        
        
        layoutBank.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no card list loaded and no card shown, the user must add a card first;
				// otherwise the list screen opens for picking, with fromtype 1.
				if (ListBank==null && CommonUtils.stringIsNullOrEmpty(mTvbank.getText().toString())) {
					Intent intent=new Intent(WithdrawOperate.this,WithdrawNewBank.class);
					startActivityForResult( intent,ADDNEWBANK);
				}
				else {
					Intent intent=new Intent(WithdrawOperate.this,MyBankList.class);
					intent.putExtra("fromtype", 1);
					startActivityForResult( intent,CHOOSEBANK);
				}
			}
		});
        
        nextbtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String money=mTvNum.getText().toString();
				if (CommonUtils.stringIsNullOrEmpty(money)) {
					CommonUtils.TostMessage(WithdrawOperate.this, "请输入提现金额");
				}
				else if (AddBankCard==null) {
					CommonUtils.TostMessage(WithdrawOperate.this, "请选择提现银行");
				}
				else {
					try {
						// Only whole numbers parse, so 150.5 lands in the catch below. Checks run
						// min, then balance, then cap: with min 100, balance 500 and max 1000, an
						// input of 600 fails on balance.
						CASHMONEY=Integer.parseInt(money);
						if (CASHMONEY<BankMin) {
							CommonUtils.TostMessage(WithdrawOperate.this, "提取不得小于"+BankMin);
						}
						else if (CASHMONEY > BankMaxMoney) {
							CommonUtils.TostMessage(WithdrawOperate.this, "余额不足");
						}
						else if (BankMax>0 && CASHMONEY>BankMax) {
							CommonUtils.TostMessage(WithdrawOperate.this, "提取超出限制");
						}
						else {
							Cash cash=new Cash();
							cash.setToken(Config.APP_TOKEN);
							cash.setUser_id(Config.APP_USERID);
							cash.setAccount_id(AddBankCard.getAccount_id());
							cash.setPrice(CASHMONEY);
							// The reply arrives in handler as message 78.
							PostMsg(78,JSON.toJSONString(cash), false);
						}
					}catch (NumberFormatException e) {
						CommonUtils.TostMessage(WithdrawOperate.this, "请输入正确的提现金额");
					}
				}
			}
		});
        
        operateBank.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(WithdrawOperate.this,MyBankList.class);
				intent.putExtra("fromtype", 0);
				// Started without a result; coming back triggers onResume, which fetches the list
				// again.
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//请求银行卡列表
		GetMyBankCar getcard=new GetMyBankCar();
		getcard.setToken(Config.APP_TOKEN);
		getcard.setUser_id(Config.APP_USERID);
		getcard.setCondition(1L);
	    PostMsg(76,JSON.toJSONString(getcard), false);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued replies so handleMessage does not touch views after destroy.
		handler.removeCallbacksAndMessages(null);
		if (progDialog != null) progDialog.dismiss();
	}
	
	/**
	 * Created on the thread that builds the activity, so replies are handled on the UI thread.
	 */
	Handler handler=new Handler(Looper.myLooper())
	{

		@Override
		public void handleMessage(Message msg) {

			// PostMsg creates the dialog before starting any thread, so it exists here.
			progDialog.dismiss();
			if (msg.what==0) {
				CommonUtils.TostMessage(WithdrawOperate.this, "请求服务器失败 请稍后重试");
				// Code 0 is treated as a failed request and closes the screen.
				finish();
			}
			else if (msg.what==76) {
				//银行卡列表返回
				BaseError basedata=(BaseError) JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (basedata.getErrcode()!=0) {
					CommonUtils.TostMessage(WithdrawOperate.this, basedata.getErrmsg());
					finish();
				}
				else {
					// Reset first so a reply without bank_list ends in the empty state below.
					ListBank=null;
					if (CommonUtils.checkNetString(basedata.getResponse())) {
						JSONObject BanJson=JSON.parseObject(basedata.getResponse());
						if (BanJson.containsKey("bank_list")) {
							String banklistString=BanJson.getString("bank_list");
							if (CommonUtils.checkNetString(banklistString)) {
								ListBank=JSON.parseArray(banklistString, BankCard.class);
							}
						}
						// The card chosen here stays while the list still holds it.
						boolean chosen=false;
						for (int i=0; AddBankCard!=null && ListBank!=null && i<ListBank.size(); i++) {
							chosen|=ListBank.get(i).getAccount_id()==AddBankCard.getAccount_id();
						}
						// When the current card is not in the list, the server's bank_info card
						// becomes the selection. The label shows the opening address and the last
						// four digits, so a number ending 1234 gives (尾号1234).
						if (!chosen && BanJson.containsKey("bank_info")) {
							String bankString=BanJson.getString("bank_info");
							if (!CommonUtils.stringIsNullOrEmpty(bankString)) {
								AddBankCard=JSON.parseObject(bankString, BankCard.class);
								String cardString=AddBankCard.getCard_number();
								mTvbank.setText(AddBankCard.getOpening_address()+" (尾号"+cardString.substring(cardString.length()-4, cardString.length())+")");
							}
						}
					}
					// An empty or missing list clears the selection, so the next button asks for a
					// bank again.
					if (ListBank!=null && ListBank.size()>0) {
						addBankEmpty.setVisibility(View.GONE);
						mTvbank.setVisibility(View.VISIBLE);
					}
					else {
						mTvbank.setText("");
						AddBankCard=null;
						addBankEmpty.setVisibility(View.VISIBLE);
						mTvbank.setVisibility(View.GONE);
					}
				}
			}
			else if (msg.what==78) {
				//进入我要提现成功页面
				BaseError basedata=(BaseError) JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				if (basedata.getErrcode()!=0) {
					CommonUtils.TostMessage(WithdrawOperate.this, basedata.getErrmsg());
				}
				else {
					Intent intent=new Intent(WithdrawOperate.this,WithdrawFinish.class);
					// Passed as an int, the amount that was validated before the request.
					intent.putExtra("MONEY", CASHMONEY);
					startActivity(intent);
					finish();
				}
			}
		}
	};
	
	private void PostMsg(int cmdid,String postring,boolean cancelAble)
	{
		if (progDialog==null) {
			progDialog=new CustomProgressDialog(this);
			// Only set when the dialog is first made, so cancelAble has no effect on later calls.
			progDialog.setCanceledOnTouchOutside(cancelAble);
		}
		// A new thread is made on each call; handler reads the reply from whichever thread this
		// field last held.
		netComThread=new AppJsonNetComThread(handler);
		netComThread.setCmdIndex(cmdid);
		netComThread.SetJsonStr(postring);
		netComThread.start();
		progDialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode==RESULT_OK) {
			if (requestCode==ADDNEWBANK) {
				if (data!=null) {
					addBankEmpty.setVisibility(View.GONE);
					mTvbank.setVisibility(View.VISIBLE);
					//获取添加的银行卡信息
					AddBankCard=JSON.parseObject(data.getStringExtra("BANK"),BankCard.class);
					String cardString=AddBankCard.getCard_number();
					mTvbank.setText(AddBankCard.getOpening_address()+" (尾号"+cardString.substring(cardString.length()-4, cardString.length())+")");
					// Creating the list makes the next tap on the bank row open the list screen
					// instead of the add screen.
					if (ListBank==null) {
						ListBank=new ArrayList<BankCard>();
					}
					mTvbank.setTextColor(this.getResources().getColor(R.color.login_top_blue));
					ListBank.add(AddBankCard);
				}
			}
			if (requestCode==CHOOSEBANK) {
				//选择银行返回
				AddBankCard=JSON.parseObject(data.getStringExtra("BANK"),BankCard.class);
				if (AddBankCard!=null) {
					String cardString=AddBankCard.getCard_number();
					mTvbank.setText(AddBankCard.getOpening_address()+" (尾号"+cardString.substring(cardString.length()-4, cardString.length())+")");
					mTvbank.setTextColor(this.getResources().getColor(R.color.login_top_blue));
				}
			}
		}
	}
}
