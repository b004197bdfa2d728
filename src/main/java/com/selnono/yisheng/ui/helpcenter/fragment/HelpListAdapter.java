/*
 * Fills help_row_fragment_item rows from a list of HelpMsg. The adapter keeps the caller's own
 * list object, so the caller can change that list and call notifyDataSetChanged, or swap in
 * another list through updateItem. getView reuses rows through a GroupHolder stored in the view
 * tag, loads the avatar with ImageLoader, formats price and time, and shows an image strip when
 * relate_file holds an image array. The from value chooses the status column: 0 shows an answer
 * count, and 1 shows stage text plus the best and unread marks.
 */
package com.selnono.yisheng.ui.helpcenter.fragment;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.HorizontalListViewAdapter;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.helpcenter.HelpMsg;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class HelpListAdapter extends BaseAdapter {
  private Context context;
  private LayoutInflater layoutInflater;
  private List<HelpMsg> helplist;
  private DisplayImageOptions options;
  //0 帮助中心
  private int InitFrom = 0;

  public HelpListAdapter(Context context, List<HelpMsg> helplist, int from) {
    this.context = context;
    this.helplist = helplist;
    layoutInflater = LayoutInflater.from(context);
    InitFrom = from;
    // All three placeholder states use the same default avatar. Images are cached in memory and on
    // disk and drawn with a corner radius of 50.
    options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.client_defualt_avar_help) // 设置图片下载期间显示的图片
        .showImageForEmptyUri(R.drawable.client_defualt_avar_help) // 设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.client_defualt_avar_help) // 设置图片加载或解码过程中发生错误显示的图片
        .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
        .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
        .displayer(new RoundedBitmapDisplayer(50))
        .build(); // 创建配置过得DisplayImageOption对象
  }

  @Override
  public int getCount() {
    return helplist.size();
  }


  @Override
  public Object getItem(int position) {
    return helplist.get(position);
  }

  @Override
  public long getItemId(int position) {
    // Row ids are just positions, so an id moves with its row when the list changes.
    return position;
  }

  /**
   * Keeps the given list itself rather than a copy.
   */
  public void updateItem(List<HelpMsg> lists) {
    helplist = lists;

    notifyDataSetChanged();


  }


  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    GroupHolder holder;
    if (convertView == null) {
      holder = new GroupHolder();
      convertView = layoutInflater.inflate(R.layout.help_row_fragment_item, null);
      holder.imglogo = (ImageView) convertView.findViewById(R.id.row_hc_logo);
      holder.clientInfo = (TextView) convertView.findViewById(R.id.row_hc_clientinfo);
      holder.price = (TextView) convertView.findViewById(R.id.row_hc_price);
      holder.question = (TextView) convertView.findViewById(R.id.row_hc_question);
      holder.gridView = (ExpandGridView) convertView.findViewById(R.id.row_hc_gridview);
      holder.timeView = (TextView) convertView.findViewById(R.id.row_hc_time);
      holder.status = (TextView) convertView.findViewById(R.id.row_hc_status);
      holder.redPoint = (ImageView) convertView.findViewById(R.id.row_hc_redpoint);
      holder.bastTag = (ImageView) convertView.findViewById(R.id.row_hc_bestimg);
      // The grid is configured once per inflated row, because later calls reuse the same holder.
      holder.gridView.setClickable(false);
      holder.gridView.setPressed(false);
      holder.gridView.setEnabled(false);
      convertView.setTag(holder);
    } else {
      holder = (GroupHolder) convertView.getTag();
    }
    final HelpMsg hm = helplist.get(position);
    if (CommonUtils.stringIsNullOrEmpty(hm.getLogo()) == false) {
      ImageLoader.getInstance().displayImage(hm.getLogo(), holder.imglogo, options);
    } else {
      String imgUrl = "drawable://" + R.drawable.client_defualt_avar_help;
      ImageLoader.getInstance().displayImage(imgUrl, holder.imglogo, options);
    }
    holder.clientInfo.setText(hm.getSex() + " " + hm.getAge());
    // The stored price is divided by 100 for display; for example, 2500 shows as ￥25.
    holder.price.setText("￥" + hm.getPrice() / 100);
    holder.question.setText(hm.getMessage());
    holder.timeView.setText(
        CommonUtils.getFormatCurrnetTime(hm.getCreate_time() * 1000L, "MM-dd HH:mm"));
    if (InitFrom == 0) {
      holder.status.setText(hm.getAnswer_count() + "人回答");
    } else if (InitFrom == 1) {
      myAnswerStatus(hm, holder.status, holder.bastTag, holder.redPoint);
    }
    // relate_file is a JSON object of which only the "image" key is read, as an array of strings
    // for HorizontalListViewAdapter. Both empty cases hide the grid, so recycled rows do not show
    // earlier images.
    if (CommonUtils.checkNetString(hm.getRelate_file())) {
      JSONObject fijson = JSON.parseObject(hm.getRelate_file());
      String imageString = fijson.getString("image");
      if (CommonUtils.checkNetString(imageString)) {
        holder.gridView.setVisibility(View.VISIBLE);
        List<String> imagelist = JSON.parseArray(imageString, String.class);
        HorizontalListViewAdapter medicalrecorder =
            new HorizontalListViewAdapter(context, imagelist);
        holder.gridView.setAdapter(medicalrecorder);
      } else {
        holder.gridView.setVisibility(View.GONE);
      }
    } else {
      holder.gridView.setVisibility(View.GONE);
    }

    return convertView;


  }

  /**
   * Stages 1 and 5 show 待回答 and 进行中 in the blue-press color, and stage 10 shows 已解决 in gray. Any
   * other stage leaves the text and color the row showed before. The best tag appears when r_price
   * equals price, and the red point appears when doc_read_status is 0.
   */
  private void myAnswerStatus(HelpMsg hm, TextView tv, ImageView bastTag, ImageView redPoint) {
    if (hm.getStage() == 1) {
      tv.setText("待回答");
      tv.setTextColor(context.getResources().getColor(R.color.login_top_blue_press));
    } else if (hm.getStage() == 5) {
      tv.setText("进行中");
      tv.setTextColor(context.getResources().getColor(R.color.login_top_blue_press));
    } else if (hm.getStage() == 10) {
      tv.setText("已解决");
      tv.setTextColor(context.getResources().getColor(R.color.gray_txt));
    }
    if (hm.getR_price() == hm.getPrice()) {
      bastTag.setVisibility(View.VISIBLE);
    } else {
      bastTag.setVisibility(View.GONE);

    }
    if (hm.getDoc_read_status() == 0) {
      redPoint.setVisibility(View.VISIBLE);
    } else {
      redPoint.setVisibility(View.GONE);
    }
  }

  /**
   * Turns each entry into a server path with GetServerPath(s, 0), then opens GallyImageActivity
   * with the paths as a JSON array under "URL" and the start index under "PT".
   */
  void StartGallyView(List<String> md5list, int postion) {
    List<String> urllist = new ArrayList<>();
    for (String s : md5list)
    {
      urllist.add(CommonUtils.GetServerPath(s,0));
    }
    Intent intent = new Intent(context, GallyImageActivity.class);
    intent.putExtra("URL", JSON.toJSONString(urllist));
    intent.putExtra("PT", postion);
    context.startActivity(intent);
  }


  /**
   * Caches one row's views in its tag so getView skips findViewById on reused rows.
   */
  public class GroupHolder {
    public ImageView imglogo;
    public TextView clientInfo;
    public TextView price;
    public TextView question;
    public TextView timeView;
    public TextView status;
    public ExpandGridView gridView;
    public ImageView redPoint;
    public ImageView bastTag;
  }
}
