/*
 * Shows the messages of one help chat as a list, choosing a row layout from each HelpMsgDetail's
 * msg_type. getItemViewType, getViewByAnswer and getView all branch on the same msg_type values.
 * Because of this, a recycled row always comes back with the layout and GroupHolder built for its
 * own type. getView binds the fields for each type and passes text, time and attached images to
 * InitMessage, whose grid clicks go to StartGallyView. updateItem swaps in a new list along with
 * the doctor count shown in the tips row and, in one overload, the doctor ids that get the
 * best-answer badge.
 */
package com.selnono.yisheng.ui.helpcenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
 * @Description: 问诊列表
 */
public class HelpDetailsListAdapter extends BaseAdapter {

    /**
     * Row view type ids returned by getItemViewType; they run from 0 to 5 and are not msg_type
     * values, e.g. msg_type 2 maps to id 3 and msg_type 103 to id 4.
     */
    private static final int HELP_DETAILS_QUESTION = 0;
    private static final int HELP_DETAILS_MOREQES = 1;
    private static final int HELP_DETAILS_TIPS = 2;
    private static final int HELP_DETAILS_DOCANSWER = 3;
    private static final int HELP_DETAILS_EMPTY = 4;
    private static final int HELP_DETAILS_OTHER = 5;
    private List<HelpMsgDetail> helplist;
    private LayoutInflater layoutInflater;
    private Context context;
    private DisplayImageOptions options;
    /**
     * Checked against each doctor-answer row's getDoctor_id; it starts empty, so no badge shows
     * until the three-argument updateItem supplies ids.
     */
    private List<Integer> ListBestDoctors; //最佳医生id
    /**
     * Number shown in the msg_type 102 tips row; it stays 0 until an updateItem call sets it.
     */
    private int DOCTROSCOUNT;

