/*
 * Shows the last step after an SMS invite succeeds: a two-row list with the friend's remark name
 * and a patient description, both editable from here. onCreate reads MID, FID, MOBILE and TAG from
 * the launching intent, fills tvaules with those values or the placeholder 请填写, and binds the
 * array to the list through my_myinfo_adapter. Row 0 opens a dialog that posts the new remark to
 * the server and updates tvaules; when MID is positive it also updates the local DocGroup table
 * and the application cache. Row 1 opens Client_Details, and onActivityResult writes the returned
 * description back into tvaules. The save text finishes with result -1, which is
 * Activity.RESULT_OK.
 */
package com.selnono.yisheng.ui.my.noteinvete;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.my_myinfo_adapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BasePostBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

/**
 * 短信邀请 注册成功后修改备注名
 *
 */
public class NoteInviteClient_finish extends BaseActivity {

    /**
     * Values shown in the list: index 0 is the remark name and index 1 the description. This is
     * the array handed to the adapter, and every write to it is followed by notifyDataSetChanged
     * so the rows redraw.
     */
    private String[] tvaules;
    private AppJsonNetComThread netComThread;
    private DocGroup docGroup;
    /**
     * DocGroup instance used only by the remark dialog and created on its first use there;
     * docGroup above is created in onCreate only when FID is positive.
     */
    DocGroup docgroup;
    private my_myinfo_adapter myapdapter;
    /**
     * MID defaults to -1 and FID to 0 when the extras lack them. A positive FID enables the
     * stored-description lookup, and a positive MID enables the local database and cache update.
     */
    int main_id,firend_id;
    /**
     * tempDesc holds the full, uncut description last returned by Client_Details, so it can be
     * sent back as DESC when that screen is opened again.
     */
    String mobile,tempDesc;
    /**
     * Starts as an empty string rather than null, so setText and setSelection(userTag.length()) in
     * UpdateUserTag work before any tag exists.
     */
    String userTag = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.note_invite_client_finish);
        Bundle extras = getIntent().getExtras();
        // Without extras none of the IDs can be read, so the screen closes at once.
        if (extras == null) {
            finish();
        } else {
            main_id = extras.getInt("MID", -1);
            firend_id = extras.getInt("FID", 0);
            mobile = extras.getString("MOBILE");
            String desc = extras.getString("TAG");
            if (!CommonUtils.stringIsNullOrEmpty(desc)) {
                userTag = desc;
            }
            TextView tvfinish = (TextView) findViewById(R.id.note_share_success_save);
            tvfinish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(-1);
                    finish();
                }
            });
            // Placeholder kept when FID is not positive or no stored description is found.
            String descStr = "请填写";
            if (firend_id > 0) {
                docGroup = new DocGroup(this);
                String userdesc = docGroup.getDesc(firend_id, 1, Config.APP_USERID);
                if (!CommonUtils.stringIsNullOrEmpty(userdesc)) {
                    // Descriptions over six characters are cut for display: an 8-character text
                    // becomes its first 6 characters plus "...", while a text of exactly 6
                    // characters is shown whole.
                    if (userdesc.length() > 6) {
                        descStr = userdesc.substring(0, 6) + "...";
                    } else {
                        descStr = userdesc;
                    }
                }
            }
            ListView lists = (ListView) findViewById(R.id.list_detail);
            String[] titles =new String[]{"备注名","患者描述"};
            // The remark falls back to the placeholder when TAG was missing or empty; the
            // description uses the possibly cut descStr.
            tvaules =new String[]{CommonUtils.stringIsNullOrEmpty(userTag) ? "请填写" : userTag, descStr};
            myapdapter = new my_myinfo_adapter(this,titles,tvaules);
            lists.setAdapter(myapdapter);
            lists.setOnItemClickListener(onItemClick);
        }
    }

    /**
     * 请求服务器更新信息
     */
    private void PostMsg(remarks uf) {
        // The thread is created without a handler and nothing here reads its reply; the dialog
        // updates the row and local copies without waiting for the server.
        netComThread = new AppJsonNetComThread(null);
        netComThread.setCmdIndex(23);//用户备注
        netComThread.SetJsonStr(JSON.toJSONString(uf));
        netComThread.start();
    }

    AdapterView.OnItemClickListener onItemClick=new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the order of titles in onCreate: 0 is the remark name and 1 the
            // description. Any other position does nothing.
            switch (position) {
                case 0:
                    UpdateUserTag();
                    break;
                case 1:
                    Intent intent = new Intent(NoteInviteClient_finish.this, Client_Details.class);
                    intent.putExtra("MID", main_id);
                    intent.putExtra("FID", firend_id);
                    intent.putExtra("MOBILE", mobile);
                    // DESC is added only after Client_Details has returned a non-empty description
                    // during this screen's life.
                    if (!CommonUtils.stringIsNullOrEmpty(tempDesc)) intent.putExtra("DESC", tempDesc);
                    // Request code 12 is the one onActivityResult checks before reading the
                    // returned description.
                    startActivityForResult(intent, 12);
                    break;
            }
        }
    };

    //修改用户的备注名
    void UpdateUserTag() {
        // When offline, only a toast is shown and no dialog opens.
        if (!CommonUtils.isNetWorkConnected(NoteInviteClient_finish.this)) {
            CommonUtils.TostMessage(this, "当前网络不可用  请检查网络连接");
        } else {
            final EditText edsign = new EditText(NoteInviteClient_finish.this);
            edsign.setSingleLine(true);
            edsign.setText(userTag);
            edsign.setSelection(userTag.length()); //将光标移至文字末尾
            // LengthFilter(6) stops input at six characters, so a typed remark never exceeds six.
            edsign.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
            new AlertDialog.Builder(NoteInviteClient_finish.this)
                    .setTitle("备注")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setView(edsign)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        // Runs for the button labelled 确定; the button labelled 取消 has no listener
                        // and only closes the dialog. The text is sent as entered, including an
                        // empty string.
                        public void onClick(DialogInterface dialog, int which) {
                            String sing = edsign.getText().toString();
                            remarks marks = new remarks();
                            marks.setToken(Config.APP_TOKEN);
                            marks.setUser_id(Config.APP_USERID);
                            marks.setFriend_id(firend_id);
                            // Type 1 is the same value passed to getDesc, UpdateReMarks and
                            // getUpdatePersonTag for this friend.
                            marks.setType_id(1);
                            marks.setUser_tag(sing);
                            marks.setMoblie(mobile);
                            PostMsg(marks);
                            // Updating userTag as well as tvaules[0] makes a reopened dialog start
                            // from the new remark.
                            tvaules[0] = sing;
                            userTag = sing;
                            myapdapter.notifyDataSetChanged();

                            //更新本地数据库
                            if (main_id > 0) {
                                // With the default MID of -1, only the server and the on-screen
                                // row change.
                                if (docgroup == null) docgroup = new DocGroup(NoteInviteClient_finish.this);
                                docgroup.UpdateReMarks(sing, firend_id, 1, Config.APP_USERID);
                                //更新缓存
                                MDApplication.getInstance().getUpdatePersonTag(firend_id, 1, sing);
                            }
                        }
                    })
                    .setPositiveButton("取消", null).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are read; a cancelled Client_Details leaves the row unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 12) {
                String userdesc="请填写";
                // Without a data intent the row is set to the placeholder. With data, the full
                // text is kept in tempDesc before being cut to six characters plus "...".
                if (data != null) {
                    userdesc = data.getStringExtra("DESC");
                    tempDesc = userdesc;
                    if (!CommonUtils.stringIsNullOrEmpty(userdesc)) {
                        if (userdesc.length() > 6) {
                            userdesc = userdesc.substring(0, 6) + "...";
                        }
                    } else {
                        userdesc = "请填写";
                    }
                }
                tvaules[1] = userdesc;
                myapdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Request body for the remark update, which fastjson serializes through its getters. Token and
     * user_id are set through the BasePostBean setters, as called in the dialog.
     */
    class remarks extends BasePostBean {

        private int friend_id;

        private int type_id;

        private String user_tag;
        private String moblie;

        public int getFriend_id() {
            return friend_id;
        }

        public void setFriend_id(int friend_id) {
            this.friend_id = friend_id;
        }

        public int getType_id() {
            return type_id;
        }

        public void setType_id(int type_id) {
            this.type_id = type_id;
        }

        public String getUser_tag() {
            return user_tag;
        }

        public void setUser_tag(String user_tag) {
            this.user_tag = user_tag;
        }

        public String getMoblie() {
            return moblie;
        }

        public void setMoblie(String moblie) {
            this.moblie = moblie;
        }
    }

}
