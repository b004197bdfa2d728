/*
 * Shows the current doctor's profile-completion tasks as three rows: certification, profile info
 * and follow-up pricing. Each row has a button that opens the screen for that task. onCreate wires
 * the views and buttons once. onResume re-checks the shared Config.DOC_PERSON fields and the
 * action statuses stored through DbActionRelateFile, and hides the rows whose task is done. When
 * all three rows are hidden, the empty panel is shown instead. Both back paths report result -1 to
 * the caller.
 */
package com.selnono.yisheng.ui.chat.completmy;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.db.DbActionRelateFile;
import com.selnono.yisheng.domain.ActionRelateFileEntity;
import com.selnono.yisheng.enums.ActionRelateEnum;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.my.updateinfo.MySignEdit;
import com.selnono.yisheng.ui.suifangchat.SfClientServiceSetting;
import com.selnono.yisheng.utils.CommonUtils;

public class CompleteMy extends BaseActivity {

    private RelativeLayout rl_complete_docper_empty;
    LinearLayout linCompleteAuth,linCompleteInfo,linSuifangPrice;
    private Button complete_car;
    private TextView txt_complete_car;
    private Button complete_inform;
    private Button complete_sfClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_complete_my);
        linCompleteAuth = (LinearLayout) findViewById(R.id.row_complete_car);
        linCompleteInfo = (LinearLayout) findViewById(R.id.row_complete_inform);
        linSuifangPrice=(LinearLayout)findViewById(R.id.row_complete_sfclient);
        rl_complete_docper_empty=(RelativeLayout)findViewById(R.id.rl_complete_docper_empty);
        complete_car = (Button) findViewById(R.id.goto_complet_car);
        txt_complete_car=(TextView)findViewById(R.id.txt_compelete_car);
        // auth_money is read only here, so the amount in this label is not refreshed in onResume.
        txt_complete_car.setText("上传真实头像和相关证书，即可获得"+ Config.DOC_PERSON.auth_money+"元现金");
        complete_car.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent itcom = new Intent(CompleteMy.this, MySignEdit.class);
                startActivity(itcom);

            }
        });
        complete_inform = (Button) findViewById(R.id.complet_inform_agreen);
        complete_inform.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent itcom = new Intent(CompleteMy.this, CompleteMy_inform.class);
                startActivity(itcom);

            }
        });
        complete_sfClient= (Button) findViewById(R.id.complet_sfclient_agreen);
        complete_sfClient.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action record with status 1 is written before the settings screen opens.
                // onResume reads status 1 as done, so the row hides on return even if nothing was
                // saved there.
                DbActionRelateFile db_action = new DbActionRelateFile(CompleteMy.this);
                ActionRelateFileEntity actionEntity = new ActionRelateFileEntity();
                actionEntity.setAction_id(ActionRelateEnum.SUIFANG_PRICE_FIRSTSET.getIndex());
                actionEntity.setAction_status(1);
                actionEntity.setUser_id(Config.APP_USERID);
                db_action.InsertRetl(actionEntity);
                Intent itcom = new Intent(CompleteMy.this, SfClientServiceSetting.class);
                itcom.putExtra("FIRSTSET", true);
                startActivity(itcom);

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        DbActionRelateFile db_action=new DbActionRelateFile(this);
        // Any status other than -1 counts as submitted, as does auth_status 1. Either one hides
        // the certification row.
        if(db_action.getStatus(Config.APP_USERID, ActionRelateEnum.SUBMIT_AUTHINFO.getIndex())!= -1||Config.DOC_PERSON.auth_status == 1)//如果提交头像，证书，不显示该行
        {
            // Rows are only ever set to GONE in this class and never made visible again, so a
            // hidden row stays hidden for the life of this activity.
            linCompleteAuth.setVisibility(View.GONE);
        }
        if (!CommonUtils.stringIsNullOrEmpty(Config.DOC_PERSON.specialty)) {//如果专长不为空
            linCompleteInfo.setVisibility(View.GONE);
        }
        // Only status 1 hides the pricing row, which is the value the button handler stores. Other
        // non-negative statuses still show it.
        int sfprice_status= db_action.getStatus(Config.APP_USERID,ActionRelateEnum.SUIFANG_PRICE_FIRSTSET.getIndex());
        if (Config.DOC_PERSON.sf_status==1||sfprice_status==1) {// 如果随访设置
            linSuifangPrice.setVisibility(View.GONE);
        }
        // The empty panel appears only when all three rows are GONE. For example, with auth
        // submitted and a specialty set but sf_status 0 and no pricing record, the pricing row
        // stays and the panel stays hidden.
        if(linCompleteAuth.getVisibility()==View.GONE&&linCompleteInfo.getVisibility()==View.GONE&&linSuifangPrice.getVisibility()==View.GONE)
        {
            rl_complete_docper_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void TitleGoBack(View view) {
        // -1 is the value of Activity.RESULT_OK.
        setResult(-1);
        onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_BACK)
        {
            // The result is set before super handles the back key, which finishes the activity.
            // The caller therefore receives -1.
            setResult(-1);
        }
        return super.onKeyDown(keyCode, event);
    }
}
