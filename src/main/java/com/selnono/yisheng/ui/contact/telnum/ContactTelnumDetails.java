/*
 * Shows a contact phone number in one of two layouts, chosen by the "DID" extra. When DID is 0,
 * the invite layout is shown, and its button posts command 62 with the mobile number. Otherwise
 * the add layout is shown, with buttons that open SendCheckMsg or MyPreView for the person found.
 * Both modes post command 17 from onCreate, by mobile number in invite mode and by search_id
 * otherwise. PostJson sends escaped JSON through xUtils HttpUtils, and its callback does the rest.
 * If the reply holds a person, it switches the invite layout to the add layout and fills it. If a
 * 62 reply holds no person, it marks the local contact as invited and closes.
 */
package com.selnono.yisheng.ui.contact.telnum;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.ContactsDb;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.enums.ContactsStatusEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.contact.SendCheckMsg;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 陌生号码详情
 */
public class ContactTelnumDetails extends BaseActivity {
    private BitmapUtils bitmapUtils;
    private ProgressDialog progDialog;
    /**
     * 0 selects invite mode. Once a lookup in invite mode returns a person, this field takes that
     * person's user_id.
     */
    private int docid;
    private String mobile;
    /**
     * Null until a successful reply parses a person, and both add-layout click handlers serialize
     * it.
     */
    private DocPerson dperson;
    private RelativeLayout rl_docperview;
    private String docName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        progDialog = new ProgressDialog(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            finish();
            // The return stops onCreate from reaching findViewById and bitmapUtils setup when
            // there is no content view.
            return;
        }
        docid = bundle.getInt("DID");
        mobile = bundle.getString("MOBILE");
        docName = bundle.getString("DOCNAME");
        // STATUS defaults to 0 when absent, and only ALREADY_INVITE changes the button.
        int status = bundle.getInt("STATUS", 0);

