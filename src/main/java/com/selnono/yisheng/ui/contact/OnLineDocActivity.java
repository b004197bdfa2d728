/*
 * Shows a list of DocPerson entries whose first page depends on the "actiontype" extra. Type 2
 * (search results) and type 1 (department) parse a GroupAddPeerBack that the caller passes as the
 * "DOCINFO" JSON extra. Type 0 posts an action-5 request instead. For types 1 and 2, pulling from
 * the end asks for the next page with action 1 or 3, the search string and currPages. All requests
 * go through PostMsg, which starts a fresh AppJsonNetComThread with command 14. That thread
 * reports to handler, which reads the reply from the same thread object, shows the page and undoes
 * the page step when the request fails or the page is empty.
 */
package com.selnono.yisheng.ui.contact;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.OnLineDocAdapter;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.group.GroupAddCline;
import com.selnono.yisheng.net.bean.group.GroupAddPeerBack;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.List;

public class OnLineDocActivity extends BaseActivity {
    PullToRefreshListView Listdoc;
    OnLineDocAdapter docadpter;
    int action_type;
    /**
     * One-based page counter. It is raised before each pull-up request and lowered by the handler
     * on failure or on an empty page.
     */
    int currPages = 1;
    /**
     * The parameter for later pages: the "SEARCH" extra in type 2, and the department name in type
     * 1.
     */
    String searchString = "";
    List<DocPerson> listPersons;
    private AppJsonNetComThread netComThread;
    CustomProgressDialog progDialog = null;
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.onlinedoc_ui);
        progDialog = new CustomProgressDialog(this);

        TextView tvtitle = (TextView) findViewById(R.id.blog_title);

        Bundle bundle = getIntent().getExtras();
        action_type = bundle.getInt("actiontype", 0);
        searchString = bundle.getString("SEARCH", "");
        Listdoc = (PullToRefreshListView) findViewById(R.id.onlinedoc_list);
        if (action_type == 2) {
            tvtitle.setText("查找医生结果");
            GroupAddPeerBack client = JSON.parseObject(bundle.getString("DOCINFO"), GroupAddPeerBack.class);
            // Returning here also skips the mode and refresh-listener setup below, so an empty or
            // failed first result leaves no way to load further pages.
            if (client.getErrcode() != 0 || client.getResponse().size() <= 0) {
                return;
            }
            listPersons = client.getResponse();
            if (docadpter == null) {
                docadpter = new OnLineDocAdapter(this, listPersons, action_type);
                Listdoc.setAdapter(docadpter);
            }

        } else if (action_type == 1) {
            String department = bundle.getString("DP");
            tvtitle.setText(department + "医师");
            // Later pages in department mode query by the department name rather than the "SEARCH"
            // extra.
            searchString = department;
            GroupAddPeerBack client = JSON.parseObject(bundle.getString("DOCINFO"), GroupAddPeerBack.class);
            if (client.getErrcode() != 0 || client.getResponse().size() <= 0) {
                return;
            }
            listPersons = client.getResponse();
            if (docadpter == null) {
                docadpter = new OnLineDocAdapter(this, listPersons, action_type);
                Listdoc.setAdapter(docadpter);
            }

        } else if (action_type == 0) {
            GroupAddCline gclient = new GroupAddCline();
            gclient.setAction_id(5);
            gclient.setToken(Config.APP_TOKEN);
            gclient.setUser_id(Config.APP_USERID);
            // The type-0 request carries no parameter or page, and the handler builds the adapter
            // when it answers.
            PostMsg(JSON.toJSONString(gclient));

        }

        Listdoc.setMode(Mode.PULL_FROM_END);
        Listdoc.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                currPages = 1;
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Type 0 never pages, and an empty list does not page either.
                if (action_type == 0 || listPersons.size() <= 0) {
                    return;
                }
                currPages++;
                GroupAddCline gclient = new GroupAddCline();
                // Type 2 asks with action 1 and type 1 with action 3, and the other fields are the
                // same.
                if (action_type == 2) {
                    gclient.setAction_id(1);
                } else if (action_type == 1) {
                    gclient.setAction_id(3);
                }
                gclient.setParam(searchString);
                gclient.setToken(Config.APP_TOKEN);
                gclient.setUser_id(Config.APP_USERID);
                gclient.setPages(currPages);
                PostMsg(JSON.toJSONString(gclient));
            }
        });

    }

    private void PostMsg(String jString) {
        // A new thread object replaces netComThread on every call, so the handler reads the reply
        // of the most recent request.
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(14);
        netComThread.SetJsonStr(jString);
        netComThread.start();
        progDialog.setMessage("获取中 请等待");
        progDialog.show();
    }

    /**
     * Created with the looper of the thread that builds the activity, so handleMessage runs on the
     * main thread and can touch views.
     */
    Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            progDialog.dismiss();

            Listdoc.onRefreshComplete();

            String returuString = netComThread.getRetnString();

            // what 7 is treated as a reply to parse, and what 0 as a failed request. Any other
            // value only dismisses the dialog and stops the refresh.
            if (msg.what == 7) {
                GroupAddPeerBack client = JSON.parseObject(returuString, GroupAddPeerBack.class);
                if (client.getErrcode() == 0) {
                    if (client.getResponse().size() <= 0) {
                        // An empty later page shows "no more data" and undoes the page step. An
                        // empty first page changes nothing.
                        if (currPages > 1) {
                            CommonUtils.TostMessage(OnLineDocActivity.this, "没有更多数据了");
                            currPages--;
                        }
                    } else if (docadpter == null) {
                        listPersons = client.getResponse();
                        docadpter = new OnLineDocAdapter(OnLineDocActivity.this, listPersons, action_type);
                        Listdoc.setAdapter(docadpter);

                    } else {
                        // A page-1 reply replaces the adapter and list entirely instead of
                        // appending.
                        if (currPages == 1) {
                            listPersons = client.getResponse();
                            docadpter = new OnLineDocAdapter(OnLineDocActivity.this, listPersons, action_type);
                            Listdoc.setAdapter(docadpter);
                        } else {
                            // Appends to listPersons, the list the current adapter was built with,
                            // and then notifies it.
                            listPersons.addAll(client.getResponse());
                            docadpter.notifyDataSetChanged();
                        }
                    }
                } else if (currPages > 1) {
                    currPages--;
                }
            } else if (msg.what == 0) {
                CommonUtils.TostMessage(OnLineDocActivity.this, "获取失败");
                if (currPages > 1) {
                    currPages--;
                }
            }
        }
    };

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The activity is finished, and the key event is still passed on to the
                // superclass.
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
