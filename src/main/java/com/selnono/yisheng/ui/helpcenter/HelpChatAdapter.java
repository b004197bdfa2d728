/*
 * Binds help-thread messages to ListView rows, picking a layout and a set of bound views from each
 * item's msg_type. getItemViewType and getViewByAnswer choose the row kind. getView inflates a row
 * on first use and caches its child views in a GroupHolder, then fills the avatar, caption and
 * flags for that kind. InitMessage fills the parts the kinds share: text, time and the
 * attached-image grid. Tapping an image opens GallyImageActivity at that index, and tapping a
 * doctor avatar opens MyPreView for that doctor; the isBest flag is shared state that the first
 * doctor-answer row bound consumes.
 */
package com.selnono.yisheng.ui.helpcenter;

import android.content.Context;
import android.content.Intent;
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
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.HorizontalListViewAdapter;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders a help thread with one row layout per message kind. msg_type 100 is the question, 101 a
 * follow-up question, 102 a tips row, 2 a doctor answer and 1 a patient answer. Any other type
 * uses the ignored view type, so its row is never recycled into another type.
 */
public class HelpChatAdapter extends BaseAdapter {

    private LayoutInflater layoutInflater;
    private List<HelpMsgDetail> helplist;
    private Context context;
    private static final int HELP_DETAILS_QUESTION = 0;
    private static final int HELP_DETAILS_MOREQES = 1;
    private static final int HELP_DETAILS_TIPS = 2;
    private static final int HELP_DETAILS_DOCANSWER = 3;
    private static final int HELP_DETAILS_CLIENTANSWER = 4;
    /**
     * One-shot flag set by the constructor: the first doctor-answer row bound in getView is marked
     * best and the flag is cleared, so neither later rows nor rebinds after updateItem are marked
     * through it.
     */
    private boolean isBest = false;
    private DisplayImageOptions options;