        if (docid == 0) {
            setContentView(R.layout.activity_contact_invitetonghang);
            mInvite_name = (TextView) findViewById(R.id.invite_tonghang_name);
            mInvite_num = (TextView) findViewById(R.id.invite_tonghang_num);
            mInvite_tip = (TextView) findViewById(R.id.invite_tonghang_tip);
            mInvite_send = (Button) findViewById(R.id.invite_tonghang_send);
            if (status == ContactsStatusEnum.ALREADY_INVITE.getIndex()) {
                mInvite_send.setText("已邀请");
                // The invite button is disabled when the contact is already marked invited, so
                // command 62 cannot be sent twice from here.
                mInvite_send.setEnabled(false);
            }
            mInvite_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseGet baseget = new BaseGet();
                    baseget.setToken(Config.APP_TOKEN);
                    baseget.setUser_id(Config.APP_USERID);
                    baseget.setMobile(mobile);
                    PostJson(JSON.toJSONString(baseget), 62);
                    progDialog.show();
                }
            });

        } else {
            // In this branch the mInvite_* views never exist, which is why the later invite-text
            // setup checks docid again.
            InitTonghangView();
        }

        // bitmapUtils is configured before the command 17 request is sent, so the display call in
        // the reply callback uses these defaults.
        bitmapUtils = BitmapHelp.getBitmapUtils();
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        BaseGet baseget = new BaseGet();
        baseget.setToken(Config.APP_TOKEN);
        baseget.setUser_id(Config.APP_USERID);
        if (docid == 0) {
            mInvite_name.setText(docName);
            mInvite_num.setText("手机号:" + mobile);
            mInvite_tip.setText(docName + "还未注册示例应用");
            baseget.setMobile(mobile);
        } else {
            baseget.setSearch_id(docid);
        }
        // Command 17 is the lookup. In invite mode it searches by mobile number, otherwise by
        // docid as search_id.
        PostJson(JSON.toJSONString(baseget), 17);
        progDialog.show();
    }

    /**
     * This replaces the whole content view and rebinds every mAdd_* field. It runs once from
     * onCreate in add mode, or from the reply callback when an invite-mode lookup finds a person.
     */
    void InitTonghangView() {
        setContentView(R.layout.activity_contact_addtonghang);
        rl_docperview = (RelativeLayout) findViewById(R.id.rl_goto_docperview);
        mAddtonghang_addtype_name = (TextView) findViewById(R.id.addtonghang_addtype_name);

        mAdd_logo = (ImageView) findViewById(R.id.add_tonghang_logo);
        mAdd_name = (TextView) findViewById(R.id.add_tonghang_name);
        mAdd_v = (ImageView) findViewById(R.id.add_tonghang_v);
        mAdd_title = (TextView) findViewById(R.id.add_tonghang_title);
        mAdd_hosptail = (TextView) findViewById(R.id.add_tonghang_hosptail);
        mAdd_department = (TextView) findViewById(R.id.add_tonghang_department);
        mAdd_tip = (TextView) findViewById(R.id.add_tonghang_tip);
        mAdd_send = (Button) findViewById(R.id.add_tonghang_send);
        mAdd_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itAdd = new Intent(ContactTelnumDetails.this, SendCheckMsg.class);
                itAdd.putExtra("doc", JSON.toJSONString(dperson));
                startActivity(itAdd);
                // Finishing after starting SendCheckMsg removes this screen from the back stack.
                // Opening MyPreView below keeps it.
                finish();
            }
        });
        rl_docperview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itAdd = new Intent(ContactTelnumDetails.this, MyPreView.class);
                itAdd.putExtra("ID", docid);
                itAdd.putExtra("DOC", JSON.toJSONString(dperson));
                startActivity(itAdd);
            }
        });
    }

    /**
     * The mAdd_* fields are null until InitTonghangView runs, and the mInvite_* fields are set
     * only when docid was 0 in onCreate.
     */
    private TextView mAdd_department, mAdd_hosptail, mAdd_tip, mAdd_name, mAdd_title,
            mAddtonghang_addtype_name,
            mInvite_name, mInvite_num, mInvite_tip;
    private ImageView mAdd_logo, mAdd_v;
    private Button mAdd_send, mInvite_send;


    /**
     * askurl chooses the endpoint through AppJsonCmdTransfer.getWebSite, and the callback also
     * uses it to choose what to do with a reply that holds no person.
     */
    void PostJson(String jsonstr, final int askurl) {
        RequestParams params = new RequestParams();
        try {
            // The body is escaped with getEscString, and the reply is decoded with getEscDecString
            // in onSuccess. If StringEntity throws, the exception is printed, and the request
            // still goes out with no body set.
            params.setBodyEntity(new StringEntity(CommonUtils
                    .getEscString(jsonstr)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST,
                AppJsonCmdTransfer.getWebSite(askurl), params,
                true, new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progDialog.dismiss();
                        CommonUtils.TostMessage(ContactTelnumDetails.this, msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        progDialog.dismiss();
                        BaseError doctor = JSON.parseObject(CommonUtils.getEscDecString(responseInfo.result),
                                BaseError.class);
                        if (doctor.getErrcode() != 0) {
                            CommonUtils.TostMessage(ContactTelnumDetails.this, doctor.getErrmsg());
                        } else {
                            // A response of three characters or fewer counts as no person; for
                            // example, "{}" has length 2 and falls through to the askurl check.
                            if (doctor.getResponse() != null
                                    && doctor.getResponse().length() > 3) {
                                dperson = JSON.parseObject(doctor.getResponse(),
                                        DocPerson.class);

                                // In invite mode the layout is swapped first, so the mAdd_* views
                                // set below exist. docid is then updated so the MyPreView click
                                // passes the found user's id.
                                if (docid == 0) {

                                    InitTonghangView();
                                    docid = dperson.user_id;
                                }


                                // auth_status 1 shows the badge image, and any other value hides
                                // it.
                                if (dperson.auth_status == 1)
                                    mAdd_v.setVisibility(View.VISIBLE);
                                else
                                    mAdd_v.setVisibility(View.GONE);

                                mAddtonghang_addtype_name.setText(dperson.real_name);
                                mAdd_name.setText(dperson.real_name);
                                bitmapUtils.display(mAdd_logo, dperson.logo);
                                mAdd_department.setText(dperson.department);
                                mAdd_hosptail.setText(dperson.hospital);
                                mAdd_title.setText(dperson.title);
                                mAdd_tip.setText("对方是您的手机联系人：" + docName);
                            } else if (askurl == 62) {
                                ContactsDb dbcontact = new ContactsDb(ContactTelnumDetails.this);
                                dbcontact.updateStatus(CommonUtils.get_crypt(mobile),
                                        ContactsStatusEnum.ALREADY_INVITE.getIndex());
                                finish();
                            }

                        }
                    }

                });

    }
}
