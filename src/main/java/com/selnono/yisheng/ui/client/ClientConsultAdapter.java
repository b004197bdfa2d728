/*
 * Adapter that renders each consultation row from the PicAnswer's first answer. A label is chosen
 * from the chat type and source type. Source types 10 and 4 then get the system layout, where the
 * message is split on brackets and images are hidden. All other source types get the default
 * layout: message, timestamp and an image grid parsed from the relate_file JSON. Rows reuse a
 * GroupHolder stored as the view tag, and updateItem swaps in a new list and redraws.
 * StartGallyView converts image names to server paths and opens the gallery screen at a given
 * index.
 */
package com.selnono.yisheng.ui.client;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.util.DateUtils;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.HorizontalListViewAdapter;
import com.selnono.yisheng.domain.pictxt.PicAnswer;
import com.selnono.yisheng.domain.pictxt.PicAnswerDetail;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 聊天记录详情
 */
public class ClientConsultAdapter extends BaseAdapter {
    /**
     * Backing list read directly by getCount, getItem and getView, so it must not be null.
     * updateItem replaces the reference rather than copying the list.
     */
    List<PicAnswer> palist;
    Context context;
    private LayoutInflater layoutInflater;

    public ClientConsultAdapter( Context context,
                                 List<PicAnswer> lists) {

        palist= lists;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        return palist.size();

    }

    @Override
    public Object getItem(int position) {

        return palist.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is just the position, so ids are not stable across updateItem calls.
        return position;
    }

    /**
     * Replaces the whole list and asks the attached view to rebind every visible row.
     */
    public void updateItem(List<PicAnswer> lists) {

        palist = lists;
        notifyDataSetChanged();

    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {

        GroupHolder holder;
        // Inflate and look up the child views only for a new row. Recycled rows get their
        // GroupHolder back from the tag set below.
        if (convertView == null) {
            holder = new GroupHolder();

            convertView = layoutInflater.inflate(
                    R.layout.row_pat_consult_chat, null);
            holder.illness = (TextView) convertView
                    .findViewById(R.id.pat_consult_chat_illness);
            holder.imageGridView = (ExpandGridView) convertView
                    .findViewById(R.id.pictxt_chat_c_grid);
            holder.time = (TextView) convertView
                    .findViewById(R.id.pat_consult_chat_time);
            holder.picStatustype = (TextView) convertView
                    .findViewById(R.id.pat_consult_chat_type);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // 不获取焦点 图灵在下面listveiw遮挡问题
        holder.imageGridView.setEnabled(false);
        holder.imageGridView.setPressed(false);
        holder.imageGridView
                .setClickable(false);

        PicAnswer picAnswer = palist.get(position);

        // Only chat types 1 and 2 set a label. Any other type clears the label text.
        if (picAnswer.getChat_type() == 1) {

            // Within chat type 1, source type 1 picks the first label and any other source type
            // picks the second.
            if (picAnswer.getFirstAnswer().getSource_type() == 1)
                holder.picStatustype.setText("询问病情");
            else
                holder.picStatustype.setText("患者咨询");

        } else if (picAnswer.getChat_type() == 2) {
            holder.picStatustype.setText("粉丝咨询");
        } else {
            holder.picStatustype.setText("");
        }

        // Source types 10 and 4 are shown as system messages. Every other value goes through the
        // default text, time and images path.
        if(picAnswer.getFirstAnswer().getSource_type()==10||
                picAnswer.getFirstAnswer().getSource_type()==4) {

            handleSystemAnser(holder,picAnswer.getFirstAnswer());
        }else {

            handleDefaultAnswer(holder,picAnswer.getFirstAnswer());
        }



        return convertView;
    }

    /**
     * Hides the image grid. When the message has both brackets, the text before "(" becomes the
     * body and the text after ")" goes in the time field. For example, "Closed(auto)12:00" gives
     * "(" at 6 and ")" at 11, so the body is "Closed" and the time is "12:00"; the bracketed text
     * is dropped. An empty message leaves the text views as they were.
     */
    void handleSystemAnser(GroupHolder holder,PicAnswerDetail answerDetail){

        holder.imageGridView.setVisibility(View.GONE);
        if(!CommonUtils.stringIsNullOrEmpty(answerDetail.getMessage())){

            String sysString=answerDetail.getMessage();
            holder.illness.setVisibility(View.VISIBLE);
            int startindex=sysString.indexOf("(");
            int endindex=sysString.indexOf(")");

            // 括号前的内容显示为正文，括号后的内容显示在时间栏
            if(startindex>=0&&endindex>0){

                String tp1=sysString.substring(0,startindex);
                String tp3=sysString.substring(endindex+1);

                holder.illness.setText(tp1);
                holder.time.setText(tp3);

            }else {
                // Without brackets the whole message goes in the body and the time text is
                // cleared.
                holder.illness.setText(sysString);
                holder.time.setText("");
            }
        }

    }

    /**
     * Shows the message (hidden when empty) and the create time, then an image grid only when
     * relate_file holds an "image" array longer than 3 characters.
     */
    void  handleDefaultAnswer(GroupHolder holder,PicAnswerDetail answerDetail){

        if(CommonUtils.stringIsNullOrEmpty(answerDetail.getMessage())){

            holder.illness.setVisibility(View.GONE);

        }
        else {

            holder.illness.setVisibility(View.VISIBLE);

        }

        // create_time is treated as seconds and multiplied by 1000L, keeping the product in long
        // before it becomes a Date.
        holder.time.setText(DateUtils.getTimestampString(new Date(answerDetail.getCreate_time() * 1000L)));
        holder.illness.setText(answerDetail.getMessage());
        //key为image的jsonarray
        if (answerDetail.getRelate_file() != null
                && answerDetail.getRelate_file().length() > 3) {

            // The length > 3 checks skip near-empty JSON, so "{}" (2 characters) or "[]" never
            // reaches the parsing or the grid.
            String imageString = JSON.parseObject(answerDetail.getRelate_file()).getString(
                    "image");
            if (imageString != null && imageString.length() > 3) {

                holder.imageGridView.setVisibility(View.VISIBLE);

                List<String> imagelist = JSON.parseArray(imageString, String.class);

                // A fresh grid adapter is built on every bind, because recycled rows may carry
                // another answer's images.
                HorizontalListViewAdapter medicalrecorder = new HorizontalListViewAdapter(
                        context, imagelist);
                holder.imageGridView.setAdapter(medicalrecorder);
            }else {

                holder.imageGridView.setVisibility(View.GONE);

            }
        }else {

            holder.imageGridView.setVisibility(View.GONE);

        }
    }

    //预览图片
    void StartGallyView(List<String> md5list,int postion){

        // Each stored image name is turned into a server path with GetServerPath(s, 0). The list
        // goes to the gallery as a JSON string under "URL", with the starting index under "PT".
        List<String> urllist=new ArrayList<String>();
        for(String s:md5list){
            urllist.add(CommonUtils.GetServerPath(s, 0));
        }

        Intent intent=new Intent(context,GallyImageActivity.class);
        intent.putExtra("URL", JSON.toJSONString(urllist));

        intent.putExtra("PT",postion);
        context.startActivity(intent);

    }

    /**
     * One holder per inflated row. It caches the four child views so rebinding skips findViewById.
     */
    public class GroupHolder {

        public ExpandGridView imageGridView;
        public TextView illness;
        public TextView time;
        public TextView picStatustype;
    }

}
