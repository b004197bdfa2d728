/*
 * Collects six numeric inputs, a sex choice and three yes/no condition switches, then asks
 * XltComTool.CrusadeCalcuate for a bleeding-risk score and shows it with a risk band. Input goes
 * through a custom numeric KeyboardUtil instead of the system keyboard: onTouch binds the touched
 * field, and the keyboard callback edits edts.get(editPostion) directly. Any text edit, sex change
 * or switch toggle calls ResumeCalcView, which hides a score already on screen so it never stands
 * beside inputs it was not computed from. Pressing the round progress view validates the fields,
 * computes the score, then plays a rotation animation whose end handler reveals the score and its
 * band text.
 */
package com.selnono.yisheng.ui.xinlitai;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.utils.CommonUtils;
import com.selnono.yisheng.utils.KeyboardUtil;
import com.selnono.yisheng.utils.xlttools.XltComTool;
import com.selnono.yisheng.utils.xlttools.tjncal_mebs;
import com.selnono.yisheng.widget.CircleRoundView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 出血风险评估-Crusade
 */
public class CrusadeRiskEvaluation extends BaseActivity implements TextWatcher, View.OnTouchListener {

    /**
     * Has no message handling of its own; it is used only to post the delayed scroll runnables
     * from changeScrollView onto the main thread.
     */
    Handler h = new Handler() {
        public void handleMessage(Message msg) {

        }
    };
    private ScrollView scrollview;
    private KeyboardUtil keyutils;
    private TextView crusade_sex;
    private TextView jigan_txt;
    private RelativeLayout rl_crusade_sex;
    private EditText crusade_weight;
    private EditText crusade_age;
    private EditText crusade_jixian;
    private EditText crusade_jigan;
    private EditText crusade_shousuo;
    private EditText crusade_xinlv;

    /**
     * Fields in keyboard order, weight first and heart rate last; editPostion indexes this list,
     * and the next key walks it in this order.
     */
    List<EditText> edts = new ArrayList<EditText>();

    /**
     * Starts as male. The dialog maps its list row 0 (男) to 1 and row 1 (女) to 0.
     */
    int sex = 1;//0:女 男：1

    private RelativeLayout rlOpen1;
    private RelativeLayout rlOpen2;
    private RelativeLayout rlOpen3 ;

    private ImageView OpenStatus1;
    private ImageView OpenStatus2;
    private ImageView OpenStatus3;
    /**
     * All three switches start on, so a calculation counts each condition unless the user turns it
     * off.
     */
    private boolean isdiabetes = true;
    private boolean isheartfail = true;
    private boolean ispvd = true;

    private TextView goto_taijn_count;

    private ImageView imageRoundView;
    private Animation mAnimation;
    private CircleRoundView roundProgressBar;
    /**
     * -1 means no score yet; it carries the score computed on click until the animation end
     * handler displays it.
     */
    private int TJNSCORE = -1;
    /**
     * True only after the animation has shown a score; ResumeCalcView checks it so it only resets
     * the view when there is a result to clear.
     */
    private boolean IsgetScore = false;
    private TextView txtTjnResult, txtTjnResult2;
    /**
     * Switched by the unit keys on the custom keyboard and read at calculation time to decide
     * whether the creatinine value needs converting.
     */
    private int xqjgType = 0;// 0:μmol/L 1:mg/dl

