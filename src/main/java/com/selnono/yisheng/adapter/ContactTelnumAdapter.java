/*
 * Lists phone contacts, each with an avatar, name and mobile number, optionally grouped under
 * letter headers with an invite or add status control on each row. getAlpha reduces each contact's
 * sort key to one uppercase letter or "#". The constructor and updateItem turn those letters into
 * alphaIndexer (the first row for each letter) and sections (the letter of every row), which
 * getView and the SectionIndexer methods read. One boolean switches both the headers and the
 * status controls on or off. Taps on the status button are passed, with the row position, to
 * whatever IContactAdd the caller stores in AddButtonClick.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.util.HanziToPinyin;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.ContactsEntity;
import com.selnono.yisheng.enums.ContactsStatusEnum;
import com.selnono.yisheng.utils.CommonUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class ContactTelnumAdapter extends BaseAdapter implements SectionIndexer {

    private List<ContactsEntity> list;
    private LayoutInflater inflater;
    /**
     * Maps each letter to the index of the first row that has it; because of the containsKey
     * check, later rows with the same letter keep that first index.
     */
    private HashMap<String, Integer> alphaIndexer;
    /**
     * Holds one entry per row, not one per distinct letter.
     */
    private String[] sections;
    boolean booleanType;
    private DisplayImageOptions options;

    public ContactTelnumAdapter(Context context, List<ContactsEntity> list, boolean booleanType) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.booleanType = booleanType;
        alphaIndexer = new HashMap<String, Integer>();
        // The list must not be null here. For example, sort keys "an", "bo" and "bai" give
        // sections {A, B, B} and alphaIndexer {A=0, B=1}.
        sections = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            String name = getAlpha(list.get(i).getSortkey());
            if (!alphaIndexer.containsKey(name)) {
                alphaIndexer.put(name, i);
            }
            sections[i] = name;
        }
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.doc_defualt_avar)
                .showImageForEmptyUri(R.drawable.doc_defualt_avar)
                .showImageOnFail(R.drawable.doc_defualt_avar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // A position past the end returns null instead of throwing.
        return position >=list.size()?null: list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void updateItem(List<ContactsEntity> list, boolean booleanType){
        this.list = list;
        this.booleanType = booleanType;

        // The index and sections are rebuilt for the new list only when the flag is true; with
        // false they keep the values built from the earlier list.
        if(booleanType){
            alphaIndexer.clear();
            sections = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                String name = getAlpha(list.get(i).getSortkey());
                if (!alphaIndexer.containsKey(name)) {
                    alphaIndexer.put(name, i);
                }
                sections[i] = name;
            }
        }
        this.notifyDataSetChanged();
    }


    /**
     * Positions at or beyond the list size are ignored. A valid position updates the entity in
     * place and redraws, so getView picks up the new status.
     */
    public void updateStatus(int postion,int status){
        if( postion <list.size()) {
            list.get(postion).setUser_status(status);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the row layout's root layout params are not
            // applied.
            convertView = inflater.inflate(R.layout.row_contact_telnum, null);
            holder = new ViewHolder();
            holder.imlogo = (ImageView) convertView.findViewById(R.id.contact_telnum_avatar);
            holder.alpha = (TextView) convertView.findViewById(R.id.contact_telnum_alpha);
            holder.name = (TextView) convertView.findViewById(R.id.contact_telnum_name);
            holder.number = (TextView) convertView.findViewById(R.id.contact_telnum_number);
            holder.btnStatus = (Button) convertView.findViewById(R.id.contact_telnum_add);
            holder.btnStatus_txt = (TextView) convertView.findViewById(R.id.contact_telnum_add_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ContactsEntity cv = list.get(position);
        String name = cv.getLocalname();
        String number = cv.getMobile();

        holder.name.setText(name);
        // The number is prefixed with a label reading "Mobile number:".
        holder.number.setText("手机号：" + number);

        // A header is drawn only where a row's letter differs from the previous row's, so the list
        // must be sorted by sort key for each letter to appear once. Row 0 is compared against a
        // single space, which getAlpha never returns, so the first row always gets a header. With
        // letters A, A, B, headers show on rows 0 and 2.
        String currentStr = getAlpha(list.get(position).getSortkey());
        String previewStr;
        if ((position - 1) >= 0) {
            previewStr = getAlpha(list.get(position - 1).getSortkey());
        } else {
            previewStr = " ";
        }
        if(!booleanType){           //如果不带字母索引
            holder.alpha.setVisibility(View.GONE);
        }else {
            if (!previewStr.equals(currentStr)){
                holder.alpha.setVisibility(View.VISIBLE);
                holder.alpha.setText(currentStr);
            }else{
                holder.alpha.setVisibility(View.GONE);
            }
        }


        // The position is stored on the button so the shared click handler can read which row was
        // tapped.
        holder.btnStatus.setTag(position);
        if(!booleanType){ //不显示邀请或者添加
            holder.btnStatus.setVisibility(View.GONE);
            holder.btnStatus_txt.setVisibility(View.GONE);
        }else{
            // For these five statuses exactly one of the two views is made visible: a tappable
            // button for invite or add, or a plain label for invited, pending verification or
            // added.
            if(cv.getUser_status() ==ContactsStatusEnum.PERPARE_INVITE.getIndex()){//显示邀请
                holder.btnStatus.setText("邀请");
                holder.btnStatus.setVisibility(View.VISIBLE);
                holder.btnStatus_txt.setVisibility(View.GONE);
            }else if(cv.getUser_status() ==ContactsStatusEnum.ALREADY_INVITE.getIndex()){ //已经邀请
                holder.btnStatus_txt.setText("已邀请");
                holder.btnStatus.setVisibility(View.GONE);
                holder.btnStatus_txt.setVisibility(View.VISIBLE);
            }else if(cv.getUser_status()==ContactsStatusEnum.PREPADRE_ADD.getIndex()){ //添加好友
                holder.btnStatus.setText("添加");
                holder.btnStatus.setVisibility(View.VISIBLE);
                holder.btnStatus_txt.setVisibility(View.GONE);
            }else if(cv.getUser_status()==ContactsStatusEnum.PENDING_ADD.getIndex()){//待验证
                holder.btnStatus_txt.setText("待验证");
                holder.btnStatus.setVisibility(View.GONE);
                holder.btnStatus_txt.setVisibility(View.VISIBLE);
            }else if(cv.getUser_status()==ContactsStatusEnum.ALREAD_ADD.getIndex()){ //已添加
                holder.btnStatus_txt.setText("已添加");
                holder.btnStatus.setVisibility(View.GONE);
                holder.btnStatus_txt.setVisibility(View.VISIBLE);
            }
        }

        holder.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing until a caller assigns AddButtonClick. The tag is read back
                // through its text form, and a tag that does not parse as an int is ignored.
                if(AddButtonClick!=null){
                    try {
                        int cur = Integer.parseInt(v.getTag().toString());
                        AddButtonClick.ItemClick(cur);
                    }catch(NumberFormatException e){

                    }
                }
            }
        });

        // A missing or empty logo URL shows the default avatar directly. Otherwise Universal Image
        // Loader shows that same avatar while loading, for an empty URI or on failure, caches the
        // image in memory and on disk, honours EXIF orientation and rounds the corners with radius
        // 20.
        if (!CommonUtils.stringIsNullOrEmpty(cv.getLogo())) {
            ImageLoader.getInstance().displayImage(cv.getLogo(), holder.imlogo, options);
        } else {
            holder.imlogo.setImageResource(R.drawable.doc_defualt_avar);
        }


        return convertView;
    }

    /**
     * Callback for the status button; it receives the position of the tapped row.
     */
    public interface IContactAdd{
        void ItemClick(int position);
    }

    public IContactAdd AddButtonClick;

    @Override
    public int getPositionForSection(int section) {
        // Looks up the letter stored at that index in sections and returns the first row carrying
        // that letter. With sections {A, B, B}, section 2 gives B and so row 1.
        String later = sections[section];
        return alphaIndexer.get(later);
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Trims the key and looks at its first character. An ASCII letter is returned in upper case.
     * Otherwise the character is converted with HanziToPinyin, and the first letter of its pinyin
     * is used if it is a Latin letter. Null keys, blank keys and anything else give "#".
     */
    private String getAlpha(String key) {
        String alpha = "#";
        if (key == null) {
            alpha = "#";
        } else if (key.trim().length() == 0) {
            alpha = "#";
        } else {
            char str = key.trim().substring(0, 1).charAt(0);
            Pattern pattern = Pattern.compile("^[A-Za-z]+$");
            if (pattern.matcher(str + "").matches()) {
                alpha = (str + "").toUpperCase();
            } else if (pattern.matcher(HanziToPinyin.getInstance().get(str + "").get(0).target.substring(0, 1)).matches()) {
                alpha = HanziToPinyin.getInstance().get(str + "").get(0).target.substring(0, 1).toUpperCase();
            } else {
                alpha = "#";
            }
        }
        return alpha;
    }

    private class ViewHolder {
        TextView alpha;
        TextView name;
        TextView number;
        Button btnStatus;
        ImageView imlogo;
        public TextView btnStatus_txt;
    }
}
