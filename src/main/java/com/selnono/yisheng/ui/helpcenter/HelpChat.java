/*
 * An activity that shows one help-center question thread and, for the thread's owner, lets them
 * reply with text or photos. onCreate reads the question from the intent extras and seeds helpList
 * with a header row, any extra question rows and a tip row. On the first resume, onResume builds
 * the network helpers and the adapter. It loads this user's own thread from the local table and
 * leaves updates to ChatSync. Any other thread is fetched once through ChatNet. Text replies go
 * straight to ChatSubmit. Photos are resized and copied by JunCardPhone, each uploaded as an
 * original and a thumbnail, and submitted once all uploads succeed. New-message events from the
 * chat SDK drive ChatSync and the notifier.
 */
package com.selnono.yisheng.ui.helpcenter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.util.PathUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.MDHxSdkHelper;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.QaChatDetailTable;
import com.selnono.yisheng.enums.MsgSystemFromEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.NetCallBack;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.client.fastrequest.FastRequestList;
import com.selnono.yisheng.ui.helpcenter.data.HelpChatListNet;
import com.selnono.yisheng.ui.helpcenter.data.HelpChatSubmit;
import com.selnono.yisheng.ui.helpcenter.data.HelpSyncMyNet;
import com.selnono.yisheng.ui.imagechoice.ImageViewActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.FileUtils;
import com.selnono.yisheng.utils.ImageUtils;
import com.selnono.yisheng.utils.MD5;
import com.selnono.yisheng.utils.MessageUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.selnono.yisheng.widget.PasteEditText;

import hxlib.controller.HXSDKHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity registers itself as a chat SDK event listener in onResume and removes itself in
 * onStop, so onEvent only fires while the activity is started.
 */