    /**
     * Index into edts of the field the custom keyboard currently edits; set by onTouch and
     * advanced by the next key.
     */
    private int editPostion = 0;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.taijn_crusade_risk_evaluation);
        scrollview = (ScrollView) findViewById(R.id.tjncal_scrolview);// 滑动控件

        rl_crusade_sex = (RelativeLayout) findViewById(R.id.rl_crusade_sex);
        crusade_sex = (TextView) findViewById(R.id.edt_crusade_sex);
        jigan_txt = (TextView) findViewById(R.id.crusade_evaluation_jigan);
        crusade_weight = (EditText) findViewById(R.id.edt_crusade_weight1);
        crusade_age = (EditText) findViewById(R.id.edt_crusade_age);
        crusade_jixian = (EditText) findViewById(R.id.edt_crusade_jixian);
        crusade_jigan = (EditText) findViewById(R.id.edt_crusade_jigan);
        crusade_shousuo = (EditText) findViewById(R.id.edt_crusade_shousuo);
        crusade_xinlv = (EditText) findViewById(R.id.edt_crusade_xinlv);

        edts.add(crusade_weight);
        edts.add(crusade_age);
        edts.add(crusade_jixian);
        edts.add(crusade_jigan);
        edts.add(crusade_shousuo);
        edts.add(crusade_xinlv);

        imageRoundView = (ImageView) findViewById(R.id.tjn_roudview);
        txtTjnResult = (TextView) findViewById(R.id.crusade_results_txt);
        txtTjnResult2 = (TextView) findViewById(R.id.crusade_results_txt2);

        // Each field sends touches to onTouch, which suppresses the system keyboard and shows the
        // custom one for that field.
        crusade_weight.setOnTouchListener(this);
        crusade_weight.setOnTouchListener(this);
        crusade_age.setOnTouchListener(this);
        crusade_jixian.setOnTouchListener(this);
        crusade_jigan.setOnTouchListener(this);
        crusade_shousuo.setOnTouchListener(this);
        crusade_xinlv.setOnTouchListener(this);

        // Index 0 (weight) gets no focus listener; every later field scrolls the view down i row
        // heights when it gains focus.
        for (int i = 0; i < edts.size(); i++) {
            if (i > 0) {
                scrollBoolean(edts.get(i), i);
            }
        }

        crusade_weight.addTextChangedListener(this);
        crusade_age.addTextChangedListener(this);
        crusade_jixian.addTextChangedListener(this);
        crusade_jigan.addTextChangedListener(this);
        crusade_shousuo.addTextChangedListener(this);
        crusade_xinlv.addTextChangedListener(this);

        rl_crusade_sex.setOnClickListener(new View.OnClickListener() {// 性别选择点击事件
            // Row picked in the dialog, or -1 while no row has been tapped.
            private int mSingleChoiceID;

            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        CrusadeRiskEvaluation.this);

                // Reset on each open, so confirming without tapping a row leaves sex unchanged
                // even though the dialog preselects the current value.
                mSingleChoiceID = -1;
                final String[] items = new String[]{"男", "女"};
                builder.setTitle("选择性别")
                        .setSingleChoiceItems(items, sex == 1 ? 0 : 1, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mSingleChoiceID = whichButton;
                            }

                        })
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {// 设置确定按钮
                            public void onClick(DialogInterface dialog, int whichButton) { // 点击"确认"后的操作
                                if (mSingleChoiceID >= 0) {
                                    crusade_sex.setText(items[mSingleChoiceID]);
                                    // Row 1 (女) becomes 0 and row 0 (男) becomes 1, matching the
                                    // coding on the sex field; the old score is then cleared.
                                    sex = mSingleChoiceID == 1 ? 0 : 1;
                                    ResumeCalcView();
                                }
                            }
                        }).create().show();

            }
        });

        rlOpen1 = (RelativeLayout) findViewById(R.id.rl_crusade_evaluation1);
        rlOpen2 = (RelativeLayout) findViewById(R.id.rl_crusade_evaluation2);
        rlOpen3 = (RelativeLayout) findViewById(R.id.rl_crusade_evaluation3);
        OpenStatus1 = (ImageView) findViewById(R.id.crusade_evaluation1);
        OpenStatus2 = (ImageView) findViewById(R.id.crusade_evaluation2);
        OpenStatus3 = (ImageView) findViewById(R.id.crusade_evaluation3);

        // Syncs the switch images with the starting flags, all open since every flag starts true.
        if (isdiabetes) {
            OpenStatus1.setImageResource(R.drawable.switch_open);
        } else {
            OpenStatus1.setImageResource(R.drawable.switch_close);
        }

        if (isheartfail) {
            OpenStatus2.setImageResource(R.drawable.switch_open);
        } else {
            OpenStatus2.setImageResource(R.drawable.switch_close);
        }

        if (ispvd) {
            OpenStatus3.setImageResource(R.drawable.switch_open);
        } else {
            OpenStatus3.setImageResource(R.drawable.switch_close);
        }

        // 是否糖尿病
        rlOpen1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isdiabetes) {
                    OpenStatus1.setImageResource(R.drawable.switch_close);
                    isdiabetes = false;
                } else {
                    OpenStatus1.setImageResource(R.drawable.switch_open);
                    isdiabetes = true;
                }
                // A toggled condition invalidates any score on screen.
                ResumeCalcView();
            }
        });

        // 是否心衰
        rlOpen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isheartfail) {
                    OpenStatus2.setImageResource(R.drawable.switch_close);
                    isheartfail = false;
                } else {
                    OpenStatus2.setImageResource(R.drawable.switch_open);
                    isheartfail = true;
                }
                ResumeCalcView();
            }
        });

        // 是否外周血管疾病
        rlOpen3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ispvd) {
                    OpenStatus3.setImageResource(R.drawable.switch_close);
                    ispvd = false;
                } else {
                    OpenStatus3.setImageResource(R.drawable.switch_open);
                    ispvd = true;
                }
                ResumeCalcView();
            }
        });

        goto_taijn_count = (TextView) findViewById(R.id.goto_taijn_count);
        goto_taijn_count.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CrusadeRiskEvaluation.this, TaiJNReferenceCount.class);
                // Passes weight as raw text, which is an empty string if the field has not been
                // filled.
                intent.putExtra("WEIGHT", crusade_weight.getText().toString());
                startActivity(intent);
            }
        });

        mAnimation = AnimationUtils.loadAnimation(this, R.anim.viewrotae);
        LinearInterpolator lir = new LinearInterpolator();
        mAnimation.setInterpolator(lir);
        roundProgressBar = (CircleRoundView) findViewById(R.id.roundProgressBar);
        roundProgressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String weightString = crusade_weight.getText().toString();
                // Checks run in field order and stop at the first empty field with a toast naming
                // it, so no score is computed until all six are filled.
                if (CommonUtils.stringIsNullOrEmpty(weightString)) {
                    CommonUtils.TostMessage(CrusadeRiskEvaluation.this, "请输入体重信息");
                    return;
                }

                String ageString = crusade_age.getText().toString();
                if (CommonUtils.stringIsNullOrEmpty(ageString)) {
                    CommonUtils.TostMessage(CrusadeRiskEvaluation.this, "请输入年龄信息");
                    return;
                }

                String jxxString = crusade_jixian.getText().toString();
                if (CommonUtils.stringIsNullOrEmpty(jxxString)) {
                    CommonUtils.TostMessage(CrusadeRiskEvaluation.this, "请输入基线血细胞容积比");
                    return;
                }

                String xqjgString = crusade_jigan.getText().toString();
                if (CommonUtils.stringIsNullOrEmpty(xqjgString)) {
                    CommonUtils.TostMessage(CrusadeRiskEvaluation.this, "请输入肌酐清除率");
                    return;
                }

                String mmhgString = crusade_shousuo.getText().toString();
                if (CommonUtils.stringIsNullOrEmpty(mmhgString)) {
                    CommonUtils.TostMessage(CrusadeRiskEvaluation.this, "请输入收缩率");
                    return;
                }

                String xlString = crusade_xinlv.getText().toString();
                if (CommonUtils.stringIsNullOrEmpty(xlString)) {
                    CommonUtils.TostMessage(CrusadeRiskEvaluation.this, "请输入心率");
                    return;
                }

                //隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    try {
                        // getCurrentFocus returns null when no view has focus; the catch lets the
                        // calculation continue in that case.
                        imm.hideSoftInputFromWindow(CrusadeRiskEvaluation.this.getCurrentFocus().getWindowToken(),
                                0);
                    }catch (NullPointerException e){
                    }

                }

                // Scrolls to the bottom so the progress view and the result texts come into view.
                scrollview.scrollTo(0, scrollview.getHeight());

                tjncal_mebs t_mebs = new tjncal_mebs();
                t_mebs.sex = sex;
                t_mebs.weight = Float.parseFloat(weightString);
                t_mebs.age = Integer.parseInt(ageString);

                t_mebs.xxbrj = Float.parseFloat(jxxString);

                //肌酐清除率 以mg/dL为基础计算
                if (xqjgType == 1) {
                    t_mebs.mgdl = Float.parseFloat(xqjgString);
                } else {// 0:μmol/L
                    // Converts μmol/L to mg/dL; for example 176.8 μmol/L / 88.4 = 2.0 mg/dL.
                    t_mebs.mgdl = (float) (Float.parseFloat(xqjgString) / 88.4);// 1 μmol/L = 1/88.4 mg/dL
                }

                t_mebs.hg = Float.parseFloat(mmhgString);
                t_mebs.xl = Float.parseFloat(xlString);
                t_mebs.isdiabetes = isdiabetes;
                t_mebs.isheartfail = isheartfail;
                t_mebs.ispvd = ispvd;

                // The score is computed at once but shown only when the rotation animation ends.
                TJNSCORE = XltComTool.CrusadeCalcuate(t_mebs);

                // Disabled while spinning so a second press cannot restart the animation before
                // its end handler restores the view and re-enables clicks.
                roundProgressBar.setClickable(false);
                roundProgressBar.setVisibility(View.INVISIBLE);
                imageRoundView.setVisibility(View.VISIBLE);
                imageRoundView.startAnimation(mAnimation);
            }
        });

        mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Marks a score as shown, so the next edit or toggle clears it through
                // ResumeCalcView.
                IsgetScore = true;
                roundProgressBar.setProgress(TJNSCORE);
                imageRoundView.setVisibility(View.GONE);
                roundProgressBar.setVisibility(View.VISIBLE);
                roundProgressBar.setClickable(true);

                setReultTextView(TJNSCORE);
            }
        });

        keyutils = new KeyboardUtil(this, (KeyboardView) findViewById(R.id.keyboard_view), crusade_weight, edts);
        keyutils.setOnKeyBoardDown(new KeyboardUtil.KeyBoardDown() {

            @Override
            public void onKey(int keycode) {
                // Edits go to the field at editPostion, and insertion and deletion happen at that
                // field's cursor.
                Editable editable = edts.get(editPostion).getText();
                int start = edts.get(editPostion).getSelectionStart();

                switch (keycode) {
                    case Keyboard.KEYCODE_CANCEL:// 完成
                        keyutils.hideKeyboard();
                        break;
                    case Keyboard.KEYCODE_DELETE:// 回退
                        if (editable != null && editable.length() > 0) {
                            if (start > 0) {
                                // Removes the character just before the cursor; with the cursor at
                                // position 0 nothing is deleted.
                                editable.delete(start - 1, start);
                            }
                        }
                        break;
                    case 57424:// 下一项
                        // Moves to the next field in edts and rebinds the keyboard to it; on the
                        // last field (heart rate) the key hides the keyboard instead.
                        if (editPostion < edts.size() - 1) {
                            editPostion += 1;
                            keyutils.updateEdit(edts.get(editPostion));
                            edts.get(editPostion).setFocusable(true);
                            edts.get(editPostion).requestFocus();
                        } else {
                            keyutils.hideKeyboard();
                        }
                        break;
                    case 57422:// 肌酐单位 mg/dl
                        xqjgType = 1;
                        // Lets the keyboard reflect the chosen creatinine unit; the value typed so
                        // far is not converted.
                        keyutils.updateXQJG(xqjgType);
                        break;
                    case 57423:// 肌酐单位 μmol/L
                        xqjgType = 0;
                        keyutils.updateXQJG(xqjgType);
                        break;
                    default:
                        // Any other key code is inserted as its character at the cursor, e.g. code
                        // 49 inserts "1".
                        editable.insert(start, Character.toString((char) keycode));
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the custom keyboard if it is showing, and leaves the screen only when
        // it is already hidden.
        if (keyCode == KeyEvent.KEYCODE_BACK && keyutils != null && keyutils.isShow()) {
            keyutils.hideKeyboard();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Does nothing before the first score is shown; afterwards it resets progress to -1 and hides
     * both result texts, so the user must press again to get a score for the changed inputs.
     */
    void ResumeCalcView() {
        if (IsgetScore) {
            IsgetScore = false;
            roundProgressBar.setProgress(-1);
            imageRoundView.setVisibility(View.GONE);
            txtTjnResult.setVisibility(View.INVISIBLE);
            txtTjnResult2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Bands by upper bound: up to 20 very low, 21–30 low, 31–40 medium, 41–50 high, above 50 very
     * high. For example a score of 35 fails the first two tests and lands in the yellow 中危 band.
     */
    void setReultTextView(int proscore) {
        txtTjnResult.setVisibility(View.VISIBLE);
        txtTjnResult2.setVisibility(View.VISIBLE);
        if (proscore <= 20) {
            txtTjnResult.setTextColor(getResources().getColor(R.color.tjn_green));
            txtTjnResult.setText("极低危");
            txtTjnResult2.setText("出血风险极低危，建议使用泰加宁（比伐芦定），提高手术安全性。");
        } else if (proscore <= 30) {
            txtTjnResult.setTextColor(getResources().getColor(R.color.tjn_palegreen));
            txtTjnResult.setText("低危");
            txtTjnResult2.setText("出血风险低危，建议使用泰加宁（比伐芦定），提高手术安全性。");
        } else if (proscore <= 40) {
            txtTjnResult.setTextColor(getResources().getColor(R.color.tjn_yellow));
            txtTjnResult.setText("中危");
            txtTjnResult2.setText("出血风险中危，建议使用泰加宁（比伐芦定），提高手术安全性。");
        } else if (proscore <= 50) {
            txtTjnResult.setTextColor(getResources().getColor(R.color.tjn_orange));
            txtTjnResult.setText("高危");
            txtTjnResult2.setText("出血风险高危，建议使用泰加宁（比伐芦定），提高手术安全性。");
        } else {
            txtTjnResult.setTextColor(getResources().getColor(R.color.tjn_red));
            txtTjnResult.setText("极高危");
            txtTjnResult2.setText("出血风险极高危，建议使用泰加宁（比伐芦定），提高手术安全性。");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every change to any of the six fields, including each keystroke from the
        // custom keyboard.
        ResumeCalcView();
    }

    public void KeyWay(EditText edit) {
        //3.0以下
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            edit.setInputType(InputType.TYPE_NULL);
        } else {
            this.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(edit, false);
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Receives the field's index in edts so the focus handler knows how far to scroll.
     */
    public void scrollBoolean(EditText edittext, final int i) {

        edittext.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    changeScrollView(i);
                }
            }
        });

    }

    private void changeScrollView(final int i) {
        // Runs 100 ms after focus arrives and scrolls to i times the height of the sex row; with i
        // = 3 and a 60 px row that is y = 180.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                //按行高滚动到第i个输入框
                scrollview.scrollTo(0, i * (getHeight(rl_crusade_sex)));
            }
        }, 100);

    }


    /**
     * 获取控件高度
     */
    public static int getHeight(View view) {
        // Both specs are UNSPECIFIED, so the view is measured at its natural size, and this
        // re-measures on every call.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The cast holds because this listener is registered only on the six input fields.
        EditText edview = (EditText) v;

        edview.setFocusable(true);
        edview.requestFocus();

        KeyWay(edview);
        keyutils.updateEdit(edview);

        if (!keyutils.isShow()) {
            // 显示数字键盘
            keyutils.showKeyboard();
        }

        // Finds the touched field by id so the next key and keyboard edits continue from it.
        for (int i = 0; i < edts.size(); i++) {
            if (edts.get(i).getId() == edview.getId()) {
                editPostion = i;
                break;
            }
        }
        // Returning true consumes the touch, so the EditText's own touch handling does not run.
        return true;
    }
}
