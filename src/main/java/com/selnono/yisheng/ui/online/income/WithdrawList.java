/*
 * Loads the user's withdrawal records from the server page by page into a pull-to-refresh list, or
 * shows an empty-state view when none are held. Pulling down sends request 75 with update_time 1
 * to reload from the start. Pulling up sends the update_time of the last loaded record as the
 * cursor for the next page. A worker thread reports to the handler, which parses the reply, clears
 * or extends listDrawal and refreshes the adapter. begintime is shared by the listener and the
 * handler so the handler can tell a fresh load from a next page.
 */
package com.selnono.yisheng.ui.online.income;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.income.WithdrawListAdapter;
import com.selnono.yisheng.domain.income.Drawals;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.income.WithdrawNet;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class WithdrawList extends BaseActivity {

    private PullToRefreshListView drawListView;
    /**
     * Backing list handed to the adapter; the adapter is built on the first reply with rows and
     * only updated after that.
     */
    private List<Drawals> listDrawal;
    private WithdrawListAdapter adapter;
    AppJsonNetComThread netComThread;
    /**
     * Holds 1 for a fresh load, or the last record's update_time when paging; the handler compares
     * it with 1 to decide whether to clear the list and which no-data message to show.
     */
    long begintime;
    private RelativeLayout rlEmpty;
    /**
     * Bound to the looper of the thread that builds the activity, so replies posted by the network
     * thread are handled on that thread, where views may be touched.
     */
    Handler handler = new Handler(Looper.myLooper()) {
		public void handleMessage(Message msg) {
            // Ends the refresh animation for every reply, success or failure, before any early
            // return.
            drawListView.onRefreshComplete();
			if (msg.what == 0) {
				CommonUtils.TostMessage(WithdrawList.this, "请求服务器失败 请检查网络连接");
			} else if (msg.what == 75) {
				BaseError basedata;
				try {
					// Reads the reply from netComThread, which PostMsg replaces on each request,
					// so this is the text of the latest request.
					basedata = JSON.parseObject(netComThread.getRetnString(), BaseError.class);
				} catch (JSONException e) {
					CommonUtils.TostMessage(WithdrawList.this, "请求服务器失败 请检查网络连接");
					return;
				}
				if (basedata.getErrcode() != 0) {
					CommonUtils.TostMessage(WithdrawList.this, basedata.getErrmsg());
					return;
				} else {
					if (basedata.getErrcode() >= 40004) {
						CommonUtils.TostMessage(WithdrawList.this, "操作失败");
						return;
					} else {
						// A response of three characters or fewer counts as no records; for
						// example an empty JSON array "[]" is 2 characters and falls to the
						// no-data branch.
						if (basedata.getResponse() != null && basedata.getResponse().length() > 3) {
							List<Drawals> listdras = JSON.parseArray(basedata.getResponse(), Drawals.class);
							// A fresh load drops the old rows before appending, so pulling down
							// replaces the list instead of duplicating it.
							if (begintime == 1) {
								listDrawal.clear();
							}
							if (adapter == null) {
								listDrawal.addAll(listdras);
								adapter = new WithdrawListAdapter(WithdrawList.this, listDrawal);
								drawListView.setAdapter(adapter);
							} else {
								listDrawal.addAll(listdras);
								adapter.UpdateItem(listDrawal);
							}
						} else {
							if (begintime == 1) {
								CommonUtils.TostMessage(WithdrawList.this, "没有数据");

							} else {
								if (begintime != 1) {
									CommonUtils.TostMessage(WithdrawList.this, "没有更多数据了");
								}
							}

						}
					}

				}
			}
            // Empty-state visibility is recomputed after every reply that reaches this line,
            // including a network failure.
            isEmpty();
		};
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.income_withdraw_list);
        rlEmpty = (RelativeLayout) findViewById(R.id.income_withdraw_empty);
        listDrawal = new ArrayList<Drawals>();
        drawListView = (PullToRefreshListView) findViewById(R.id.income_withdraw_list);
        drawListView.setMode(PullToRefreshBase.Mode.BOTH);
        drawListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                begintime = 1;
                WithdrawNet baseNet = new WithdrawNet();
                baseNet.setToken(Config.APP_TOKEN);
                baseNet.setUser_id(Config.APP_USERID);
                baseNet.setUpdate_time(begintime);
                PostMsg(75, JSON.toJSONString(baseNet), false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With nothing loaded there is no last record to take a cursor from, so pulling up
                // sends no request.
                if (listDrawal.size() > 0) {
                    // The cursor is the update_time string of the last row, parsed as a long.
                    begintime = Long.parseLong(listDrawal.get(listDrawal.size() - 1).getUpdate_time());
                    WithdrawNet baseNet = new WithdrawNet();
                    baseNet.setToken(Config.APP_TOKEN);
                    baseNet.setUser_id(Config.APP_USERID);
                    baseNet.setUpdate_time(begintime);
                    PostMsg(75, JSON.toJSONString(baseNet), false);
                }
            }
        });
        isEmpty();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only an empty list triggers a load on resume, so returning to the screen keeps the rows
        // already shown; begintime is preset to 1 so the load counts as a fresh one.
        if (listDrawal.size() == 0) {
            begintime = 1;
            drawListView.setRefreshing(false);
        }
    }

    private void isEmpty() {
        if (listDrawal != null && listDrawal.size() > 0) {
            drawListView.setVisibility(View.VISIBLE);
            rlEmpty.setVisibility(View.GONE);
        } else {
            drawListView.setVisibility(View.GONE);
            rlEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending replies so none is handled after the views are gone.
        handler.removeCallbacksAndMessages(null);
    }

    // 发送网络消息
    private void PostMsg(int cmdid, String postring, boolean cancelAble) {
        // A new thread is started for each request and stored in the field the handler reads the
        // reply from.
        netComThread = new AppJsonNetComThread(handler);
        netComThread.setCmdIndex(cmdid);
        netComThread.SetJsonStr(postring);
        netComThread.start();

    }
}
