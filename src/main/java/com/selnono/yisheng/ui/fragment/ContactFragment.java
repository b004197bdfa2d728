/*
 * Shows the doctor's patients grouped in an expandable list, with a header of shortcut rows and an
 * "add" popup menu. InitGroup rebuilds two parallel lists, group names and one PatList of patients
 * per group, from the application's group data and sorts each group. refresh runs 100 ms after
 * onResume; it rebuilds only when Config.UserListChange is set, then creates or notifies the
 * adapter on the UI thread. Long-pressing a patient opens a confirm dialog with request 12; on OK,
 * onActivityResult posts a remove-member request, and a successful response marks the friend as
 * removed locally, sets the change flag and calls refresh.
 */
package com.selnono.yisheng.ui.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.GroupPatientAdapter;
import com.selnono.yisheng.adapter.GroupPatientAdapter.groupclick;
import com.selnono.yisheng.classoverload.PatList;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.enums.GroupOperatorEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.group.GroupBean;
import com.selnono.yisheng.ui.chat.AlertDialog;
import com.selnono.yisheng.ui.client.ClientConsultActivity;
import com.selnono.yisheng.ui.contact.AddContactActivity;
import com.selnono.yisheng.ui.contact.NewFriendsMsgActivity;
import com.selnono.yisheng.ui.contact.SeachResultList;
import com.selnono.yisheng.ui.contact.TeamManagerActivity;
import com.selnono.yisheng.ui.my.MyQrcode;
import com.selnono.yisheng.ui.my.invitedoc.NoteInviteTonghang;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.online.inveteclient.NoteInviteClient;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 联系人列表页
 * 
 */
public class ContactFragment extends Fragment {
	/**
	 * Header rows, found in initView and given click handlers in onActivityCreated; the whole
	 * header sits above the group rows in the list.
	 */
	private RelativeLayout newClient, inviteClient, groupManage;
	private ImageView btSeach, addAction;
	private View rootView;
	/**
	 * Set in onActivityCreated, so it is null while initView runs and before that callback.
	 */
	Context ctx;

	int type_id = 1;

	ExpandableListView exlist_suifang;
	LinearLayout hearderViewLayout;
	// ALL contact patient
	List<String> s_groupitem = new ArrayList<String>();
	/**
	 * Parallel to s_groupitem: index i holds the patients of the group named s_groupitem.get(i),
	 * so both lists must always be inserted into and cleared together.
	 */
	List<PatList> s_groupchild = new ArrayList<PatList>();
	GroupPatientAdapter suifang_adapter;