public class HelpChat extends BaseActivity implements OnClickListener, EMEventListener {
    /**
     * Only passed on to HelpChatAdapter.
     */
    private boolean isBest = false;
    /**
     * The footer with the all-answers button is added only when this is true and the thread's
     * doctorid equals the logged-in user id.
     */
    private boolean isFromMy = false;
    private HelpMsg helpMsg;
    private int chatid;
    private int doctorid;
    private String doctorname;
    /**
     * Rows shared with the adapter. It starts with a type-100 header, then any type-101 extra
     * rows, then a type-102 tip row, and chat rows are appended after those. Every change is
     * followed by notifyDataSetChanged.
     */
    private List<HelpMsgDetail> helpList;
    private HelpChatListNet ChatNet;
    private HelpSyncMyNet ChatSync;
    private HelpChatSubmit ChatSubmit;
    private HelpChatAdapter adapter;
    private CustomProgressDialog progDialog;
    private InputMethodManager manager;
    private ListView hmchatlist;
    private TextView helpChattitle;
    private PasteEditText mEditTextContent;
    private RelativeLayout edittext_layout;
    private View buttonSend;
    private LinearLayout btnContainer;
    private Button btnMore;
    private TextView btnAll;
    private LinearLayout bar_bottom;
    /**
     * Set by selectPicFromCamera and read back when the camera returns with request code 14.
     */
    File cameraFile;
    QaChatDetailTable DBdetail;
    /**
     * Counts successful uploads in the current batch and is compared against UPLOADFILECOUNT in
     * onSuccess.
     */
    int SUCCESSFILECOUNT;
    /**
     * Planned uploads in the batch, two per image (original and thumbnail).
     */
    int UPLOADFILECOUNT;
    /**
     * Failure count shared by all uploads of a batch, reset only by UpdateLoadRelateFile.
     */
    int ERROTCOUNT;
    /**
     * MD5 names of the images prepared for the current batch. It is cleared before each batch,
     * filled by JunCardPhone and sent as the "image" array after the uploads finish.
     */
    private List<String> photoList = new ArrayList<String>();
    /**
     * Suffixes appended to an image's MD5 to form the thumbnail and original file names, both in
     * the temp dir and in the per-user dir.
     */
    String thumb = "_thumb.jpg";
    String oragin = "_origin.jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or the window feature
        // request fails.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_chatlist);
        Bundle b = this.getIntent().getExtras();
        // Without extras the activity finishes at once. Android then goes straight to onDestroy
        // without onResume, which is why onDestroy null-checks its helpers.
        if (b == null) {
            finish();
        } else {
            doctorid = b.getInt("DOCTORID", 0);
            doctorname = b.getString("DOCNAME");
            isBest = b.getBoolean("ISBEST", false);
            isFromMy = b.getBoolean("ISMY", false);
            // helpList must exist before initTopMeg, which appends the seed rows to it.
            helpList = new ArrayList<>();
            // "MSG" carries the question as a JSON string of HelpMsg. The footer button sends it
            // on in the same form.
            helpMsg = JSON.parseObject(b.getString("MSG"), HelpMsg.class);
            chatid = helpMsg.getChat_id();
            initTopMeg(helpMsg);
            manager = ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE));
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            progDialog = new CustomProgressDialog(this);
            progDialog.setCanceledOnTouchOutside(false);
            helpChattitle = (TextView) findViewById(R.id.help_chatlist_title);
            hmchatlist = (ListView) findViewById(R.id.help_chat_list);
            mEditTextContent = (PasteEditText) findViewById(R.id.help_sendmessage);
            edittext_layout = (RelativeLayout) findViewById(R.id.edittext_layout);
            buttonSend = findViewById(R.id.btn_send);
            btnMore = (Button) findViewById(R.id.btn_more);
            btnContainer = (LinearLayout) findViewById(R.id.ll_btn_container);
            edittext_layout
                    .setBackgroundResource(R.drawable.input_bar_bg_normal);
            edittext_layout.requestFocus();
            bar_bottom = (LinearLayout) findViewById(R.id.bar_bottom);
            // The footer is inflated in every case so the btnAll lookup below succeeds, but it is
            // attached to the list only for the user's own thread.
            RelativeLayout footer_viewlayout = (RelativeLayout) LayoutInflater
                    .from(this).inflate(R.layout.help_chat_footerview, null);
            if (doctorid == Config.APP_USERID && isFromMy) {
                hmchatlist.addFooterView(footer_viewlayout);
            } else {
                helpChattitle.setText(doctorname);
            }
            btnAll = (TextView) footer_viewlayout
                    .findViewById(R.id.btn_all_answer);
            btnAll.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HelpChat.this, HelpDetailActivity.class);
                    intent.putExtra("MSG", JSON.toJSONString(helpMsg));
                    startActivity(intent);
                }
            });
            initClickView();
        }
    }

    /**
     * Wires the input box. Focus switches the bar background. Typing any character swaps the more
     * button for the send button, and clearing the text swaps them back.
     */
    void initClickView() {
        mEditTextContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    edittext_layout
                            .setBackgroundResource(R.drawable.input_bar_bg_active);
                } else{
                    edittext_layout
                            .setBackgroundResource(R.drawable.input_bar_bg_normal);
                }

            }
        });

        mEditTextContent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                edittext_layout
                        .setBackgroundResource(R.drawable.input_bar_bg_active);
                // Tapping the box closes the extra-buttons panel, so the panel and the keyboard
                // are not shown together.
                btnContainer.setVisibility(View.GONE);

            }
        });

        mEditTextContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (!TextUtils.isEmpty(s)) {
                    btnMore.setVisibility(View.GONE);
                    buttonSend.setVisibility(View.VISIBLE);

                } else {
                    btnMore.setVisibility(View.VISIBLE);
                    buttonSend.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Read status and listener registration repeat on every resume. The ChatNet == null block runs
     * only on the first resume, so rows are not loaded twice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DBdetail == null) {
            DBdetail = new QaChatDetailTable(this);
        }
        // Marks this chat as read locally each time the screen comes back.
        DBdetail.updateReadStatus(chatid);
        // 环信SDK
        MDHxSdkHelper sdkHelper = (MDHxSdkHelper) HXSDKHelper.getInstance();
        sdkHelper.pushActivity(this);
        EMChatManager.getInstance().registerEventListener(this,
                new EMNotifierEvent.Event[]{Event.EventNewMessage});
        if (ChatNet == null) {
            ChatNet = new HelpChatListNet(this, new NetCallBack() {
                @Override
                public void CallBack(boolean isSuccess, int error_no,
                                     Object... arg) {
                    if (isSuccess) {
                        // The helper hands the fetched rows over in arg[0]. The adapter used here
                        // is assigned further down in this same block.
                        if (arg[0] != null) {
                            helpList.addAll((List<HelpMsgDetail>) arg[0]);
                            adapter.notifyDataSetChanged();
                        }
                    }

                }
            });

            // For the user's own thread the list always scrolls to the newest row, and the stored
            // rows are loaded from the local table. ChatSync is only created here, and in this
            // class it is driven solely from onEvent.
            if (doctorid == Config.APP_USERID) {
                hmchatlist.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                helpList.addAll(DBdetail.getAll(chatid));
                ChatSync = new HelpSyncMyNet(this, new NetCallBack() {
                    @Override
                    public void CallBack(boolean isSuccess, int error_no,
                                         Object... arg) {
                        if (isSuccess) {
                            // The sync result arrives in arg[1]. Rows are kept only if their
                            // chat_id matches this chat, and the chat is then marked read again
                            // because the new rows are already on screen.
                            if (arg[1] != null) {
                                List<HelpMsgDetail> listmsg = (List<HelpMsgDetail>) arg[1];
                                for (HelpMsgDetail hd : listmsg) {
                                    if (hd.getChat_id() == chatid) {
                                        helpList.add(hd);
                                    }
                                }
                                if (DBdetail == null) {
                                    DBdetail = new QaChatDetailTable(HelpChat.this);
                                }
                                DBdetail.updateReadStatus(chatid);
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }
                });

            } else {
                // Other people's threads are fetched remotely with command 89, using this chat,
                // its patient and the doctor id.
                ChatNet.getChatList(89, chatid, helpMsg.getPatient_id(),
                        doctorid);
            }
            adapter = new HelpChatAdapter(this, helpList, isBest);
            hmchatlist.setAdapter(adapter);
            // For this title, the soft keyboard is toggled after 500 ms. The one-shot timer
            // cancels itself after its first run.
            if (doctorname != null && doctorname.equals("我来回答")) {
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) mEditTextContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        timer.cancel();
                    }
                }, 500);
            }
        }
        // The reply bar appears only on the user's own thread and only when the question's stage
        // is not 10. Otherwise it stays hidden.
        if (doctorid == Config.APP_USERID && helpMsg.getStage() != 10) {
            bar_bottom.setVisibility(View.VISIBLE);
            // ChatSubmit serves both text and image replies. Its callback always dismisses the
            // progress dialog. On success it clears the input box and appends only the returned
            // rows whose chat_id equals this chat.
            if (ChatSubmit == null) {
                ChatSubmit = new HelpChatSubmit(this,
                        new NetCallBack() {

                            @Override
                            public void CallBack(boolean isSuccess,
                                                 int error_no, Object... arg) {
                                progDialog.dismiss();
                                if (isSuccess && arg[0] != null) {
                                    mEditTextContent.setText("");
                                    List<HelpMsgDetail> listmsg = (List<HelpMsgDetail>) arg[0];
                                    for (HelpMsgDetail hd : listmsg) {
                                        if (hd.getChat_id() == chatid) {
                                            helpList.add(hd);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }

                            }
                        });
                if (doctorid == Config.APP_USERID) {
                    // The read status is reported to the server once, when the submitter is first
                    // created.
                    ChatSubmit.SubReadStatus(chatid);
                }
            }
        } else {
            bar_bottom.setVisibility(View.GONE);
        }

    }

    /**
     * Undoes the activity push and listener registration done in onResume.
     */
    protected void onStop() {
        super.onStop();
        MDHxSdkHelper sdkHelper = (MDHxSdkHelper) HXSDKHelper.getInstance();
        sdkHelper.popActivity(this);
        EMChatManager.getInstance().unregisterEventListener(this);
    }


    /**
     * Each helper may still be null because it is only created in onResume or under its
     * conditions.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (ChatNet != null) {
            ChatNet.onDestory();
        }
        if (ChatSubmit != null) {
            ChatSubmit.onDestory();
        }
        if (ChatSync != null) {
            ChatSync.onDestory();
        }

    }

    /**
     * Entry point that only toggles the extra-buttons panel through more.
     */
    public void editClick(View v) {
        more(btnContainer);
    }

    public void onClick(View view) {
        int id = view.getId();
        // An empty reply shows a toast and sends nothing. Otherwise the text is submitted with
        // command 90, an empty JSON attachment and the last local time. The dialog is closed by
        // the ChatSubmit callback.
        if (id == R.id.btn_send) {
            String s = mEditTextContent.getText().toString();
            if (CommonUtils.stringIsNullOrEmpty(s)) {
                CommonUtils.TostMessage(this, "回复不能为空");
            } else {
                ChatSubmit.Submit(90, chatid, helpMsg.getPatient_id(), s,
                        "{}", DBdetail.getLastTime());
                progDialog.show();
            }
        } else if (id == R.id.btn_picture) {
            selectPicFromLocal();
        } else if (id == R.id.btn_take_picture) {
            selectPicFromCamera();
        } else if (id == R.id.btn_fast_request) {
            Intent intent = new Intent(HelpChat.this, FastRequestList.class);
            // Request codes handled in onActivityResult are 11 for the gallery picker, 14 for the
            // camera and 16 for a canned reply.
            startActivityForResult(intent, 16);

        }
    }

    /**
     * Back first closes an open extra-buttons panel and only leaves the screen when the panel is
     * already hidden.
     */
    public void onBackPressed() {
        if (btnContainer.getVisibility() == View.VISIBLE) {
            btnContainer.setVisibility(View.GONE);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Converts the question into display rows. For example, a question whose ext_message holds two
     * entries gives rows of types 100, 101, 101 and 102.
     */
    void initTopMeg(HelpMsg msg) {
        HelpMsgDetail d = new HelpMsgDetail();
        d.setAge(msg.getAge());
        d.setChat_id(msg.getChat_id());
        d.setCreate_time(msg.getCreate_time());
        d.setLogo(msg.getLogo());
        d.setMessage(msg.getMessage());
        d.setMsg_type(100);
        d.setSex(msg.getSex());
        d.setRelate_file(msg.getRelate_file());
        d.setPatient_id(msg.getPatient_id());
        helpList.add(d);
        // The extra entries are parsed only when checkNetString accepts the raw string, and every
        // parsed entry is retagged as type 101.
        if (CommonUtils.checkNetString(msg.getExt_message())) {
            List<HelpMsgDetail> msgExts = JSON.parseArray(
                    msg.getExt_message(), HelpMsgDetail.class);
            if (msgExts.size() > 0) {
                for (HelpMsgDetail detail : msgExts) {
                    detail.setMsg_type(101);
                }
                helpList.addAll(msgExts);
            }

        }

        // An otherwise empty row whose only role is its type 102.
        HelpMsgDetail hpExTip = new HelpMsgDetail();
        hpExTip.setMsg_type(102);
        helpList.add(hpExTip);

    }

    /*************************************
     * 图片选择
     **********************************/
    public void selectPicFromLocal() {
        Intent intent = new Intent(this, ImageViewActivity.class);
        startActivityForResult(intent, 11);
    }

    /**
     * Uses the image path, the user name and the current millis to make a unique file for the
     * camera to write into. mkdirs makes sure the folder exists before the camera app writes
     * there.
     */
    public void selectPicFromCamera() {
        if (!CommonUtils.isExitsSdcard()) {
            CommonUtils.TostMessage(this, "SD卡不存在，不能拍照");
            return;
        }
        cameraFile = new File(PathUtil.getInstance().getImagePath(),
                MDApplication.getInstance().getUserName()
                        + System.currentTimeMillis() + ".jpg");
        cameraFile.getParentFile().mkdirs();
        startActivityForResult(
                new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(cameraFile)), 14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            if (requestCode == 11) {
                if (data != null) {
                    // The batch list is emptied, then each picked path is prepared in turn before
                    // uploading begins, so photoList holds exactly the images of this pick that
                    // decoded.
                    photoList.clear();
                    ArrayList<String> imagelist = data
                            .getStringArrayListExtra("SELIMAGES");
                    if (imagelist != null && imagelist.size() > 0) {
                        progDialog.show();
                        for (String ss : imagelist) {
                            JunCardPhone(1, ss);
                        }
                        UpdateLoadRelateFile(photoList, "chat_record");
                    }

                }

            } else if (requestCode == 14) {
                // The upload only starts if the camera actually wrote the file.
                if (cameraFile != null && cameraFile.exists()) {
                    photoList.clear();
                    progDialog.show();
                    JunCardPhone(1, cameraFile.getAbsolutePath());
                    UpdateLoadRelateFile(photoList, "chat_record");
                }
            } else if (requestCode == 16) {

                // The canned reply is only placed in the box with the cursor at its end. It is not
                // sent until the user presses send.
                String fastrequest = data.getStringExtra("FASTTXT");
                if (!CommonUtils.stringIsNullOrEmpty(fastrequest)) {
                    mEditTextContent.setText(fastrequest);
                    mEditTextContent.setSelection(fastrequest.length());
                }
            } else if (requestCode == 112) {
                finish();
            }
        }
    }

    /**
     * Hides the keyboard only if the window is not already in the hidden input state and some view
     * has focus to take the window token from.
     */
    private void hideKeyboard() {
        if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            // 隐藏软键盘
            if (getCurrentFocus() != null)
                manager.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Toggles the extra-buttons panel and hides the keyboard before showing the panel.
     */
    public void more(View view) {
        if (btnContainer.getVisibility() == View.VISIBLE) {
            btnContainer.setVisibility(View.GONE);

        } else {
            hideKeyboard();
            btnContainer.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Decodes the image sampled to screen width and rotates it by its stored orientation. It then
     * writes an original and a thumbnail and records the original's MD5. If decoding returns null,
     * nothing is added and the image is dropped from the batch.
     */
    void JunCardPhone(int cid, String pathString) {
        Bitmap bps = ImageUtils.decodeSampledBitmapFromResource(pathString,
                Config.APP_SCREN_WIDTH);
        if (bps != null) {
            int degree = ImageUtils.readPictureDegree(pathString);
            if (degree > 0) {
                bps = ImageUtils.RotateBitmap(degree, bps);
            }
            Bitmap SmallBtmap;
            // The thumbnail's short side becomes 90 and the long side keeps the ratio using
            // integer division. For example, 1200x800 gives 800/90 = 8, then 1200/8 = 150, for a
            // 150x90 thumbnail. Square images, or images with a short side of 90 or less, use the
            // full bitmap as the thumbnail.
            if (bps.getWidth() > bps.getHeight() && bps.getHeight() > 90) {
                SmallBtmap = ThumbnailUtils.extractThumbnail(bps,
                        (bps.getWidth() / (bps.getHeight() / 90)), 90);
                SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);

            } else if (bps.getHeight() > bps.getWidth() && bps.getWidth() > 90) {
                SmallBtmap = ThumbnailUtils.extractThumbnail(bps, 90,
                        (bps.getHeight() / (bps.getWidth() / 90)));
                SmallBtmap = ImageUtils.getScaleBitmap(SmallBtmap);
            } else {
                SmallBtmap = bps;
            }
            // Both files are first written to fixed temp names that each call overwrites. The
            // content MD5 of the original then names the copies kept in the per-user folder.
            String tempOrgPath = Config.APP_TEMP_DIR + File.separator + "temp"
                    + oragin;
            String tempThumbPath = Config.APP_TEMP_DIR + File.separator
                    + "temp" + thumb;
            ImageUtils.saveBitmap(bps, tempOrgPath);
            ImageUtils.saveBitmap(SmallBtmap, tempThumbPath);
            String orgmd5 = MD5.md5sum(tempOrgPath);
            FileUtils.copyFile(tempOrgPath, Config.APP_DIR + Config.APP_USERID
                    + File.separator + orgmd5 + oragin);
            FileUtils.copyFile(tempThumbPath, Config.APP_DIR + Config.APP_USERID
                    + File.separator + orgmd5 + thumb);
            photoList.add(orgmd5);
            SmallBtmap.recycle();
            bps.recycle();
        }
    }

    /**
     * Starts one batch. For each MD5 whose original exists, it uploads the original with is_thumb
     * 0 and the thumbnail with is_thumb 1. Three images give UPLOADFILECOUNT 6. If no original
     * exists, the dialog is dismissed and nothing is submitted.
     */
    void UpdateLoadRelateFile(List<String> files, String des) {
        SUCCESSFILECOUNT = 0;
        UPLOADFILECOUNT = 0;
        ERROTCOUNT = 0;

        for (String lt : files) {
            String fullpath = Config.APP_DIR + Config.APP_USERID
                    + File.separator + lt + oragin;
            File ff = new File(fullpath);
            if (ff.exists()) {
                // Both files are filed under the "medical_record" app path, with the caller's
                // description.
                List<NameValuePair> listnames1 = GetUpNameList("medical_record",
                        fullpath, 0, lt, des);
                UPLOADFILECOUNT++;
                upload(fullpath, listnames1);
                String full_thum = Config.APP_DIR + Config.APP_USERID
                        + File.separator + lt + thumb;
                List<NameValuePair> listnames = GetUpNameList("medical_record",
                        full_thum, 1, lt, des);
                UPLOADFILECOUNT++;
                upload(full_thum, listnames);
            }
        }
        if (UPLOADFILECOUNT > 0)
            progDialog.show();
        else
            progDialog.dismiss();

    }

    /**
     * Builds the form fields sent with each file. The size is read from the file when the list is
     * built, and upload_time is the current millis divided by 1000, which gives whole seconds.
     */
    public List<NameValuePair> GetUpNameList(String ap_path, String filepath,
                                             int is_thumb, String md5String, String desption) {
        List<NameValuePair> plist2 = new ArrayList<NameValuePair>();
        plist2.add(new BasicNameValuePair("user_id", Config.APP_USERID + ""));
        plist2.add(new BasicNameValuePair("type", "1"));
        plist2.add(new BasicNameValuePair("app_path", ap_path));
        plist2.add(new BasicNameValuePair("suffix", "jpg"));
        String filesize = new File(filepath).length() + "";
        plist2.add(new BasicNameValuePair("size", filesize));
        String uptime = System.currentTimeMillis() / 1000 + "";
        plist2.add(new BasicNameValuePair("md5", md5String));
        plist2.add(new BasicNameValuePair("upload_time", uptime));
        plist2.add(new BasicNameValuePair("description", desption));
        plist2.add(new BasicNameValuePair("user_type", "2"));
        plist2.add(new BasicNameValuePair("token", Config.APP_TOKEN));
        plist2.add(new BasicNameValuePair("is_thumb", is_thumb + ""));
        return plist2;
    }

    /**
     * Sends one multipart POST with the file under "uploadedfile" plus the given fields to web
     * site entry 3, using a new HttpUtils each time.
     */
    private void upload(final String path, final List<NameValuePair> nlist) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("uploadedfile", new File(path));
        params.addBodyParameter(nlist);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppJsonCmdTransfer.getWebSite(3),
                params, false, new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        LogUtil.i("stepone", "start");
                    }

                    @Override
                    public void onLoading(long total, long current,
                                          boolean isUploading) {

                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtil.i("stepone", "onFailure");
                        ERROTCOUNT++;
                        // ERROTCOUNT is shared by every upload of the batch. The first three
                        // failures re-send the same path and parameters, including the original
                        // upload_time. The fourth failure dismisses the dialog and stops retrying.
                        if (ERROTCOUNT > 3) {
                            progDialog.dismiss();
                            CommonUtils.TostMessage(HelpChat.this, "提交失败 请稍后重试 ");
                        } else {
                            upload(path, nlist);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // The chat message is submitted only when the success count reaches the
                        // planned count. For two images that is the fourth success. It carries
                        // empty text and a JSON object whose "image" array holds the batch's MD5s,
                        // and the dialog stays up until the ChatSubmit callback closes it.
                        SUCCESSFILECOUNT++;
                        LogUtil.i("success", SUCCESSFILECOUNT + ","
                                + UPLOADFILECOUNT);
                        if (SUCCESSFILECOUNT >= UPLOADFILECOUNT) {
                            JSONObject image = new JSONObject();
                            image.put("image", photoList);
                            ChatSubmit.Submit(90, chatid, helpMsg.getPatient_id(),
                                    "", image.toJSONString(), DBdetail.getLastTime());


                        }

                    }

                });
    }

    /**
     * Messages from the question-system sender trigger a sync from the last local time with
     * command 91. The vibrate and tone happen only when ChatSync exists, which is only on the
     * user's own thread. Any other sender goes to the general notifier, and the sender's unread
     * marker is updated.
     */
    public void onEvent(EMNotifierEvent event) {
        if (event.getEvent() == Event.EventNewMessage) { // 获取到新消息
            EMMessage message = (EMMessage) event.getData();
            if (message.getFrom().equals(
                    MsgSystemFromEnum.PATQUESTION.getIndex())) {//系统帖子回复提示
                if (ChatSync != null) {
                    ChatSync.getList(91, -1L,
                            DBdetail.getLastTime());
                    HXSDKHelper
                            .getInstance().getNotifier()
                            .viberateAndPlayTone(message);

                }
            } else {
                // 提示新消息
                HXSDKHelper.getInstance().getNotifier()
                        .onNewMsg(message);
                MessageUtils.getUnReadPointMessage(message.getFrom());
            }

        }

    }

}
