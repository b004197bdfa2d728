/*
 * Shows one client's profile to the signed-in doctor and lets the doctor change that client's
 * follow-up price, remark and group. InitView runs from onActivityCreated and reads the client id
 * from the host activity's extras. It then takes the profile from the application's cached
 * MDGroups entry, or failing that from the CLIENTJSON extra, or from a POST sent by GetClientJson.
 * The fields clientperson, mdinfo, tvaules and docgroup are shared by InitView, the network
 * callbacks and onActivityResult. Child screens are started with request codes 12, 13, 14 and 343,
 * and onActivityResult branches on those codes to open the certification editor, post a group
 * move, apply a remark, or save and send a new price.
 */
package com.selnono.yisheng.ui.fragment.clientfragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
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
import com.selnono.yisheng.adapter.my.my_myinfo_adapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.GroupOperatorEnum;
import com.selnono.yisheng.enums.TelSettingEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.AppJsonNetComThread;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.BaseGet;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.net.bean.tele.TeleServiceBean;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.client.ClientHealthPerview;
import com.selnono.yisheng.ui.client.ClientRemarkMessage;
import com.selnono.yisheng.ui.contact.TeamManagerActivity;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.suifangchat.SfClientPriceSetting;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 客户信息界面
 */
public class ClientPerviewFragment extends Fragment {