	// group process
	protected DocGroup docgroup;
	/**
	 * Holds the user_id of the patient picked for removal, not a list position; -1 until a long
	 * press, then read by onActivityResult and the success callback.
	 */
	int deletePosition = -1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept across view recreation, so it is detached from its old parent (a view
		// can have only one parent) and initView runs just once.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_contact, container,
					false);
			initView(rootView);
		}
		return rootView;
	}

	void initView(View rootview) {
		exlist_suifang = (ExpandableListView) rootview
				.findViewById(R.id.exlist_suifang);

		// Inflated with no root and added as a list header, so the header takes the first adapter
		// position ahead of every group row.
		hearderViewLayout = (LinearLayout) LayoutInflater.from(getActivity())
				.inflate(R.layout.fragment_contact_headerview, null);
		exlist_suifang.addHeaderView(hearderViewLayout);
		btSeach = (ImageView) hearderViewLayout.findViewById(R.id.btnSearch);
		newClient = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.rl_container_newclient);
		newClient_number = (TextView) hearderViewLayout
				.findViewById(R.id.unread_online_newclient_number);
		inviteClient = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.rl_invite_client);
		groupManage = (RelativeLayout) hearderViewLayout
				.findViewById(R.id.rl_group_manage);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		ctx = getActivity();

		InitGroup();

		exlist_suifang
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// Clears the patient's unread messages before opening the consult screen
						// with the same user_id as "ID".
						MDApplication.getInstance().PatMsgClear(
								s_groupchild.get(groupPosition)
										.get(childPosition).user_id);
						Intent intent = new Intent(getActivity(),
								ClientConsultActivity.class);
						intent.putExtra("ID",
								s_groupchild.get(groupPosition)
										.get(childPosition).user_id);
						startActivity(intent);
						return true;
					}
				});

		exlist_suifang
				.setOnItemLongClickListener(new OnItemLongClickListener() {

					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Only rows the adapter tagged with a group index (group_item_logo) and a
						// child index (group_item_name) are handled; returning false lets the list
						// apply its default handling to untagged rows.
						if (view.getTag(R.id.group_item_logo) == null
								|| view.getTag(R.id.group_item_name) == null) {
							return false;
						}
						int groudid = (Integer) view
								.getTag(R.id.group_item_logo);
						int childid = (Integer) view
								.getTag(R.id.group_item_name);
						// A child index of -1 marks a group row: the long press is consumed but
						// nothing is deleted.
						if (childid != -1) {
							deletePosition = s_groupchild.get(groudid)
									.get(childid).user_id;
							Intent intent = new Intent(getActivity(),
									AlertDialog.class);
							intent.putExtra("cancel", true);
							intent.putExtra("titleIsCancel", true);
							intent.putExtra("msg", "确定删除您的患者:"
									+ s_groupchild.get(groudid).get(childid).real_name);
							// Request code 12 is matched in onActivityResult to start the server
							// removal.
							startActivityForResult(intent, 12);
							getActivity().overridePendingTransition(
									R.anim.scale_in, R.anim.scale_out);
						}
						return true;
					}
				});

		btSeach.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent itseach = new Intent(ctx, SeachResultList.class);
				itseach.putExtra("type", 1);
				startActivity(itseach);
			}
		});

		newClient.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NewFriendsMsgActivity.class);

				intent.putExtra("ACTIONID", 1);
				startActivity(intent);
			}
		});

		inviteClient.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						NoteInviteClient.class);
				startActivity(intent);
			}
		});
		groupManage.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent itadd = new Intent(getActivity(),
						TeamManagerActivity.class);
				startActivity(itadd);
			}
		});

		// Looked up in the fragment layout itself, not in the list header.
		addAction = (ImageView) rootView.findViewById(R.id.add_more_action_img);
		addAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupWindow(v);
			}
		});

	}

	private PopupWindow popupWindow;
	// 添加更多
	private LinearLayout add_myacode, invite_doc, add_clientlin , add_scan_code;

	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			// The popup is closed before dispatching, so it never stays open over the screen that
			// is started.
			popupWindow.dismiss();
			switch (v.getId()) {
			case R.id.ct_add_scan_code:

				// Only a doctor with auth_status 1 reaches AddContactActivity (typeid 3); anyone
				// else gets a dialog with request 123, whose OK opens MySignEdit.
				if (Config.DOC_PERSON != null && Config.DOC_PERSON.auth_status == 1) {
					Intent itadd = new Intent(getActivity(),
							AddContactActivity.class);
					itadd.putExtra("typeid", 3);
					startActivity(itadd);
				} else {
					Intent itadd = new Intent(getActivity(),
							AlertDialog.class);
					itadd.putExtra("cancel", true);
					itadd.putExtra("titleIsCancel", true);
					itadd.putExtra("msg", "您是未认证医生，请进行实名医师认证");
					startActivityForResult(itadd, 123);
				}

				break;
			case R.id.ct_add_clientlin:
				Intent intent = new Intent(getActivity(),
						NoteInviteClient.class);
				startActivity(intent);
				break;
			case R.id.ct_invite_doc:
				Intent itadd = new Intent(getActivity(),
						NoteInviteTonghang.class);
				startActivity(itadd);
				break;
			case R.id.ct_add_myacode:
				Intent itlogin = new Intent(getActivity(),
						MyQrcode.class);
				startActivity(itlogin);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Updates the unread-report badge from preferences, then rebuilds and binds the list on the UI
	 * thread. The first call creates the adapter and expands group 0 only when it holds fewer than
	 * 200 patients (150 expands, 250 stays collapsed); later calls notify the adapter only when
	 * InitGroup actually ran.
	 */
	public void refresh() {
		int reportsize = PreferenceUtils.getInstance(getActivity())
				.getReportSize();
		if (reportsize > 0) {
			newClient_number.setText(String.valueOf(reportsize));
			newClient_number.setVisibility(View.VISIBLE);
		} else {
			newClient_number.setVisibility(View.INVISIBLE);
		}
		try {
			getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							boolean isUpdata = false;
							if (Config.UserListChange) {
								InitGroup();
								isUpdata = true;
							}
							if (suifang_adapter == null) {
								suifang_adapter = new GroupPatientAdapter(ctx,
										s_groupitem, s_groupchild);
								exlist_suifang.setAdapter(suifang_adapter);

								// Set EX based on Child size
								if (s_groupchild.size() > 0
										&& s_groupchild.get(0).size() < 200)
									exlist_suifang.expandGroup(0);
								// The adapter reports group-header clicks through this callback,
								// and each click toggles that group between expanded and
								// collapsed.
								suifang_adapter.onGroupClientList = new groupclick() {

									@Override
									public void clickpostion(int postion) {
										if (exlist_suifang
												.isGroupExpanded(postion)) {
											exlist_suifang
													.collapseGroup(postion);
										} else {
											exlist_suifang.expandGroup(postion);
										}
									}
								};
							} else {
								if (isUpdata) {
									suifang_adapter.notifyDataSetChanged();
								}
							}
						}
					});
			} catch (Exception e) {
				// getActivity() may be null once the fragment is detached
				e.printStackTrace();
			}
		}

		/**
		 * Used only to delay refresh; onDetach drops whatever is still queued on it.
		 */
		Handler handler = new Handler() {

		};

		@Override
		public void onResume() {
			super.onResume();
			// Refresh is posted with a 100 ms delay rather than run directly from onResume.
			handler.postDelayed(new Runnable() {
				public void run() {
					refresh();
				}
			} , 100);
		}

	@Override
	public void onDetach() {
		super.onDetach();
		// A null token removes every pending post, so a queued refresh never runs after the
		// fragment is detached.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Linear search for an exact group name; any stype other than 1 always yields -1. Example:
	 * with groups ["我的随访","A"], "A" gives 1 and "B" gives -1.
	 */
	int getgroupid(String groupname, int stype) {
		if (stype == 1) {
			for (int i = 0; i < s_groupitem.size(); i++) {
				if (s_groupitem.get(i).equals(groupname))
					return i;
			}
		}
		return -1;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	void InitGroup() {
		// The flag is cleared before rebuilding, so a change flagged during the rebuild triggers
		// another rebuild on the next refresh.
		Config.UserListChange = false;
		// init Group
		List<MDGroups> allitem = MDApplication.getInstance().getGropList();
		// 先分组
		s_groupitem.clear();
		s_groupchild.clear();

		try {
			for (MDGroups gp : allitem) {
				// Entries with status 2 and entries whose type_id is not 1 are skipped; friend_id
				// 0 rows define a group, all other rows are patients.
				if (gp.status != 2) {
					if (gp.type_id != 1) {
						continue;
					}
					if (gp.friend_id == 0) {// 分组本身
						if (!s_groupitem.contains(gp.groudp_name)) {
							// 默认加入childList
							if (gp.groudp_name.equals("我的随访")) {
								s_groupitem.add(0, gp.groudp_name);
								s_groupchild.add(0, new PatList());
							} else {
								s_groupitem.add(gp.groudp_name);
								s_groupchild.add(new PatList());
							}
						}
					} else {
						ClientPerson cp = gp.clientPersion;
						// 头索引 ======================
						if (CommonUtils.stringIsNullOrEmpty(cp.header)) {
							try {
								if (!CommonUtils
										.stringIsNullOrEmpty(cp.usertag)) {
									// 加用户的索引字符# tag
									cp.header = HanziToPinyin
											.getInstance()
											.get(cp.usertag.substring(0, 1))
											.get(0).target.substring(0, 1)
											.toUpperCase();
								} else {
									// 加用户的索引字符# real_name
									if (!CommonUtils
											.stringIsNullOrEmpty(cp.real_name)) {
										cp.header = HanziToPinyin
												.getInstance()
												.get(cp.real_name.substring(0,
														1)).get(0).target
												.substring(0, 1).toUpperCase();
									}
								}
							} catch (IndexOutOfBoundsException e) {
							}
						}
						// 头索引 ======================
						PatList grouPatList = null;
						// Patients without a group name go into the list at index 0, once one exists.
						if (CommonUtils.stringIsNullOrEmpty(gp.groudp_name) && !s_groupchild.isEmpty()) {
							// current type_id is Pat
							grouPatList = s_groupchild.get(0);
						} else {
							// A patient whose group name has no row yet creates that group on the
							// fly, using the same index-0 rule for "我的随访".
							int idx = getgroupid(gp.groudp_name, gp.type_id);
							if (idx >= 0) {
								grouPatList = s_groupchild.get(idx);
							} else {
								if ("我的随访".equals(gp.groudp_name)) {
									s_groupitem.add(0, gp.groudp_name);
									s_groupchild.add(0, new PatList());
									grouPatList = s_groupchild.get(0);
								} else {
									s_groupitem.add(gp.groudp_name);
									s_groupchild.add(new PatList());
									grouPatList = s_groupchild
											.get(s_groupitem.size() - 1);
								}
							}
						}

						if (grouPatList != null) {
							// A positive unread count is copied onto the patient and marks the
							// group with setUnReadSize(1); otherwise the count is reset to 0, so
							// counts left from an earlier build are cleared. msg_time is copied
							// only when positive.
							if (gp.unread_msg > 0) {
								cp.unreadMsg = gp.unread_msg;
								grouPatList.setUnReadSize(1);
							} else {
								cp.unreadMsg = 0;
							}
							if (gp.msg_time > 0) {
								cp.msgtime = gp.msg_time;
							}

							grouPatList.add(cp);
						}

					}
				}
			}
		} catch (ConcurrentModificationException ex) {
			// 并发操作异常
		}

		// 病人排序

        for(List<ClientPerson> cp : s_groupchild){
            // Patients with unread messages come first, higher count first; then those with a
            // message time, newest first; then by header letter, null treated as empty. Example:
            // unread 3 sorts before unread 0 with time 500, because rhs 0 > lhs 3 is false and the
            // comparator returns -1.
            Collections.sort(cp, new Comparator<ClientPerson>() {
                public int compare(ClientPerson lhs, ClientPerson rhs) {
                    if (lhs.unreadMsg > 0 || rhs.unreadMsg > 0) {
                        if (lhs.unreadMsg == rhs.unreadMsg) {
                            return 0;
                        }
                        return rhs.unreadMsg > lhs.unreadMsg ? 1 : -1;
                    } else {
                        if (lhs.msgtime > 0 || rhs.msgtime > 0) {
                            if (lhs.msgtime == rhs.msgtime) {
                                return 0;
                            }
                            return rhs.msgtime > lhs.msgtime ? 1 : -1;
                        } else {
                            String lh = lhs.header == null ? "" : lhs.header;
                            String rh = rhs.header == null ? "" : rhs.header;
                            return lh.compareTo(rh);
                        }
                    }
                }
            });
        }
		// 排序======================================END

	}

	/**
	 * 显示 popupWindow 弹出框
	 * 
	 * @param parent
	 *            要显示的view
	 */
	private void showPopupWindow(View parent) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(getActivity()).inflate(
				R.layout.contact_topadd_view, null);
		// The popup and its rows are created again on every open, so these fields always point at
		// the newest popup.
		add_myacode = (LinearLayout) contentView
				.findViewById(R.id.ct_add_myacode);
		invite_doc = (LinearLayout) contentView.findViewById(R.id.ct_invite_doc);
		add_clientlin = (LinearLayout) contentView
				.findViewById(R.id.ct_add_clientlin);
		add_scan_code = (LinearLayout) contentView
				.findViewById(R.id.ct_add_scan_code);
		add_myacode.setOnClickListener(itemsOnClick);
		invite_doc.setOnClickListener(itemsOnClick);
		add_clientlin.setOnClickListener(itemsOnClick);
		add_scan_code.setOnClickListener(itemsOnClick);

		// The final true makes the window focusable, so it takes key events such as back while
		// shown.
		popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);

		popupWindow.setTouchable(true);

		popupWindow.setTouchInterceptor(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});

		// Setting a background drawable lets a touch outside the popup, or the back key, dismiss
		// it.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
		popupWindow.setBackgroundDrawable(dw);

		// 设置好参数之后再show
		popupWindow.showAsDropDown(parent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Only an OK result acts: 123 opens the signature edit screen and 12 starts the removal of
		// deletePosition.
		if (resultCode == activity.RESULT_OK) {
			if (requestCode == 123) {
				Intent intent = new Intent(getActivity(),
						MySignEdit.class);
				startActivity(intent);
			}
			else {
				if (requestCode == 12) {

					// Without a network connection only a toast is shown and no request is sent;
					// deletePosition keeps the chosen patient.
					if (!CommonUtils.isNetWorkConnected(getActivity())) {
						CommonUtils.TostMessage(getActivity(),
								"请求服务器失败 请检查网络连接");
					} else {
						// update server
						GroupBean gpBean = new GroupBean();
						gpBean.setToken(Config.APP_TOKEN);
						gpBean.setAction_id(GroupOperatorEnum.GROUP_ACTION_CODE_REMOVE_MEMBER.getIndex());
						gpBean.setOwner_id(Config.APP_USERID);
						gpBean.setType_id(1);
						gpBean.setFriend_id(deletePosition);
						PostGroupJson(gpBean, 1);
					}
				}
			}

		}
	}

	/**
	 * Serializes the bean to JSON, escapes it with getEscString and POSTs it to endpoint 10. The
	 * progress dialog is shown after the request is sent and is dismissed in both callbacks. If
	 * the body cannot be encoded, the request is still sent without it.
	 */
	void PostGroupJson(GroupBean gpBean, final int typeid) {
		final ProgressDialog pDialog = new ProgressDialog(getActivity());
		pDialog.setMessage("正在删除...");
		RequestParams params = new RequestParams();
		try {
			params.setBodyEntity(new StringEntity(CommonUtils
					.getEscString(JSON.toJSONString(gpBean))));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.POST, AppJsonCmdTransfer.getWebSite(10), params,
				true, new RequestCallBack<String>() {

					public void onFailure(HttpException error, String msg) {
						pDialog.dismiss();
						CommonUtils.TostMessage(getActivity(), msg);
					}

					public void onSuccess(ResponseInfo<String> arg0) {
						pDialog.dismiss();
						LogUtil.i("addgroup", arg0.result);

						// The response is unescaped with getEscDecString before it is parsed as
						// BaseError; errcode 0 means the server accepted the removal, and any
						// other code shows the raw response.
						BaseError basecode = JSON.parseObject(
								CommonUtils.getEscDecString(arg0.result),
								BaseError.class);
						if (basecode.getErrcode() == 0) {
							if (typeid == 1) 
								{
								String userid = "";
								try{
									// The chat user id is the patient id with the "pat_" prefix.
									userid = "pat_"+deletePosition;
								}catch(IndexOutOfBoundsException ex)
								{
									return;
								}
								// The database helper is created on first use and then kept in the
								// field.
								if (docgroup == null) {
									docgroup = new DocGroup(getActivity());
								}
								// Updates the friend's stored state locally and the chat contact;
								// setting UserListChange before refresh makes refresh run
								// InitGroup again so the removed patient leaves the list.
								docgroup.UpdateFirendState(deletePosition, 1, 2);
								
								CommonUtils.GetUpdateFormHuanxinID(userid,2);
								Config.UserListChange = true;
								refresh();
								}
						} else {
							CommonUtils.TostMessage(getActivity(), arg0.result);
						}
					}
				});
		pDialog.show();
	}

	/**
	 * Badge for unread reports: assigned in initView and shown or hidden by refresh.
	 */
	private TextView newClient_number;

}
