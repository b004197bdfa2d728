/*
 * Binds the messages of one picture-and-text consultation to list rows, using two row layouts: a
 * tip row for messages whose source type is 10 or 4, and a chat row for all others. getView builds
 * or reuses a GroupHolder and fills the sender's avatar and name for source types 2 and 1. It then
 * hands the row to handleSystemAnser or handleDefaultAnswer. Chat rows read attachments from the
 * message's relate_file JSON. Tags on the attachment icon record what a tap should open, and the
 * click listeners start preview, record, web or gallery activities through the stored Context.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DateUtils;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.client.ClientMsgRecord;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PicTxtChatAdapter extends BaseAdapter {

	/**
	 * Backing list that every position lookup reads directly; updateItem swaps it and asks the
	 * list to rebind.
	 */
	List<PicAnswerDetail> listchats;
	private LayoutInflater layoutInflater;

	public BitmapUtils bitmapUtils;
	/**
	 * Patient shown on rows with source type 2; also used as the target of avatar taps and
	 * medical-record taps, so it must be set before such rows bind.
	 */
	ClientPerson clientPerson;
	// 文本+图片消息
	private static final int CHAT_DEFAULT_MESSAGE = 0;
	// 系统提示消息
	private static final int CHAT_SYSTEM_NOTIFY_MESSAGE = 1;

	/**
	 * Context used by every startActivity call made from the click listeners.
	 */
	Context ctx;
	/**
	 * Result of the last lookup made by a patient avatar tap; it is written in the click handler
	 * and read right after.
	 */
	private MDGroups mdinfo;

	public PicTxtChatAdapter(Context context, List<PicAnswerDetail> lists,
			ClientPerson cp) {
		listchats = lists;
		ctx = context;
		this.clientPerson = cp;
		layoutInflater = LayoutInflater.from(context);
		// Chat images that are still loading or that fail to load show the white default drawable.
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
	}

	@Override
	public int getCount() {
		return listchats.size();
	}

	@Override
	public Object getItem(int position) {
		return listchats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled rows apart, so a tip row's convertView is never handed to a
		// chat message whose holder fields differ.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		PicAnswerDetail pdanswer = listchats.get(position);
		// Source types 10 and 4 map to the system-notify type 1. getViewByAnswer and getView use
		// the same test, and all three must stay in step.
		if (pdanswer.getSource_type() == 10 || pdanswer.getSource_type() == 4) {
			return 1;
		}
		return CHAT_DEFAULT_MESSAGE;
	}

	public class GroupHolder {
		public TextView illness;
		public ImageView imghealth;
		public ImageView imglogo;

		public RelativeLayout pictxt_ask_totails;
		public RelativeLayout healthrtl;
		// 名字
		public TextView name;
		// 病程时间等
		public TextView time;

		public TextView rtltxt;

		public TextView picStatus;
		public ImageView redPoint;
		ExpandGridView imageGridView;
	}

	/**
	 * Picks the layout with the same source-type test as getItemViewType.
	 */
	private View getViewByAnswer(PicAnswerDetail pd) {

		if (pd.getSource_type() == 10 || pd.getSource_type() == 4) {
			return layoutInflater.inflate(R.layout.row_pictxt_chat_tip, null);
		} else {
			return layoutInflater.inflate(R.layout.row_pictxt_chat_client, null);
		}
	}

	/**
	 * Replaces the list reference rather than copying it, then triggers a rebind of the visible
	 * rows.
	 */
	public void updateItem(List<PicAnswerDetail> lists) {
		listchats = lists;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GroupHolder holder;
		final PicAnswerDetail answerDetail = listchats.get(position);

		// Holder fields are looked up only on first inflation and cached in the view tag. Tip rows
		// reuse illness, name and time for the three tip text parts and healthrtl for the
		// clickable area.
		if (convertView == null)
		{

			holder = new GroupHolder();
			convertView = getViewByAnswer(answerDetail);

			if (answerDetail.getSource_type() != 10
					&& answerDetail.getSource_type() != 4) {
				convertView = layoutInflater.inflate(
						R.layout.row_pictxt_chat_client, null);
				holder.pictxt_ask_totails = (RelativeLayout) convertView
						.findViewById(R.id.row_pictxt_ask_totails);

				holder.imglogo = (ImageView) convertView
						.findViewById(R.id.pictxt_chat_client_logo);
				holder.healthrtl = (RelativeLayout) convertView
						.findViewById(R.id.pictxt_health_rtl);
				holder.imghealth = (ImageView) convertView
						.findViewById(R.id.pictxt_chat_chealth);

				holder.illness = (TextView) convertView
						.findViewById(R.id.pictxt_chat_client_illness);
				holder.name = (TextView) convertView
						.findViewById(R.id.pictxt_chat_client_name);
				holder.time = (TextView) convertView
						.findViewById(R.id.pictxt_chat_client_time);
				holder.rtltxt = (TextView) convertView
						.findViewById(R.id.pictxt_chat_rtltxt);
				holder.imageGridView = (ExpandGridView) convertView
						.findViewById(R.id.pictxt_chat_c_grid);
			} else {

				holder.healthrtl = (RelativeLayout) convertView
						.findViewById(R.id.pictxt_chat_all);
				holder.illness = (TextView) convertView
						.findViewById(R.id.pictxt_chat_tip1);
				holder.name = (TextView) convertView
						.findViewById(R.id.pictxt_chat_tip2);
				holder.time = (TextView) convertView
						.findViewById(R.id.pictxt_chat_tip3);
			}
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}

		// Sender styling: type 2 uses the patient's logo and name on white, and type 1 uses the
		// doctor in Config.DOC_PERSON, labelled as self, on grey.
		if (answerDetail.getSource_type() == 2) {

			if (!CommonUtils.stringIsNullOrEmpty(clientPerson.logo)) {
				bitmapUtils.display(holder.imglogo, clientPerson.logo);
			} else {
				holder.imglogo.setImageResource(R.drawable.client_defualt_avar);
			}
			holder.name.setText(clientPerson.real_name);
			holder.pictxt_ask_totails.setBackgroundResource(R.color.white);
			holder.healthrtl
					.setBackgroundResource(R.drawable.bg_item_select_gray_tint);
		} else if (answerDetail.getSource_type() == 1) {

			if (!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.logo)) {
				bitmapUtils.display(holder.imglogo, Config.DOC_PERSON.logo);
			} else {
				holder.imglogo.setImageResource(R.drawable.doc_defualt_avar);
			}
			holder.name.setText("我");
			holder.pictxt_ask_totails.setBackgroundColor(Color
					.parseColor("#fafafa"));
			holder.healthrtl.setBackgroundColor(Color.parseColor("#eeeeee"));
		}

		// Content binding splits on the same test that chose the layout, so the holder fields each
		// handler touches were found.
		if (answerDetail.getSource_type() == 10
				|| answerDetail.getSource_type() == 4) {
			handleSystemAnser(holder, answerDetail);
		} else {
			handleDefaultAnswer(holder, answerDetail);

		}
		return convertView;
	}

	/**
	 * Splits a system message of the form text(name)text into the three tip TextViews. For
	 * example, abc(xyz)def gives startindex 3 and endindex 7, so the parts are abc, xyz and def.
	 */
	void handleSystemAnser(GroupHolder holder, final PicAnswerDetail answerDetail) {

		if (!CommonUtils.stringIsNullOrEmpty(answerDetail.getMessage())) {
			// 格式：提示(名称)时间

			String sysString = answerDetail.getMessage();
			int startindex = sysString.indexOf("(");
			int endindex = sysString.indexOf(")");

			if (startindex >= 0 && endindex > 0) {
				String tp1 = sysString.substring(0, startindex);
				String tpname = sysString.substring(startindex + 1, endindex);
				String tp3 = sysString.substring(endindex + 1);
				holder.illness.setText(tp1);
				holder.name.setText(tpname);
				holder.time.setText(tp3);
				// Tapping a split tip opens the profile preview for the user_id inside
				// relate_file; getIntValue yields 0 when that key is absent.
				holder.healthrtl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						String relateString = answerDetail.getRelate_file();

						if (relateString != null) {

							JSONObject relateJson = JSON.parseObject(relateString);
							if (relateJson != null) {
								int id = relateJson
										.getIntValue("user_id");

								Intent intent = new Intent(ctx,
										MyPreView.class);
								intent.putExtra("ID", id);
								ctx.startActivity(intent);
							}
						}

					}
				});
			} else {
				// Without both brackets the whole message goes into the first field and the others
				// are blanked. The click listener is removed so a recycled row cannot open an
				// earlier profile.
				holder.illness.setText(sysString);
				holder.name.setText("");
				holder.time.setText("");
				holder.healthrtl.setOnClickListener(null);
			}
		}

	}

	/**
	 * Binds a chat message in this order: text visibility, timestamp, avatar click target,
	 * attachments parsed from relate_file, and finally one click handler that acts on whichever
	 * tag was set.
	 */
	void handleDefaultAnswer(GroupHolder holder, final PicAnswerDetail answerDetail) {
		if (CommonUtils.stringIsNullOrEmpty(answerDetail.getMessage())) {
			holder.illness.setVisibility(View.GONE);
		} else {
			holder.illness.setVisibility(View.VISIBLE);
		}

		// create_time is in seconds; multiplying by 1000L gives the milliseconds Date needs,
		// computed as a long, so 1500 becomes 1500000.
		holder.time.setText(DateUtils.getTimestampString(new Date(answerDetail
				.getCreate_time() * 1000L)));

		holder.illness.setText(answerDetail.getMessage());

		holder.imglogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;

				// For a patient avatar, status 0 in the looked-up group info opens the full
				// preview; any other status, or no info at all, opens the limited one. Both
				// receive the patient's user_id.
				if (answerDetail.getSource_type() == 2) {
					mdinfo = MDApplication.getInstance().getPersonInfo(
							clientPerson.user_id, 1);
					if (mdinfo != null && mdinfo.status == 0) {
						intent = new Intent(ctx, ClientPerviewActivity.class);
					} else {
						intent = new Intent(ctx, ClientPerview_Notall.class);
					}
					intent.putExtra("ID", clientPerson.user_id);
				} else if (answerDetail.getSource_type() == 1) {
					intent = new Intent(ctx, MyPreView.class);
					intent.putExtra("ID", Config.DOC_PERSON.user_id);
				}

				if (intent != null) {
					ctx.startActivity(intent);
				}
			}
		});

		// Strings of three characters or fewer, such as [] or {}, are treated as having no
		// attachment.
		if (answerDetail.getRelate_file() != null
				&& answerDetail.getRelate_file().length() > 3) {

			JSONObject relateJson = JSON.parseObject(answerDetail
					.getRelate_file());

			String record = relateJson.getString("record");
			String imageString = relateJson.getString("image");
			String namecard = relateJson.getString("name_card");
			// 问题，图片相关
			String issueString = relateJson.getString("issue");

			// Only one attachment block shows, checked in the order record, name card, issue. Each
			// branch sets its own tag on imghealth and clears the other two, because the click
			// handler below tests the tags in the same order and a tag left over from a recycled
			// row would win.
			if (record != null && record.length() > 3) {
				holder.healthrtl.setVisibility(View.VISIBLE);
				holder.imghealth.setTag(R.id.pic_txt_chat_draft, record);
				holder.imghealth.setTag(R.id.pic_txt_chat_evaluate, null);
				holder.imghealth.setTag(R.id.pic_txt_top, null);
				holder.imghealth.setImageResource(R.drawable.pictxt_health);
				holder.rtltxt.setText("点击查看病历");
			} else if (namecard != null && namecard.length() > 3) {

				holder.healthrtl.setVisibility(View.VISIBLE);
				holder.imghealth.setImageResource(R.drawable.default_avatar);
				// The name card is DocPerson JSON; its user_id becomes the evaluate tag, which
				// opens that doctor's preview.
				DocPerson dp = JSON.parseObject(namecard, DocPerson.class);
				bitmapUtils.display(holder.imghealth, dp.logo);
				holder.rtltxt.setText(dp.real_name + "医师");
				holder.imghealth.setTag(R.id.pic_txt_chat_draft, null);
				holder.imghealth.setTag(R.id.pic_txt_top, null);
				holder.imghealth.setTag(R.id.pic_txt_chat_evaluate, dp.user_id); // 医生ID
			} else if (issueString != null && issueString.length() > 3) {
				holder.healthrtl.setVisibility(View.VISIBLE);
				holder.imghealth
						.setImageResource(R.drawable.chat_item_questionnaire);
				JSONObject issueJson = JSON.parseObject(issueString);

				String issuename = issueJson.getString("issue_name");
				holder.rtltxt.setText(issuename);
				// The raw issue JSON is kept as the tag so the click handler can later read
				// issue_url and issue_name from it.
				holder.imghealth.setTag(R.id.pic_txt_top, issueString);
				holder.imghealth.setTag(R.id.pic_txt_chat_draft, null);
				holder.imghealth.setTag(R.id.pic_txt_chat_evaluate, null);

			} else {
				// Tags are left as they are here; the attachment area is hidden, so it cannot be
				// tapped.
				holder.healthrtl.setVisibility(View.GONE);
			}

			// Images are a JSON array of strings shown in the grid. A tap passes the whole list
			// and the tapped index to StartGallyView.
			if (imageString != null && imageString.length() > 3) {
				holder.imageGridView.setVisibility(View.VISIBLE);
				List<String> imagelist = JSON.parseArray(imageString,
						String.class);

				HorizontalListViewAdapter medicalrecorder = new HorizontalListViewAdapter(
						ctx, imagelist);

				holder.imageGridView.setAdapter(medicalrecorder);
				holder.imageGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {

								StartGallyView(imagelist, position);
							}
						});
			} else {
				holder.imageGridView.setVisibility(View.GONE);
			}

		} else {

			holder.healthrtl.setVisibility(View.GONE);
			holder.imageGridView.setVisibility(View.GONE);
		}

		holder.healthrtl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The record tag holds a JSON array of ids. Only the first id is sent, along with
				// the patient's id and name, and an empty array opens nothing.
				if (holder.imghealth.getTag(R.id.pic_txt_chat_draft) != null) {

					// 病历
					List<Integer> hids = JSON.parseArray(holder.imghealth
							.getTag(R.id.pic_txt_chat_draft).toString(),
							Integer.class);

					if (hids != null && hids.size() > 0) {
						Intent intent = new Intent(ctx, ClientMsgRecord.class);
						intent.putExtra("ID", clientPerson.user_id);
						intent.putExtra("NAME", clientPerson.real_name);
						intent.putExtra("HID", hids.get(0));
						ctx.startActivity(intent);
					}

				} else if (holder.imghealth.getTag(R.id.pic_txt_chat_evaluate) != null) {
					int docid = 0;

					// The evaluate tag was stored as the card's user_id and is read back through
					// its string form.
					docid = Integer.parseInt(holder.imghealth.getTag(
							R.id.pic_txt_chat_evaluate).toString());
					Intent intent = new Intent(ctx, MyPreView.class);
					intent.putExtra("ID", docid);
					ctx.startActivity(intent);
				} else if (holder.imghealth.getTag(R.id.pic_txt_top) != null) {
					String issString = holder.imghealth.getTag(R.id.pic_txt_top)
							.toString();
					JSONObject issJson = JSON.parseObject(issString);
					String issuename = issJson.getString("issue_name");
					String issurl = issJson.getString("issue_url");

					Intent intent = new Intent(ctx, DefaultWebView.class);
					intent.putExtra("web", issurl);
					intent.putExtra("title", issuename);
					// The issue opens in the in-app web view with its name as the title and ACTION
					// set to 1.
					intent.putExtra("ACTION", 1);
					ctx.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Converts each image string to a server path with CommonUtils.GetServerPath(s, 0), then
	 * starts the gallery with the paths as a JSON string plus the start index; for example, index
	 * 2 of a three-image list opens on the third image.
	 */
	void StartGallyView(List<String> md5list, int postion) {
		List<String> urllist = new ArrayList<String>();

		for (String s : md5list) {
			urllist.add(CommonUtils.GetServerPath(s, 0));
		}
		Intent intent = new Intent(ctx, GallyImageActivity.class);
		intent.putExtra("URL", JSON.toJSONString(urllist));
		intent.putExtra("PT", postion);
		ctx.startActivity(intent);
	}

}
