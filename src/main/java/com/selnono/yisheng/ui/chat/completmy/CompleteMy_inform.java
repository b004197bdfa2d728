/*
 * Lists the doctor's profile fields as title/value rows in two ListViews, each backed by a
 * my_myinfo_adapter. The values come from Config.DOC_PERSON. Tapping a row in the first list opens
 * an editor with request code 40, 41 or 42. onActivityResult then recomputes the matching value on
 * RESULT_OK and notifies the adapter. The second list opens the visit-schedule screen without
 * expecting a result, so its value is recomputed in onResume instead.
 */
package com.selnono.yisheng.ui.chat.completmy;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.adapter.my.my_myinfo_adapter;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.my.updateinfo.MyIntro;
import com.selnono.yisheng.ui.my.updateinfo.MySpecialty;
import com.selnono.yisheng.ui.online.outpatient.MyOutCall;

public class CompleteMy_inform extends BaseActivity {

    /**
     * Kept as fields so the result and resume handlers can overwrite single entries in place
     * before calling notifyDataSetChanged.
     */
    private String[] tvaules;
    private String[] tvaules2;
    private my_myinfo_adapter myapdapter;
    private my_myinfo_adapter myapdapter2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_complete_inform);
        ListView lvInfo = (ListView) findViewById(R.id.list_complete_inform);

        String[] titles = {"专长", "个人简介", "个性签名"};
        // Index order must match titles. Index 0 is specialty and 1 is summary, each as a status
        // label. Index 2 shows the signature text itself.
        tvaules = new String[]{
                TextUtils.isEmpty(Config.DOC_PERSON.specialty) ? "待完善" : "已完善",
                TextUtils.isEmpty(Config.DOC_PERSON.summary) ? "待完善" : "已完善",
                Config.DOC_PERSON.sign
        };
        myapdapter = new my_myinfo_adapter(this, titles, tvaules);
        lvInfo.setAdapter(myapdapter);
        lvInfo.setOnItemClickListener(onItemClick);
        ListView lvInfo2 = (ListView) findViewById(R.id.list_complete_inform2);
        String[] titles2 = {"出诊信息"};
        // call_list counts as filled only when it is longer than 3 characters. A 3-character value
        // gives the incomplete label and a 4-character one gives the complete label. This list's
        // incomplete label differs from the first list's.
        tvaules2 = new String[]{
                (!TextUtils.isEmpty(Config.DOC_PERSON.call_list)&&Config.DOC_PERSON.call_list.length()>3) ? "已完善" : "未完善"
        };
        myapdapter2 = new my_myinfo_adapter(this, titles2, tvaules2);
        lvInfo2.setAdapter(myapdapter2);
        lvInfo2.setOnItemClickListener(onItemClick2);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on every resume because MyOutCall is started with startActivity, so no result
        // callback marks the change.
        if(!TextUtils.isEmpty(Config.DOC_PERSON.call_list)&&Config.DOC_PERSON.call_list.length()>3)
        {
            tvaules2[0] = "已完善" ;
        }
        else {
            tvaules2[0] = "未完善";
        }
        myapdapter2.notifyDataSetChanged();
    }

    OnItemClickListener onItemClick = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    Intent intent0 = new Intent(CompleteMy_inform.this, MySpecialty.class);
                    // The extras stype 0, leave 9 and dep_name are passed to MySpecialty as they
                    // stand.
                    intent0.putExtra("stype", 0);
                    intent0.putExtra("leave", 9);
                    intent0.putExtra("dep_name", Config.DOC_PERSON.department);
                    // Request codes 40, 41 and 42 correspond to rows 0, 1 and 2. onActivityResult
                    // uses them to decide which entry of tvaules to refresh.
                    startActivityForResult(intent0, 40);
                    break;
                case 1:
                    Intent intent = new Intent(CompleteMy_inform.this, MyIntro.class);
                    intent.putExtra("type", "intr");
                    startActivityForResult(intent, 41);
                    break;
                case 2:
                    Intent intent2 = new Intent(CompleteMy_inform.this, MyIntro.class);
                    intent2.putExtra("type", "sign");
                    startActivityForResult(intent2, 42);
                    break;
            }
        }
    };
    OnItemClickListener onItemClick2 = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            switch (position) {
                case 0:
                    Intent intent = new Intent(CompleteMy_inform.this, MyOutCall.class);
                    startActivity(intent);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK refreshes a row. A cancelled edit leaves the label as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == 40) {
                if (TextUtils.isEmpty(Config.DOC_PERSON.specialty)) {
                    tvaules[0] = "待完善";
                } else {
                    tvaules[0] = "已完善";
                }
                myapdapter.notifyDataSetChanged();
            }
            else if (requestCode == 41) {
                if (TextUtils.isEmpty(Config.DOC_PERSON.summary)) {
                    tvaules[1] = "待完善";
                } else {
                    tvaules[1] = "已完善";
                }
                myapdapter.notifyDataSetChanged();
            }
            else if (requestCode == 42) {
                if (TextUtils.isEmpty(Config.DOC_PERSON.sign)) {
                    tvaules[2] = "待完善";
                } else {
                    // A non-empty signature is shown verbatim, the same as the initial value built
                    // in onCreate.
                    tvaules[2] = Config.DOC_PERSON.sign;
                }
                myapdapter.notifyDataSetChanged();
            }else if (requestCode == 43) {
                if(!TextUtils.isEmpty(Config.DOC_PERSON.call_list)&&Config.DOC_PERSON.call_list.length()>3)
                {
                    tvaules2[0] = "已完善" ;
                }
                else {
                    tvaules2[0] = "未完善";
                }
                myapdapter.notifyDataSetChanged();
            }
        }
    }
}
