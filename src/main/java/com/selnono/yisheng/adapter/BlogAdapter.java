/*
 * Binds a list of BlogBean entries into recycled list rows showing author, department, title, an
 * optional cover image, summary, like count and time of day. Each clickable child view carries its
 * row position as a tag, so the listeners look up the entry at click time rather than holding it.
 * Tapping the cover, summary or "read all" text opens DefaultWebView with the article content and
 * title, and tapping the row container opens MyPreView only for entries whose doctor id is
 * positive. The like button sends a JSON request through PostLikeJson, records the toggle in
 * DocBlog, updates like_selected and like_count on the entry in bloglist, and then calls
 * notifyDataSetChanged so getView redraws the row.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapCommonUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocBlog;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.net.bean.BlogBean;
import com.selnono.yisheng.net.bean.BlogLike;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.ui.web.DefaultWebView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class BlogAdapter extends BaseAdapter {
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);

    /**
     * Holds the row's child views and is stored as the convertView tag, so findViewById runs only
     * when a row is first inflated and not on every rebind.
     */
    public static class ViewHolder {
        public RelativeLayout rlContainer;
        TextView title;
        TextView name;
        TextView department;
        TextView blog_time;
        ImageView fortimage;
        TextView summary;
        TextView readall;
        TextView likecount;
        ImageView btnlike;
    }

    Context ctx;
    List<BlogBean> bloglist;
    private LayoutInflater inflater;
    /**
     * Taken from BitmapHelp and set up in the constructor with a white placeholder for both
     * loading and failure, and RGB_565 decoding, which uses 2 bytes per pixel instead of the 4
     * used by ARGB_8888.
     */
    public BitmapUtils bitmapUtils;
    BitmapDisplayConfig bigPicDisplayConfig;
    /**
     * Created on the first like click and reused for every later click.
     */
    DocBlog db_blog;

    public BlogAdapter(Context content, List<BlogBean> blogs) {
        ctx = content;
        bloglist = blogs;
        inflater = LayoutInflater.from(ctx);

        bitmapUtils = BitmapHelp.getBitmapUtils();
        bitmapUtils.configDefaultLoadingImage(R.drawable.default_white);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.default_white);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bigPicDisplayConfig = new BitmapDisplayConfig();
        bigPicDisplayConfig.setBitmapMaxSize(BitmapCommonUtils.getScreenSize(ctx));
    }

    @Override
    public int getCount() {
        return bloglist.size();
    }

    /**
     * Keeps the given list reference itself, so like clicks later change the caller's BlogBean
     * objects in place.
     */
    public void updateItem(List<BlogBean> blogs) {
        bloglist = blogs;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return bloglist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_doc_blog, parent, false);
        }
        // A null tag means the view was just inflated and its holder still has to be built; a
        // recycled view already carries one.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.blog_title);
            holder.name = (TextView) convertView.findViewById(R.id.blog_name);
            holder.department = (TextView) convertView.findViewById(R.id.blog_partment);
            holder.blog_time = (TextView) convertView.findViewById(R.id.blog_time);
            holder.fortimage = (ImageView) convertView.findViewById(R.id.blog_fortimg);
            holder.summary = (TextView) convertView.findViewById(R.id.blog_sumary);
            holder.readall = (TextView) convertView.findViewById(R.id.blog_readall);
            holder.likecount = (TextView) convertView.findViewById(R.id.blog_likecount);
            holder.btnlike = (ImageView) convertView.findViewById(R.id.blog_btnlike);
            holder.rlContainer = (RelativeLayout) convertView.findViewById(R.id.blog_container);

            // Cover size follows the screen width: for a width of 1080 the image is 1050 wide and
            // 1080/2 - 30 = 510 high, centred with a top margin of 10.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Config.APP_SCREN_WIDTH - 30,
                    Config.APP_SCREN_WIDTH / 2 - 30);
            lp.topMargin = 10;
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            holder.fortimage.setLayoutParams(lp);

            convertView.setTag(holder);
        }

        BlogBean bb = bloglist.get(position);

        // A doctor id of zero or less greys the name, which matches the container click below,
        // where only positive ids open a profile.
        if (bb.getDoctor_id() <= 0) {
            holder.name.setTextColor(Color.GRAY);
        } else {
            holder.name.setTextColor(ctx.getResources().getColor(R.color.login_top_blue));
        }

        holder.name.setText(bb.getName());
        holder.department.setText(bb.getDepartment());
        holder.title.setText(bb.getArticle_title());
        String fortimagetpath = bb.getFront_cover();
        // An empty cover path hides the image so the row collapses. The else branch has to set
        // VISIBLE again because a recycled row may have been hidden for an earlier entry.
        if (CommonUtils.stringIsNullOrEmpty(fortimagetpath)) {
            holder.fortimage.setVisibility(View.GONE);
        } else {
            holder.fortimage.setVisibility(View.VISIBLE);
            bitmapUtils.display(holder.fortimage, bloglist.get(position).getFront_cover());
        }
        holder.summary.setText(bb.getArticle_summary());
        // The count is turned into a String first, because TextView.setText(int) would treat the
        // number as a string resource id.
        holder.likecount.setText(bb.getLike_count() + "");

        // create_time is in seconds and is scaled to milliseconds. The 1000L literal makes the
        // product long, so a value such as 2,000,000,000 seconds cannot overflow int. Only hours
        // and minutes are shown.
        holder.blog_time.setText(CommonUtils.getFormatCurrnetTime(bb.getCreate_time() * 1000L, "HH:mm"));

        // Listeners are replaced on every bind and read the position from the tag, so a recycled
        // row always acts on the entry it currently shows.
        holder.fortimage.setTag(position);
        holder.fortimage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int point = Integer.parseInt(v.getTag().toString());
                Intent itweb = new Intent(ctx, DefaultWebView.class);
                itweb.putExtra("web", bloglist.get(point).getArticle_content());
                itweb.putExtra("title", bloglist.get(point).getArticle_title());
                ctx.startActivity(itweb);
            }
        });

        holder.readall.setTag(position);
        holder.readall.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int point = Integer.parseInt(v.getTag().toString());
                Intent itweb = new Intent(ctx, DefaultWebView.class);
                itweb.putExtra("web", bloglist.get(point).getArticle_content());
                itweb.putExtra("title", bloglist.get(point).getArticle_title());
                ctx.startActivity(itweb);
            }
        });

        holder.summary.setTag(position);
        holder.summary.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int point = Integer.parseInt(v.getTag().toString());
                Intent itweb = new Intent(ctx, DefaultWebView.class);
                itweb.putExtra("web", bloglist.get(point).getArticle_content());
                itweb.putExtra("title", bloglist.get(point).getArticle_title());
                ctx.startActivity(itweb);
            }
        });

        holder.rlContainer.setTag(position);
        // Entries with a doctor id of zero or less do nothing on tap. If getPersonInfo returns
        // null, the intent carries only the ID extra, without STATUS or DOC.
        holder.rlContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int point = Integer.parseInt(v.getTag().toString());
                BlogBean bb = bloglist.get(point);
                if (bb.getDoctor_id() > 0) {
                    Intent intent = new Intent(ctx, MyPreView.class);
                    int uid = bb.getDoctor_id();
                    intent.putExtra("ID", uid);
                    MDGroups mgp = MDApplication.getInstance().getPersonInfo(uid, 2);
                    if (mgp != null) {
                        intent.putExtra("STATUS", mgp.status);
                        intent.putExtra("DOC", JSON.toJSONString(mgp.docPerson));
                    }
                    ctx.startActivity(intent);
                }
            }
        });

        holder.btnlike.setTag(position);
        holder.btnlike.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The server request is sent before the local toggle and is not awaited; the local
                // state flips whatever the response is.
                int point = Integer.parseInt(v.getTag().toString());
                BlogLike like = new BlogLike();
                like.setToken(Config.APP_TOKEN);
                like.setUser_id(Config.APP_USERID);
                like.setBlog_id(bloglist.get(point).getArticle_id());
                PostLikeJson(JSON.toJSONString(like));

                if (db_blog == null) {
                    db_blog = new DocBlog(ctx);
                }

                // Toggle example: selected 1 with count 5 stores false and 4 in DocBlog and leaves
                // the entry at selected 0 with count 4; selected 0 with count 5 stores true and 6.
                if (bloglist.get(point).getLike_selected() == 1) {

                    db_blog.setLikeClicked(bloglist.get(point).getArticle_id(), bloglist.get(point).getDoctor_id(),
                            false, bloglist.get(point).getLike_count() - 1);
                    bloglist.get(point).setLike_selected(0);
                    bloglist.get(point).setLike_count(bloglist.get(point).getLike_count() - 1);
                } else {
                    db_blog.setLikeClicked(bloglist.get(point).getArticle_id(), bloglist.get(point).getDoctor_id(),
                            true, bloglist.get(point).getLike_count() + 1);
                    bloglist.get(point).setLike_selected(1);
                    bloglist.get(point).setLike_count(bloglist.get(point).getLike_count() + 1);
                }
                // Triggers a rebind, so the new count text and the button's selected state below
                // show the toggle.
                notifyDataSetChanged();
            }
        });

        // The selected state is set on every bind because a recycled button may still hold the
        // previous entry's state.
        if (bloglist.get(position).getLike_selected() == 1) {
            holder.btnlike.setSelected(true);
        } else {
            holder.btnlike.setSelected(false);
        }
        return convertView;
    }

    /**
     * 渐显效果
     */
    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {

        final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[] { TRANSPARENT_DRAWABLE,
                new BitmapDrawable(imageView.getResources(), bitmap) });
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    /**
     * Escapes the JSON with CommonUtils.getEscString and sends it as a POST body. If StringEntity
     * throws UnsupportedEncodingException, the stack trace is printed and the request is still
     * sent with no body set. The outcome of the request is only logged; a successful response is
     * decoded with getEscDecString first.
     */
    public void PostLikeJson(String jsonstr) {
        RequestParams params = new RequestParams();
        try {
            params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, AppJsonCmdTransfer.getWebSite(19), params, true,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        LogUtil.i("like", msg);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        LogUtil.i("like", CommonUtils.getEscDecString(response.result));
                    }
                });
    }
}
