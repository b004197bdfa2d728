/*
 * Lists the user's groups of one type and lets them be created, renamed or deleted, or, in picker
 * mode, returns a chosen group name to the caller. onCreate reads ACTIONTYPE, fills teams from the
 * application's cached group list and binds it to TeamManagerAdapter. Create and rename open
 * AlertDialog for input. Its answer, or a delete request with code 123, arrives in
 * onActivityResult, which checks the name and builds a GroupBean. PostGroupJson posts that bean
 * and, on a zero errcode, applies the same change to teams, the DocGroup database and the
 * application's group cache, then sets Config.UserListChange.
 */
package com.selnono.yisheng.ui.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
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
import com.selnono.yisheng.adapter.TeamManagerAdapter;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.GroupOperatorEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.net.bean.group.GroupSyncBean;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

/***
 * 管理分组页面
 * 
 */
public class TeamManagerActivity extends BaseActivity {
	private TeamManagerAdapter teamAdapter;
	private ListView teamListView;
	private CustomProgressDialog progDialog;
	private RelativeLayout btnAdd;
	private RelativeLayout hearderViewLayout;
	private List<String> teams = new ArrayList<String>();
	private DocGroup docgroup;//本地数据库接口类
	private int GROUPTYPE = 1;
	/**
	 * With 0, the screen shows an add header and renames a group on tap. With 1, there is no
	 * header and the tapped name is returned as GROUPNAME with RESULT_OK.
	 */
	private int ACTIONTYPE = 0; // 0默认 1  点击返回的是组名
	int Position=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_team);
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null)
		{
			ACTIONTYPE=bundle.getInt("ACTIONTYPE",0);
		}
		
		progDialog=new CustomProgressDialog(TeamManagerActivity.this);
		progDialog.setCanceledOnTouchOutside(false);
		
		teamListView = (ListView) findViewById(R.id.ct_team_list);
		
		// The header is only added in mode 0, so in that mode list positions are one ahead of
		// teams: tapping the first group gives position 1 and reads teams.get(0). Mode 1 has no
		// header and uses position directly.
		if(ACTIONTYPE==0)
		{
			hearderViewLayout = (RelativeLayout) LayoutInflater.from(TeamManagerActivity.this).inflate(R.layout.activity_manage_team_header, null);
			teamListView.addHeaderView(hearderViewLayout);
			btnAdd = (RelativeLayout) hearderViewLayout
					.findViewById(R.id.layout_manage_team_header);
		}
		// teams is filled before the adapter is built; later edits to teams are followed by
		// notifyDataSetChanged.
		GetAllGroupName();
		teamAdapter = new TeamManagerAdapter(TeamManagerActivity.this, teams,ACTIONTYPE,GROUPTYPE);
		teamListView.setAdapter(teamAdapter);
		teamListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(ACTIONTYPE==1)
				{
					Intent intent=new Intent();
					intent.putExtra("GROUPNAME",teams.get(position));
					setResult(RESULT_OK, intent);
					finish();
				}
				else
				{
					if(GROUPTYPE==1)
					{
						// The default group cannot be renamed in group type 1. Any other name
						// opens AlertDialog with request code 1, which carries the list index as
						// "position" so onActivityResult can find the old name.
						if(teams.get(position-1).equals("我的随访"))
						{
							CommonUtils.TostMessage(TeamManagerActivity.this, "默认组不可修改");
						}
						else
						{
							Intent intent=new Intent(TeamManagerActivity.this,AlertDialog.class);
							intent.putExtra("cancel", true);
							intent.putExtra("titleIsCancel", false);
							intent.putExtra("editTextShow", true);
							intent.putExtra("title","分组重命名");
							intent.putExtra("editTextStr", teams.get(position-1));
							intent.putExtra("editTextlength", 12);
							intent.putExtra("position", position-1);
							startActivityForResult(intent, 1);
						}
					}
					else
					{
						Intent intent=new Intent(TeamManagerActivity.this,AlertDialog.class);
						intent.putExtra("cancel", true);
						intent.putExtra("titleIsCancel", false);
						intent.putExtra("editTextShow", true);
						intent.putExtra("title","分组重命名");
						intent.putExtra("editTextStr", teams.get(position-1));
						intent.putExtra("editTextlength", 12);
						intent.putExtra("position", position-1);
						startActivityForResult(intent, 1);
					}
				}
			}
		});
		if(ACTIONTYPE==0)
		{
			btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					Intent intent=new Intent(TeamManagerActivity.this,AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("titleIsCancel", false);
					intent.putExtra("title", "新建分组名称");
					intent.putExtra("editTextShow", true);
					intent.putExtra("editTextlength", 12);
					// Request code 2 sends the entered name to the create branch of
					// onActivityResult.
					startActivityForResult(intent, 2);
					
				}
			});
		}
	}

	/**
	 * Keeps entries that have friend_id 0 (the shape used here for created groups), type GROUPTYPE
	 * and a status other than 2. It moves the default group to the front: cached A, 我的随访, B become
	 * 我的随访, A, B. It appends to teams without clearing it and is called only from onCreate.
	 */
	void GetAllGroupName()
	{
		List<MDGroups> groups = MDApplication.getInstance().getGropList();
			for (MDGroups mgroup : groups ) {
				// 筛选本类型的分组，“我的随访”排在首位
				if (mgroup.friend_id == 0 && mgroup.type_id == GROUPTYPE&&mgroup.status!=2) {
					if("我的随访".equals(mgroup.groudp_name)) {
						teams.add(0,mgroup.groudp_name);
					}else{
						teams.add(mgroup.groudp_name);
					}
					
				}
			}
		}

	
	/*****
	 * 请求接口操作 分组
	 * @param gbBean
	 */
	void PostGroupJson(final GroupBean gbBean)
	{
		// The bean is serialised to JSON, escaped with getEscString and sent as a UTF-8 body to
		// the URL from getWebSite(10); the reply is unescaped with getEscDecString before parsing.
		// If UTF-8 is rejected, the stack trace is printed and the request goes out without that
		// body.
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils.getEscString(JSON.toJSONString(gbBean)), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10), params,true, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				progDialog.dismiss();
				CommonUtils.TostMessage(TeamManagerActivity.this, "请求失败,请检查网络连接");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtil.i("addgroup",arg0.result);
				BaseError resultError = JSON.parseObject(CommonUtils.getEscDecString(arg0.result), BaseError.class);
				// A nonzero errcode shows the server message and changes nothing locally.
				if (resultError.getErrcode() != 0) {
					progDialog.dismiss();
					CommonUtils.TostMessage(TeamManagerActivity.this, resultError.getErrmsg());
					return;
				}
				else {
					// DocGroup is created on the first successful reply and reused after that.
					if(docgroup==null){
						docgroup=new DocGroup(TeamManagerActivity.this); //本地数据库
					}
					// For a create, the server's main_id and create_time identify the new group.
					// It is appended to teams, inserted into the database and added to the cache
					// with friend_id 0 and type 1, which matches the filter in GetAllGroupName.
					if(gbBean.getAction_id()==GroupOperatorEnum.GROUP_ACTION_CODE_CREATE.getIndex())//创建分组
					{
						JSONObject messageObject = JSONObject.parseObject(resultError.getResponse());
						int main_id=messageObject.getIntValue("main_id");
						long create_time=messageObject.getLongValue("create_time");
						teams.add(gbBean.getGroup_name());
						teamAdapter.notifyDataSetChanged();//update UI
						GroupSyncBean groupadd=new GroupSyncBean();//new 一个group
						groupadd.setMain_id(main_id);
						groupadd.setGroup_name(gbBean.getGroup_name());
						groupadd.setOwner_id(Config.APP_USERID);
						groupadd.setType_id(1);
						groupadd.setCreate_time(create_time);
						docgroup.InsertGroup(groupadd);//insert new group 
						MDGroups group=new MDGroups();
						group.main_id=main_id;
						group.friend_id=0;
						group.groudp_name=gbBean.getGroup_name();
						group.type_id=1;
						MDApplication.getInstance().addGropItem(group);
						Config.UserListChange=true;
					}
					//删除分组
					else if(gbBean.getAction_id()==GroupOperatorEnum.GROUP_ACTION_CODE_REMOVE.getIndex())//删除
					{
						// For a delete, the database call maps the old name to the default group
						// 我的随访 with the flag true, and the name leaves teams. The cache is then
						// cleared and getGropList is called again with its result unused.
						String oldname=gbBean.getGroup_name();
						String newname="我的随访";
						docgroup.updateGroupName(oldname,newname, Config.APP_USERID, 1,true);
						teams.remove(oldname);
						teamAdapter.notifyDataSetChanged();//update UI  
						MDApplication.getInstance().ClearGroup();
						MDApplication.getInstance().getGropList();
						Config.UserListChange=true;
					}
					else if(gbBean.getAction_id()==GroupOperatorEnum.GROUP_ACTION_CODE_RENAME.getIndex())//重命名
					{
						String oldname=gbBean.getGroup_name();
						String newname=gbBean.getNew_name();
						docgroup.updateGroupName(oldname,newname, Config.APP_USERID, 1,false);
						// Every entry equal to the old name is replaced, not just the first one.
						for(int i=0;i<teams.size();i++)
						{
							if(teams.get(i).equals(oldname))
							{
								teams.set(i, newname);
								teamAdapter.notifyDataSetChanged();
								
							}
						}
						MDApplication.getInstance().ClearGroup();
						MDApplication.getInstance().getGropList();
						Config.UserListChange=true;
					}
					// Reached after each of the three actions; the error path dismisses the dialog
					// on its own before returning.
					progDialog.dismiss();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, such as a cancelled dialog, leaves everything
		// unchanged.
		if(resultCode==RESULT_OK)
		{
			if(requestCode==1)//重命名
			{
				// The index sent with the rename dialog comes back here, and the old name is read
				// from teams at that index, so teams must not change while the dialog is open.
				int posBack=data.getIntExtra("position", -1);
				String groupname=data.getStringExtra("edittext");
				if(CommonUtils.stringIsNullOrEmpty(groupname)){
					
					CommonUtils.TostMessage(TeamManagerActivity.this, "分组名不能为空");
					return;
				}
				// The duplicate check also matches the group's current name, so renaming a group
				// to the name it already has is rejected with the same toast.
				if(teams.contains(groupname))
				{
					
					CommonUtils.TostMessage(TeamManagerActivity.this, "已存在该分组");
					return;
				}
				GroupBean gb=new GroupBean();
				gb.setType_id(1);
				gb.setUser_id(Config.APP_USERID);
				gb.setOwner_id(Config.APP_USERID);
				gb.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_RENAME.getIndex());
				gb.setToken(Config.APP_TOKEN);
				gb.setGroup_name(teams.get(posBack));
				gb.setNew_name(groupname);
				PostGroupJson(gb);
				progDialog.show();
			}
			else if(requestCode==2)//添加新组
			{
				String groupname=data.getStringExtra("edittext");
				if(CommonUtils.stringIsNullOrEmpty(groupname))
				{
					CommonUtils.TostMessage(TeamManagerActivity.this, "分组名不能为空");
					return;
				}
				if(teams.contains(groupname))
				{
					CommonUtils.TostMessage(TeamManagerActivity.this, "已存在该分组");
					return;
				}
				// Only the create branch also rejects "默认组" as an existing group.
				if("默认组".equals(groupname)){
					CommonUtils.TostMessage(this, "已存在该分组");
					return;
				}
				GroupBean gb=new GroupBean();
				gb.setType_id(1);
				gb.setUser_id(Config.APP_USERID);
				gb.setOwner_id(Config.APP_USERID);
				gb.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_CREATE.getIndex());
				gb.setToken(Config.APP_TOKEN);
				gb.setGroup_name(groupname);
				PostGroupJson(gb);
				progDialog.show();
			}
			else if(requestCode==123) {//删除分组
				// Only the delete path checks the network before sending. The group to delete is
				// the one in teams at the adapter's getDeletePosition index.
				if (!CommonUtils.isNetWorkConnected(this)) {
					CommonUtils.TostMessage(this, "请求服务器失败 请检查网络连接");
					return;
				}
				GroupBean gb=new GroupBean();
				gb.setType_id(1);
				gb.setUser_id(Config.APP_USERID);
				gb.setOwner_id(Config.APP_USERID);
				gb.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_REMOVE.getIndex());
				gb.setToken(Config.APP_TOKEN);
				gb.setGroup_name(teams.get(teamAdapter.getDeletePosition()));
				PostGroupJson(gb);
				// The progress dialog is shown after PostGroupJson returns and is dismissed by its
				// callbacks.
				progDialog.show();
			}
		}
	}
}
