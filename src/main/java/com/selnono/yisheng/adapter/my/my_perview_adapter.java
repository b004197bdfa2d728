/*
 * Renders a doctor's profile as a short list of rows built from one DocPerson: a header with name,
 * hospital, department, signature and avatar, a row of specialty tags, an optional collapsible
 * introduction, a service row shown only on the user's own profile, and a clinic schedule grid
 * with a notice. getCount decides how many rows exist from two facts, whether user_id equals
 * Config.APP_USERID and whether summary is empty. getView maps each position to a row type from
 * the same two facts, so both methods must be changed together. Each getView call inflates a new
 * row view, and taps open other screens through the stored Context.
 */
package com.selnono.yisheng.adapter.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.my.OutPatient;
import com.selnono.yisheng.enums.ServiceEnum;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.ui.GallyImageActivity;
import com.selnono.yisheng.ui.pictxt.PicTxtList;
import com.selnono.yisheng.ui.tele.TelAsk;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.widget.FlowLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class my_perview_adapter extends BaseAdapter {
    Context ctx;
    private LayoutInflater inflater;

    /**
     * Single source for every row; the row count and the row chosen at each position both come
     * from its user_id and summary.
     */
    DocPerson docPerson;
    public BitmapUtils bitmapUtils;
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

    public class ViewHolder {
        public ImageView myV;
        public TextView title2;
        Button btnlike;
        TextView title;
        TextView blog_time;
        TextView summary;
        TextView readall;
        TextView likecount;
        ImageView fortimage;
    }

    /**
     * The BitmapUtils instance comes from BitmapHelp; this configures the same placeholder image
     * for loading and for failure, and RGB_565 decoding, which uses 2 bytes per pixel and has no
     * alpha.
     */
    public my_perview_adapter(final Context content, DocPerson dp) {
        this.ctx = content;
        this.docPerson = dp;
        this.inflater = LayoutInflater.from(ctx);
        bitmapUtils = BitmapHelp.getBitmapUtils();
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        //判断是否有介绍
        if (docPerson.user_id == Config.APP_USERID) {
            // Worked counts: own profile with summary gives 5 rows (top, specialties, intro,
            // services, schedule); own without summary gives 4, the intro being dropped; another
            // doctor's profile has no service row, so 4 or 3.
            return CommonUtils.stringIsNullOrEmpty(docPerson.summary) ? 4 : 5;   //如果是自己的而且有自己介绍
        } else {
            return CommonUtils.stringIsNullOrEmpty(docPerson.summary) ? 3 : 4;   //如果不是自己的没介绍,那么返回的就是3，其他的为4
        }
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a data object; callers get an Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) {
            view = inflater.inflate(R.layout.perview_row_top, parent, false);
            // The holder is read from the freshly inflated view's tag; when none is there, a new
            // one is created and filled with this row's views.
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.title = (TextView) view.findViewById(R.id.my_mainview_name);
                holder.title2 = (TextView) view.findViewById(R.id.my_mainview_title);
                holder.fortimage = (ImageView) view.findViewById(R.id.my_preview_logo);
                holder.blog_time = (TextView) view.findViewById(R.id.my_mainview_dev);
                holder.summary = (TextView) view.findViewById(R.id.my_mainview_hospotial);
                holder.readall = (TextView) view.findViewById(R.id.my_mainview_sign);//我自己的签名
                holder.myV = (ImageView) view.findViewById(R.id.my_mainview_v);
            }
            if (docPerson.auth_status == 1) {
                holder.myV.setVisibility(View.VISIBLE);
            } else {
                holder.myV.setVisibility(View.GONE);
            }
            holder.title.setText(docPerson.real_name);
            if (!CommonUtils.stringIsNullOrEmpty(docPerson.logo)) {
                bitmapUtils.display(holder.fortimage, docPerson.logo);
            }
            holder.blog_time.setText(docPerson.department);
            holder.summary.setText(docPerson.hospital);
            holder.readall.setText(docPerson.sign);
            holder.title2.setText(docPerson.title);
            holder.fortimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (CommonUtils.stringIsNullOrEmpty(docPerson.logo)) {
                        return;
                    }
                    // Derives the full-size image URL from the thumbnail by suffix swap, e.g.
                    // "a_thumb.jpg" becomes "a_origin.jpg"; a URL without that suffix is passed on
                    // unchanged.
                    String orgimge = docPerson.logo.replace("_thumb.jpg", "_origin.jpg");
                    List<String> logolist = new ArrayList<String>();
                    logolist.add(orgimge);
                    StartGallyView(logolist, 0);
                }
            });
        } else if (position == 1) {
            view = inflater.inflate(R.layout.perview_row_center, parent, false);
            FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.flow1);
            if (!CommonUtils.stringIsNullOrEmpty(docPerson.specialty)) {
                // Specialties are space-separated; each piece becomes one tag button, so two
                // spaces in a row yield an empty tag.
                String[] specialties = docPerson.specialty.split(" ");
                for (int i = 0; i < specialties.length; i++) {
                    CreateAddresButton(flowLayout, specialties[i]);
                }
            }
        } else if (position == 2 && !CommonUtils.stringIsNullOrEmpty(docPerson.summary)) {
            view = inflater.inflate(R.layout.perview_row_introtop, parent, false);
            final RelativeLayout introUpDownt = (RelativeLayout) view.findViewById(R.id.rl_intro_upordown);
            final TextView introViewPast = (TextView) view.findViewById(R.id.my_mainview_intro_past);
            final TextView introViewAll = (TextView) view.findViewById(R.id.my_mainview_intro_all);
            introViewPast.setText(docPerson.summary);
            introViewAll.setText(docPerson.summary);
            final ImageView imMore = (ImageView) view.findViewById(R.id.im_more);
            // Collapsing depends on text length against CommonUtils.GetScreenLenSize(5); when the
            // text is longer, the short view is cut to 5 lines and the row becomes a toggle.
            if (TextUtils.isEmpty(docPerson.summary)) {
                imMore.setVisibility(View.GONE);
                introUpDownt.setClickable(false);
            } else {
                if (introViewPast.getText().toString().length() <= CommonUtils.GetScreenLenSize(5)) {
                    imMore.setVisibility(View.GONE);
                    introUpDownt.setClickable(false);
                } else {
                    //--固定为5行
                    introViewPast.setMaxLines(5);
                    imMore.setVisibility(View.VISIBLE);
                    introUpDownt.setClickable(true);
                    introUpDownt.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Two TextViews hold the same summary, and the toggle swaps which one
                            // is visible while the arrow icon follows: collapsed shows intro_down,
                            // expanded shows intro_up.
                            if (introViewPast.getVisibility() == View.VISIBLE) {
                                introViewAll.setVisibility(View.VISIBLE);
                                introViewPast.setVisibility(View.GONE);
                                imMore.setImageResource(R.drawable.intro_up);
                            } else if (introViewPast.getVisibility() == View.GONE) {
                                introViewAll.setVisibility(View.GONE);
                                introViewPast.setVisibility(View.VISIBLE);
                                imMore.setImageResource(R.drawable.intro_down);
                            }
                        }
                    });
                }
            }
        } else if ((position == 3 && docPerson.user_id == Config.APP_USERID && !CommonUtils.stringIsNullOrEmpty(docPerson.summary)) || (position == 2 && docPerson.user_id == Config.APP_USERID && CommonUtils.stringIsNullOrEmpty(docPerson.summary))) {
            view = inflater.inflate(R.layout.perview_row_myservice, parent, false);
            final ImageView imtele = (ImageView) view.findViewById(R.id.teleask_logo);
            final ImageView impic = (ImageView) view.findViewById(R.id.pictext_logo);
            //更新电话通及图文终
            if (CommonUtils.ServiceGetSatus(docPerson.open_service, ServiceEnum.PHONE.getIndex())) {
                imtele.setImageResource(R.drawable.tele_open_yes);
            } else {
                imtele.setImageResource(R.drawable.tele_open_no);
            }
            if (CommonUtils.ServiceGetSatus(docPerson.open_service, ServiceEnum.CHAT.getIndex())) {
                impic.setImageResource(R.drawable.pictxt_open_yes);
            } else {
                impic.setImageResource(R.drawable.pictxt_open_no);
            }
            RelativeLayout teleask = (RelativeLayout) view.findViewById(R.id.preview_myservice_teleask);
            teleask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, TelAsk.class);
                    ctx.startActivity(intent);
                }
            });
            RelativeLayout pictxtask = (RelativeLayout) view.findViewById(R.id.preview_myservice_pictext);
            pictxtask.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ctx, PicTxtList.class);
                    ctx.startActivity(intent);
                }
            });
        }
        else {
            view = inflater.inflate(R.layout.perview_row_outpatient, parent, false);
            GridView gridView = (GridView) view.findViewById(R.id.gridView);
            Map<Integer, OutPatient> mapList = new HashMap<Integer, OutPatient>();
            // A call_list of 3 characters or fewer is treated as having no entries and is not
            // parsed, leaving the grid with an empty map.
            if (docPerson.call_list != null && docPerson.call_list.length() > 3) {
                for (OutPatient op : JSON.parseArray(docPerson.call_list, OutPatient.class)) {
                    // Keys are zero-based from out_call_time, e.g. slot 1 is stored at key 0; two
                    // entries with the same slot leave only the later one in the map.
                    mapList.put(op.getOut_call_time() - 1, op);
                }
            }
            my_perview_opgrid gridop = new my_perview_opgrid(ctx, mapList);
            gridView.setAdapter(gridop);
            gridView.setClickable(false);
            TextView tv_notice = (TextView) view.findViewById(R.id.tv_my_notice);
            // A null notice becomes an empty string so the row shows no text.
            if (docPerson.notice != null) {
                tv_notice.setText(docPerson.notice);
            } else {
                tv_notice.setText("");
            }
        }
        return view;
    }

    /**
     * Hands the gallery a JSON array string of URLs under "URL" and the starting index under "PT".
     */
    void StartGallyView(List<String> md5list, int postion) {
        Intent intent = new Intent(ctx, GallyImageActivity.class);
        intent.putExtra("URL", JSON.toJSONString(md5list));
        intent.putExtra("PT", postion);
        ctx.startActivity(intent);
    }

    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        // Cross-fades from a transparent layer to the bitmap over 500 ms.
        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap)});
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Sends the JSON string, passed through CommonUtils.getEscString, as the POST body to the
     * endpoint AppJsonCmdTransfer.getWebSite returns for 19. If building the body fails with an
     * encoding error, the trace is printed and the request still goes out without a body.
     */
    public void PostLikeJson(String jsonstr) {
        RequestParams params = new RequestParams();
        try {
            params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppJsonCmdTransfer.getWebSite(19),
                params,
                true,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Both outcomes are only logged under the "like" tag; nothing in the
                        // adapter or its rows is updated.
                        LogUtil.i("like", msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // The response body is passed through CommonUtils.getEscDecString before
                        // it is logged.
                        LogUtil.i("like", CommonUtils.getEscDecString(arg0.result));
                    }
                });
    }

    /**
     * Builds one non-clickable tag button, adds it to the FlowLayout, and returns it.
     */
    Button CreateAddresButton(FlowLayout flowLayout, String nameString) {
        Button addresssView = new Button(ctx);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels, so the gap between tags is 10 px on every side at any screen
        // density.
        layoutParams.setMargins(10, 10, 10, 10);
        addresssView.setLayoutParams(layoutParams);
        addresssView.setClickable(false);
        addresssView.setBackgroundResource(R.drawable.flowlayout_select);
        addresssView.setText(nameString);
        addresssView.setTextSize(16);
        // Single line with an end ellipsis, so a long specialty is cut with "…" instead of
        // wrapping.
        addresssView.setSingleLine();
        addresssView.setEllipsize(TextUtils.TruncateAt.END);
        addresssView.setTextColor(ctx.getResources().getColor(R.color.white));
        flowLayout.addView(addresssView);
        // Set after the view is added to the layout, so the flowlayout_select background is drawn
        // in its selected state.
        addresssView.setSelected(true);
        return addresssView;
    }
}
