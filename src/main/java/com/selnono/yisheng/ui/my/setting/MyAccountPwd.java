/*
 * Changes the signed-in user's password. The submit handler reads three fields and stops at the
 * first failed check: each field must be non-empty and the two new entries must match. It then
 * passes the old and new passwords through CommonUtils.get_crypt and calls ResetPwd, which posts
 * an escaped UserModifyPwd JSON to endpoint 11. The progress dialog is shown once the request is
 * sent, and both callbacks dismiss it. The activity finishes only when the server returns errcode
 * 0.
 */
package com.selnono.yisheng.ui.my.setting;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.user.UserModifyPwd;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/**
 * 修改密码
 */
public class MyAccountPwd extends BaseActivity {
    /**
     * Created once in onCreate and shared by the submit handler and both network callbacks.
     */
    private CustomProgressDialog progDialog = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_pwdmodity);     //调取指定布局
        progDialog = new CustomProgressDialog(this);
        final EditText edoldpwd= (EditText) findViewById(R.id.pwd_oldpwd);      //接收输入的旧密码
        final EditText ednewpwd= (EditText) findViewById(R.id.pwd_userpwd);    //接收第一次输入的新密码
        final EditText ednewpwdal= (EditText) findViewById(R.id.pwd_reuserpwd); //接收第二次输入的新密码
        TextView tvsubmit= (TextView) findViewById(R.id.my_editpwd_ok);        //提交修改后的密码
        //提交修改后的密码
        tvsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取旧密码
                String oldpwd=edoldpwd.getText().toString();
                // All three empty checks show the same toast, so the user is not told which field
                // is blank.
                if(CommonUtils.stringIsNullOrEmpty(oldpwd))
                {
                    CommonUtils.TostMessage(MyAccountPwd.this,"密码不能为空");
                    return;
                }
                //取新密码
                String newpwd=ednewpwd.getText().toString();
                if(CommonUtils.stringIsNullOrEmpty(newpwd))
                {
                    CommonUtils.TostMessage(MyAccountPwd.this,"密码不能为空");
                    return;
                }
                //取再次新密码
                String renewpwd=ednewpwdal.getText().toString();
                if(CommonUtils.stringIsNullOrEmpty(renewpwd))
                {
                    CommonUtils.TostMessage(MyAccountPwd.this,"密码不能为空");
                    return;
                }
                // This is an exact string comparison with no trimming, so "abc" and "abc " count
                // as different and the request is not sent.
                if(!renewpwd.equals(newpwd))
                {
                    CommonUtils.TostMessage(MyAccountPwd.this, "两次密码不一致");
                    return;
                }
                //密码加密
                String mdentypwd= CommonUtils.get_crypt(oldpwd);
                String mdnewpwd = CommonUtils.get_crypt(renewpwd);
                // ResetPwd returns as soon as the request is queued, so the dialog is shown while
                // the call is still pending.
                ResetPwd(mdentypwd,mdnewpwd);
                progDialog.setMessage("修改中 请等待");
                progDialog.show();
            }
        });
    }

    /**
     * 修改密码命名
     * @param src_pass
     * @param des_pass
     */
    void ResetPwd(final String src_pass, String des_pass) {
        UserModifyPwd request=new UserModifyPwd();
        request.setUser_id(Config.APP_USERID);
        request.setToken(Config.APP_TOKEN);
        request.setSrc_pass(src_pass);
        request.setDes_pass(des_pass);
        RequestParams params = new RequestParams();
        try {
            // This uses the same escaped-JSON body as the other requests. If StringEntity throws,
            // the request still goes out without a body.
            params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(request))));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppJsonCmdTransfer.getWebSite(11),
                params,true,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A transport failure closes the dialog and leaves the screen open, so the
                        // user can submit again.
                        progDialog.dismiss();
                        CommonUtils.TostMessage(MyAccountPwd.this, "修改密码失败");
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The raw, still-escaped response is logged under the tag "logout".
                        LogUtil.i("logout",responseInfo.result);
                        progDialog.dismiss();
                        // A nonzero errcode shows the server's message and keeps the form open
                        // with the entered values.
                        BaseError baseError = JSON.parseObject(CommonUtils.getEscDecString(responseInfo.result), BaseError.class);
                        if (baseError.getErrcode() != 0) {
                            CommonUtils.TostMessage(MyAccountPwd.this, baseError.getErrmsg());
                        }
                        else{
                            CommonUtils.TostMessage(MyAccountPwd.this, "修改密码成功");
                            // The screen closes only when the server reports errcode 0.
                            finish();
                        }
                    }
                });
    }
}
