/*
 * Shows the signed-in doctor's profile card (name, hospital, department, title, avatar and a
 * verification badge) beside a QR code built from that doctor's qr_code value. onCreate binds the
 * views and fills the text and avatar once from the shared Config.DOC_PERSON. onResume then
 * renders the QR bitmap each time the screen returns to the foreground. An intent extra switches
 * the heading and scan hint to an invitation wording.
 */
package com.selnono.yisheng.ui.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.lidroid.xutils.BitmapUtils;
import com.selnono.yisheng.Config;
import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.BitmapHelp;
import com.zxing.encoding.EncodingHandler;

public class MyQrcode extends BaseActivity {
    private TextView name;
    private ImageView avatar;
    private TextView hospotia;
    private TextView department;
    private TextView title;
    /**
     * Target for the generated QR bitmap; filled in onResume, not onCreate.
     */
    ImageView imqrcdoe;
    /**
     * Kept between resumes, so if encoding throws, the bitmap from an earlier resume stays on
     * screen.
     */
    Bitmap bpqrcode;
    private int type;
    private TextView tip;
    private ImageView myV;
    private TextView scan;
    private TextView sharetip;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_qrcode);
        // A missing extra defaults to 0, which keeps the layout's own texts; only 1 swaps them and
        // shows the share hint.
        type = getIntent().getIntExtra("TYPE", 0);
        tip = (TextView) findViewById(R.id.my_qrcode_tip);
        scan = (TextView) findViewById(R.id.my_qrcode_scan);
        sharetip = (TextView) findViewById(R.id.my_share_scantip);

        if (type == 1) {
            tip.setText("微信邀请");
            scan.setText("让患者通过微信扫描二维码即可添加您");
            sharetip.setVisibility(View.VISIBLE);
        }
        imqrcdoe = (ImageView) findViewById(R.id.my_qrcode_qrimg);
        name = (TextView) findViewById(R.id.my_qrcode_name);
        avatar = (ImageView) findViewById(R.id.my_qrcode_avatar);
        hospotia = (TextView) findViewById(R.id.my_qrcode_hos);
        department = (TextView) findViewById(R.id.my_qrcode_department);
        title = (TextView) findViewById(R.id.my_qrcode_title);
        myV = (ImageView) findViewById(R.id.my_mainview_v);
        name.setText(Config.DOC_PERSON.real_name);
        hospotia.setText(Config.DOC_PERSON.hospital);
        department.setText(Config.DOC_PERSON.department);
        title.setText(Config.DOC_PERSON.title);
        BitmapUtils bitmapUtils = BitmapHelp.getBitmapUtils();
        // Loads the avatar from the logo value through the shared BitmapUtils helper instead of
        // decoding it here.
        bitmapUtils.display(avatar, Config.DOC_PERSON.logo);
        // The badge shows only when auth_status is exactly 1; any other value hides it and frees
        // its layout space.
        if (Config.DOC_PERSON.auth_status == 1) {
            myV.setVisibility(View.VISIBLE);
        } else {
            myV.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Config.DOC_PERSON != null) {
            try {
                // The side length is two thirds of the screen width with integer division, e.g.
                // 1080 - 1080/3 = 720, or 1000 - 333 = 667.
                bpqrcode = EncodingHandler.createQRCode(Config.DOC_PERSON.qr_code, Config.APP_SCREN_WIDTH
                        - Config.APP_SCREN_WIDTH / 3);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            if (bpqrcode != null) {
                imqrcdoe.setImageBitmap(bpqrcode);
            }
        }
    }
}
