/*
 * Shows the help list in a pull-to-refresh ListView and loads pages of HelpMsg through HelpListNet
 * with command 87. Pulling down loads page 1 and replaces the list, while pulling up raises pages
 * and appends. The callback built in onResume merges each result into helplist, which the adapter
 * shares. initView runs in onActivityCreated and must come before onResume, because the listeners
 * and the callback use pullListView. Tapping a row opens HelpDetailActivity when
 * Config.DOC_PERSON.auth_status is 1, and otherwise shows a prompt that can lead to MySignEdit.
 */
package com.selnono.yisheng.ui.helpcenter.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.enums.NetStatus;
import com.selnono.yisheng.net.NetCallBack;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.helpcenter.HelpDetailActivity;
import com.selnono.yisheng.ui.helpcenter.HelpMsg;
import com.selnono.yisheng.ui.helpcenter.data.HelpListNet;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class HelpListFragment extends Fragment {

  private PullToRefreshListView pullListView;
  protected HelpListAdapter adapterList;
  /**
   * Last requested page; raised before a load-more and lowered again when that page fails or
   * returns no list.
   */
  protected int pages;
  private List<HelpMsg> helplist = new ArrayList<>();
  /**
   * Makes the progress dialog appear only on the first pull-down.
   */
  boolean isFirstLoad = true;
  private HelpListNet helpListNet;
  CustomProgressDialog progDialog;
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.helpcenter_clientfragment_list,container, false);
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    initView();

  }

  @Override public void onResume() {
    super.onResume();
    if(progDialog == null)
    {
      progDialog = new CustomProgressDialog(getActivity());
      progDialog.setCanceledOnTouchOutside(false);
    }
    // This block, including setRefreshing, runs only the first time, because helpListNet stays set
    // afterwards.
    if(helpListNet == null)
    {
    helpListNet = new HelpListNet(getActivity(), new NetCallBack() {
      @Override public void CallBack(boolean success, int errorCode, Object... objects) {
        // Every callback ends the refresh animation and hides the dialog, whatever its outcome.
        pullListView.onRefreshComplete();
        if(progDialog != null)
        {
          progDialog.dismiss();
        }
        // objects[0] can be read directly because HelpListNet always passes two values, either of
        // which may be null.
        if(errorCode ==  NetStatus.SUCCESS.getIndex() && objects[0] != null){
            if(pages ==1)
            {
              helplist.clear();
              helplist.addAll((List<HelpMsg>) objects[0]);
              // The adapter is created on the first successful page and holds helplist itself, so
              // later changes need only notifyDataSetChanged.
              if(adapterList ==  null)
              {
                adapterList = new  HelpListAdapter(getActivity(), helplist,0);
                pullListView.setAdapter(adapterList);
              }
              else{
                adapterList.notifyDataSetChanged();
              }
              if(helplist.size()>0)
              {
                // Keeps the saved help time at the largest first-row create_time seen. For
                // example, with 100 saved, a first row of 120 saves 120, while a first row of 90
                // leaves 100.
                long curCreatetime = helplist.get(0).getCreate_time();
                if(curCreatetime >   PreferenceUtils.getInstance(getActivity()).getHelpTime())
                {
                  PreferenceUtils.getInstance(getActivity()).setHelpTime(curCreatetime);
                }
              }
            }
            else if(pages>1)
            {
              helplist.addAll((List<HelpMsg>) objects[0]);
              if(adapterList ==  null)
              {
                adapterList = new  HelpListAdapter(getActivity(), helplist,0);
                pullListView.setAdapter(adapterList);
              }
              else{
                adapterList.notifyDataSetChanged();
              }
            }

        }
       else if(errorCode ==  NetStatus.SUCCESS.getIndex() && pages > 1 && objects[0] == null){
          CommonUtils.TostMessage(getActivity(),"没有更多了");
          pages--;
        }
       else if(errorCode !=  NetStatus.SUCCESS.getIndex() && pages > 1){
          pages--;
        }
       }
    });
     pullListView.setRefreshing();
  }}

  /**
   * Cancels any running request so no reply is handled after the fragment detaches.
   */
  @Override public void onDetach() {
    super.onDetach();
    if(helpListNet != null)
    {
      helpListNet.onDestory();
    }
  }

  protected void  initView()
  {
    pullListView =
        (PullToRefreshListView) getActivity().findViewById(R.id.helpcenter_client_list
        );
    // BOTH enables pull-down refresh and pull-up load-more on the same list.
    pullListView.setMode(PullToRefreshBase.Mode.BOTH);
    // 设置监听
    pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      // 下拉刷新
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        pages = 1;
        helpListNet.getList(87, pages);
        if(isFirstLoad)
        {
          progDialog.show();
          isFirstLoad = false;
        }

      }

      // 上拉加载更多
      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        pages++;
        helpListNet.getList(87, pages);
      }
    });

    pullListView.setOnItemClickListener(
        new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> parent, View view,
              int position, long id) {
            if (Config.DOC_PERSON.auth_status != 1) {
              toSignEdit();
            } else {
              // position runs one ahead of helplist, so position 1 maps to index 0.
              HelpMsg helpMsg = helplist.get(position - 1);
              Intent inten = new Intent(getActivity(), HelpDetailActivity.class);
              inten.putExtra("MSG", JSON.toJSONString(helpMsg));
              getActivity().startActivity(inten);
            }
          }
        });
  }

  public void resfhList()
  {
    pullListView.setRefreshing();
  }

  public void toSignEdit() {
    Intent intent = new Intent(getActivity(), AlertDialog.class);
    intent.putExtra("cancel", true);
    intent.putExtra("titleIsCancel", true);
    intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
    // Request code 123 is the one onActivityResult checks before opening MySignEdit.
    startActivityForResult(intent, 123);
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only an OK result from the prompt opens MySignEdit; cancelling it does nothing.
    if (resultCode == getActivity().RESULT_OK) {
      if (requestCode == 123) {
        Intent intent = new Intent(getActivity(), MySignEdit.class);
        startActivity(intent);
      }
    }
  }


}
