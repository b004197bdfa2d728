/*
 * Binds either a list of clients or a list of doctors to rows that show a name and a logo, and
 * opens a profile screen when a row is tapped. The int given at construction picks the list: 1
 * uses the ClientPerson list and 2 the DocPerson list. getCount, getItem, getView and the click
 * handler all branch on it, so both lists are held but only one is shown. UpdateItem swaps in new
 * data and redraws, and logos are loaded through the xUtils BitmapUtils obtained from BitmapHelp.
 */
package com.selnono.yisheng.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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
import com.selnono.yisheng.LogUtil;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.DocPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.net.AppJsonCmdTransfer;
import com.selnono.yisheng.ui.client.ClientPerviewActivity;
import com.selnono.yisheng.ui.client.ClientPerview_Notall;
import com.selnono.yisheng.ui.my.MyPreView;
import com.selnono.yisheng.utils.BitmapHelp;
import com.selnono.yisheng.utils.CommonUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class ContactAddAdapter extends BaseAdapter {
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.R.color.transparent);
    /**
     * Both lists start empty so that the count and item methods still work when the constructor
     * receives null for the list that is not in use.
     */
    List<DocPerson> docperson = new ArrayList<DocPerson>();
    List<ClientPerson> clientpersion = new ArrayList<ClientPerson>();
    DocGroup docgroup;
    /**
     * 1 shows clients and 2 shows doctors. getCount and getItem fall back to the doctor list for
     * any value other than 1, while getView and the click handler act only on 1 and 2.
     */
    int type_id;
    Context ctx;
    BitmapUtils bitmapUtils;

    public ContactAddAdapter(Context context, int tp, List<DocPerson> dp, List<ClientPerson> cp) {
        this.ctx = context;
        this.type_id = tp;
        if (dp != null) {
            this.docperson = dp;
        }
        if (cp != null) {
            this.clientpersion = cp;
        }

        bitmapUtils = BitmapHelp.getBitmapUtils();
        // RGB_565 stores 2 bytes per pixel with no alpha channel, which halves logo memory
        // compared with ARGB_8888.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        return type_id == 1 ? clientpersion.size() : docperson.size();
    }

    @Override
    public Object getItem(int position) {
        return type_id == 1 ? clientpersion.get(position) : docperson.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * A null argument empties the list the adapter already holds rather than replacing it. That
     * object may be the one a caller passed in earlier, so the caller sees it emptied too.
     * notifyDataSetChanged then makes the list view call getCount and getView again.
     */
    public void UpdateItem(List<DocPerson> dp, List<ClientPerson> cp) {
        if (dp != null) {
            this.docperson = dp;
        } else {
            docperson.clear();
        }

        if (cp != null) {
            this.clientpersion = cp;
        } else
            clientpersion.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view has no recycled row to hand back. Passing
        // attachToRoot false applies the parent's layout params but leaves attaching the row to
        // the list view.
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.row_contact_add, parent, false);
        }

        // The holder is looked up by tag rather than by whether convertView was null, so a
        // recycled view without a tag still gets one built and cached.
        ViewHolder holder = (ViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.row_ct_name);
            holder.logo = (ImageView) convertView.findViewById(R.id.row_ct_logo);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.row_ct_layout);
            convertView.setTag(holder);
        }

        if (type_id == 1) {
            holder.name.setText(clientpersion.get(position).real_name);
            bitmapUtils.display(holder.logo, clientpersion.get(position).logo);
        } else if (type_id == 2) {
            holder.name.setText(docperson.get(position).real_name);
            bitmapUtils.display(holder.logo, docperson.get(position).logo);
        }
        // A new listener is set on every bind, so the captured position always matches the row now
        // shown and a recycled row's old listener is replaced.
        holder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When offline, the tap shows a toast saying the network is unavailable and asking
                // the user to check the connection, then opens nothing.
                if (!CommonUtils.isNetWorkConnected(ctx)) {
                    CommonUtils.TostMessage(ctx, "网络不可用，请检查网络连接");
                    return;
                }
                if (type_id == 1) {
                    ClientPerson cp = clientpersion.get(position);
                    final Intent intent;
                    // The client's record is fetched from the application-wide store with type 1.
                    // A missing record or any status other than 0 leads to the limited preview
                    // screen; only status 0 opens the full client preview.
                    MDGroups mdinfo = MDApplication.getInstance().getPersonInfo(cp.user_id,1);
                    if(mdinfo==null||mdinfo.status!=0){
                        intent = new Intent(ctx, ClientPerview_Notall.class);
                    }else{
                        intent = new Intent(ctx, ClientPerviewActivity.class);
                    }
                    // Both screens receive the user id and the whole ClientPerson serialized by
                    // fastjson, so all of the person's fields travel as one JSON string.
                    intent.putExtra("ID", cp.user_id);
                    intent.putExtra("CLIENTJSON", JSON.toJSONString(cp));
                    ctx.startActivity(intent);
                } else if (type_id == 2) {
                    DocPerson dp = docperson.get(position);
                    final Intent itAdd = new Intent(ctx, MyPreView.class);
                    itAdd.putExtra("ID", dp.user_id);
                    itAdd.putExtra("DOC", JSON.toJSONString(dp));
                    // Doctor rows always pass STATUS 1 along with the id and the DocPerson JSON.
                    itAdd.putExtra("STATUS", 1);
                    ctx.startActivity(itAdd);
                }
            }
        });
        return convertView;
    }

    private void fadeInDisplay(ImageView imageView, Bitmap bitmap) {
        final TransitionDrawable transitionDrawable = new TransitionDrawable(
                new Drawable[]{
                        TRANSPARENT_DRAWABLE,
                        new BitmapDrawable(imageView.getResources(), bitmap)
                }
        );
        imageView.setImageDrawable(transitionDrawable);
        transitionDrawable.startTransition(500);
    }

    public class ViewHolder {
        ImageView logo;
        TextView name;
        public RelativeLayout layout;
    }


    void PostGroupJson(String jsonstr) {
        RequestParams params = new RequestParams();
        try {
            params.setBodyEntity(new StringEntity(CommonUtils.getEscString(jsonstr)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                AppJsonCmdTransfer.getWebSite(15),
                params, true,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        LogUtil.i("add friend", arg0.result);
                    }
                });
    }
}
