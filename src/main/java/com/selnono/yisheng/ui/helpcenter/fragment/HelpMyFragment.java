/*
 * Shows the signed-in doctor's own help-center questions from a local database and keeps them in
 * step with the network. On first resume it builds a HelpSyncMyNet whose callback ends the
 * pull-to-refresh, reloads rows from QaChatTable when the sync returned anything, and switches
 * between the list and an empty-state layout. Later resumes reload the table and start a refresh,
 * and a pull-down asks the sync for records newer than the tables' last times. Tapping a row opens
 * HelpChat only for doctors whose auth_status is 1; others get a confirmation dialog that can lead
 * to MySignEdit.
 */
package com.selnono.yisheng.ui.helpcenter.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.QaChatDetailTable;
import com.selnono.yisheng.db.QaChatTable;
import com.selnono.yisheng.net.NetCallBack;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.helpcenter.HelpCenterActivity;
import com.selnono.yisheng.ui.helpcenter.HelpChat;
import com.selnono.yisheng.ui.helpcenter.HelpMsg;
import com.selnono.yisheng.ui.helpcenter.data.HelpSyncMyNet;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;

import java.util.ArrayList;
import java.util.List;

public class HelpMyFragment extends Fragment {
    private PullToRefreshListView pullListView;
    protected HelpListAdapter hcAdapter;
    /**
     * initData swaps this reference for a fresh query result each time, and the existing adapter
     * receives the new list through updateItem.
     */
    private List<HelpMsg> helplist = new ArrayList<HelpMsg>();
    QaChatTable chatTable;
    QaChatDetailTable chatDetailTable;
    /**
     * Created in the first onResume and released in onDetach; the pull-down listener calls it
     * directly, so it has to exist before any refresh fires.
     */
    HelpSyncMyNet SyncMy;
    private LinearLayout layoutContains;
    private Button gotoAnswer;
    /**
     * Guards InitFirstData so the first load and the activity's DelayHandleMyList call happen once
     * per fragment instance.
     */
    boolean isInitFirst = false;

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.helpcenter_myanswer_fragment_list, container, false);
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up through getActivity() rather than the fragment's own view, so they
        // must already be in the activity's hierarchy at this point.
        initView();
    }

    protected void initView() {
        pullListView = (PullToRefreshListView) getActivity().findViewById(
                R.id.helpcenter_myanswer_list);
        // Only pull-down is enabled, so the gesture does not reach onPullUpToRefresh below.
        pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        layoutContains = (LinearLayout) getActivity().findViewById(R.id.layout_help_contains);
        gotoAnswer = (Button) getActivity().findViewById(R.id.goto_answer_ques);
        gotoAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast assumes the host is HelpCenterActivity, which performs the fragment
                // switch.
                HelpCenterActivity parentActivity =(HelpCenterActivity)getActivity();
                parentActivity.changeFragment();
            }
        });
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Tables are created lazily by whichever of this listener or initData runs first.
                if (chatTable == null)
                    chatTable = new QaChatTable(getActivity());
                if (chatDetailTable == null)
                    chatDetailTable = new QaChatDetailTable(getActivity());
                // Requests records newer than the latest stored times of both the chat list and
                // the chat details; the outcome arrives in the NetCallBack set up in onResume.
                SyncMy.getList(91, chatTable.getLastTime(), chatDetailTable.getLastTime());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only auth_status 1 may open a chat; any other value shows the verification
                // dialog through toSignEdit.
                if (Config.DOC_PERSON.auth_status != 1) {
                    toSignEdit();
                } else {
                    Intent intent = new Intent(getActivity(), HelpChat.class);
                    // The list view puts one row before the first data item, so a clicked position
                    // n maps to helplist index n - 1; tapping position 1 opens helplist.get(0).
                    HelpMsg item = helplist.get(position - 1);
                    // The whole HelpMsg travels to HelpChat as a fastjson string.
                    intent.putExtra("MSG", JSON.toJSONString(item));
                    intent.putExtra("DOCTORID", Config.APP_USERID);
                    // ISBEST is true when price equals r_price, for example 20 and 20; any
                    // difference gives false.
                    boolean isbest = item.getPrice() == item.getR_price();
                    intent.putExtra("ISBEST", isbest);
                    intent.putExtra("ISMY", true);
                    startActivity(intent);
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (SyncMy == null) {
            SyncMy = new HelpSyncMyNet(getActivity(), new NetCallBack() {
                @Override
                public void CallBack(boolean flag, int status, Object... values) {
                    // The refresh indicator is stopped on both success and failure before anything
                    // else runs.
                    pullListView.onRefreshComplete();
                    // The local list is reloaded only when the sync succeeded and at least one of
                    // the first two returned values is non-null; only then is RefshPoint called on
                    // the activity.
                    if (flag && (values[0] != null || values[1] != null)) {
                        initData();
                        ((HelpCenterActivity) getActivity()).RefshPoint();
                    }
                    // This toggle runs on every callback, so even after a failed sync the visible
                    // view matches whatever helplist currently holds.
                    if (helplist.size() == 0) {
                        pullListView.setVisibility(View.GONE);
                        layoutContains.setVisibility(View.VISIBLE);
                    } else {
                        if (pullListView.getVisibility() == View.GONE) {
                            pullListView.setVisibility(View.VISIBLE);
                        }
                        if (layoutContains.getVisibility() == View.VISIBLE) {
                            layoutContains.setVisibility(View.GONE);
                        }
                    }
                }
            });
            // The first resume loads straight from the database; later resumes go through
            // resfhList, which reloads and also starts a sync.
            InitFirstData();
        } else {
            resfhList();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Releases the sync object when the fragment leaves its activity; the field itself keeps
        // the reference.
        if (SyncMy != null)
            SyncMy.onDestory();
    }

    void initData() {
        if (chatTable == null)
            chatTable = new QaChatTable(getActivity());
        if (chatDetailTable == null)
            chatDetailTable = new QaChatDetailTable(getActivity());
        helplist.clear();
        helplist = chatTable.getMyHelpListEx();

        // The adapter is built once, with 1 as its third argument, and afterwards only handed the
        // new list.
        if (hcAdapter == null) {
            hcAdapter = new HelpListAdapter(getActivity(), helplist, 1);
            pullListView.setAdapter(hcAdapter);
        } else {
            hcAdapter.updateItem(helplist);
        }
    }

    public void InitFirstData() {
        if (!isInitFirst) {
            isInitFirst = true;
            initData();
            ((HelpCenterActivity) getActivity()).DelayHandleMyList();
        }
    }

    public void resfhList() {
        initData();
        // setRefreshing shows the header spinner and, in this pull-to-refresh library, fires
        // onPullDownToRefresh, which starts the network sync.
        pullListView.setRefreshing();
    }

    public void toSignEdit() {
        Intent myIntent = new Intent(getActivity(),
                AlertDialog.class);
        myIntent.putExtra("cancel", true);
        myIntent.putExtra("titleIsCancel", true);
        myIntent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
        // Request code 123 ties the dialog's answer to onActivityResult.
        startActivityForResult(myIntent, 123);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 123 opens MySignEdit; cancelling the dialog leaves the screen
        // as it is.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == 123) {
                    Intent intent = new Intent(getActivity(), MySignEdit.class);
                    startActivity(intent);
                }
                break;
        }
    }
}
