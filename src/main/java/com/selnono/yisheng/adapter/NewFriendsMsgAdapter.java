/*
 * Binds a list of invite and notification messages to list rows, drawing each row from the sender
 * profile JSON held in the message's relate_file and showing a status label or an action button.
 * getView picks one of two row layouts by friendtype, fills patient-style rows (type 1 or 3) or
 * doctor-style rows, then wires the button and the row tap. Tapping 同意 calls acceptInvitation,
 * which posts the acceptance to the server and, on success, updates the row, the local message
 * table, the local group table and the application's friend list. Tapping 添加 opens the
 * verification screen through addInvitation, and a row tap opens a profile or follow-up screen
 * chosen by message type, status and reason.
 */
package com.selnono.yisheng.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ParseException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.db.InviteMessgeDao;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.InviteMessage;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BaseError;
import com.selnono.yisheng.net.bean.send_invite;
import com.selnono.yisheng.ui.chat.MsgAskSuifang;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.ui.contact.SendCheckMsg;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.ui.my.MyPreViewAgreen;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.List;

import org.apache.http.entity.StringEntity;

/**
 * 申请与通知adapter
 * 
 */
@SuppressLint("ResourceAsColor")
public class NewFriendsMsgAdapter extends BaseAdapter {

	/**
	 * Must be an Activity: acceptInvitation casts it to Activity to reach the UI thread.
	 */
	private Context context;
	/**
	 * Held by reference, not copied; UpdateItem swaps it, and getView and the row click both read
	 * it by position.
	 */
	List<InviteMessage> listMessage;
	private DisplayImageOptions options;

	/**
	 * 1 selects the patient row layout, any other value the doctor row layout. It is read only
	 * when a new row view is inflated, so recycled rows keep the layout they were built with.
	 */
	public int friendtype;

	public NewFriendsMsgAdapter(Context context, int textViewResourceId, List<InviteMessage> objects, int friendtype) {
		this.context = context;
		// DAO used only after a successful acceptance, to store the new status of the message row.
		messgeDao = new InviteMessgeDao(context);
		this.listMessage = objects;
		this.friendtype = friendtype;

		// Shared by all rows: the default avatar shows while loading, for an empty URI and on
		// failure; images are cached in memory and on disk and drawn with corners rounded by 20.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.showImageOnFail(R.drawable.default_avatar).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(20))
				.build();
	}

	@Override
	public int getCount() {
		return listMessage.size();
	}

	@Override
	public Object getItem(int position) {
		return listMessage.get(position);
	}
	
	/**
	 * Replaces the backing list reference and redraws; positions stored in messages by earlier
	 * getView calls then refer to the new list.
	 */
	public void UpdateItem(List<InviteMessage> list)
	{
		listMessage=list;
		notifyDataSetChanged();
		
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows are told apart only by position.
		return 0;
	}

