/*
 * Lets a doctor create or edit one patient health record, which may be tied to a chat, and submit
 * it with attached images. onCreate fills the shared HealthPerview hp from the intent extras or
 * builds a new one, stamps identity and chat fields, and shapes the form. Clicks and sub-activity
 * results then update hp. HealthSubmit validates the form and then either hands the photos to the
 * inherited upload routine, in which case onUpImageSuccess posts the record, or posts it directly.
 * handler reads the server reply, saves the record locally through MedicalRecord and finishes with
 * RESULT_OK.
 */
package com.selnono.yisheng.ui.client;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.MedicalRecord;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.HealthPerview;
import com.selnono.yisheng.net.bean.HealthRelateList;
import com.selnono.yisheng.ui.BaseImageActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.ExpandGridView;
import com.selnono.yisheng.widget.actionsheet.ActionSheet;
import com.selnono.yisheng.widget.actionsheet.Method;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ClientHealthEdit extends BaseImageActivity {
    private EditText self;
    private EditText edadvice;
    private TextView createtime;
    private RelativeLayout createtimeLayout;
    private TextView recordType;
    private RelativeLayout recordTypeLayout;
    private RelativeLayout isAllowedLayout;
    private ImageView isAllowed;
    private Button btnsubmit;
    private int client_id;
    private int chat_id;
    /**
     * Day-precision format for both the create-time label and the date picker; hp stores
     * create_time in seconds, so values are scaled by 1000 around each call.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Request codes for startActivityForResult; onActivityResult tells the record-type picker (0)
     * from the delete confirmation (1) by them, so they must stay distinct.
     */
    int RECORDTYPE = 0;
    int DELETECODE = 1;
    /**
     * Switch state: 1 shows switch_open and 2 shows switch_close. It is copied into
     * hp.is_allowed_view whenever it changes and forced to 1 for chat-linked records.
     */
    private int isAllowedStatus = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.client_health_deatil_edit);
        progDialog = new CustomProgressDialog(this);
        Bundle bundle = getIntent().getExtras();
        // EDIT true means INFO holds a JSON HealthPerview to edit; otherwise a new record is built
        // and the delete button stays hidden.
        boolean editstate = bundle.getBoolean("EDIT");
        client_id = bundle.getInt("CLIENTID", 0);
        chat_id = bundle.getInt("CHATID", 0);
        btnsubmit = (Button) findViewById(R.id.msg_client_health_commit_btn);
        TextView view = (TextView) findViewById(R.id.client_health_edit_title);
        self = (EditText) findViewById(R.id.dt_hh_self);
        edadvice = (EditText) findViewById(R.id.dt_hh_advice);
        createtimeLayout = (RelativeLayout) findViewById(R.id.layout_ask_suifang_time);
        createtime = (TextView) findViewById(R.id.dt_hh_time);
        recordTypeLayout = (RelativeLayout) findViewById(R.id.layout_ask_record_type);
        recordType = (TextView) findViewById(R.id.dt_hh_record_type);
        isAllowedLayout = (RelativeLayout) findViewById(R.id.layout_ask_isallowed);
        isAllowed = (ImageView) findViewById(R.id.dt_hh_isallowed_status);
        ImageButton msg_transport = (ImageButton) findViewById(R.id.dt_hh_msg_transport);
        TextView littleTip = (TextView) findViewById(R.id.tv_client_health_edit_tip);
        LinearLayout linadvice = (LinearLayout) findViewById(R.id.line_hh_advice);
        if (editstate) {
            String info = bundle.getString("INFO");
            hp = JSON.parseObject(info, HealthPerview.class);
            // A relate_file of three characters or fewer is treated as having no attachments.
            // Stored images load only for records the server has numbered (medical_id > 0), and
            // they go into both photoList and OldMd5List.
            if (hp.getRelate_file() != null && hp.getRelate_file().length() > 3) {
                hrl = JSON.parseObject(hp.getRelate_file(), HealthRelateList.class);
                if (hrl.getMedical_record() != null && hrl.getMedical_record().size() > 0 && hp.getMedical_id() > 0) {
                    photoList.addAll(hrl.getMedical_record());
                    OldMd5List.addAll(hrl.getMedical_record());
                }
            }
            self.setText(hp.getSelf_description());
            // create_time is in seconds, so it is scaled to milliseconds for the formatter; for
            // example, 1000 becomes 1000000.
            createtime.setText(sdf.format(hp.getCreate_time() * 1000l));
            if (!CommonUtils.stringIsNullOrEmpty(hp.getMedical_record_type())) {
                recordType.setText(hp.getMedical_record_type());
            }
            // On an existing record with no doctor, the visibility switch, delete button and tip
            // are hidden. The doctor check below then leaves doctor_id at 0 unless a chat id
            // arrived.
            if (hp.getDoctor_id() == 0) {
                isAllowedLayout.setVisibility(View.GONE);
                msg_transport.setVisibility(View.GONE);
                littleTip.setVisibility(View.GONE);
            }
            // Any stored value other than 2 is read as 1.
            isAllowedStatus = hp.getIs_allowed_view() == 2 ? 2 : 1;
            isAllowed.setImageResource(isAllowedStatus == 1 ? R.drawable.switch_open : R.drawable.switch_close);
        } else {
            // On a fresh activity both beans are still null, so new ones are made, and create_time
            // starts at the current second.
            if (hrl == null)
                hrl = new HealthRelateList();
            if (hp == null)
                hp = new HealthPerview();
            createtime.setText(sdf.format(System.currentTimeMillis()));
            hp.setCreate_time(System.currentTimeMillis() / 1000);
            msg_transport.setVisibility(View.GONE);
        }
        hp.setPatient_id(client_id);
        // The current doctor is stamped on records that already had a doctor, come from a chat, or
        // are new.
        if (hp.getDoctor_id() > 0 || chat_id > 0 || !editstate) {
            hp.setDoctor_id(Config.APP_USERID);
            hp.setDoctor_name(Config.DOC_PERSON.real_name);
        }

        // These values go out with the post; before the local save, handler replaces user_id with
        // client_id.
        hp.setUser_id(Config.APP_USERID);
        hp.setToken(Config.APP_TOKEN);
        // A chat id from the intent wins over one stored in the record. Chat-linked records always
        // get visibility 1 and a fixed record type. They show the advice box and hide the type,
        // visibility and delete controls, so the type cannot be changed here.
        if (chat_id > 0 || hp.getChat_id() > 0) {
            hp.setChat_id(chat_id > 0 ? chat_id : hp.getChat_id());
            isAllowedStatus = 1;
            hp.setIs_allowed_view(1);
            hp.setMedical_record_type("咨询总结");
            linadvice.setVisibility(View.VISIBLE);
            recordTypeLayout.setVisibility(View.GONE);
            isAllowedLayout.setVisibility(View.GONE);
            if (!editstate) {
                btnsubmit.setText("保存到患者病历并通知他");
            }

            if (hp.getChat_id() > 0) {
                edadvice.setText(hp.getSuggest());
            }
            msg_transport.setVisibility(View.GONE);
        }
        createtimeLayout.setOnClickListener(itemclick);
        recordTypeLayout.setOnClickListener(itemclick);
        isAllowedLayout.setOnClickListener(itemclick);
        // Writes the switch state into hp again so every path, including edits without a chat,
        // leaves is_allowed_view matching the shown image.
        hp.setIs_allowed_view(isAllowedStatus);
        btnsubmit.setOnClickListener(itemclick);
        msg_transport.setOnClickListener(itemclick);
        ExpandGridView gridReferral = (ExpandGridView) findViewById(R.id.dt_gv_bl);


        // The grid is backed by photoList, the same list that is later uploaded or serialised into
        // relate_file under the key held in param.
        gridImage = new GridAdapter(this, R.layout.grid2, photoList, 0);
        gridReferral.setAdapter(gridImage);
        param = "medical_record";
    }

    /**
     * One listener serves every clickable control and dispatches by view id.
     */
    View.OnClickListener itemclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.msg_client_health_commit_btn:
                    HealthSubmit();
                    break;
                case R.id.layout_ask_suifang_time: {
                    // c only seeds the dialog with today's date.
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());
                    new DatePickerDialog(ClientHealthEdit.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            // getInstance keeps the current time of day, so picking today yields
                            // an instant just before now and passes the check. Any later day is
                            // rejected with a toast, and hp is left unchanged.
                            final Calendar calendar = Calendar.getInstance();
                            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                            final String dateTime = sdf.format(calendar.getTime());
                            if (calendar.getTimeInMillis() > System.currentTimeMillis()) {
                                CommonUtils.TostMessage(ClientHealthEdit.this, "选择时间不能大于当前时间");
                                return;
                            }
                            // Integer division stores seconds; for example, 1234567 ms becomes
                            // 1234.
                            hp.setCreate_time(calendar.getTimeInMillis() / 1000);
                            createtime.setText(dateTime);
                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
                }
                break;
                case R.id.layout_ask_record_type: {
                    Intent intent = new Intent(ClientHealthEdit.this, ClientHealthRecordType.class);
                    startActivityForResult(intent, RECORDTYPE);
                }
                break;
                case R.id.layout_ask_isallowed:
                    // Flips between 1 and 2 and copies the new state into hp at once.
                    if (isAllowedStatus == 1) {
                        isAllowed.setImageResource(R.drawable.switch_close);
                        isAllowedStatus = 2;
                    } else {
                        isAllowed.setImageResource(R.drawable.switch_open);
                        isAllowedStatus = 1;
                    }
                    hp.setIs_allowed_view(isAllowedStatus);
                    break;
                case R.id.dt_hh_msg_transport:
                    final ActionSheet actionSheet = new ActionSheet(ClientHealthEdit.this);
                    // The sheet has one entry, so any index opens the confirmation screen. A
                    // confirmed result only returns DELETE to the caller; this activity removes
                    // nothing itself.
                    actionSheet.show(new String[]{"删除病历"}, new Method.Action1<Integer>() {
                        @Override
                        public void invoke(Integer index) {
                            actionSheet.hide();
                            Intent intent = new Intent(ClientHealthEdit.this, AlertDialog.class);
                            intent.putExtra("cancel", true);
                            intent.putExtra("titleIsCancel", true);
                            intent.putExtra("msg", "删除之后将无法再恢复，是否确认要删除？");
                            startActivityForResult(intent, DELETECODE);
                        }
                    });
                    break;
            }
        }
    };

    /**
     * Checks run in this order: network, visit time, then advice for chat records. Each failure
     * shows a toast and returns before anything is sent. The description overwrites hp only when
     * non-empty, so clearing the box keeps the earlier text.
     */
    void HealthSubmit() {
        if (!CommonUtils.isNetWorkConnected(ClientHealthEdit.this)) {
            CommonUtils.TostMessage(ClientHealthEdit.this, "当前网络不可用  请检查网络连接");
            return;
        }
        if (hp.getCreate_time() == 0) {
            CommonUtils.TostMessage(ClientHealthEdit.this, "就诊时间不能为空");
            return;
        }
        final String selfString = self.getText().toString();
        if (!CommonUtils.stringIsNullOrEmpty(selfString)) {
            hp.setSelf_description(selfString);
        }
        if (hp.getChat_id() > 0) {
            String suggest = edadvice.getText().toString();
            if (CommonUtils.stringIsNullOrEmpty(suggest)) {
                CommonUtils.TostMessage(ClientHealthEdit.this, "请填写对患者的建议");
                return;
            }
            hp.setSuggest(suggest);
        }

        // Sent in seconds; handler sets it back to zero before the local save.
        hp.setUpload_time(System.currentTimeMillis() / 1000);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                param = "medical_record";
                // With photos, the upload is started. With neither photos nor a description,
                // submission stops. A description alone is posted with an empty image list.
                if (photoList.size() > 0) {
                    UpdateLoadRelateFile(photoList, "medical_record");
                } else if (CommonUtils.stringIsNullOrEmpty(selfString)) {
                    // neither images nor a description: nothing to submit
                    CommonUtils.TostMessage(ClientHealthEdit.this, "请提交影像资料");
                    return;
                }

                // UPLOADFILECOUNT picks the path. When it is positive, only the progress dialog is
                // shown here and onUpImageSuccess does the post. Otherwise relate_file is built as
                // an object mapping "medical_record" to photoList and posted at once with command
                // index 79.
                if (UPLOADFILECOUNT > 0) {
                    progDialog.setMessage("提交中 请耐心等待");
                    progDialog.show();
                } else {
                    JSONObject imageObject = new JSONObject();
                    imageObject.put(param, photoList);
                    hp.setRelate_file(imageObject.toJSONString());
                    PostMsg(79, JSON.toJSONString(hp));
                    progDialog.setMessage("提交中 请耐心等待");
                    progDialog.show();
                }
            }
        });
    }

    /**
     * Puts the relate_file JSON from the inherited upload into hp and posts it with the same
     * command index as the direct path.
     */
    @Override
    protected void onUpImageSuccess(String relatefile) {
        super.onUpImageSuccess(relatefile);
        hp.setRelate_file(relatefile);
        PostMsg(79, JSON.toJSONString(hp));
    }

    HealthPerview hp;
    HealthRelateList hrl;
    private AppJsonNetComThread netComThread;

    /**
     * Starts a new AppJsonNetComThread for each post and reports to handler. The field keeps the
     * latest thread so handler can read its reply text. When offline, only a toast is shown.
     */
    private void PostMsg(int cmdx, String jsonString) {
        if (!CommonUtils.isNetWorkConnected(ClientHealthEdit.this)) {
            CommonUtils.TostMessage(ClientHealthEdit.this, "网络不可用，请检查网络连接");
        } else {
            netComThread = new AppJsonNetComThread(handler);
            netComThread.setCmdIndex(cmdx);
            netComThread.SetJsonStr(jsonString);
            netComThread.start();
        }
    }

    /**
     * Built on the creating thread's looper, which is the UI thread here, so it can touch views
     * directly.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message before the result is inspected.
            progDialog.dismiss();
            String returuString = netComThread.getRetnString();
            // A reply with what 23 carries a BaseError; a nonzero errcode shows the server message
            // and keeps the screen open. A message with what 0 shows a generic failure toast. Any
            // other value only closes the dialog.
            if (msg.what == 23) {
                BaseError error = JSON.parseObject(returuString, BaseError.class);
                if (error.getErrcode() != 0) {
                    CommonUtils.TostMessage(ClientHealthEdit.this, error.getErrmsg());
                    return;
                } else {
                    MedicalRecord recdb = new MedicalRecord(ClientHealthEdit.this);
                    JSONObject jsonObject = JSONObject.parseObject(error.getResponse());
                    int mid = jsonObject.getIntValue("medical_id");
                    jsonObject.getLongValue("upload_time");
                    // A new record adopts the server's medical_id. The local row keyed by getMid,
                    // if positive, is deleted so the saved copy takes its place.
                    if (hp.getMedical_id() == 0) {
                        hp.setMedical_id(mid);
                        if (hp.getMid() > 0) {
                            recdb.DeleteRecord(hp.getMid());
                        }
                    }
                    // Before the local save, upload_time is cleared and user_id becomes the
                    // patient id, so the stored copy differs from what was posted.
                    hp.setUpload_time(0);
                    hp.setUser_id(client_id);
                    recdb.SaveRecord(hp);
                    CommonUtils.TostMessage(ClientHealthEdit.this, "提交成功");
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (msg.what == 0) {
                CommonUtils.TostMessage(ClientHealthEdit.this, "提交失败 请稍后重试");
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled picker or dialog, are ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == RECORDTYPE) {
                String setString = data.getStringExtra("CHTYPE");
                // An empty choice only shows the placeholder text; hp keeps its previous type.
                if (CommonUtils.stringIsNullOrEmpty(setString))
                    recordType.setText("未设置");
                else {
                    recordType.setText(setString);
                    hp.setMedical_record_type(setString);
                }
            }
            // A confirmed delete ends this screen with DELETE set to true in the result intent.
            if (requestCode == DELETECODE) {
                Intent intent = new Intent();
                intent.putExtra("DELETE", true);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }
}