    public HelpDetailsListAdapter(Context context, List<HelpMsgDetail> cmllist) {
        this.context = context;
        this.helplist = cmllist;
        ListBestDoctors = new ArrayList<>();
        layoutInflater = LayoutInflater.from(context);
        // Every avatar load uses these options, including the drawable fallbacks in getView: the
        // help avatar stands in while loading, for an empty URI and on failure, images are cached
        // in memory and on disk, and corners are rounded with radius 50.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.client_defualt_avar_help)
                .showImageForEmptyUri(R.drawable.client_defualt_avar_help)
                .showImageOnFail(R.drawable.client_defualt_avar_help)
                .cacheInMemory(true).cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(50)).build();
    }

    public int getCount() {
        return helplist.size();
    }

    public Object getItem(int position) {
        return helplist.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Must equal the number of distinct type ids above, 0 through 5.
     */
    @Override
    public int getViewTypeCount() {
        return 6;
    }

    /**
     * Maps msg_type 100, 101, 102, 103 and 2 to a view type. Any other msg_type falls back to type
     * 5.
     */
    @Override
    public int getItemViewType(int position) {
        int type = HELP_DETAILS_OTHER;
        HelpMsgDetail hm = helplist.get(position);
        if (hm.getMsg_type() == 100) {
            type = HELP_DETAILS_QUESTION;
        } else if (hm.getMsg_type() == 101) {
            type = HELP_DETAILS_MOREQES;
        } else if (hm.getMsg_type() == 102) {
            type = HELP_DETAILS_TIPS;
        } else if (hm.getMsg_type() == 103) {
            // msg_type 103 gets its own id, so its footer layout is never recycled into a message
            // row.
            type = HELP_DETAILS_EMPTY;
        } else if (hm.getMsg_type() == 2) {
            type = HELP_DETAILS_DOCANSWER;
        }
        return type;
    }


    /**
     * Inflates with a null parent, so the layout_* attributes on the XML root are not applied; the
     * branches must stay in step with getItemViewType, or recycled rows would carry the wrong
     * layout.
     */
    private View getViewByAnswer(HelpMsgDetail hm) {
        View convertView;
        if (hm.getMsg_type() == 100)
            convertView = layoutInflater.inflate(R.layout.help_row_moreque_details, null);
        else if (hm.getMsg_type() == 101)
            convertView = layoutInflater.inflate(R.layout.help_row_moreque_details2, null);
        else if (hm.getMsg_type() == 102)
            convertView = layoutInflater.inflate(R.layout.help_row_details_tips, null);
        else if (hm.getMsg_type() == 103) {
            // getView looks up no views in this footer and binds nothing to it, so it shows
            // exactly as inflated.
            convertView = layoutInflater.inflate(R.layout.helpcenter_details_activity_footer, null);
        } else if (hm.getMsg_type() == 2)
            convertView = layoutInflater.inflate(R.layout.help_row_other_medical_answer, null);
        else
            convertView = layoutInflater.inflate(R.layout.help_row_fragment_item, null);
        return convertView;
    }

    /**
     * Replaces the list reference and the tips-row count but leaves ListBestDoctors as it was,
     * then asks the list to redraw.
     */
    public void updateItem(List<HelpMsgDetail> lists, int doctorsize) {
        helplist = lists;
        this.DOCTROSCOUNT = doctorsize;
        notifyDataSetChanged();
    }

    public void updateItem(List<HelpMsgDetail> lists, List<Integer> bestid, int doctorsize) {
        helplist = lists;
        ListBestDoctors = bestid;
        this.DOCTROSCOUNT = doctorsize;
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final HelpMsgDetail hm = helplist.get(position);
        int msgType = hm.getMsg_type();
        GroupHolder holder;
        // Only a fresh row inflates and looks up its views; the holder is stored as the view's tag
        // and reused when the row is recycled. Fields a type does not look up stay null, and
        // msg_type 103 and unlisted types get an empty holder.
        if (convertView == null) {
            holder = new GroupHolder();
            convertView = getViewByAnswer(hm);
            if (msgType == 100) {
                holder.imglogo = (ImageView) convertView.findViewById(R.id.row_moreque_logo);
                holder.clientInfo = (TextView) convertView.findViewById(R.id.row_moreque_clientinfo);
                holder.question = (TextView) convertView.findViewById(R.id.row_moreque_question);
                holder.gridView = (ExpandGridView) convertView.findViewById(R.id.row_moreque_gridview);
                holder.timeView = (TextView) convertView.findViewById(R.id.row_moreque_time);
            } else if (msgType == 101) {
                holder.question = (TextView) convertView.findViewById(R.id.row_moreque2_question);
                holder.gridView = (ExpandGridView) convertView.findViewById(R.id.row_moreque2_gridview);
                holder.timeView = (TextView) convertView.findViewById(R.id.row_moreque2_time);
            } else if (msgType == 102) {
                holder.question = (TextView) convertView.findViewById(R.id.row_details_tips);
            } else if (msgType == 2) {
                holder.rlnum = (RelativeLayout) convertView.findViewById(R.id.row_docanswer_num_layout);
                holder.imglogo = (ImageView) convertView.findViewById(R.id.row_docanswer_logo);
                holder.clientInfo = (TextView) convertView.findViewById(R.id.row_docanswer_info);
                holder.question = (TextView) convertView.findViewById(R.id.row_docanswer_details);
                holder.gridView = (ExpandGridView) convertView.findViewById(R.id.row_docanswer_gridview);
                holder.timeView = (TextView) convertView.findViewById(R.id.row_docanswer_time);
                holder.bastTag = (ImageView) convertView.findViewById(R.id.row_docanswer_basttag);
                holder.status = (TextView) convertView.findViewById(R.id.row_docanswer_num);
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Binding runs on every call, for new and recycled rows alike, so each branch has to reset
        // every view it touches.
        if (msgType == 100) {
            if (!CommonUtils.stringIsNullOrEmpty(hm.getLogo())) {
                ImageLoader.getInstance()
                        .displayImage(hm.getLogo(),
                                holder.imglogo, options);
            } else {
                String imgUrl = "drawable://" + R.drawable.client_defualt_avar_help;
                ImageLoader.getInstance()
                        .displayImage(imgUrl,
                                holder.imglogo, options);
            }
            holder.clientInfo.setText(hm.getSex() + " " + hm.getAge());
            InitMessage(holder, hm);
        } else if (msgType == 101) {

            InitMessage(holder, hm);

        } else if (msgType == 102) {
            // e.g. DOCTROSCOUNT 3 displays "3位医生回复".
            holder.question.setText(DOCTROSCOUNT + "位医生回复");
        } else if (msgType == 2) {
            // Both branches set visibility, because a recycled row may still show the badge of
            // another doctor.
            if (ListBestDoctors.contains(hm.getDoctor_id()))
                holder.bastTag.setVisibility(View.VISIBLE);
            else
                holder.bastTag.setVisibility(View.GONE);
            holder.question.setMaxLines(2);
            holder.question.setEllipsize(TextUtils.TruncateAt.END);
            // The count bubble appears only above 1: num 3 shows "3", while num 0 or 1 hides it.
            if (hm.getNum() > 1) {
                holder.rlnum.setVisibility(View.VISIBLE);
                holder.status.setText(hm.getNum() + "");
            } else
                holder.rlnum.setVisibility(View.GONE);

            if (!CommonUtils.stringIsNullOrEmpty(hm.getLogo())) {
                ImageLoader.getInstance()
                        .displayImage(hm.getLogo(),
                                holder.imglogo, options);
            } else {
                String imgUrl = "drawable://" + R.drawable.doc_defualt_avar;
                ImageLoader.getInstance()
                        .displayImage(imgUrl,
                                holder.imglogo, options);
            }
            holder.clientInfo.setText(hm.getReal_name() + " " + hm.getDepartment());
            InitMessage(holder, hm);
            // A new listener is set on each bind, so a click uses this row's hm and not the one
            // the recycled view last showed; it opens MyPreView with the doctor id under "ID".
            holder.imglogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, MyPreView.class);
                    intent.putExtra("ID", hm.getDoctor_id());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Needs question, timeView and gridView in the holder, which getView looks up only for
     * msg_types 100, 101 and 2.
     */
    private void InitMessage(GroupHolder holder, final HelpMsgDetail hm) {
        holder.question.setText(hm.getMessage());
        // create_time is in seconds; the 1000l literal makes the product long, so a value above
        // 2,147,483 seconds does not overflow int before it is formatted as month-day hour:minute.
        holder.timeView.setText(CommonUtils.getFormatCurrnetTime(hm.getCreate_time() * 1000l, "MM-dd HH:mm"));
        // relate_file is read as a JSON object whose "image" key holds a JSON array of strings.
        // The grid shows only when both pass checkNetString; otherwise it is hidden, so a recycled
        // row drops its old images.
        if (CommonUtils.checkNetString(hm.getRelate_file())) {
            JSONObject jsonObject = JSON.parseObject(hm.getRelate_file());
            final String imageString = jsonObject.getString("image");
            if (CommonUtils.checkNetString(imageString)) {
                holder.gridView.setVisibility(View.VISIBLE);
                // A fresh HorizontalListViewAdapter is built on each bind, and the final imagelist
                // lets the click listener open the gallery with this row's images.
                final List<String> imagelist = JSON.parseArray(imageString, String.class);
                HorizontalListViewAdapter medicalrecorder = new HorizontalListViewAdapter(context, imagelist);
                holder.gridView.setAdapter(medicalrecorder);
                holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        StartGallyView(imagelist, position);
                    }
                });
            } else
                holder.gridView.setVisibility(View.GONE);

        } else {
            holder.gridView.setVisibility(View.GONE);
        }
    }

    /**
     * Maps each entry through CommonUtils.GetServerPath(s, 0), keeping the order so PT still
     * points at the tapped image, and passes the list as a JSON string under "URL".
     */
    void StartGallyView(List<String> md5list, int postion) {
        List<String> urllist = new ArrayList<>();
        for (String s : md5list) {
            urllist.add(CommonUtils.GetServerPath(s, 0));
        }
        Intent intent = new Intent(context, GallyImageActivity.class);
        intent.putExtra("URL", JSON.toJSONString(urllist));
        intent.putExtra("PT", postion);
        context.startActivity(intent);
    }

    /**
     * One holder shape serves all rows; which fields are set depends on msg_type, as assigned in
     * getView.
     */
    public class GroupHolder {
        public ImageView imglogo;
        public TextView clientInfo;
        public TextView question;
        public TextView timeView;
        public RelativeLayout rlnum;
        public ExpandGridView gridView;
        public TextView price;
        public TextView status;
        public ImageView bastTag;
    }
}
