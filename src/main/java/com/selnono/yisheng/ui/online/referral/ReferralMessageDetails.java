/*
 * Shows one referral request to a doctor and lets them accept or refuse it. On resume, if an apply
 * id came in the extras and no detail is loaded yet, it posts command 72 on a network thread. The
 * handler parses that reply into RefDetail, fills the views and decides whether the accept and
 * refuse buttons show. Accepting posts command 71 with the prepared ReferralApply; on success it
 * sends a referral message to the sending doctor, opens that chat and finishes. Refusing opens
 * another screen and finishes this one when that screen returns RESULT_OK.
 */
package com.selnono.yisheng.ui.online.referral;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GridViewAdapter;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.referral.ReferralDetail;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.referral.ReferralApply;
import com.selnono.yisheng.net.bean.referral.ReferralDetailNet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.ExpandGridView;
import com.selnono.yisheng.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class ReferralMessageDetails extends BaseActivity implements View.OnClickListener {
    private TextView clientName;
    private TextView messageDetails,titleView,docNameView,departmentView;
    private LinearLayout layoutGroupbtn,layoutGroubGridview;
    private ExpandGridView gridView;
    private RoundImageView roundLogo;
    private Button btnPatient;
    private TextView xiaomaiTextView;
    /**
     * Request code for the refuse screen, matched again in onActivityResult.
     */
    private final int REFERRALREFUSE = 1;
    /**
     * Stays null until a command 72 reply parses. The logo, refuse, accept and patient taps do
     * nothing while it is null, and onResume only fetches while it is null.
     */
    private ReferralDetail RefDetail;
    /**
     * Built in onResume next to the fetch; the accept tap fills in condition, patient and doctor,
     * and the 71 reply reads its condition back.
     */
    private ReferralApply refApply;
    /**
     * Logo from the intent extras, passed on to the refuse screen and into the referral message.
     */
    private String plogo;
    CustomProgressDialog progDialog;
    /**
     * Replaced on every PostMsg; the handler reads getRetnString from whichever thread was started
     * last.
     */
    AppJsonNetComThread netComThread;
    /**
     * Stays -1 only when the intent has no extras at all, and then onResume never fetches.
     */
    private int APPLYID=-1;

    /**
     * Created while the activity is constructed, so it runs on that thread's looper. what 0 is a
     * network failure; 72 and 71 are the replies to the commands of the same number.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            // PostMsg creates the dialog before any thread starts, so it exists whenever a message
            // arrives.
            progDialog.dismiss();
            if (msg.what == 0) {
                CommonUtils.TostMessage(ReferralMessageDetails.this, "请求服务器失败 请检查网络连接");
            } else if (msg.what == 72) {
                // Replies come wrapped in BaseError; a nonzero errcode only shows errmsg and
                // leaves the screen unchanged.
                BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                if (basedata.getErrcode() != 0) {
                    CommonUtils.TostMessage(ReferralMessageDetails.this, basedata.getErrmsg());
                } else {
                    // If the response fails checkNetString, nothing is parsed and no message is
                    // shown.
                    if(CommonUtils.checkNetString(basedata.getResponse())){
                        RefDetail = JSON.parseObject(basedata.getResponse(),ReferralDetail.class);
                        if(RefDetail!=null){
                            // For example, if send_doc_id equals APP_USERID (this user sent it) or
                            // is_receive is 2, accept and refuse are hidden and the patient button
                            // shows. This repeats the STATUS check in onCreate with server data.
                            if(RefDetail.getSend_doc_id()==Config.APP_USERID||RefDetail.getIs_receive()>1){
                                layoutGroupbtn.setVisibility(View.GONE);
                                xiaomaiTextView.setVisibility(View.GONE);
                                btnPatient.setVisibility(View.VISIBLE);

                            }else{
                                layoutGroupbtn.setVisibility(View.VISIBLE);
                            }
                            messageDetails.setText(RefDetail.getContents());
                            clientName.setText(RefDetail.getReal_name());
                            BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
                            bitmapUtils.display(roundLogo,RefDetail.getLogo());
                            docNameView.setText(RefDetail.getDoc_name());
                            departmentView.setText(RefDetail.getDepartment());
                            titleView.setText(RefDetail.getTitle());

                            // relate_file holds a JSON object whose "image" array gives the grid
                            // entries; without it the image section is hidden.
                            if(CommonUtils.checkNetString(RefDetail.getRelate_file())){
                                JSONObject object=JSON.parseObject(RefDetail.getRelate_file());
                                // Final so the click listener below can capture it and pass the
                                // tapped position to the gallery.
                                final List<String> listImages=JSON.parseArray(object.getString("image"), String.class);
                                GridViewAdapter gridimage=new GridViewAdapter(ReferralMessageDetails.this,listImages);
                                gridView.setAdapter(gridimage);
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view,
                                                            int position, long id) {
                                        StartGallyView(listImages,position);
                                    }
                                });
                            }else{
                                layoutGroubGridview.setVisibility(View.GONE);
                            }

                        }else{
                            // A response that parses to null also hides the images and reports
                            // failure.
                            layoutGroubGridview.setVisibility(View.GONE);
                            CommonUtils.TostMessage(ReferralMessageDetails.this, "获取失败, 请检查网络连接");
                        }
                    }
                }
            } else if (msg.what == 71) {
                BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                if (basedata.getErrcode() != 0) {
                    CommonUtils.TostMessage(ReferralMessageDetails.this, basedata.getErrmsg());
                } else {

                    // Sends the condition set on accept (2) to the sender, then opens the chat
                    // keyed "doc_" plus the sender id, e.g. "doc_15". The screen finishes on
                    // success even when RefDetail is null.
                    if(RefDetail!=null){
                        MessageUtils.sendReferralMsg(RefDetail.getSend_doc_id(), APPLYID,
                                RefDetail.getReal_name(), plogo, RefDetail.getContents(), refApply.getCondition(), "");
                        MessageUtils.openChatActivity(ReferralMessageDetails.this, "doc_" + RefDetail.getSend_doc_id());
                    }
                    finish();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, or the window throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.online_referral_message_details);
        clientName = (TextView) findViewById(R.id.online_referral_message_name);

        layoutGroupbtn	= (LinearLayout)findViewById(R.id.referral_message_groupbtn);
        xiaomaiTextView = (TextView) findViewById(R.id.referral_skip_xiaomai_empty);
        layoutGroubGridview = (LinearLayout)findViewById(R.id.ref_msgline_gridview);

        roundLogo = (RoundImageView)findViewById(R.id.referral_message_logo);
        docNameView	= (TextView)findViewById(R.id.referral_message_docname);
        departmentView = (TextView)findViewById(R.id.referral_message_department);
        titleView   = (TextView)findViewById(R.id.referral_message_title);
        btnPatient  = (Button)findViewById(R.id.referral_message_patient);

		// Reads APPLYID, PNAME, STATUS and LOGO. A STATUS above 1 hides the accept and refuse
		// controls at once, before the detail loads.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// getInt gives 0 when the key is missing, so a bundle without APPLYID leads to a fetch
			// for id 0.
			APPLYID = bundle.getInt("APPLYID");
            String pname = bundle.getString("PNAME");
            int status	 = bundle.getInt("STATUS",0);
            plogo        = bundle.getString("LOGO");
            clientName.setText(pname);
            if(status>1){
                layoutGroupbtn.setVisibility(View.GONE);
                xiaomaiTextView.setVisibility(View.GONE);
                btnPatient.setVisibility(View.VISIBLE);
            }
		}

		messageDetails = (TextView) findViewById(R.id.online_referral_message_details);
		gridView = (ExpandGridView)findViewById(R.id.ref_gridview);
		findViewById(R.id.online_referral_message_layout).setOnClickListener(this);
		findViewById(R.id.referral_message_refuse).setOnClickListener(this);
		findViewById(R.id.referral_message_agreen).setOnClickListener(this);
        xiaomaiTextView.setOnClickListener(this);
        btnPatient.setOnClickListener(this);
        roundLogo.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

        // Runs once per instance: after a successful load RefDetail is set, and returning to this
        // screen does not fetch again.
        if(APPLYID!=-1 && RefDetail==null){
            ReferralDetailNet refNet = new ReferralDetailNet();
            refNet.setToken(Config.APP_TOKEN);
            refNet.setUser_id(Config.APP_USERID);
            refNet.setRefer_apply_id(APPLYID);
            PostMsg(72, JSON.toJSONString(refNet), false);

            // Built before any detail can load, so the accept branch, which needs RefDetail,
            // always finds refApply set.
            refApply = new ReferralApply();
            refApply.setToken(Config.APP_TOKEN);
            refApply.setUser_id(Config.APP_USERID);
            refApply.setRefer_apply_id(APPLYID);
        }
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			// The only tap that does not wait for the detail to load.
			case R.id.referral_skip_xiaomai_empty:
				MessageUtils.sendXiaoMaiMessage(this);
				break;
            case R.id.referral_message_logo:
                if(RefDetail!=null){
                    Intent intent=new Intent(this,MyPreView.class);
                    intent.putExtra("ID", RefDetail.getRecv_doc_id());
                    // STATUS is attached only when getPersonInfo finds the doctor (called with
                    // type 2).
                    MDGroups mgp = MDApplication.getInstance().getPersonInfo(RefDetail.getRecv_doc_id(), 2);
                    if (mgp != null) intent.putExtra("STATUS", mgp.status);
                    startActivity(intent);
                }
                break;
            case R.id.referral_message_refuse:
                if(RefDetail!=null){
                    Intent dataIntent=new Intent(this,ReferralRefuse.class);
                    dataIntent.putExtra("APPLYID",APPLYID);
                    dataIntent.putExtra("LOGO",plogo);
                    // The whole detail goes to the refuse screen as a JSON string.
                    dataIntent.putExtra("REFDETAIL",JSON.toJSONString(RefDetail));
                    startActivityForResult(dataIntent,REFERRALREFUSE);
                }
                break;
            case R.id.referral_message_agreen:
                if(RefDetail!=null){
                    // Condition 2 is the value this screen sends for acceptance; the reply comes
                    // back as what 71.
                    refApply.setCondition(2);
                    refApply.setPat_id(RefDetail.getPatient_id());
                    refApply.setDoc_id(RefDetail.getSend_doc_id());
                    PostMsg(71, JSON.toJSONString(refApply), false);
                }
                break;
            case R.id.referral_message_patient:
                if(RefDetail!=null){
                    Intent intent = new Intent(this,ClientPerviewActivity.class);
                    intent.putExtra("ID", RefDetail.getPatient_id());
                    startActivity(intent);
                }
                break;
			default:
				break;
		}
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops replies already queued, so they are not handled after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the refuse screen closes this one; any other result leaves it open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REFERRALREFUSE:
                    finish();
                    break;
            }
        }
    }

    /**
     * Maps each grid entry through GetServerPath(s, 0) into a URL list, sent as a JSON string
     * under "URL" with the start index under "PT".
     */
    void StartGallyView(List<String> md5list,int postion){
        List<String > urllist = new ArrayList<String>();
        for(String s : md5list){
            urllist.add(CommonUtils.GetServerPath(s, 0));
        }
        Intent intent = new Intent(this, GallyImageActivity.class);
        intent.putExtra("URL",JSON.toJSONString(urllist));
        intent.putExtra("PT",postion);
        startActivity(intent);
    }

    /**
     * The dialog is created once and reused, so cancelAble only takes effect on the first call.
     * Each call starts a new thread; the dialog is shown after start, and the handler dismisses it
     * when the reply comes back.
     */
    private void PostMsg(int cmdid, String postring, boolean cancelAble) {
        if (progDialog == null) {
            progDialog = new CustomProgressDialog(this);
            progDialog.setCanceledOnTouchOutside(cancelAble);
        }

        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();
        progDialog.show();
    }

}
