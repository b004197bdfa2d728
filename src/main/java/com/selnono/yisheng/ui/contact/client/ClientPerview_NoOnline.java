/*
 * Shows one client contact's details for the id passed in the "ID" extra, and lets the user edit
 * that contact's tag and description. The tag and the client record come from the in-memory
 * MDApplication cache. The description comes from the local DocGroup store. Tapping the remark row
 * opens ClientRemarkMessage with request code 11. What that screen returns then replaces the tag
 * and description shown here, without reading either store again.
 */
package com.selnono.yisheng.ui.contact.client;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.MDApplication;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DocGroup;
import com.selnono.yisheng.domain.ClientPerson;
import com.selnono.yisheng.domain.MDGroups;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;

public class ClientPerview_NoOnline extends BaseActivity {
    BitmapUtils bitmapUtils;
    ClientPerson clientperson;
    int status = 1;
    TextView txtnameTag;
    private TextView teltime;
    private TextView telnum, remark_details;
    private RelativeLayout remark_totail;
    private MDGroups mdinfo;
    DocGroup docgroup;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.client_information_noonline);
        teltime = (TextView) findViewById(R.id.remark_invite_time);
        telnum = (TextView) findViewById(R.id.client_info_telnum_value);
        txtnameTag = (TextView) findViewById(R.id.remark_message_name);
        remark_details = (TextView) findViewById(R.id.remark_message_details);
        remark_totail = (RelativeLayout) findViewById(R.id.remark_message_totail);

        Bundle bundle = getIntent().getExtras();
        // getInt returns 0 when the "ID" key is absent, so the cache and store lookups below then
        // run with id 0.
        final int clientid = bundle.getInt("ID");

        // The same type value 3 is passed to DocGroup.getDesc below, so both lookups are keyed by
        // the same id and type pair.
        mdinfo = MDApplication.getInstance().getPersonInfo(
                clientid, 3);

        // When the cache has no entry, clientperson stays null, the tag view keeps its layout
        // visibility, and the phone and invite-date rows are left unfilled further down.
        if (mdinfo != null) {
        clientperson = mdinfo.clientPersion;
        if (!CommonUtils.stringIsNullOrEmpty(mdinfo.usertag)) {
            txtnameTag.setText(mdinfo.usertag);
            txtnameTag.setVisibility(View.VISIBLE);}
        }
        docgroup = new DocGroup(this);
        // The description is stored per signed-in user, so Config.APP_USERID is part of the key
        // along with the client id and type.
        String userdesc = docgroup.getDesc(clientid, 3, Config.APP_USERID);
        if (!CommonUtils.stringIsNullOrEmpty(userdesc)) {
            remark_details.setText(userdesc);
            remark_details.setVisibility(View.VISIBLE);
        }
            if (clientperson != null) {
                telnum.setText(clientperson.mobile);
                // createtime is multiplied by 1000 with a long literal, so the product is a long
                // count of milliseconds; for example, 1500000000 becomes 1500000000000 before it
                // is formatted as yyyy-MM-dd.
                String time = CommonUtils.getFormatCurrnetTime(clientperson.createtime * 1000l, "yyyy-MM-dd");
                teltime.setText("已于" + time + "邀请");
            }

        remark_totail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转备注信息设置
                Intent intent = new Intent(ClientPerview_NoOnline.this, ClientRemarkMessage.class);
                // The editor reads this id under the key "FID", not "ID".
                intent.putExtra("FID", clientid);
                startActivityForResult(intent, 11);
            }
        });

    }

    /**
     * Unlike onCreate, which only ever shows these views, an empty DESC or TAG here hides the
     * view, so a cleared remark disappears at once. Any result other than RESULT_OK, or any other
     * request code, leaves the screen unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 11 && data != null) {
            String userdesc = data.getStringExtra("DESC");
            String usertag = data.getStringExtra("TAG");
            if (!CommonUtils.stringIsNullOrEmpty(userdesc)) {
                remark_details.setText(userdesc);
                remark_details.setVisibility(View.VISIBLE);
            }else{
                remark_details.setVisibility(View.GONE);
            }
            if (!CommonUtils.stringIsNullOrEmpty(usertag)) {
                txtnameTag.setText(usertag);
                txtnameTag.setVisibility(View.VISIBLE);
            } else {
                txtnameTag.setVisibility(View.GONE);
            }
        }
    }


}
