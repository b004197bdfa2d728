/*
 * Adapts a list of consultation chat messages for a ListView, one row per PicAnswerDetail. Each
 * message's MessageType and IsSend flag pick one of thirteen view types. getViewByMessage inflates
 * the matching row layout, and getView caches that row's child views in a ViewHolder and then
 * hands the message to a per-type handler that fills the row. The handlers attach click listeners
 * that start profile, gallery, web or record activities through the stored Context. Sent messages
 * are treated as coming from Config.DOC_PERSON and received ones from the clientPerson given to
 * the constructor. updateItem swaps in a new message list.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.enums.MsgEnum;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.client.ClientMsgRecord;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ConsultAdapter extends BaseAdapter{
	/**
	 * View type ids run from 0 to 12 with no gaps, because ListView needs every id from
	 * getItemViewType to be below getViewTypeCount.
	 */
	private final int SEND_TEXT = 0;
    private final int RECEIVE_TEXT = 1;
    private final int SYSTEM_MESSAGE = 2;
    private final int SEND_IMG = 3;
    private final int RECEIVE_IMG = 4;
    private final int SEND_NAMECARD = 5;
    private final int RECEIVE_NAMECARD = 6;
    private final int SEND_ISSUE = 7;
    private final int RECEIVE_ISSUE = 8;
    private final int RECEIVE_ESTIMATE = 9;
    private final int SEND_RECORDER=10;
    private final int RECEIVE_RECORDER=11;
    private final int SEND_FIRSTQUESTION=12;
	
	/**
	 * Backing list, kept by reference rather than copied; updateItem replaces it, and position
	 * indexes from getView go straight into it.
	 */
	List<PicAnswerDetail> listchats;
	Context ctx;
	/**
	 * The other party in the chat, read for received-message avatars, profile ids, the sex and age
	 * line, the estimate heading and record extras.
	 */
	ClientPerson clientPerson;
	LayoutInflater layoutInflater;
	/**
	 * Universal Image Loader settings used only for avatars.
	 */
	private DisplayImageOptions options ;
	public BitmapUtils bitmapUtils;
	
	public ConsultAdapter(Context context, List<PicAnswerDetail> lists,ClientPerson cp){
		listchats = lists;
		ctx = context;
		clientPerson = cp;
		layoutInflater = LayoutInflater.from(context);
		// Avatars show default_avatar while loading, on an empty URI and on failure, are cached in
		// memory and on disk, and are drawn with a corner radius of 100 px.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.default_avatar)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.showImageOnFail(R.drawable.default_avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(100))//设置为圆角
				.build();
		// The xUtils loader draws message pictures and name-card logos. It falls back to
		// default_white and decodes as RGB_565, at two bytes per pixel with no alpha.
		bitmapUtils = BitmapHelp.getBitmapUtils();
		bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
	  public int getViewTypeCount() {
	    // Must equal the number of view type constants above (0 through 12 gives 13), or recycling
	    // mixes layouts.
	    return 13;
	  }

	  @Override
	  public int getItemViewType(int position) {
	    PicAnswerDetail message = (PicAnswerDetail) listchats.get(position);
	    // Checks run in this order. First question, system and estimate ignore direction; image,
	    // name card, issue and record split on IsSend; any other type becomes sent or received
	    // text. For example, an IMAGE message with IsSend false gives RECEIVE_IMG, 4.
	    return message.MessageType()==MsgEnum.FIRSTQUESTION.getIndex()?SEND_FIRSTQUESTION:
	    		message.MessageType()==MsgEnum.SYSTEM.getIndex()? SYSTEM_MESSAGE:
	    		message.MessageType()==MsgEnum.IMAGE.getIndex()?(message.IsSend() ? SEND_IMG : RECEIVE_IMG):
	    		message.MessageType()==MsgEnum.NAMECARD.getIndex()? (message.IsSend() ? SEND_NAMECARD : RECEIVE_NAMECARD):
	    		message.MessageType()==MsgEnum.ISSUE.getIndex()? (message.IsSend() ? SEND_ISSUE: RECEIVE_ISSUE):
	    		message.MessageType()==MsgEnum.Estimate.getIndex()?RECEIVE_ESTIMATE:
	    		message.MessageType()==MsgEnum.RECORD.getIndex()?(message.IsSend() ? SEND_RECORDER: RECEIVE_RECORDER):
	       (message.IsSend() ? SEND_TEXT : RECEIVE_TEXT);
	  }
	  /**
	   * Follows the same branch order as getItemViewType, so a recycled convertView always has the
	   * layout its view type implies. Rows are inflated with no parent, and the ListView attaches
	   * them.
	   */
	  private View  getViewByMessage(PicAnswerDetail message,int postion){
		 
		  return 	message.MessageType()==MsgEnum.FIRSTQUESTION.getIndex()?layoutInflater.inflate(R.layout.row_patchat_question, null):
			  		message.MessageType()==MsgEnum.SYSTEM.getIndex()?layoutInflater.inflate(R.layout.row_pictxt_chat_tip, null):
			  		message.MessageType()==MsgEnum.IMAGE.getIndex()?(message.IsSend()?layoutInflater.inflate(R.layout.row_mdsent_picture, null):layoutInflater.inflate(R.layout.row_mdreceived_picture, null))	:
				  	message.MessageType()==MsgEnum.NAMECARD.getIndex()?(message.IsSend() ? layoutInflater.inflate(R.layout.row_mdsent_papercar, null): layoutInflater.inflate(R.layout.row_received_papercar, null)):
				  	message.MessageType()==MsgEnum.ISSUE.getIndex()?(message.IsSend() ?layoutInflater.inflate(R.layout.row_mdsent_issue, null): layoutInflater.inflate(R.layout.row_mdreceived_issue, null)):
				  	message.MessageType()==MsgEnum.Estimate.getIndex()?layoutInflater.inflate(R.layout.row_mdreceived_estimate, null):
				  	message.MessageType()==MsgEnum.RECORD.getIndex()?(message.IsSend() ? layoutInflater.inflate(R.layout.row_mdsent_record, null): layoutInflater.inflate(R.layout.row_mdreceived_record, null)):
				  	 (message.IsSend() ? layoutInflater.inflate(R.layout.row_mdsent_message, null): layoutInflater.inflate(R.layout.row_received_message, null))	;
	  }
	  

	
	@Override
	public long getItemId(int position) {
		// Row ids are the message's chat id, not its position.
		return listchats.get(position).getChat_id();
	}

	public void updateItem(List<PicAnswerDetail> listpa) {
		listchats = listpa;
		// Tells the ListView to call getCount and getView again against the new list.
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;
		PicAnswerDetail message = (PicAnswerDetail) listchats.get(position);
		// ViewHolder lookups run only when a row is first inflated. A recycled row keeps the
		// holder stored in its tag, and that holder was built for the same view type.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = getViewByMessage(message,position);
			// Every row layout is looked up for a timestamp view, since the time logic below runs
			// for all types.
			holder.timestr = (TextView) convertView.findViewById(R.id.timestamp);
		if(message.MessageType()==MsgEnum.FIRSTQUESTION.getIndex()){
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.username = (TextView) convertView.findViewById(R.id.iv_userage);
			holder.message = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			holder.gridView=(ExpandGridView) convertView.findViewById(R.id.row_firstanswer_gridview);
			
		}else if(message.MessageType()==MsgEnum.TEXT.getIndex()){
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.message = (TextView) convertView.findViewById(R.id.tv_chatcontent);
		}
		else if(message.MessageType()==MsgEnum.IMAGE.getIndex()){
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.picture = (ImageView) convertView.findViewById(R.id.iv_sendPicture);
		}
		else if(message.MessageType()==MsgEnum.NAMECARD.getIndex()){
			holder.ll_container= (LinearLayout) convertView.findViewById(R.id.ll_file_container);
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.picture = (ImageView) convertView.findViewById(R.id.iv_papercar);
			holder.message = (TextView) convertView.findViewById(R.id.tv_papercar);
		}else if(message.MessageType()==MsgEnum.ISSUE.getIndex()){
			holder.ll_container= (LinearLayout) convertView.findViewById(R.id.ll_file_container); 
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_userhead);
			holder.message = (TextView) convertView.findViewById(R.id.tv_questionnaire);
		}else if(message.MessageType()==MsgEnum.Estimate.getIndex()){
			// Estimate and system rows reuse the username, message and deatil fields for their own
			// text views and set no logo.
			holder.username=(TextView) convertView.findViewById(R.id.row_estimate_tip);
			holder.message = (TextView) convertView.findViewById(R.id.row_setimate_status);
			holder.deatil = (TextView) convertView.findViewById(R.id.row_estimate_detail);
			holder.ratingbar = (RatingBar) convertView.findViewById(R.id.row_setimate_ratingbar);
		}
		else if(message.MessageType()==MsgEnum.SYSTEM.getIndex()){
			holder.rl_container = (RelativeLayout) convertView.findViewById(R.id.pictxt_chat_all);
			holder.username = (TextView) convertView.findViewById(R.id.pictxt_chat_tip1);
			holder.message = (TextView) convertView.findViewById(R.id.pictxt_chat_tip2);
			holder.deatil = (TextView) convertView.findViewById(R.id.pictxt_chat_tip3);
		}
		else if(message.MessageType()==MsgEnum.RECORD.getIndex()){
			holder.ll_container= (LinearLayout) convertView.findViewById(R.id.ll_file_container); 
			holder.logo = (ImageView) convertView.findViewById(R.id.iv_userhead);
		}
			
			
			convertView.setTag(holder);
		}else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		// handlerLogo writes to holder.logo, which is only looked up for first-question, text,
		// image, name card, issue and record rows. haveLogo must therefore be false for estimate
		// and system messages.
		if(message.haveLogo())
		handlerLogo(holder,message);
		//消息时间
		long nextPosTime;
		// The first row compares against 0 as the previous time. Later rows compare against the
		// message directly above, so getFormatChatTime decides whether this row gets a time
		// header.
		if(position==0){
			nextPosTime = 0;
		}
		else{
			
			PicAnswerDetail lastmsg = (PicAnswerDetail)listchats.get(position-1);
			// create_time is in seconds; multiplying by 1000L does the product in long. For
			// example, 1,700,000,000 s becomes 1,700,000,000,000 ms with no int overflow.
			nextPosTime = lastmsg.getCreate_time()*1000L;
		}
		// Boxing to Long makes this multiplication long arithmetic too, matching the previous
		// message's millisecond value.
		long msgtime = new Long (message.getCreate_time())*1000;
	String timeString = CommonUtils.getFormatChatTime(nextPosTime, msgtime);
	// A null or empty result hides the header, so consecutive messages can show no time between
	// them.
	if(CommonUtils.stringIsNullOrEmpty(timeString))
		holder.timestr.setVisibility(View.GONE);
	else{
		holder.timestr.setVisibility(View.VISIBLE);
		holder.timestr.setText(timeString);
	 }

		// Binding follows the same type checks as the holder setup above, so each handler only
		// touches fields that were looked up for its layout.
		if(message.MessageType()==MsgEnum.FIRSTQUESTION.getIndex()){
			handlerFirstQuestion(holder,message);
		}else if(message.MessageType()==MsgEnum.TEXT.getIndex()){
			holder.message.setText(message.getMessage());
		}
		else if(message.MessageType()==MsgEnum.IMAGE.getIndex()){
			handlerImage(holder,message);
		}
		else if(message.MessageType()==MsgEnum.NAMECARD.getIndex()){
			handleNameCard(holder,message);
		}else if(message.MessageType()==MsgEnum.ISSUE.getIndex()){
			handleIssue(holder,message);
		}else if(message.MessageType()==MsgEnum.Estimate.getIndex()){
			handleEstimate(holder,message);
		}
		else if(message.MessageType()==MsgEnum.SYSTEM.getIndex()){
		handleSystemAnser(holder,message);
		}
		else if(message.MessageType()==MsgEnum.RECORD.getIndex()){
			handleRecorder(holder,message);
		}
		return convertView;
	}
	
	/**
	 * 头像
	 * @param holder
	 * @param message
	 */
	void handlerLogo(ViewHolder holder,PicAnswerDetail message){
		// Sent messages show the doctor's avatar and received ones the client's; an empty logo URL
		// falls back to a bundled drawable.
		if (message.IsSend()) {
			if(!CommonUtils.stringIsNullOrEmpty (Config.DOC_PERSON.logo))
				ImageLoader.getInstance().displayImage(Config.DOC_PERSON.logo, holder.logo, options);
			else{
				String	imgUrl="drawable://" + R.drawable.doc_defualt_avar;//设置默认值
				ImageLoader.getInstance().displayImage(imgUrl, holder.logo, options);
			}
			// The tag records whose avatar this is: 1 for the doctor, 2 for the client. The shared
			// click listener reads it back, and it is rewritten on every bind so recycled rows
			// open the right profile.
			holder.logo.setTag(1);
		} else {
			holder.logo.setTag(2);

			if(!CommonUtils.stringIsNullOrEmpty(clientPerson.logo))
				ImageLoader.getInstance().displayImage(clientPerson.logo, holder.logo, options);
			else{
			
				String	imgUrl="drawable://" + R.drawable.client_defualt_avar;//设置默认值

				ImageLoader.getInstance().displayImage(imgUrl, holder.logo, options);
			}
		
		}
		holder.logo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 try{
					 // A tag that is not a number throws NumberFormatException, which is swallowed
					 // so the click does nothing.
					 int clicktype = Integer.parseInt(v.getTag().toString());
					 Intent intent = null;

					 if(clicktype==1){
						 intent = new Intent(ctx,MyPreView.class);
						 intent.putExtra("ID",Config.DOC_PERSON.user_id);
					 }
					 else if(clicktype==2)
					 {
						  intent = new Intent(ctx,ClientPerviewActivity.class);
						 intent.putExtra("ID", clientPerson.user_id);
					 }
					 if(intent !=null)	 
						 ctx.startActivity(intent);
					 }
				 catch(NumberFormatException  e){
					 
				 }
			}
		});
	}
	
	void handlerFirstQuestion(ViewHolder holder,PicAnswerDetail message){
		holder.message.setText(message.getMessage());
		// The header line shows the client's sex and age separated by a space, or is blanked when
		// no client was given.
		if(clientPerson!=null)
		holder.username.setText(new StringBuilder().append(clientPerson.str_sex).append(" ").append(clientPerson.str_age).toString());
		else
		holder.username.setText("");
	     // relate_file is a JSON object whose "image" value is parsed as an array of strings. The
	     // grid shows only when both the object and that value pass checkNetString, and it is
	     // hidden otherwise so recycled rows lose old images.
	     if(CommonUtils.checkNetString(message.getRelate_file())){
	     	String imageString = JSON.parseObject(message.getRelate_file()).getString("image");
	     	if(CommonUtils.checkNetString(imageString)){
	     		holder.gridView.setVisibility(View.VISIBLE);
					// Declared final so the item-click listener can pass the same list and the
					// tapped index to StartGallyView.
					final List<String> imagelist =	JSON.parseArray(imageString, String.class);
				HorizontalListViewAdapter	medicalrecorder= new HorizontalListViewAdapter(ctx, imagelist);
	    		holder.gridView.setAdapter(medicalrecorder);
	    		holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						StartGallyView(imagelist, position);	
					}
				});
	     	}
	     	else
				holder.gridView.setVisibility(View.GONE);
	     	}else{
	     		holder.gridView.setVisibility(View.GONE);
	     	}
	}
	
	void handlerImage(ViewHolder holder,PicAnswerDetail message){
		// The picture path comes from the message's "image" attribute; nothing is drawn or wired
		// when it is null or empty.
		final String picpath = message.getStringAttribute("image");
		if (!CommonUtils.stringIsNullOrEmpty(picpath)) {
			// The row asks GetServerPath for variant 1 of the path, while the gallery opened on
			// tap receives variant 0.
			bitmapUtils.display(holder.picture, CommonUtils.GetServerPath( picpath,1));
			holder.picture.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, GallyImageActivity.class);
					List<String> urllist = new ArrayList<String>();
					urllist.add(CommonUtils.GetServerPath( picpath,0));
					// The gallery takes a JSON array of URLs plus a starting index in PT. Here it
					// is a single-element list starting at 0.
					intent.putExtra("URL",JSON.toJSONString(urllist));
					intent.putExtra("PT",0);
					ctx.startActivity(intent);
					
				}
				
			});
		}
	}

	void handleNameCard(ViewHolder holder,PicAnswerDetail message){
		String namecard = message.getStringAttribute("name_card");
		// The "name_card" attribute must hold a JSON object that maps onto DocPerson; its user_id
		// is copied into a final local so the click listener can open that doctor's profile.
		final DocPerson dp = JSON.parseObject(namecard,DocPerson.class);
		 	 final int user_id=dp.user_id;
		 	 bitmapUtils.display(holder.picture, dp.logo);
			// Shows the card's real name with 医师 appended.
			holder.message.setText(new StringBuilder().append(dp.real_name).append("医师").toString());
			holder.ll_container.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					 Intent intent = new Intent(ctx,MyPreView.class);
					 intent.putExtra("ID",user_id);
					 ctx.startActivity(intent);					
				}
			});	
	}
	
	void handleIssue(ViewHolder holder,PicAnswerDetail message){
		String issueString= message.getStringAttribute("issue");
		// The "issue" attribute is a JSON object with issue_name and issue_url. The name labels
		// the row, and both go to DefaultWebView along with ACTION 1.
		JSONObject issJson = JSON.parseObject(issueString);
		 final String issuename = issJson.getString("issue_name");
		 final String issurl= issJson.getString("issue_url");
		 holder.message.setText(issuename);
		 holder.ll_container.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ctx, DefaultWebView.class);
				intent.putExtra("web", issurl);
				intent.putExtra("title", issuename);
				intent.putExtra("ACTION",1);
				ctx.startActivity(intent);
			}
		 });
	}
	
	void handleRecorder(ViewHolder holder,PicAnswerDetail message){
		// The "record" attribute is parsed only when tapped. It is read as a JSON array of
		// integers, and only its first element is sent as HID. A null or empty array makes the tap
		// do nothing.
		final String recorderString= message.getStringAttribute("record");
		holder.ll_container.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				List<Integer> hids =JSON.parseArray(recorderString, Integer.class);
				if(hids!=null&&hids.size()>0){
					Intent intent = new Intent(ctx, ClientMsgRecord.class);
					intent.putExtra("ID",clientPerson.user_id);
					intent.putExtra("NAME",clientPerson.real_name);
					intent.putExtra("HID", hids.get(0));
					ctx.startActivity(intent);
				}

			}
		 });
	}
	
	/**
	 * System text is split at the first "(" and first ")" into three labels. For example, "A(B)C"
	 * shows "A", "B" and "C", and tapping opens the profile for the user_id in relate_file.
	 */
	void handleSystemAnser(ViewHolder holder,final PicAnswerDetail message){
		if(!CommonUtils.stringIsNullOrEmpty(message.getMessage())){
			String sysString = message.getMessage();
			int startindex = sysString.indexOf("(");
			int endindex = sysString.indexOf(")");
			if(startindex>=0&&endindex>0){
			String tp1 = sysString.substring(0, startindex);
			String tpname = sysString.substring(startindex+1, endindex);
			String tp3 = sysString.substring(endindex+1);
			holder.username.setText(tp1);
			holder.message.setText(tpname);
			holder.deatil.setText(tp3);
			holder.rl_container.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String relateString = message.getRelate_file();
					if(!CommonUtils.stringIsNullOrEmpty(relateString)){
						int id = JSON.parseObject(relateString).getIntValue("user_id");
						Intent intent = new Intent(ctx,MyPreView.class);
						 intent.putExtra("ID",id);
						 ctx.startActivity(intent);					
						
					}
				}
			});
			}else{
				// Without parentheses the whole text goes in the first label. The other two are
				// cleared and the listener is removed, so a recycled row keeps no stale text or
				// click target.
				holder.username.setText(sysString);
				holder.message.setText("");
				holder.deatil.setText("");
				holder.rl_container.setOnClickListener(null);
			}
			
		}
	}
	/**
	 * 跳转大图
	 * @param md5list
	 */
	void StartGallyView(List<String> md5list,int postion){
		// Each image identifier is turned into a full-size URL with GetServerPath(s, 0). The
		// gallery then opens on the tapped index.
		List<String> urllist = new ArrayList<String>();
		for(String s:md5list){
			urllist.add(CommonUtils.GetServerPath( s,0));
		}
		Intent intent = new Intent(ctx, GallyImageActivity.class);
		intent.putExtra("URL",JSON.toJSONString(urllist));
		intent.putExtra("PT",postion);
		ctx.startActivity(intent);	
	}
	
	void handleEstimate(ViewHolder holder,PicAnswerDetail message){
		// Heading built from the client's real name.
		holder.username.setText("以下是" +clientPerson.real_name+"对本次咨询的评价");
		// msg_id holds the rating from 1 to 5. Each value sets its own label and the same
		// RatingBar progress, so 3 gives progress 3; any other value is shown as 5.
		switch(message.getMsg_id()){
		case 1:
			holder.message.setText("很不满意");
			holder.ratingbar.setProgress(1);
			break;
		case 2:
			holder.message.setText("不满意");
			holder.ratingbar.setProgress(2);

			break;
		case 3:
			holder.message.setText("满意");
			holder.ratingbar.setProgress(3);

			break;
		case 4:
			holder.message.setText("很满意");
			holder.ratingbar.setProgress(4);

			break;
		case 5:
			holder.message.setText("非常满意");
			holder.ratingbar.setProgress(5);

			break;
			default:
				holder.message.setText("非常满意");
				holder.ratingbar.setProgress(5);

				break;
		}
		// The estimate's free text comes from the message body.
		holder.deatil.setText(message.getMessage());
	}
	 /**
	  * Holds the views of one inflated row so recycling skips findViewById. Only the fields its
	  * view type looked up are set; the rest stay null.
	  */
	 public static class ViewHolder {
		 
		 //卡片
         LinearLayout ll_container;
         /**
          * timestr exists on every layout. username also carries the sex and age line, the
          * estimate heading and the first system label.
          */
         TextView timestr,username;
         ImageView logo;
         TextView message;
         ImageView picture;
         ExpandGridView gridView;
        //系统提示卡片
         RelativeLayout rl_container;
        //评价
        RatingBar ratingbar;
         /**
          * Third text line, used by estimate and system rows.
          */
         TextView deatil;
		 }

}