    public HelpChatAdapter(Context context, List<HelpMsgDetail> helplist, boolean isBest) {
        this.context = context;
        this.helplist = helplist;
        this.isBest = isBest;
        layoutInflater = LayoutInflater.from(context);
        // Shared by every avatar load: default_avatar shows while loading, for an empty URI and on
        // failure. Results are cached in memory and on disk, and each bitmap is drawn with rounded
        // corners of radius 50.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_avatar)
                .showImageForEmptyUri(R.drawable.default_avatar)
                .showImageOnFail(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(50))
                .build();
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The five known kinds map to 0..4; ListView needs every value from getItemViewType other
        // than ITEM_VIEW_TYPE_IGNORE to be below this count.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        HelpMsgDetail hm = helplist.get(position);

        if (hm.getMsg_type() == 100) {
            return HELP_DETAILS_QUESTION;
        } else if (hm.getMsg_type() == 101) {
            return HELP_DETAILS_MOREQES;
        } else if (hm.getMsg_type() == 102) {
            return HELP_DETAILS_TIPS;
        } else if (hm.getMsg_type() == 2) {
            return HELP_DETAILS_DOCANSWER;
        } else if (hm.getMsg_type() == 1) {
            return HELP_DETAILS_CLIENTANSWER;
        }


        // ListView does not recycle rows of this type. Such a row inflates help_row_fragment_item,
        // gets an empty holder, and none of the binding branches in getView touch it.
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    private View getViewByAnswer(HelpMsgDetail hm) {
        // Same dispatch as getItemViewType, but returns the inflated layout. Types 2 and 1 share
        // one answer layout, which is why getView looks up the same ids for both.
        return hm.getMsg_type() == 100 ? layoutInflater
                .inflate(R.layout.help_row_moreque_details, null) : hm
                .getMsg_type() == 101 ? layoutInflater.inflate(
                R.layout.help_row_moreque_details2, null) : hm
                .getMsg_type() == 102 ? layoutInflater.inflate(
                R.layout.help_row_details_tips, null) : hm.getMsg_type() == 2 ?
                layoutInflater.inflate(R.layout.help_row_other_medical_answer,
                        null) : hm.getMsg_type() == 1 ? layoutInflater.inflate(
                R.layout.help_row_other_medical_answer, null)
                : layoutInflater.inflate(R.layout.help_row_fragment_item, null);
    }

    public void updateItem(List<HelpMsgDetail> lists) {
        // Stores the caller's list reference as is, so later changes the caller makes to it show
        // after the next notifyDataSetChanged. The isBest flag is not reset here.
        helplist = lists;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final HelpMsgDetail hm = helplist.get(position);
        final int msgType = hm.getMsg_type();

        GroupHolder groupholder;
        // A non-null convertView comes from the recycler for the same view type, so its tag is a
        // GroupHolder already filled for this msgType's layout.
        if (view == null) {
            groupholder = new GroupHolder();
            view = getViewByAnswer(hm);
            if (msgType == 100) {
                groupholder.imglogo = (ImageView) view.findViewById(R.id.row_moreque_logo);
                groupholder.clientInfo = (TextView) view.findViewById(R.id.row_moreque_clientinfo);
                groupholder.question = (TextView) view.findViewById(R.id.row_moreque_question);
                groupholder.gridView = (ExpandGridView) view.findViewById(R.id.row_moreque_gridview);
                groupholder.timeView = (TextView) view.findViewById(R.id.row_moreque_time);
            } else if (msgType == 101) {
                groupholder.question = (TextView) view.findViewById(R.id.row_moreque2_question);
                groupholder.gridView = (ExpandGridView) view.findViewById(R.id.row_moreque2_gridview);
                groupholder.timeView = (TextView) view.findViewById(R.id.row_moreque2_time);
            } else if (msgType == 102) {
                groupholder.tipTxt = (TextView) view.findViewById(R.id.row_details_tips);
                groupholder.viewLine = view.findViewById(R.id.line_between_small);
                // Tips rows keep their text and divider hidden. The binding section below has no
                // branch for 102, so they stay hidden.
                groupholder.tipTxt.setVisibility(View.GONE);
                groupholder.viewLine.setVisibility(View.GONE);
            } else if (msgType == 2 || msgType == 1) {
                groupholder.imglogo = (ImageView) view.findViewById(R.id.row_docanswer_logo);
                groupholder.clientInfo = (TextView) view.findViewById(R.id.row_docanswer_info);
                groupholder.question = (TextView) view.findViewById(R.id.row_docanswer_details);
                groupholder.gridView = (ExpandGridView) view.findViewById(R.id.row_docanswer_gridview);
                groupholder.timeView = (TextView) view.findViewById(R.id.row_docanswer_time);
                groupholder.bastTag = (ImageView) view.findViewById(R.id.row_docanswer_basttag);
                groupholder.layoutnum = (RelativeLayout) view.findViewById(R.id.row_docanswer_num_layout);
                // The count layout is hidden for both answer kinds and nothing in this adapter
                // shows it again.
                groupholder.layoutnum.setVisibility(View.GONE);
            }
            view.setTag(groupholder);
        } else {
            groupholder = (GroupHolder) view.getTag();
        }

        // This part runs for fresh and recycled rows alike, so each branch must set every view it
        // changes rather than relying on the row's previous state.
        if (msgType == 100) {
            if (!CommonUtils.stringIsNullOrEmpty(hm.getLogo())) {
                ImageLoader.getInstance().displayImage(hm.getLogo(), groupholder.imglogo, options);
            } else {
                String imgUrl = "drawable://" + R.drawable.client_defualt_avar_help;
                ImageLoader.getInstance().displayImage(imgUrl, groupholder.imglogo, options);
            }
            groupholder.clientInfo.setText(hm.getSex() + " " + hm.getAge());
            InitMessage(groupholder, hm);
        } else if (msgType == 101) {
            InitMessage(groupholder, hm);
        } else if (msgType == 2) {
            if (!CommonUtils.stringIsNullOrEmpty(hm.getLogo())) {
                ImageLoader.getInstance().displayImage(hm.getLogo(), groupholder.imglogo, options);
            } else {
                String imgUrl = "drawable://" + R.drawable.doc_defualt_avar;
                ImageLoader.getInstance().displayImage(imgUrl, groupholder.imglogo, options);
            }
            // Consumes the one-shot flag: best is set on the first doctor answer bound. Because it
            // is stored on the data object, the mark survives scrolling and recycling through
            // hm.isBest().
            if (isBest) {
                hm.setBest(true);
                isBest = false;
            }


            // Both branches set visibility because a recycled row may still show the tag from
            // another answer.
            if (hm.isBest()) {
                groupholder.bastTag.setVisibility(View.VISIBLE);
            } else {
                groupholder.bastTag.setVisibility(View.GONE);
            }
            groupholder.clientInfo.setText(hm.getReal_name() + " " + hm.getDepartment());
            InitMessage(groupholder, hm);

            // A fresh listener is set on every bind, so a recycled avatar opens the doctor of the
            // row now shown and not the one the view was created for.
            groupholder.imglogo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyPreView.class);
                    intent.putExtra("ID", hm.getDoctor_id());
                    context.startActivity(intent);
                }
            });
        } else if (msgType == 1) {
            // Patient answers show the avatar of the first list item, which is the question row
            // when one is present, rather than their own, and use a fixed caption meaning patient.
            if (!CommonUtils.stringIsNullOrEmpty(helplist.get(0).getLogo())) {
                ImageLoader.getInstance().displayImage(helplist.get(0).getLogo(), groupholder.imglogo, options);
            } else {
                String imgUrl = "drawable://" + R.drawable.client_defualt_avar_help;
                ImageLoader.getInstance().displayImage(imgUrl, groupholder.imglogo, options);
            }
            groupholder.clientInfo.setText("患者");
            InitMessage(groupholder, hm);
        }

        return view;
    }

    /**
     * Needs question, timeView and gridView set in the holder, which is true for the layouts of
     * types 100, 101, 1 and 2 but not 102.
     */
    private void InitMessage(GroupHolder holder, HelpMsgDetail hm) {
        if (hm != null) {
            if (CommonUtils.stringIsNullOrEmpty(hm.getMessage())) {
                holder.question.setVisibility(View.GONE);
            } else {
                holder.question.setVisibility(View.VISIBLE);
                holder.question.setText(hm.getMessage());
            }
            // create_time is in seconds; multiplying by 1000L in long arithmetic gives
            // milliseconds, e.g. 90 becomes 90000, and a value near 1.7 billion seconds does not
            // overflow int.
            holder.timeView.setText(CommonUtils.getFormatCurrnetTime(hm
                    .getCreate_time() * 1000L, "MM-dd HH:mm"));
            // relate_file is a JSON object whose image field holds a JSON array of strings. The
            // grid shows only when checkNetString accepts both. Otherwise it is hidden, so a
            // recycled row doesn't keep another item's images.
            if (CommonUtils.checkNetString(hm.getRelate_file())) {
                JSONObject jsonObject = JSON.parseObject(hm
                        .getRelate_file());
                String imageString = jsonObject.getString("image");
                if (CommonUtils.checkNetString(imageString)) {
                    holder.gridView.setVisibility(View.VISIBLE);
                    final List<String> imagelist = JSON.parseArray(imageString, String.class);
                    HorizontalListViewAdapter medicalrecorder = new HorizontalListViewAdapter(this.context,
                            imagelist);
                    holder.gridView.setAdapter(medicalrecorder);
                    // imagelist is final and captured, so a tap opens the gallery on this row's
                    // own images at the tapped position.
                    holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            StartGallyView(imagelist, position);
                        }

                    });
                } else {
                    holder.gridView.setVisibility(View.GONE);
                }
            } else {
                holder.gridView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps each stored image entry through CommonUtils.GetServerPath with 0. It then sends the
     * resulting list as a JSON string under URL and the start index under PT.
     */
    void StartGallyView(List<String> md5list, int postion) {
        List<String> urllist = new ArrayList<String>();
        for (String s : md5list) {
            urllist.add(CommonUtils.GetServerPath(s, 0));
        }
        Intent intent = new Intent(context, GallyImageActivity.class);
        intent.putExtra("URL", JSON.toJSONString(urllist));
        intent.putExtra("PT", postion);
        context.startActivity(intent);
    }

    /**
     * Caches a row's child views. Which fields are set depends on the row's layout; the others
     * stay null.
     */
    public class GroupHolder {
        public ImageView imglogo;
        public TextView clientInfo;
        public TextView question;

        public ExpandGridView gridView;
        public TextView timeView;

        public TextView tipTxt;
        public View viewLine;

        public ImageView bastTag;

        public RelativeLayout layoutnum;
    }
}