	@SuppressWarnings("unused")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A recycled view already carries its ViewHolder in its tag, so lookups run only for new
		// views.
		if (convertView == null) {
			holder = new ViewHolder();
			// The patient layout fills address, sex and age but not title, hospital, reason or
			// msg_v; the doctor layout fills the reverse, and the other fields stay null.
			if (friendtype == 1) {
				convertView = View.inflate(context,
						R.layout.row_invite_msg_client, null);
				holder.lintop = (RelativeLayout) convertView
						.findViewById(R.id.row_invmsg_client);

				holder.avator = (ImageView) convertView
						.findViewById(R.id.invmsg_client_avatar);
				holder.name = (TextView) convertView
						.findViewById(R.id.invmsg_client_name);
				holder.address = (TextView) convertView
						.findViewById(R.id.invmsg_client_address);
				holder.sex = (ImageView) convertView
						.findViewById(R.id.invmsg_client_sex);
				holder.age = (TextView) convertView
						.findViewById(R.id.invmsg_client_age);
				holder.msg_msg = (TextView) convertView
						.findViewById(R.id.invmsg_client_msg);

				holder.statusAgreen = (Button) convertView
						.findViewById(R.id.invmsg_client_state_agreen);
				holder.statusAgeesned = (TextView) convertView
						.findViewById(R.id.invmsg_client_state_agreened);

			} else {
				convertView = View.inflate(context, R.layout.row_invite_msg,
						null);
				holder.lintop = (RelativeLayout) convertView
						.findViewById(R.id.row_invmsg);

				holder.avator = (ImageView) convertView
						.findViewById(R.id.avatar);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.title = (TextView) convertView
						.findViewById(R.id.msg_title);
				holder.hospital = (TextView) convertView
						.findViewById(R.id.msg_hos);

				holder.reason = (TextView) convertView.findViewById(R.id.message);
				holder.msg_msg = (TextView) convertView.findViewById(R.id.msg_msg);
				holder.msg_v=(ImageView) convertView.findViewById(R.id.row_msg_v);

				holder.statusAgreen = (Button) convertView
						.findViewById(R.id.user_state_agreen);
				holder.statusAgeesned = (TextView) convertView
						.findViewById(R.id.user_state_agreened);
			}
			// The tag is what the recycled branch below reads back.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final InviteMessage msg = (InviteMessage) getItem(position);

		if (msg != null) {

			// A negative id ends binding early, so a recycled view keeps whatever it showed
			// before.
			final int id = CommonUtils.getPersonID(msg.getFrom());
			if (id < 0) {
				return convertView;
			}
			// Stores the row index in the message so the row click can look the message up again
			// through getItem.
			msg.setPostion(position);

			// 设置内容

			if (msg.getType() == 1 || msg.getType() == 3) {
				// This branch uses address, age and sex, which only the friendtype 1 layout fills,
				// so type 1 and 3 messages need that layout.
				final ClientPerson cp = JSON.parseObject(msg.getRelate_file(),
						ClientPerson.class);
				if (cp == null) {
					return convertView;
				}
				holder.name.setText(cp.real_name);

				ImageLoader.getInstance().displayImage(cp.logo, holder.avator,
						options);

				holder.address.setText(cp.city);

				// birthday is in seconds. The 1000L keeps the multiplication in long.
				Date date = new Date(cp.birthday * 1000L);
				Date dnow = new Date(System.currentTimeMillis());
				int age = CommonUtils.getAge(date, dnow);

				// A negative age is clamped to 0, and 0 shows as empty text rather than "0岁".
				if (age < 0) {
					age = 0;
				}
				if (age > 0)
					holder.age.setText(age + "岁");
				else
					holder.age.setText("");

				// sex 1 shows the boy icon; every other value shows the girl icon.
				holder.sex.setImageResource(cp.sex == 1 ? R.drawable.my_qrcode_boy
						: R.drawable.my_qrcode_girl);

				if (CommonUtils.stringIsNullOrEmpty(msg.getReason())) {
					holder.msg_msg.setVisibility(View.GONE);
				} else {
					holder.msg_msg.setVisibility(View.VISIBLE);
					// split takes a regular expression, so any run of one or more '#' separates
					// segments; "hi##x" gives ["hi", "x"] and only "hi" is shown.
					String[] msgStrings=msg.getReason().split("#*#");
					holder.msg_msg.setText(msgStrings[0]);// 只显示第一段
				}

			} else {
				final DocPerson dp = JSON.parseObject(msg.getRelate_file(),
						DocPerson.class);
				if (dp == null) {
					return convertView;
				}

				if (CommonUtils.stringIsNullOrEmpty(msg.getReason())) {
					holder.msg_msg.setVisibility(View.GONE);
				} else {
					holder.msg_msg.setVisibility(View.VISIBLE);
					// Doctor rows show the whole reason text without splitting.
					holder.msg_msg.setText(msg.getReason());
				}

				holder.title.setVisibility(View.VISIBLE);
				holder.name.setText(dp.real_name);
				holder.title.setText(dp.title);
				// department goes into the view held as hospital, and the hospital name into the
				// view held as reason.
				holder.hospital.setText(dp.department);
				holder.reason.setText(dp.hospital);
				
				// auth_status 1 shows the badge; any other value hides it.
				if (dp.auth_status==1)
				{
					holder.msg_v.setVisibility(View.VISIBLE);
				}else {
					holder.msg_v.setVisibility(View.GONE);
				}

				ImageLoader.getInstance().displayImage(dp.logo, holder.avator,
						options);
			}

			// 显示验证状态
			if (msg.getStatus() == 0 && id == Config.APP_USERID) {

				// The branches are tested in order, so status 1 or 2 from another sender is caught
				// before the id checks below. Each branch sets both the button and the label
				// visibility because the row may be recycled from one showing the other. A status
				// none of them matches leaves the recycled view as it was.
				holder.statusAgeesned.setVisibility(View.VISIBLE);
				// 如果是我自己添加的客户
				holder.statusAgeesned.setText("已添加");
				holder.statusAgreen.setVisibility(View.GONE);
			} else if (msg.getStatus() == 1
					&& !msg.getFrom().equals("doc_" + Config.APP_USERID)) {
				holder.statusAgreen.setText("同意");
				holder.statusAgreen.setVisibility(View.VISIBLE);
				holder.statusAgeesned.setVisibility(View.GONE);

				final ViewHolder holder1 = holder;
				holder.statusAgreen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// This call site always passes opType 0, the accept operation.
						acceptInvitation(holder1.statusAgreen,
								holder1.statusAgeesned, msg, 0);
					}
				});
			} else if (msg.getStatus() == 2
					&& !msg.getFrom().equals("doc_" + Config.APP_USERID)) {
				holder.statusAgeesned.setText("已忽略");
				holder.statusAgreen.setVisibility(View.GONE);
				holder.statusAgeesned.setVisibility(View.VISIBLE);
			} else if (msg.getStatus() == 0 && id != Config.APP_USERID) {
				holder.statusAgeesned.setText("已添加");
				holder.statusAgreen.setVisibility(View.GONE);
				holder.statusAgeesned.setVisibility(View.VISIBLE);
			} else if (msg.getStatus() == 1 && id == Config.APP_USERID) {
				holder.statusAgeesned.setText("待验证");
				// Overrides the reason text bound above for this status.
				holder.msg_msg.setText("添加同行:" + "等待验证. . .");
				holder.statusAgreen.setVisibility(View.GONE);
				holder.statusAgeesned.setVisibility(View.VISIBLE);
			} else if (msg.getStatus() == 2) {
				holder.statusAgeesned.setText("已忽略");
				holder.statusAgreen.setVisibility(View.GONE);
				holder.statusAgeesned.setVisibility(View.VISIBLE);
			} else if (msg.getStatus() == 3) {
				holder.statusAgreen.setVisibility(View.VISIBLE);
				holder.statusAgeesned.setVisibility(View.GONE);
				holder.statusAgreen.setText("添加");
				final ViewHolder holder1 = holder;
				holder.statusAgreen.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addInvitation(holder1.statusAgreen,
								holder1.statusAgeesned, msg);
					}
				});
			}

			// The listener re-reads the message by its stored position rather than using the
			// captured one, and checks id and relate_file again before choosing a screen.
			holder.lintop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

					int tag;
					try {
						tag = msg.getPostion();
						if (tag < 0) {
							return;
						}
					} catch (ParseException e) {
						return;
					}
					final InviteMessage msg = (InviteMessage) getItem(tag);
					if (msg == null) {
						return;
					}
					final int id = CommonUtils.getPersonID(msg.getFrom());
					if (id < 0) {
						return;
					}
					// relate_file shorter than 5 characters is treated as having no profile and
					// opens nothing.
					if (msg.getRelate_file().length() < 5) {
						return;
					}

					if (msg.getType() == 1 || msg.getType() == 3) {
						Intent itAdd;

						final ClientPerson cp = JSON.parseObject(
								msg.getRelate_file(), ClientPerson.class);
						if (cp == null) {
							return;
						}

						String healthid = null;
						if (!CommonUtils.stringIsNullOrEmpty(msg.getReason())) {

							// The third segment is the health record id; for a reason "hi#x#H1"
							// the segments are hi, x and H1, so healthid is H1 and the follow-up
							// screen opens.
							String[] msgStrings = msg.getReason().split("#*#");
							if (msgStrings.length > 2) {
								healthid = msgStrings[2];
							}
						}

						if (msg.getStatus() == 0
								|| CommonUtils.stringIsNullOrEmpty(healthid)) {
							// Looks the patient up in application group data by user_id; a found
							// entry with status 0 opens the full preview, anything else the
							// limited one.
							MDGroups mdGroups = MDApplication.getInstance()
									.getPersonInfo(cp.user_id, 1);

							if (mdGroups != null && mdGroups.status == 0) {
								itAdd = new Intent(context,
										ClientPerviewActivity.class);// 已经添加的
							} else {
								itAdd = new Intent(context,
										ClientPerview_Notall.class);
							}

						} else {
							itAdd = new Intent(context, MsgAskSuifang.class);
							itAdd.putExtra("HID", healthid);
							itAdd.putExtra("MSG", JSON.toJSONString(msg));
						}

						// Every patient screen gets the user id and the raw profile JSON.
						itAdd.putExtra("ID", cp.user_id);
						itAdd.putExtra("CLIENTJSON", msg.getRelate_file());
						context.startActivity(itAdd);

					} else {
						final DocPerson dp = JSON.parseObject(
								msg.getRelate_file(), DocPerson.class);
						if (dp != null) {

							Intent itAdd;
							// A pending request from another doctor opens the accept screen with
							// the message attached; every other doctor row opens the plain profile
							// view.
							if (msg.getStatus() == 1
									&& !msg.getFrom().equals(
											"doc_" + Config.APP_USERID)) {
								itAdd = new Intent(context,
										MyPreViewAgreen.class);// 新朋友
								itAdd.putExtra("MSG", msg);

							} else {
								itAdd = new Intent(context, MyPreView.class);
							}

							itAdd.putExtra("ID", dp.user_id);
							itAdd.putExtra("DOC", msg.getRelate_file());
							itAdd.putExtra("STATUS", msg.getStatus());
							context.startActivity(itAdd);

						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * 同意邀请
	 * 
	 * @param opType 0同意, 其他为忽略
	 */
	private void acceptInvitation(final Button rlstatus,final TextView statusAgreened,
			final InviteMessage msg,final int opType) {
		// The dialog is shown only when the network check passes, and dismissed in either HTTP
		// callback or in the catch below.
		final CustomProgressDialog pd = new CustomProgressDialog(context);

		pd.setMessage(opType==0?"正在同意...":"正在忽略");
		pd.setCanceledOnTouchOutside(false);

		if (!CommonUtils.isNetWorkConnected(context)) {
			CommonUtils.TostMessage(context, "当前网络不可用,请检查网络连接");
		} else {

			// The worker thread posts all request building back onto the UI thread; the catch
			// therefore covers only exceptions thrown by runOnUiThread itself, not by the posted
			// code.
			new Thread(new Runnable() {
				public void run() {
					try {
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								send_invite msgInvite = new send_invite();
								// Creation time is sent in whole seconds since the epoch.
								msgInvite.setCreate_time(System
										.currentTimeMillis() / 1000);
								msgInvite.setRecv_id("doc_"
										+ Config.APP_USERID);
								msgInvite.setSend_id(msg.getFrom());
								msgInvite.setToken(Config.APP_TOKEN);
								msgInvite.setType(msg.getType()); // （1病人；2医生）

								// 对方状态：0 同行， 1 申请中，2
								// 拒绝，3陌生人（非同行）。
								msgInvite.setStatus(opType);

								RequestParams params = new RequestParams();

								try {
									// The body is the JSON of the invite passed through
									// CommonUtils.getEscString; the reply is run through
									// getEscDecString before parsing.
									params.setBodyEntity(new StringEntity(
											CommonUtils.getEscString(JSON
													.toJSONString(msgInvite))));
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}

								HttpUtils http = new HttpUtils();
								http.send(
										HttpRequest.HttpMethod.POST,
										AppJsonCmdTransfer
												.getWebSite(15),
										params, true, new RequestCallBack<String>() {

											@Override
											public void onFailure(
													HttpException error,
													String msg) {
												pd.dismiss();
												Toast.makeText(context,
														"操作失败: " + msg,
														Toast.LENGTH_LONG)
														.show();
												
											}

											@Override
											public void onSuccess(
													ResponseInfo<String> arg0) {

												pd.dismiss();
												BaseError baseError = JSON.parseObject(
														CommonUtils.getEscDecString(arg0.result),
														BaseError.class);
												// A nonzero errcode shows the server message and
												// leaves the row, database and friend list
												// unchanged.
												if (baseError.getErrcode() != 0) {
													CommonUtils.TostMessage(context,
															baseError.getErrmsg());
													return;
												}
												
												
												if (opType==0)
													statusAgreened.setText("已添加");
												else {
													statusAgreened.setText("已忽略");
													statusAgreened.setTextColor(R.color.gray_txt);
												}
												rlstatus.setVisibility(View.GONE);
												statusAgreened.setVisibility(View.VISIBLE);

												// The new status is set on the in-memory message and
												// written to the local table by its id, so the next
												// bind shows the same label.
												msg.setStatus(opType);
												ContentValues values = new ContentValues();
												values.put("status", opType);
												messgeDao.updateMessage(
														msg.getId(), values);
		
												// Status 2 stops here, before any group is created;
												// this call site passes 0 and so always continues.
												if (opType==2)
													return; 
												DocGroup docgroup = new DocGroup(
														context);
												int userid = CommonUtils
														.getPersonID(msg
																.getFrom());
												if (userid >= 0) {
													if (baseError.getErrcode() == 0) {
														// The response holds the main_id of the new
														// relation, used as the key of the local group row
														// and of the in-memory entry.
														int main_id = JSONObject
																.parseObject(
																		baseError
																				.getResponse())
																.getIntValue(
																		"main_id");
														MDGroups mp = new MDGroups();
														mp.main_id = main_id;
														mp.friend_id = userid;
														mp.status = 0;

														// A "doc_" sender is stored as group type 2 with a
														// doctor profile, a "pat_" sender as type 1 with a
														// patient profile.
														if (msg.getFrom()
																.startsWith(
																		"doc_")) {// 医生
															docgroup.InsertGroup(
																	main_id,
																	Config.APP_USERID,
																	userid, 2,
																	"",
																	msg.getRelate_file(),
																	docgroup.getLastTime(),
																	0);
															mp.type_id = 2;
															mp.docPerson = JSON
																	.parseObject(
																			msg.getRelate_file(),
																			DocPerson.class);
														} else if (msg
																.getFrom()
																.startsWith(
																		"pat_")) {// 病人
															docgroup.InsertGroup(
																	main_id,
																	Config.APP_USERID,
																	userid, 1,
																	"",
																	msg.getRelate_file(),
																	docgroup.getLastTime(),
																	0);

															mp.type_id = 1;
															mp.clientPersion = JSON
																	.parseObject(
																			msg.getRelate_file(),
																			ClientPerson.class);
														}

														// A person already known by this chat id is updated
														// with status 0 instead of being added again to the
														// application group list.
														if (CommonUtils
																.GetPersonFromHuanxinID(msg
																		.getFrom()) != null) {
															CommonUtils
																	.GetUpdateFormHuanxinID(
																			msg.getFrom(),
																			0);

														} else {
															MDApplication
																	.getInstance()
																	.getGropList()
																	.add(mp);
														}

														// 好友列表
														Config.UserListChange = true;
													} else {
														CommonUtils
																.TostMessage(
																		context,
																		baseError
																				.getErrmsg());
													}

												}
											}

										});
							}
						});
					} catch (final Exception e) {
						((Activity) context).runOnUiThread(new Runnable() {
							public void run() {
								pd.dismiss();
								Toast.makeText(context, "同意失败: " + e.getMessage(),
										Toast.LENGTH_LONG).show();
							}
						});
					}
				}
			}).start();
			// Called right after the thread starts, before the request completes.
			pd.show();
			
		}

	}

	/**
	 * Opens the verification message screen with the profile JSON; nothing local changes until
	 * that screen acts.
	 */
	private void addInvitation(final Button rlstatus,final TextView statusAgreened,
			final InviteMessage msg) {
		if (!CommonUtils.isNetWorkConnected(context)) {
			CommonUtils.TostMessage(context, "当前网络不可用,请检查网络连接");

		} else {
			Intent intent = new Intent(context, SendCheckMsg.class);
			intent.putExtra("doc", msg.getRelate_file());
			context.startActivity(intent);
		}
	}

	// 数据库操作类
	private InviteMessgeDao messgeDao;

	/**
	 * Caches the row views found at inflation; the fields filled depend on which of the two
	 * layouts was inflated.
	 */
	private static class ViewHolder {
		ImageView avator;
		TextView name;
		TextView hospital;
		Button statusAgreen;
		TextView statusAgeesned;
		RelativeLayout lintop;
		ImageView sex;
		public TextView age;
		TextView address;
		TextView msg_msg;

		TextView title;
		public ImageView msg_v;
		TextView reason;
	}
}
