/*
 * Shows the phone's address book as a list and matches each number against the app's stored
 * contacts and the server. onResume calls InitDefaultData, which loads the stored rows and starts
 * an async query on phone numbers. MyAsyncQueryHandler builds LocalCVlist, the list behind the
 * adapter, and sends a sync request (command 61). handler merges the server's reply into
 * LocalCVlist and the database on a worker thread, then refreshes the list. The search box filters
 * LocalCVlist by number directly, or by name through a pinyin index whose results mHandler applies
 * only if no newer search has started. PostJson sends the per-row invite and add requests.
 */
package com.selnono.yisheng.ui.contact.telcontacts;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.ContactTelnumAdapter;
import com.selnono.yisheng.db.ContactsDb;
import com.selnono.yisheng.domain.ContactsEntity;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.ContactsStatusEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.net.bean.user.ContactParam;
import com.selnono.yisheng.net.bean.user.UserContactsSync;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.contact.SendCheckMsg;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PinyinTool;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.entity.StringEntity;

/*
 * 手机联系人列表
 */
public class AddContact_Telnum extends BaseActivity
{
    private ListView listview;
    private ContactTelnumAdapter adapter;
    /**
     * Runs the phone-number query off the main thread; the rows arrive in
     * MyAsyncQueryHandler.onQueryComplete.
     */
    private AsyncQueryHandler asyncQuery;
    CustomProgressDialog progDialog;
    /**
     * Thread of the latest PostMsg call; the 61 branch of handler reads its reply from this field,
     * so a newer PostMsg replaces where that reply is read from.
     */
    AppJsonNetComThread netComThread;
    /**
     * Hashed numbers of the rows already in ContactsDb, filled by InitDefaultData and used to tell
     * known phone contacts from new ones.
     */
    List<String> dbMobileMd5List = new ArrayList<String>();
    /**
     * Phone contacts whose hash is not in the database yet, as hash plus display name; sent with
     * the sync request.
     */
    List<ContactParam> addMobileMd5 = new ArrayList<ContactParam>();
    /**
     * Database rows loaded before the query; searched by hash to copy status, logo and user id
     * onto matching phone contacts.
     */
    List<ContactsEntity> DblistContacts;
    /**
     * Numbers already seen in the query, used to drop repeats. The key is the number with spaces
     * removed but before +86 is cut, so "+8613800000000" and "13800000000" are two different keys.
     */
    List<String> localNumberList = new ArrayList<String>();
    /**
     * Master list: one entry per kept phone number, with rows that have a non-zero status moved to
     * the front. The adapter, the search paths and the server merge all read or reorder it.
     */
    List<ContactsEntity> LocalCVlist = new ArrayList<ContactsEntity>();
    EditText edtReseach;
    ImageView ivDeleteText;
    ContactsDb dbcontact;
    /**
     * Cleared and refilled on each search, by the digit branch of the watcher or by mHandler for
     * name searches.
     */
    ArrayList<ContactsEntity> reseachlist = new ArrayList<ContactsEntity>(); //查询结果
    /**
     * Raised on each text change and after the merge. A name search carries the value it started
     * with, and its result is used only if the counter has not moved since.
     */
    int searchSeq = 0;
    boolean hasInitPingTool = false; //是否已经初始化了资源，
    List<String> localNameList; //所有通讯录姓名的集合
    Sildbar_Contacts sidebar;
    /**
     * Built on the first name search: lowercase, no tone marks, ü written as v.
     */
    HanyuPinyinOutputFormat spellFormat; //输出格式

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Sets up the list, letter sidebar, async query handler, row taps and search box. Loading
        // waits for onResume.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_contact_telnum);
        progDialog = new CustomProgressDialog(this);
        listview = (ListView) findViewById(R.id.simple_telnum_listview);
        sidebar = (Sildbar_Contacts) findViewById(R.id.contacts_sidebar);
        sidebar.setListView(listview);
        asyncQuery = new MyAsyncQueryHandler(getContentResolver());
        // A row tap opens MyPreView for contacts already added. Any other status opens
        // ContactTelnumDetails with id, mobile, name and status.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Position is resolved through the adapter, so it refers to whichever list the
                // adapter shows at that moment, full or filtered.
                ContactsEntity ce = (ContactsEntity) adapter.getItem(position);
                if (ce != null && ce.getUser_status() == ContactsStatusEnum.ALREAD_ADD.getIndex())
                {
                    Intent intent = new Intent(AddContact_Telnum.this, MyPreView.class);
                    intent.putExtra("ID", ce.getUser_id());
                    startActivity(intent);
                } else
                {
                    if (ce != null)
                    {
                        Intent intent = new Intent(AddContact_Telnum.this, ContactTelnumDetails.class);
                        // Kept so that onResume can refresh this row's status when the details
                        // screen closes.
                        SelectPotion = position;
                        intent.putExtra("DID", ce.getUser_id());
                        intent.putExtra("MOBILE", ce.getMobile());
                        intent.putExtra("DOCNAME", ce.getLocalname());
                        intent.putExtra("STATUS", ce.getUser_status());
                        startActivity(intent);
                    }
                }
            }
        });
        edtReseach = (EditText) findViewById(R.id.etSearch);
        ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
        // Clearing the text fires the watcher, which restores the full list.
        ivDeleteText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                edtReseach.setText("");
            }
        });
        edtReseach.addTextChangedListener(textChangeWatch);

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // dbcontact is created only after the permission probe passes. Until then each resume
        // calls InitDefaultData again.
        if (dbcontact == null)
        {
            InitDefaultData();
        } else
        {
            // Refresh only the row last opened or acted on. SelectPotion stays -1 until a row is
            // tapped or its button used.
            if (SelectPotion >= 0 && adapter != null)
            {
                ContactsEntity ce = (ContactsEntity) adapter.getItem(SelectPotion);
                if (ce != null)
                {
                    // Starts from the status stored in the database; a known relation below
                    // overrides it.
                    int status = dbcontact.getStatus(ce.getMobile_md5());
                    //查询关系
                    if (ce.getUser_id() > 0)
                    {
                        // Relation lookup with type 2. md.status 0, 1 and 2 map to ALREAD_ADD,
                        // PENDING_ADD and PREPADRE_ADD; any other value keeps the stored status.
                        MDGroups md = MDApplication.getInstance().getPersonInfo(ce.getUser_id(), 2);
                        if (md != null)
                        {
                            if (md.status == 0)
                            {
                                ce.setUser_status(ContactsStatusEnum.ALREAD_ADD.getIndex());
                                status = ContactsStatusEnum.ALREAD_ADD.getIndex();
                            } else if (md.status == 1)
                            {
                                ce.setUser_status(ContactsStatusEnum.PENDING_ADD.getIndex());
                                status = ContactsStatusEnum.PENDING_ADD.getIndex();
                            } else if (md.status == 2)
                            {
                                ce.setUser_status(ContactsStatusEnum.PREPADRE_ADD.getIndex());
                                status = ContactsStatusEnum.PREPADRE_ADD.getIndex();
                            }
                        }

                    }
                    if (adapter != null)
                        adapter.updateStatus(SelectPotion, status);
                    // Copies the status to every master-list entry with the same mobile, so
                    // clearing a search shows the same state.
                    for (ContactsEntity ct : LocalCVlist)
                    {
                        if (ct.getMobile().equals(ce.getMobile()))
                        {
                            ct.setUser_status(status);
                        }
                    }
                }
            }
        }
    }

    /**
     * 初始化，启动查询
     */
    void InitDefaultData()
    {
        // SecurityException from the probe query is caught below and shows the same message as an
        // empty result.
        try
        {
            //先探测有无联系人权限。
            Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
            // A null cursor or one with zero rows both count as no access, so an empty address
            // book also shows the permission message.
            if (cursor != null && cursor.moveToFirst())
            {
                cursor.close();
                if (dbcontact == null)
                {
                    dbcontact = new ContactsDb(this);
                }
                // Loaded before the query starts, because onQueryComplete reads DblistContacts and
                // dbMobileMd5List.
                DblistContacts = dbcontact.getAllContacts();
                for (ContactsEntity ce : DblistContacts)
                {
                    dbMobileMd5List.add(ce.getMobile_md5());
                }
                Uri uri = Uri.parse("content://com.android.contacts/data/phones");
                // Column order matters: onQueryComplete reads name, number and sort key by index
                // 1, 2 and 3.
                String[] projection = {ContactsContract.Data._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.SORT_KEY_PRIMARY};
                // Token and cookie are not used. Rows come sorted by the localized sort key, so
                // unpinned rows follow the sidebar's letter order.
                asyncQuery.startQuery(0, null, uri, projection, null, null, "sort_key COLLATE LOCALIZED asc");
            } else
            {
                if (cursor != null)
                    cursor.close();
                CommonUtils.TostMessage(AddContact_Telnum.this, "无法获取您的手机联系人，可能是关闭了麦豆随访访问通讯录的权限，请到设置中开启。");
            }
        } catch (SecurityException e)
        {
            CommonUtils.TostMessage(AddContact_Telnum.this, "无法获取您的手机联系人，可能是关闭了麦豆随访访问通讯录的权限，请到设置中开启。");
        }

    }


    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending sync and merge messages so they are not handled after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Receives the phone-number rows, builds LocalCVlist and the adapter, then starts the server
     * sync.
     */
    private class MyAsyncQueryHandler extends AsyncQueryHandler
    {


        public MyAsyncQueryHandler(ContentResolver cr)
        {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, final Cursor cursor)
        {
            // A null or empty result leaves the list unset and sends no sync request.
            if (cursor != null && cursor.getCount() > 0)
            {
                // Replaced, not cleared: entries from any earlier run are dropped.
                LocalCVlist = new ArrayList<ContactsEntity>();

                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++)
                {
                    ContactsEntity cv = new ContactsEntity();
                    cursor.moveToPosition(i);
                    String name = cursor.getString(1);
                    // Spaces are removed before any test, so "138 0000 0000" becomes
                    // "13800000000".
                    String number = cursor.getString(2) == null ? "" : cursor.getString(2).replaceAll(" ", "");

                    String sortKey = cursor.getString(3);
                    // Rows without a number are skipped before the repeat check, so they never
                    // enter localNumberList.
                    if (!CommonUtils.stringIsNullOrEmpty(number))
                    {
                        // Example: "+86 138 0000 0000" becomes "+8613800000000" after spaces go,
                        // and the mobile stored is "13800000000".
                        if (number.startsWith("+86"))
                        {
                            cv.setLocalname(name);
                            cv.setMobile(number.substring(3));
                            cv.setSortkey(sortKey);
                        } else
                        {
                            cv.setLocalname(name);
                            cv.setMobile(number);
                            cv.setSortkey(sortKey);
                        }

                    } else
                    {
                        continue;
                    }

                    if (localNumberList.contains(number))
                    {
                        continue;
                    } else
                    {
                        localNumberList.add(number);
                    }
                    // The app user's own number is never listed or sent to the server.
                    if (Config.DOC_PERSON.mobile.equals(cv.getMobile()))
                    {
                        continue;
                    }
                    // The hashed mobile is the key that links phone rows, database rows and server
                    // rows.
                    String md5mobile = CommonUtils.get_crypt(cv.getMobile());
                    cv.setMobile_md5(md5mobile); //初始化加密数据
                    // A known number takes status, logo and user id from the first database row
                    // with the same hash.
                    if (dbMobileMd5List.contains(md5mobile))
                    {
                        for (ContactsEntity ce : DblistContacts)
                        {
                            if (ce.getMobile_md5().equals(md5mobile))
                            {
                                cv.setUser_status(ce.getUser_status());
                                cv.setLogo(ce.getLogo());
                                cv.setUser_status(ce.getUser_status());
                                cv.setUser_id(ce.getUser_id());
                                //查询关系
                                if (cv.getUser_id() != 0)
                                {
                                    MDGroups md = MDApplication.getInstance().getPersonInfo(cv.getUser_id(), 2);
                                    if (md != null)
                                    {
                                        if (md.status == 0)
                                        {
                                            cv.setUser_status(ContactsStatusEnum.ALREAD_ADD.getIndex());
                                        } else if (md.status == 1)
                                        {
                                            cv.setUser_status(ContactsStatusEnum.PENDING_ADD.getIndex());
                                        } else if (md.status == 2)
                                        {
                                            cv.setUser_status(ContactsStatusEnum.PREPADRE_ADD.getIndex());
                                        }
                                    }

                                }
                                break;
                            }
                        }
                    } else
                    {
                        // Unknown numbers are queued for upload with the raw display name.
                        ContactParam cp = new ContactParam();
                        cp.setMobile_md5(md5mobile);
                        cp.setName(name);
                        addMobileMd5.add(cp);
                    }
                    // Status-0 rows keep the sorted order. Any other status is pinned: its sort
                    // key is blanked and it is inserted at index 0, so pinned rows end up in
                    // reverse query order. Pinned A then pinned B gives B, A, then the rest.
                    if (cv.getUser_status() == 0)
                    {
                        LocalCVlist.add(cv);
                    } else
                    //有关系的客户置顶
                    {
                        cv.setSortkey("");
                        LocalCVlist.add(0, cv);
                    }

                }

                if (LocalCVlist.size() > 0)
                {
                    // The adapter and the search paths use the same LocalCVlist reference that the
                    // merge later reorders.
                    adapter = new ContactTelnumAdapter(AddContact_Telnum.this, LocalCVlist, true);
                    listview.setAdapter(adapter);
                    // A row button either checks an uninvited number or starts adding a known
                    // user; for other statuses it does nothing.
                    adapter.AddButtonClick = new ContactTelnumAdapter.IContactAdd()
                    {
                        @Override
                        public void ItemClick(int postion)
                        {
                            ContactsEntity ce = (ContactsEntity) adapter.getItem(postion);
                            if (ce != null)
                            {
                                BaseGet baseget = new BaseGet();
                                baseget.setToken(Config.APP_TOKEN);
                                baseget.setUser_id(Config.APP_USERID);
                                // Not-yet-invited rows send the mobile as command 62; PostJson
                                // treats the reply as asktype 0.
                                if (ce.getUser_status() == ContactsStatusEnum.PERPARE_INVITE.getIndex())
                                {
                                    SelectPotion = postion;
                                    baseget.setMobile(ce.getMobile());

                                    PostJson(JSON.toJSONString(baseget), 62, 0, postion);
                                } else if (ce.getUser_id() > 0 && ce.getUser_status() == ContactsStatusEnum.PREPADRE_ADD.getIndex())
                                {
                                    SelectPotion = postion;
                                    baseget.setSearch_id(ce.getUser_id());
                                    // Registered users who can be added send their id as command
                                    // 17; the reply opens the request screen (asktype 1).
                                    PostJson(JSON.toJSONString(baseget), 17, 1, postion);
                                }
                            }
                        }
                    };
                }
                // Closed only after every row is read, because the loop moves through the cursor
                // by position.
                cursor.close();
                UserContactsSync us = new UserContactsSync();
                us.setToken(Config.APP_TOKEN);
                us.setUser_id(Config.APP_USERID);
                // With no new numbers the contacts field is left unset. begin_date from the
                // database limits the reply to later changes.
                if (addMobileMd5.size() > 0)
                    us.setContacts(addMobileMd5);
                us.setBegin_date(dbcontact.getLastUpateTime());
                // The wait message is shown only when the database had no contacts, so repeat
                // visits show an empty dialog.
                if (dbMobileMd5List.size() == 0)
                    PostMsg(61, JSON.toJSONString(us), false, "正在同步您的通讯录,请稍等");
                else
                    PostMsg(61, JSON.toJSONString(us), false, "");
            } else if (cursor != null)
            {
                cursor.close();
            }
        }
    }

    /**
     * Starts a background request for the command and shows the progress dialog. The reply is
     * handled by handler, whose message code tells failure (0) from the command's result.
     */
    private void PostMsg(int cmdid, String postring, boolean cancelAble, String msg)
    {
        if (progDialog == null)
            progDialog = new CustomProgressDialog(this);
        progDialog.setCanceledOnTouchOutside(cancelAble);
        progDialog.setMessage(msg);
        // A new thread per call; netComThread then points at it, and the 61 branch reads the reply
        // from it.
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();

        progDialog.show();
    }

    /**
     * Bound to the looper of the thread that builds the activity, so its branches run there and
     * may touch views.
     */
    Handler handler = new Handler(Looper.myLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Code 0 is treated as a network failure: dismiss and notify.
            if (msg.what == 0)
            {
                progDialog.dismiss();
                CommonUtils.TostMessage(AddContact_Telnum.this, "请求服务器失败 请检查网络连接");
            } else if (msg.what == 61)
            {

                // The reply is wrapped in BaseError; a non-zero errcode shows errmsg and stops.
                final BaseError basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                if (basedata.getErrcode() != 0)
                {

                    progDialog.dismiss();
                    CommonUtils.TostMessage(AddContact_Telnum.this, basedata.getErrmsg());

                } else
                {
                    // A response that passes checkNetString is merged on a worker thread;
                    // otherwise the dialog simply closes.
                    if (CommonUtils.checkNetString(basedata.getResponse()))
                    {
                        new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // k counts the entries scanned in LocalCVlist, so after a match it
                                // is the index of that entry.
                                int k = -1;
                                boolean finddata = false;
                                List<ContactsEntity> listEntiy = JSON.parseArray(basedata.getResponse(), ContactsEntity.class);
                                if (dbcontact == null)
                                    dbcontact = new ContactsDb(AddContact_Telnum.this);
                                // Each server entry is matched to a phone entry by hash. A match
                                // takes time, logo, status and user id, then the relation
                                // override.
                                for (int i = 0; i < listEntiy.size(); i++)
                                {
                                    ContactsEntity ce = listEntiy.get(i);
                                     finddata = false;
                                    k=-1;
                                    for (ContactsEntity cy : LocalCVlist)
                                    {
                                        k++;
                                        if (cy.getMobile_md5().equals(ce.getMobile_md5()))
                                        {
                                            cy.setCreate_time(ce.getCreate_time());
                                            cy.setLogo(ce.getLogo());
                                            cy.setUser_status(ce.getUser_status());
                                            cy.setUser_id(ce.getUser_id());
                                            //查询关系
                                            if (cy.getUser_id() != 0)
                                            {
                                                MDGroups md = MDApplication.getInstance().getPersonInfo(cy.getUser_id(), 2);
                                                if (md != null)
                                                {
                                                    if (md.status == 0)
                                                    {
                                                        cy.setUser_status(ContactsStatusEnum.ALREAD_ADD.getIndex());
                                                    } else if (md.status == 1)
                                                    {
                                                        cy.setUser_status(ContactsStatusEnum.PENDING_ADD.getIndex());
                                                    } else if (md.status == 2)
                                                    {
                                                        cy.setUser_status(ContactsStatusEnum.PREPADRE_ADD.getIndex());
                                                    }
                                                }

                                            }
                                            finddata = true;
                                            break;
                                        }
                                    }
                                    // Server entries without a phone match are only stored in the
                                    // database, never shown.
                                    if (!finddata)
                                        dbcontact.InsertContact(ce);
                                    else
                                    {
                                        //添加已用，
                                        ContactsEntity cey = LocalCVlist.get(k);
                                        // Matched entries with a user id move to the front with a
                                        // blank sort key, like the pinned rows in onQueryComplete.
                                        if (cey.getUser_id() > 0)
                                        {
                                            cey.setSortkey("");
                                            LocalCVlist.remove(k);
                                            LocalCVlist.add(0, cey);
                                        }

                                    }
                                }
                                // Code 121 sends the database write and list refresh back to
                                // handler's thread.
                                handler.sendEmptyMessage(121);
                            }
                        }).start();
                    } else
                        progDialog.dismiss();
                }
            } else if (msg.what == 121)
            {

                // Stores the whole merged list, including server updates.
                dbcontact.InsertContact(LocalCVlist);
                if (adapter != null)
                    adapter.updateItem(LocalCVlist, true);
                // The merge may have reordered LocalCVlist, so the next name search rebuilds the
                // pinyin index.
                hasInitPingTool = false;
                // Invalidates any name search started before the merge, whose indices refer to the
                // old order.
                searchSeq++;
                progDialog.dismiss();
            } else
            {
                progDialog.dismiss();
            }
        }
    };
    /**
     * Adapter position of the row last tapped or acted on; -1 means none. onResume uses it to
     * refresh that row.
     */
    int SelectPotion = -1;

    /**
     * Posts the JSON to the URL for askurl. asktype picks how a success is handled (0 invite
     * check, 1 open request screen), and select_index is the adapter row to update.
     */
    void PostJson(String jsonstr, final int askurl, final int asktype, final int select_index)
    {
        RequestParams params = new RequestParams();
        try
        {
            // The body is the escaped JSON; the reply is decoded with the matching getEscDecString
            // before parsing.
            params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
        } catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(askurl), params, true, new RequestCallBack<String>()
        {
            @Override
            public void onFailure(HttpException error, String msg)
            {
                progDialog.dismiss();
                CommonUtils.TostMessage(AddContact_Telnum.this, "操作失败, ");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo)
            {
                progDialog.dismiss();

                BaseError doctor = JSON.parseObject(CommonUtils.getEscDecString(responseInfo.result), BaseError.class);
                if (doctor.getErrcode() != 0)
                {
                    // On an error code the raw reply text is shown, not errmsg.
                    CommonUtils.TostMessage(AddContact_Telnum.this, responseInfo.result);
                } else
                {
                    // A response longer than three characters is read as data. Anything shorter,
                    // such as "" or "{}", goes to the else branch.
                    if (doctor.getResponse() != null && doctor.getResponse().length() > 3)
                    {
                        if (asktype == 0)
                        {
                            // Invite check reply: a user_id of 0 is an error; otherwise status
                            // says how the number relates to a registered user.
                            JSONObject paramJosn = JSON.parseObject(doctor.getResponse());
                            if (paramJosn.containsKey("user_id"))
                            {
                                int docid = paramJosn.getIntValue("user_id");
                                if (docid == 0)
                                {
                                    CommonUtils.TostMessage(AddContact_Telnum.this, "获取异常");
                                    return;
                                } else
                                {
                                    final int status = paramJosn.getIntValue("status");
                                    ContactsEntity ce = (ContactsEntity) adapter.getItem(select_index);
                                    // The number belongs to a user who can be added, so the add
                                    // request (command 17, asktype 1) follows at once for the same
                                    // row.
                                    if (status == ContactsStatusEnum.PREPADRE_ADD.getIndex())
                                    {
                                        BaseGet baseget = new BaseGet();
                                        baseget.setToken(Config.APP_TOKEN);
                                        baseget.setUser_id(Config.APP_USERID);
                                        baseget.setSearch_id(docid);
                                        PostJson(JSON.toJSONString(baseget), 17, 1, select_index);
                                    } else
                                    {
                                        // Any other status is written to the row, to matching
                                        // master entries and to the database by hash.
                                        adapter.updateStatus(select_index, status);
                                        for (ContactsEntity ct : LocalCVlist)
                                        {
                                            if (ct.getMobile().equals(ce.getMobile()))
                                            {
                                                ct.setUser_status(status);
                                                dbcontact.updateStatus(ce.getMobile_md5(), status);
                                            }
                                        }
                                    }
                                }
                            }
                        } else
                        {
                            // Add reply: the request screen gets the raw response text as "doc".
                            Intent itAdd = new Intent(AddContact_Telnum.this, SendCheckMsg.class);
                            itAdd.putExtra("doc", doctor.getResponse());
                            startActivity(itAdd);
                        }
                    } else
                    {
                        // An invite check with no data means the number is not registered, so the
                        // row becomes ALREADY_INVITE in the list and the database.
                        if (asktype == 0)
                        {
                            ContactsEntity ce = (ContactsEntity) adapter.getItem(select_index);
                            adapter.updateStatus(select_index, ContactsStatusEnum.ALREADY_INVITE.getIndex());
                            for (ContactsEntity ct : LocalCVlist)
                            {
                                if (ct.getMobile().equals(ce.getMobile()))
                                {
                                    ct.setUser_status(ContactsStatusEnum.ALREADY_INVITE.getIndex());
                                    dbcontact.updateStatus(ce.getMobile_md5(), ContactsStatusEnum.ALREADY_INVITE.getIndex());
                                }
                            }
                        }
                    }


                }
            }
        });
        // Shown after the request starts; each callback above dismisses it, including before a
        // chained request shows it again.
        progDialog.setMessage("");
        progDialog.show();
    }

    /**
     * Receives name-search results from the worker threads started by the watcher.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {

            // Results from an older search, or from before the merge, have a smaller sequence
            // number and are dropped.
            if (msg.what == 0 && msg.arg1 == searchSeq)
            {
                // These indices point into LocalCVlist. They line up only while LocalCVlist keeps
                // the order its names had when PinyinTool.setData ran; that index is rebuilt after
                // the merge reorders the list.
                List<Integer> mList = (List<Integer>) msg.obj;
                reseachlist.clear();
                for (int i : mList)
                {
                    // reseachlist is cleared above, so it holds only the hits of the latest
                    // search.
                    reseachlist.add(LocalCVlist.get(i)); // 返回的下标，直接加入到查询结果列表中
                }
                if (adapter != null)
                    adapter.updateItem(reseachlist, true);
            }
        }

    };

    /**
     * Filters the list as the search text changes.
     */
    TextWatcher textChangeWatch = new TextWatcher()
    {
        private String temp;

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        public void afterTextChanged(Editable s)
        {
            temp = edtReseach.getText().toString();
            // Each change invalidates any name search still running.
            searchSeq++;
            // Empty text shows the full master list again.
            if (temp.length() == 0)
            {
                ivDeleteText.setVisibility(View.GONE);
                if (adapter != null)
                    adapter.updateItem(LocalCVlist, true);
            } else
            {
                ivDeleteText.setVisibility(View.VISIBLE); //如果不为空，显示删除图标
                // Digits only, such as "138", filter by substring of the mobile at once on this
                // thread. Any other character, as in "a1", takes the pinyin path.
                Pattern p = Pattern.compile("[0-9]*");
                Matcher m = p.matcher(temp);
                reseachlist.clear();
                if (m.matches())
                {
                    for (ContactsEntity ce : LocalCVlist)
                    {
                        if (ce.getMobile().indexOf(temp) != -1)
                            reseachlist.add(ce);
                    }
                    if (adapter != null)
                        adapter.updateItem(reseachlist, true);
                } else
                {
                    // The name index is built lazily on a non-digit search and rebuilt after the
                    // merge reorders the list.
                    if (!hasInitPingTool)
                    { //如果没有加载
                        // Names are collected in current LocalCVlist order, so the returned
                        // positions are indices into it.
                        localNameList = new ArrayList<String>();
                        for (ContactsEntity ce : LocalCVlist)
                        {
                            localNameList.add(ce.getLocalname());
                        }
                        //初始化
                        try
                        {
                            // If setData throws, the flag is still set and the index is not
                            // retried until the merge resets it.
                            PinyinTool.setData(localNameList);
                        } catch (BadHanyuPinyinOutputFormatCombination e)
                        {
                            e.printStackTrace();
                        }
                        hasInitPingTool = true;
                    }

                    if (spellFormat == null)
                    {
                        spellFormat = new HanyuPinyinOutputFormat();
                        spellFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
                        spellFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
                        spellFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
                    }
                    // Text and sequence number are captured now, because the worker runs after
                    // later keystrokes may change both.
                    final String key = temp;
                    final int seq = searchSeq;
                    new Thread()
                    {
                        public void run()

                        {
                            String searchString = "";
                            try
                            {
                                // The search text is turned into lowercase toneless pinyin with no
                                // separator. If the format is rejected the search string stays
                                // empty.
                                searchString = PinyinHelper.toHanyuPinyinString(key, spellFormat, "");
                            } catch (BadHanyuPinyinOutputFormatCombination e)
                            {
                                e.printStackTrace();
                            }
                            // The lookup runs on the worker thread and its index list is posted to
                            // mHandler.
                            List<Integer> mList = PinyinTool.searchBackPostion(searchString);
                            Message message = new Message();
                            message.what = 0;
                            message.obj = mList;
                            // Carries the sequence number so mHandler can discard stale results.
                            message.arg1 = seq;
                            mHandler.sendMessage(message);
                        }

                    }.start();

                }

            }

        }
    };

}
