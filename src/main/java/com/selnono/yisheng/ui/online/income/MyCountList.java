/*
 * Shows a paged list of income records with pull-to-refresh at both ends. Pulling down, which each
 * resume also triggers, requests the first page with create_time 1. Pulling up requests more using
 * the create_time of the last loaded record. Both use command 74, and handler either replaces or
 * extends listIncome depending on begintime. Tapping a row opens MyCountDetails with that record
 * serialized as JSON.
 */
package com.selnono.yisheng.ui.online.income;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.income.IncomeListAdapter;
import com.selnono.yisheng.domain.income.BaseMyIncome;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.income.BaseIncomelNet;
import com.selnono.yisheng.ui.BasePopwindowActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:我的收益--详细列表
 */
public class MyCountList extends BasePopwindowActivity {
    /**
     * Its adapter works on listIncome, the same list instance handler fills.
     */
    private PullToRefreshListView pullListview;
    private List<BaseMyIncome> listIncome;
    private IncomeListAdapter adapter;

    // 服务器给的余额
    float balanceNum = 0;

    int maxPrice = 0;
    int minprice = 0;

    /**
     * Serves both as the request cursor and as a mode flag: 1 means first page and replace, any
     * other value means append.
     */
    long begintime;

    AppJsonNetComThread netComThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.income_my_count_list);
        // Created once and passed to the adapter. Later updates mutate this same list and then
        // call UpdateItem.
        listIncome = new ArrayList<BaseMyIncome>();
        pullListview = (PullToRefreshListView) findViewById(R.id.income_list);
        // BOTH enables pull-down refresh and pull-up loading on one view.
        pullListview.setMode(PullToRefreshBase.Mode.BOTH);
        adapter = new IncomeListAdapter(getApplicationContext(), listIncome);
        pullListview.setAdapter(adapter);

        // 下拉刷新
        pullListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Reset to 1 so handler treats the reply as a full replacement.
                begintime = 1;
                BaseIncomelNet baseNet = new BaseIncomelNet();
                baseNet.setToken(Config.APP_TOKEN);
                baseNet.setUser_id(Config.APP_USERID);
                baseNet.setCreate_time(begintime);
                baseNet.setAction_id(1);

                PostMsg(74, JSON.toJSONString(baseNet), false);
            }

            // 上拉加载更多
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no rows loaded there is no cursor, so pull-up sends nothing.
                if (listIncome.size() > 0) {
                    // The last row's create_time becomes the cursor. If that row was created at
                    // 1500000000, the request carries create_time 1500000000 and the reply is
                    // appended.
                    begintime = Long.parseLong(listIncome.get(listIncome.size() - 1).getCreate_time());
                    BaseIncomelNet baseNet = new BaseIncomelNet();
                    baseNet.setToken(Config.APP_TOKEN);
                    baseNet.setUser_id(Config.APP_USERID);
                    baseNet.setCreate_time(begintime);
                    baseNet.setAction_id(1);

                    PostMsg(74, JSON.toJSONString(baseNet), false);
                }
            }

        });

        // 点击事件（收益详情）
        pullListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(MyCountList.this, MyCountDetails.class);
                    // Row positions are offset by one header row. A tap on the header gives index
                    // -1, which throws and is swallowed by the empty catch below.
                    intent.putExtra("MYCOUNTINFO", JSON.toJSONString(listIncome.get(position - 1)));// position-1是因为第一个为header
                    startActivity(intent);
                } catch (IndexOutOfBoundsException pExcept) {

                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

        // setRefreshing(false) enters the refreshing state without scrolling and fires the
        // pull-down listener, reloading the first page on every resume.
        begintime = 1;
        pullListview.setRefreshing(false);
    }

    Handler handler = new Handler(Looper.myLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // The refresh indicator is cleared first for every reply, including errors.
            pullListview.onRefreshComplete();

            if (msg.what == 0) {
                CommonUtils.TostMessage(MyCountList.this, "请求服务器失败 请检查网络连接");
                return;
            }
            // 我的收益列表
            if (msg.what == 74) {
                BaseError basedata = null;
                try {
                    basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
                } catch (JSONException e) {
                    CommonUtils.TostMessage(MyCountList.this, "请求服务器失败 请检查网络连接");
                    return;
                }
                // Any nonzero errcode shows the server's errmsg and keeps the current list.
                if (basedata.getErrcode() != 0) {
                    CommonUtils.TostMessage(MyCountList.this, basedata.getErrmsg());
                    return;
                }
                if (basedata.getErrcode() >= 40004) {
                    CommonUtils.TostMessage(MyCountList.this, "操作失败");
                    return;
                }
                JSONObject ReferralJson = JSONObject.parseObject(basedata.getResponse());
                if (ReferralJson != null && ReferralJson.containsKey("incomelist")) {
                    String incomelist = ReferralJson.getString("incomelist");
                    // Only strings that CommonUtils.checkNetString accepts are parsed into
                    // records.
                    if (CommonUtils.checkNetString(incomelist)) {
                        List<BaseMyIncome> tempList = JSON.parseArray(incomelist, BaseMyIncome.class);
                        // A cursor of 1 means a fresh load, so old rows are cleared before adding;
                        // otherwise the page is appended after the existing rows.
                        if (begintime == 1) {
                            listIncome.clear();
                            listIncome.addAll(tempList);
                            adapter.UpdateItem(listIncome);
                        } else {
                            listIncome.addAll(tempList);
                            adapter.UpdateItem(listIncome);
                        }
                    } else if (begintime != 1) {
                        CommonUtils.TostMessage(MyCountList.this, "没有更多数据了");
                    }
                } else if (begintime != 1) {
                    CommonUtils.TostMessage(MyCountList.this, "没有更多数据了");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued replies so the list and adapter are not touched after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * No progress dialog here; the pull-to-refresh indicator stands in as the busy signal.
     */
    private void PostMsg(int cmdid, String postring, boolean cancelAble) {
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();
    }
}