    /**
     * The header views are looked up through getActivity() in InitView, so they are null until
     * onActivityCreated has run.
     */
    ImageView imlogo;
    TextView txtname;
    TextView txtnameTag;
    TextView txtage;
    private ImageView imgsex;;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.client_information, container, false);
    }

    // 下载回来的信息保存起来
    ClientPerson clientperson;
    /**
     * Defaults to 1 when there is no cached entry. Only a status of 0 keeps the follow-up price
     * row visible (see the check after the cached branch).
     */
    int status = 1;
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // By this point the view from onCreateView is in the activity's hierarchy, so the
        // getActivity().findViewById lookups in InitView can find its children.
        InitView();
    }

    private void InitView() {
        imlogo = (ImageView) getActivity().findViewById(R.id.client_info_logo);
        txtname = (TextView) getActivity().findViewById(R.id.client_info_name);
        txtnameTag = (TextView) getActivity().findViewById(R.id.tv_client_info_usertag);
        txtage = (TextView) getActivity().findViewById(R.id.client_info_age);
        imgsex = (ImageView) getActivity().findViewById(R.id.client_info_sex);
        rlPrice_suifang = (RelativeLayout) getActivity().findViewById(R.id.rl_suifang_pictxt_price);
        tvPicPrice_suifang = (TextView) getActivity().findViewById(R.id.pictxt_price_suifang_num);
        final Bundle bundle1 = getActivity().getIntent().getExtras();
        // getInt returns 0 when the ID extra is absent.
        final int clientid = bundle1.getInt("ID");
        // A non-null result is the cached entry holding status, tag, follow-up price, group name
        // and the ClientPerson. A null result sends the code down the extra-or-download path.
        mdinfo = MDApplication.getInstance().getPersonInfo(clientid, 1);
        if(mdinfo == null){
            status = 1;
            txtname.setVisibility(View.INVISIBLE);
            // clientperson is non-null here only if an earlier run of InitView or a finished
            // download already set it.
            if(clientperson != null){
                txtnameTag.setText(clientperson.real_name);
            }
            // With no CLIENTJSON extra, a BaseGet carrying the client id as search_id plus the app
            // token and user id is posted. The header is then filled in asynchronously by
            // GetClientJson's success callback.
            if(CommonUtils.stringIsNullOrEmpty(bundle1.getString("CLIENTJSON"))){
                BaseGet baseget = new BaseGet();
                baseget.setSearch_id(clientid);
                baseget.setToken(Config.APP_TOKEN);
                baseget.setUser_id(Config.APP_USERID);
                GetClientJson(JSON.toJSONString(baseget));
            }else{
                clientperson = JSON.parseObject(bundle1.getString("CLIENTJSON"), ClientPerson.class);
                if(clientperson != null){
                    txtnameTag.setText(clientperson.real_name);
                }
            }
        }else{

            // With a cached entry, the real name goes to the "用户名：" line. The tag, when present,
            // takes the headline; otherwise the headline shows the real name and the label line is
            // hidden.
            status = mdinfo.status;
            clientperson = mdinfo.clientPersion;
            txtname.setText("用户名："+clientperson.real_name);
            if(CommonUtils.stringIsNullOrEmpty(mdinfo.usertag)){
                txtname.setVisibility(View.INVISIBLE);
                txtnameTag.setText(clientperson.real_name);
            }else{
                txtnameTag.setText(mdinfo.usertag);
            }

            // An sfprice of -1 means this client has no own price, so the doctor's default
            // Config.DOC_PERSON.sf_price is shown. A value of 0 shows 免费 and any other value, such
            // as 30, shows "30元/次".
            if(mdinfo.sfprice == -1){
                if(Config.DOC_PERSON.sf_price==0){
                    tvPicPrice_suifang.setText("免费");
                }else{
                    tvPicPrice_suifang.setText(Config.DOC_PERSON.sf_price+"元/次");
                }
            }else{
                if(mdinfo.sfprice==0){
                    tvPicPrice_suifang.setText("免费");
                }else{
                    tvPicPrice_suifang.setText(mdinfo.sfprice+"元/次");
                }
            }
        }

        // With no cached entry, status stays 1 and the price row is removed from the layout.
        if(status != 0){
            rlPrice_suifang.setVisibility(View.GONE);
        }
        // 真实的数据 加载
        bitmapUtils = BitmapHelp.getBitmapUtils();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, which
        // halves the memory used by decoded avatars.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

        if(clientperson != null){
			/* 加载网络的图片并且显示 */
            Date date = new Date(clientperson.birthday * 1000L);//获得生日的时间
            Date currentDate =new Date(System.currentTimeMillis());
            int age = CommonUtils.getAge(date, currentDate);
            // A sex of 1 picks the boy icon; any other value, 0 included, picks the girl icon.
            imgsex.setImageResource(clientperson.sex == 1 ? R.drawable.my_qrcode_boy : R.drawable.my_qrcode_girl);
            txtage.setText(age+"岁");

            // An empty logo URL leaves the layout's default image in place.
            if(!CommonUtils.stringIsNullOrEmpty(clientperson.logo)){
                bitmapUtils.display(imlogo,clientperson.logo);
            }
        }
        imlogo.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if(clientperson != null && !CommonUtils.stringIsNullOrEmpty(clientperson.logo)){
                    // The viewer gets the full-size image by swapping the "_thumb.jpg" suffix for
                    // "_origin.jpg". A URL without that suffix is passed unchanged. The list has a
                    // single entry, shown at position 0.
                    String orgimge = clientperson.logo.replace("_thumb.jpg", "_origin.jpg");
                    List<String> logolist = new ArrayList<String>();
                    logolist.add(orgimge);
                    StartGallyView(logolist, 0);

                }

            }
        });

        // 设置随访价格
        rlPrice_suifang.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The chosen price comes back through onActivityResult under request code 343, in
                // the PRICESET extra.
                Intent intent = new Intent(getActivity(), SfClientPriceSetting.class);
                intent.putExtra("TYPE", 1);
                startActivityForResult(intent, 343);
            }
        });

        /// 备注信息
        remark_name = (TextView) getActivity().findViewById(R.id.remark_message_name);
        remark_details = (TextView) getActivity().findViewById(R.id.remark_message_details);
        remark_totail = (RelativeLayout) getActivity().findViewById(R.id.remark_message_totail);

        // The remark title appears only when the cached entry has a tag. The remark details come
        // from the local DocGroup store, keyed by client id, type 1 and the current user.
        if(mdinfo != null && !CommonUtils.stringIsNullOrEmpty(mdinfo.usertag)){
            remark_name.setText(mdinfo.usertag);
            remark_name.setVisibility(View.VISIBLE);
        }
        docgroup = new DocGroup(getActivity());
        final String userdesc = docgroup.getDesc(clientid,1, Config.APP_USERID);

        if(!CommonUtils.stringIsNullOrEmpty(userdesc)){
            remark_details.setText(userdesc);
            remark_details.setVisibility(View.VISIBLE);
        }
        // ClientRemarkMessage returns through request code 14, with the DESC and TAG extras.
        remark_totail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),ClientRemarkMessage.class);
                intent.putExtra("FID", clientid);
                intent.putExtra("CLIENTTYPE", 1);
                startActivityForResult(intent, 14);

            }
        });

        // 更多设置
        ListView settinglist1 = (ListView) getActivity().findViewById(R.id.client_more_setting1);
        String[] titles = {"所属分组"};
        if(mdinfo != null){
            // Slot 0 of tvaules holds the group name, so PostGroupJson2 can overwrite it in place
            // and refresh myapdapter.
            tvaules = new String[]{mdinfo.groudp_name};
        }

        myapdapter = new my_myinfo_adapter(getActivity(), titles, tvaules);
        settinglist1.setAdapter(myapdapter);
        settinglist1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The picked group name comes back under request code 13, in the GROUPNAME
                        // extra.
                        Intent intent = new Intent(getActivity(), TeamManagerActivity.class);
                        intent.putExtra("ACTIONTYPE", 1);//自定义分组名称的
                        startActivityForResult(intent,13);
                        break;

                    default:
                        break;
                }
            }
        });

        ListView settinglist2 = (ListView) getActivity().findViewById(R.id.client_more_setting2);
        String[] titles2 = {"查看病历"};
        String[] tvaules2 = {""};

        myapdapter2 = new my_myinfo_adapter(getActivity(), titles2, tvaules2);
        settinglist2.setAdapter(myapdapter2);
        settinglist2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // An auth_status of 0 asks the doctor to get certified, and 1 opens the
                        // records once the client is loaded. Any other value does nothing.
                        if (Config.DOC_PERSON.auth_status == 0) {
                            // If the dialog returns RESULT_OK under code 12, onActivityResult
                            // opens MySignEdit.
                            Intent intent = new Intent(getActivity(), AlertDialog.class);
                            intent.putExtra("cancel", true);
                            intent.putExtra("titleIsCancel", true);
                            intent.putExtra("msg", "您是未认证医生，请进行实名医师认证");
                            startActivityForResult(intent, 12);
                        } else if (Config.DOC_PERSON.auth_status == 1 && clientperson != null) {
                            Intent intent = new Intent(getActivity(), ClientHealthPerview.class);
                            intent.putExtra("ID", clientperson.user_id);
                            intent.putExtra("NAME", clientperson.real_name);
                            startActivity(intent);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        // The list is given the summed height of its rows, so every row shows without the list
        // scrolling on its own.
        setListViewHeight(settinglist2);
    }

    BitmapUtils bitmapUtils;


    /**
     * The URL list is sent as a JSON array string, and PT picks which entry the gallery opens on.
     */
    void StartGallyView(List<String> md5list, int postion) {
        Intent intent = new Intent(getActivity(), GallyImageActivity.class);
        intent.putExtra("URL",
                JSON.toJSONString(md5list));
        intent.putExtra("PT", postion);
        startActivity(intent);
    }

    DocGroup docgroup;
    public void GetClientJson(String jsonstr) {
        // The dialog is shown after the request is queued and dismissed in both callbacks.
        final ProgressDialog progDialog = new ProgressDialog(getActivity());

        RequestParams params = new RequestParams();

        try {
            // The JSON is escaped by CommonUtils.getEscString before it becomes the body. If the
            // entity cannot be built, the exception is printed and the request is still sent.
            params.setBodyEntity(new StringEntity(
                    CommonUtils.getEscString(jsonstr)));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        // Response text is read as UTF-8 before getEscDecString decodes it.
        http.configResponseTextCharset("UTF-8");
        http.send(HttpRequest.HttpMethod.POST,
                AppJsonCmdTransfer.getWebSite(18), params, true, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        progDialog.dismiss();
                        CommonUtils.TostMessage(getActivity(), msg);

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        progDialog.dismiss();
                        // The decoded text parses as BaseError, whose response field carries the
                        // client's JSON on success.
                        BaseError client = JSON.parseObject(CommonUtils.getEscDecString(response.result), BaseError.class);

                        // On a non-zero errcode the decoded error message is shown.
                        if (client.getErrcode() != 0) {
                            progDialog.dismiss();
                            CommonUtils.TostMessage(getActivity(), client.getErrmsg());
                            return;
                        }

                        // A response shorter than 3 characters, such as "{}" or "[]" (2
                        // characters), is skipped and the header is left untouched.
                        if(client.getResponse() != null && client.getResponse().length() >= 3){
                            clientperson = JSON.parseObject(client.getResponse(), ClientPerson.class);
                            if(clientperson != null){
			/* 加载网络的图片并且显示 */
                                Date date = new Date(clientperson.birthday * 1000L);//获得生日的时间
                                Date currentDate =new Date(System.currentTimeMillis());
                                int age = CommonUtils.getAge(date, currentDate);
                                imgsex.setImageResource(clientperson.sex == 1 ? R.drawable.my_qrcode_boy : R.drawable.my_qrcode_girl);
                                txtage.setText(age+"岁");

                                // This callback runs after InitView has returned. By then
                                // bitmapUtils has been assigned, even though the request was sent
                                // before that assignment.
                                bitmapUtils.display(imlogo,clientperson.logo);

                                txtnameTag.setText(clientperson.real_name);
                            }
                        }
                    }

                });
        // Callbacks are delivered on the UI thread after this method returns, so the dialog is
        // showing before either callback can dismiss it.
        progDialog.show();
    }

    private my_myinfo_adapter myapdapter2;
    private my_myinfo_adapter myapdapter;
    List<String> md5 = new ArrayList<String>();
    MDGroups mdinfo;
    private RelativeLayout rlPrice_suifang;
    private TextView tvPicPrice_suifang;
    private TextView remark_name;
    private TextView remark_details;
    private RelativeLayout remark_totail;

    /*
	 * 提交json数据到服务器
	 */
    private void PostMsg(String poststring, int cmmand) {

        // Each call starts a new thread, passing null to the constructor. Nothing in this class
        // reads a reply.
        netComThread = new AppJsonNetComThread(null);
        netComThread.setCmdIndex(cmmand);
        netComThread.SetJsonStr(poststring);
        netComThread.start();
    }

    private AppJsonNetComThread netComThread;
    private String[] tvaules;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; a cancelled child screen changes nothing.
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 12){
                Intent intent = new Intent(getActivity(), MySignEdit.class);
                startActivity(intent);
            }else if(requestCode == 343){
                    // 修改价格的
                if (!CommonUtils.isNetWorkConnected(getActivity())) {
                    CommonUtils.TostMessage(getActivity(), "当前网络不可用  请检查网络连接");
                } else {
                    String setString = data.getStringExtra("PRICESET");
                    if(CommonUtils.stringIsNullOrEmpty(setString)){
                        // An empty PRICESET shows 未设置 and sends nothing.
                        tvPicPrice_suifang.setText("未设置");
                    }else{
                        try{
                            // A value that is not an integer, such as "12.5", throws
                            // NumberFormatException. The catch then skips sending and storing, and
                            // the label stays as it was.
                            int price = Integer.parseInt(setString);
                            if(price == 0){
                                tvPicPrice_suifang.setText("免费");
                            }else{
                                tvPicPrice_suifang.setText(setString+"元/次");
                            }
                            // The request uses the TYPE_CHAT_SUIFANGPRICE setting type with
                            // patient_id and price params and is posted with command 34. The local
                            // DocGroup row and mdinfo.sfprice are also updated, so a later
                            // InitView shows the new price from the cache.
                            TeleServiceBean serviceSet = new TeleServiceBean();
                            serviceSet.setSetting_type(TelSettingEnum.TYPE_CHAT_SUIFANGPRICE.getIndex());
                            serviceSet.setToken(Config.APP_TOKEN);
                            serviceSet.setUser_id(Config.APP_USERID);
                            Map<String, Object> paramMap = new HashMap<String, Object>();
                            paramMap.put("patient_id", clientperson.user_id);
                            paramMap.put("price", price);
                            serviceSet.setParam(paramMap);
                            PostMsg(JSON.toJSONString(serviceSet), 34);
                            // docgroup is created if it is absent before the stored price is
                            // updated.
                            if(docgroup == null){
                                docgroup = new DocGroup(getActivity());
                            }
                            docgroup.updateClientUserPrice(price,clientperson.user_id, Config.APP_USERID);
                            if(mdinfo != null)
                                mdinfo.sfprice = price;
                        }catch (NumberFormatException e){
                           // error happen

                        }

                    }
                }
            }else if(requestCode == 13){
                // 修改分组名称
                if(data != null){
                    String newgroupString = data.getStringExtra("GROUPNAME");
                    // The group move is posted only when a cached entry exists and the returned
                    // name differs from the current one. It uses the move-member action with the
                    // cached friend_id.
                    if(mdinfo != null && !mdinfo.groudp_name.equals(newgroupString)){
                        GroupBean gb = new GroupBean();
                        gb.setType_id(1);
                        gb.setUser_id(Config.APP_USERID);
                        gb.setOwner_id( Config.APP_USERID);
                        gb.setFriend_id(mdinfo.friend_id);
                        gb.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_MOVE_MEMBER.getIndex());
                        gb.setToken(Config.APP_TOKEN);
                        gb.setGroup_name(newgroupString);
                        PostGroupJson2(gb);
                    }
                }
            }else if(requestCode == 14){
                if(data != null){
                    String userdesc = data.getStringExtra("DESC");
                    String usertag = data.getStringExtra("TAG");
                    // A non-empty TAG becomes both the remark title and the headline. An empty TAG
                    // puts the real name back in the headline and hides the label line.
                    txtname.setText("用户名："+clientperson.real_name);
                    if(!CommonUtils.stringIsNullOrEmpty(userdesc)){
                        remark_details.setText(userdesc);
                        remark_details.setVisibility(View.VISIBLE);
                    }else{
                        remark_details.setVisibility(View.GONE);
                    }
                    if(!CommonUtils.stringIsNullOrEmpty(usertag)){
                        remark_name.setText(usertag);
                        remark_name.setVisibility(View.VISIBLE);
                        txtnameTag.setText(usertag);
                    }else{
                        txtnameTag.setText(clientperson.real_name);
                        txtname.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }

    // 更改到群组
    void PostGroupJson2(final GroupBean gbBean) {
        RequestParams params = new RequestParams();

        try {
            params.setBodyEntity(new StringEntity(
                    CommonUtils.getEscString(JSON.toJSONString(gbBean)),"UTF-8"));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10),
                params, true, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        CommonUtils.TostMessage(getActivity(), "请求失败,请检查网络连接");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LogUtil.i("addgroup", response.result);
                        BaseError resultError = JSON.parseObject(CommonUtils.getEscDecString(response.result), BaseError.class);
                        if (resultError.getErrcode() != 0) {
                            CommonUtils.TostMessage(getActivity(),
                                    resultError.getErrmsg());
                            return;
                        } else {

                            // 更新UI
                            tvaules[0] = gbBean.getGroup_name();
                            myapdapter.notifyDataSetChanged();
                            if(docgroup == null){
                                docgroup = new DocGroup(getActivity());
                            }
                            docgroup.updateGroupName(mdinfo.main_id,gbBean.getGroup_name());
                            MDApplication.getInstance().UpdateGroupName(mdinfo.main_id, gbBean.getGroup_name());
                            // The shared Config.UserListChange flag is raised only after both
                            // stores hold the new name.
                            Config.UserListChange = true;
                            // 修改成功
                        }
                    }

                });
    }

    /**
     * 设置ListView高度自适应
     */
    private void setListViewHeight(ListView listView) {
        // Sums the measured row heights and adds one divider between each pair of rows. For
        // example, 3 rows of 120px with a 2px divider give 360 + 2×2 = 364. A single row adds no
        // divider, and an empty adapter gives 0.
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        int count = listAdapter.getCount();

        for (int i = 0; i < count; i++) {
            // A null convertView makes the adapter build a fresh row for each measurement.
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes an UNSPECIFIED spec in both directions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
