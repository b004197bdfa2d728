/*
 * Shows the signed-in user's doctor contacts in a list, below a header row with search,
 * doctor-group and add-doctor entries, and lets the user delete a contact on the server. onResume
 * calls refresh, which has InitGroup rebuild dplist from the application's group list and then
 * creates or updates the adapter. A tap opens the contact's profile. A long-press stores the row
 * in listPosition and opens a confirm dialog with request code 312. A confirmed result reaches
 * onActivityResult, which builds a delete request for PostGroupJson. On success PostGroupJson
 * updates the local store and removes the row. Because the header sits at list position 0, each
 * list position maps to dplist index position minus one.
 */
package com.selnono.yisheng.ui.fragment.docfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GroupDocAdapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.chat.GroupsActivity;
import com.selnono.yisheng.ui.contact.AddContactActivity;
import com.selnono.yisheng.ui.contact.SeachResultList;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class DocListFragment extends Fragment {
    private View rootView;
    private ListView lvdoc;
    /**
     * Backing list shared with the adapter, which is built on this same instance. InitGroup clears
     * and refills it in place, and PostGroupJson removes rows from it.
     */
    List<DocPerson> dplist = new ArrayList<DocPerson>();
    DocGroup dbgroup;
    private ImageView btSeach;
    GroupDocAdapter docAdapter;
    protected LinearLayout hearderViewLayout;
    private RelativeLayout rl_docgroup;
    private RelativeLayout addDoc;

    /**
     * Raw ListView position from the last long-press, header included, so readers subtract one. A
     * value of -1 means no row has been chosen yet, and onActivityResult then ignores the result.
     */
    private int listPosition = -1;
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {

        // A reused view can have only one parent, so it is detached from the old container before
        // being returned again. This avoids inflating again and adding a second header.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        } else {

            rootView = inflater.inflate(R.layout.fragment_docinfo_doclist,
                    container, false);

            initView(rootView);
        }
        return rootView;

    }

    /**
     * The header is added here, before refresh first calls setAdapter, so it is already in place
     * when the adapter is attached.
     */
    void initView(View rootview) {
        lvdoc = (ListView) rootview.findViewById(R.id.fm_doc_friend_list);
        hearderViewLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(
                R.layout.fragment_docinfo_doclist_headerview, null);
        lvdoc.addHeaderView(hearderViewLayout);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lvdoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> paramAdapterView,
                                    android.view.View paramView, int paramInt, long paramLong) {
                // position 0 is the header view
                if (paramInt < 1)
                    return;
                // Header offset: tapping list position 3 reads dplist index 2.
                int uid = dplist.get(paramInt - 1).user_id;

                Intent intent = new Intent(getActivity(), MyPreView.class);

                intent.putExtra("ID", uid);
                intent.putExtra("DOC", (JSON.toJSONString(dplist.get(paramInt - 1))));

                // STATUS is added only when the application finds a matching record for this user
                // with type 2, so MyPreView may receive no STATUS extra.
                MDGroups mgp = MDApplication.getInstance().getPersonInfo(uid, 2);
                if (mgp != null)
                    intent.putExtra("STATUS", mgp.status);

                startActivity(intent);
            }
        });
        lvdoc.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // position 0 is the header view
                if (position < 1)
                    return false;
                // Kept because the user's answer arrives later, in onActivityResult.
                listPosition = position;
                Intent alert_int = new Intent(getActivity(),
                        AlertDialog.class);
                alert_int.putExtra("cancel", true);
                alert_int.putExtra("titleIsCancel", true);
                alert_int.putExtra("msg", "确定删除联系人:"
                        + dplist.get(position - 1).real_name);
                // Launched through the parent fragment with request code 312, the same code
                // onActivityResult checks before deleting.
                getParentFragment().startActivityForResult(alert_int,
                        312);
                return true;
            }
        });

        btSeach = (ImageView) hearderViewLayout.findViewById(R.id.btnSearch);
        btSeach.setOnClickListener(new location());

        // 我的医生组
        rl_docgroup = (RelativeLayout) hearderViewLayout.findViewById(R.id.rl_docgroup);
        rl_docgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View arg0) {
                Intent intent = new Intent(getActivity(), GroupsActivity.class);
                startActivity(intent);
            }
        });

        // add doctor
        addDoc = (RelativeLayout) hearderViewLayout.findViewById(R.id.rl_add_doc);
        addDoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {
                Intent intent = new Intent(getActivity(), AddContactActivity.class);
                intent.putExtra("typeid", 2);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onResume() {

        super.onResume();
        refresh();
    }

    /**
     * postion is already a dplist index, with the header offset removed. The dialog is shown after
     * the request is queued, and both callbacks dismiss it.
     */
    void PostGroupJson(GroupBean gpBean, final int postion, final int typeid) {
        final CustomProgressDialog pDialog = new CustomProgressDialog(
                getActivity());
        pDialog.setMessage("正在删除...");
        RequestParams params = new RequestParams();
        try {
            // The body is the bean serialized to JSON, then escaped. If encoding throws, only the
            // stack trace is printed and the request is still sent.
            params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(gpBean))));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10),
                params, true, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        pDialog.dismiss();
                        CommonUtils.TostMessage(getActivity(), "删除失败 请检查网络连接");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        pDialog.dismiss();
                        LogUtil.i("addgroup",responseInfo.result);
                        BaseError basecode = JSON
                                .parseObject(CommonUtils.getEscDecString(responseInfo.result), BaseError.class);
                        // Error code 0 is treated as success; any other code falls to the else
                        // branch.
                        if (basecode.getErrcode() == 0) {
                            String userid=null;
                            // dplist may have been rebuilt by a refresh while the dialog or
                            // request was pending. An index past the end ends the callback quietly
                            // and changes nothing.
                            try {
                                userid = "doc_" + dplist.get(postion).user_id;
                            }catch (IndexOutOfBoundsException e){
                                return;
                            }
                            // The DocGroup helper is created lazily on the first successful delete
                            // and then reused.
                            if (dbgroup == null)
                                dbgroup = new DocGroup(getActivity());

                            // Marks this user's local record, with this type, as state 2. The same
                            // user is then passed to CommonUtils under the "doc_"-prefixed id
                            // built above.
                            dbgroup.UpdateFirendState(
                                    dplist.get(postion).user_id, typeid, 2);
                            CommonUtils.GetUpdateFormHuanxinID(userid,2);
                            // Removal comes after the index has been used for the lookups above,
                            // because removing shifts later rows down by one.
                            dplist.remove(postion);
                            docAdapter.notifyDataSetChanged();
                        } else {
                            // For a non-zero error code the raw response text is shown as the
                            // toast message.
                            CommonUtils.TostMessage(getActivity(), responseInfo.result);
                        }

                    }
                });
        pDialog.show();
    }

    /**
     * Rebuilds the list on the UI thread. Any exception is swallowed, for example when getActivity
     * returns null because the fragment is detached.
     */
    public void refresh() {
        try {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InitGroup();
                    // The first call creates the adapter over dplist; later calls hand the
                    // refilled list to updateItem.
                    if (docAdapter == null) {
                        docAdapter = new GroupDocAdapter(getActivity(), dplist,false);
                        lvdoc.setAdapter(docAdapter);
                    } else {
                        docAdapter.updateItem(dplist);
                    }

                }
            });
        } catch (Exception e) {
        }
    }

    void InitGroup() {
        // Clears the global change flag, since the list is rebuilt from current data right below.
        Config.UserListChange = false;
        List<MDGroups> allitem = MDApplication.getInstance().getGropList();
        dplist.clear();
        for (MDGroups gp : allitem) {
            // Keeps only entries with type_id 2, a non-zero friend_id and status 0. For example,
            // an entry with status 1 or type_id 3 is skipped.
            if (gp.status != 2 && gp.type_id == 2 && gp.friend_id != 0 && gp.status == 0) {
                DocPerson dpPerson = gp.docPerson;
                dplist.add(dpPerson);
            }
        }
    }

    /**
     * Header search button: opens the search screen with type 2.
     */
    class location implements View.OnClickListener {

        @Override
        public void onClick(android.view.View arg0) {
            Intent itseach = new Intent(getActivity(), SeachResultList.class);
            itseach.putExtra("type", 2);
            startActivity(itseach);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Context contex =getActivity();
        // Only RESULT_OK is handled. A cancelled dialog deletes nothing and leaves listPosition
        // unchanged.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Both checks are needed: the request code must match the long-press launch, and a
                // long-press must have set a position. For example, position 4 becomes dplist
                // index 3.
                if (requestCode == 312&&listPosition>=0) {
                    final GroupBean gpBean = new GroupBean();
                    gpBean.setToken(Config.APP_TOKEN);
                    // 5 删除
                    gpBean.setAction_id(5);
                    gpBean.setOwner_id(Config.APP_USERID);
                    gpBean.setType_id(2);
                    // The friend id and the index passed to PostGroupJson come from the same
                    // dplist row.
                    gpBean.setFriend_id(dplist.get(listPosition - 1).user_id);

                    PostGroupJson(gpBean, listPosition - 1, 2);
                }
                break;
        }
    }

}
