/*
 * Renders a questionnaire form from JSON passed in the launching intent. onCreate parses an Issue
 * and a list of Question objects and shows the issue title and, when it isn't empty, the
 * description. For each question it appends a numbered label, then an input view chosen by
 * question type. The gen* helpers only build and return views, and onCreate adds them to lineMain,
 * the vertical container that genAssessmentex also uses as its inflation parent.
 */
package com.selnono.yisheng.ui.saq;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selnono.yisheng.R;
import com.selnono.yisheng.domain.Issue;
import com.selnono.yisheng.domain.Question;
import com.selnono.yisheng.enums.QuestionTypeEnum;
import com.selnono.yisheng.ui.BaseActivity;

import java.util.List;

public class SaqAutoView extends BaseActivity {
	/**
	 * Container for the generated rows; it is assigned in onCreate before any helper runs, which
	 * genAssessmentex relies on for its layout params.
	 */
	LinearLayout lineMain;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
         this.setContentView(R.layout.randsaq_autocreate);
         // With no extras nothing is parsed or built and the screen stays at the bare layout.
         Bundle bundle=this.getIntent().getExtras();
         if(bundle!=null)
         {
        	 // Both extras are JSON strings: "ISSUE" holds one Issue object and "QUESTION" a JSON
        	 // array of Question objects.
        	 Issue issue=JSON.parseObject(bundle.getString("ISSUE"), Issue.class);
        	 List<Question> question=JSON.parseArray(bundle.getString("QUESTION"), Question.class);
        	 lineMain=(LinearLayout)findViewById(R.id.saqauto_main);
        	 
        	 TextView tvdes=(TextView) findViewById(R.id.saqauto_description);
        	 TextView tv_des=(TextView) findViewById(R.id.tv_description);
        	 TextView tvtitle=(TextView) findViewById(R.id.saqauto_title);
        	 tvtitle.setText(issue.getTitle());
        	 // An empty description hides both the description text and its label view; otherwise
        	 // both are shown and the text is filled in.
        	 if(issue.getDescription().length()==0)
        	 {
        		 tvdes.setVisibility(View.GONE);
        		 tv_des.setVisibility(View.GONE);  
        	 }
        	 else
        	 {
        		 tvdes.setVisibility(View.VISIBLE);
        		 tv_des.setVisibility(View.VISIBLE);
        		 tvdes.setText(issue.getDescription());
        	 }
        	 // k numbers the labels from 1, so the first question's label begins with "1、".
        	 int k=0;
        	 for(Question qus:question)
        	 {
        		 k++;
        		 lineMain.addView(generateTextView(qus.getTitle(), k));        	
        		 // Types are matched by enum index; a question whose type matches none of these
        		 // branches gets only its numbered label and no input.
        		 if(qus.getQuestion_type()==QuestionTypeEnum.单行文本.getIndex())
        		 {
        			 lineMain.addView(genSingleEditText(qus));
        		 }
        		 else if(qus.getQuestion_type()==QuestionTypeEnum.多行文本.getIndex())
        		 {
        			 lineMain.addView(genMuliteEditText(qus));
        		 }
        		 else if(qus.getQuestion_type()==QuestionTypeEnum.单选.getIndex())
        		 {
        			 lineMain.addView(genSinleRadioGroup(qus)); 
        		 }
        		 else if(qus.getQuestion_type()==QuestionTypeEnum.多选.getIndex())
        		 {
        			 lineMain.addView(genMutileRadioGroup(qus)); 
        		 }
        		 else if(qus.getQuestion_type()==QuestionTypeEnum.评价.getIndex())
        		 {
        			 lineMain.addView( genAssessmentex(qus));
        		 }
        		 
        	 }
         }
	}
	/**
	 * Builds the numbered label by joining idx and tip with "、": idx 2 and tip "Age" give "2、Age".
	 * Text size 15 is in sp, the default unit of setTextSize(float); padding is in pixels.
	 */
	TextView generateTextView(String tip,int idx)
	{
		TextView tvtip=new TextView(this);
        tvtip.setPadding(15,15,15,5);
        tvtip.setText(idx+"、"+tip);
        tvtip.setTextColor(getResources().getColor(R.color.black)); 
        tvtip.setTextSize(15);    
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);   
		tvtip.setLayoutParams(lp);
		return tvtip;
	}
	/**
	 * Builds single-choice options from the question's cand_item, which must be a JSON array of
	 * strings. RadioButtons in one RadioGroup are mutually exclusive, so only one option stays
	 * checked.
	 */
	RadioGroup genSinleRadioGroup(Question question)
	{
		question.getQuestion_id();
		List<String> items=(List<String>)JSON.parse(question.getCand_item());
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
		RadioGroup radioGroup=new RadioGroup(this);
		radioGroup.setBackgroundColor(Color.WHITE);
		radioGroup.setLayoutParams(lp);
		radioGroup.setPadding(20, 0, 10, 0);
		// A divider goes after every option except the last: three options give option, line,
		// option, line, option, five children in all.
		for(int i=0;i<items.size();i++)
		{
			RadioButton rb=new RadioButton(this);
			rb.setButtonDrawable(R.drawable.checkbox_single_selector);
			// The extra vertical padding is applied only on API 17 and above; older versions keep
			// the button's default padding.
			if(Build.VERSION.SDK_INT>=17)
			{
				rb.setPadding(20, 30, 20, 30);
			}
			rb.setLayoutParams(lp);
			rb.setText(items.get(i));
			radioGroup.addView(rb);
			if(i!=items.size()-1)
			radioGroup.addView(generateLineView());
		}
		return radioGroup;
		
	}
	/**
	 * Same layout as the single-choice group but with CheckBoxes. RadioGroup tracks only
	 * RadioButton children for exclusivity, so each CheckBox here toggles on its own and several
	 * can be checked.
	 */
	RadioGroup genMutileRadioGroup(Question question)
	{
		question.getQuestion_id();
		List<String> items=(List<String>)JSON.parse(question.getCand_item());
		android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);  
		RadioGroup radioGroup=new RadioGroup(this);
		radioGroup.setBackgroundColor(Color.WHITE);
		radioGroup.setLayoutParams(lp);
		radioGroup.setPadding(20, 0, 20, 0);
		for(int i=0;i<items.size();i++)
		{
			CheckBox rb=new CheckBox(this);
			rb.setButtonDrawable(R.drawable.checkbox_many_selector);
			if(Build.VERSION.SDK_INT>=17)
			{
				rb.setPadding(20, 30, 20, 30);
			}
			rb.setLayoutParams(lp);
			rb.setText(items.get(i));
			radioGroup.addView(rb);
			if(i!=items.size()-1)
			radioGroup.addView(generateLineView());
		}
		return radioGroup;
		
	}
	/**
	 * One-line free-text input for 单行文本 questions, full width, with a white background and 16sp
	 * text.
	 */
	EditText genSingleEditText(Question question)
	{
		EditText editText=new EditText(this);
		editText.setSingleLine(true);
		editText.setPadding(20,35,20,35);
		editText.setHint("请输入内容");
		editText.setTextSize(16);
		editText.setBackgroundResource(R.color.white);
		editText.setTextColor(getResources().getColor(R.color.black));
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);   
		editText.setLayoutParams(lp);
		return editText;
	}
	/**
	 * Three-line input for 多行文本 questions. Setting gravity to START alone drops the EditText's
	 * default vertical centering, so text starts at the top of the taller box.
	 */
	EditText genMuliteEditText(Question question)
	{
		EditText editText=new EditText(this);
		editText.setSingleLine(false);
		editText.setGravity(Gravity.START);
		editText.setLines(3);
		editText.setPadding(20,35,20,35);
		editText.setHint("请输入内容");
		editText.setBackgroundResource(R.color.white);
		editText.setTextColor(getResources().getColor(R.color.black));
		editText.setTextSize(16);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);   
		editText.setLayoutParams(lp);
		return editText;
	}
	View genAssessmentex(Question question)
	{
		
		// Passing lineMain as the parent with attachToRoot false resolves the row's root layout
		// params as LinearLayout params without adding it; onCreate adds it afterwards.
		View view=LayoutInflater.from(this).inflate(R.layout.row_ratingbar, lineMain,false);	
		return view;
	}
	/**
	 * Builds a white RelativeLayout with a 10px top margin holding a centered 5-star RatingBar
	 * that moves in whole-star steps.
	 */
	RelativeLayout genAssessment(Question question)
	{
		RelativeLayout rtlLayout=new RelativeLayout(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);        
		lp.topMargin=10;
		rtlLayout.setPadding(5,5,5,5);
		rtlLayout.setBackgroundResource(R.color.white);
		rtlLayout.setLayoutParams(lp);
		RatingBar rb=new RatingBar(this);
		RelativeLayout.LayoutParams lprb = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);        
		lprb.addRule(RelativeLayout.CENTER_IN_PARENT);
		rb.setMinimumHeight(48);
		rb.setNumStars(5);
		rb.setStepSize(1);
		rb.setLayoutParams(lprb);	

		rtlLayout.addView(rb);
		return rtlLayout;
	}
	 /**
	  * Builds a three-layer progress drawable for a RatingBar from at least three bitmaps:
	  * images[0] is the background, images[1] the secondary progress and images[2] the progress.
	  */
	 private Drawable buildRatingBarDrawables(Bitmap[] images) {  
	        int[] requiredIds = {android.R.id.background,android.R.id.secondaryProgress, android.R.id.progress};  
	        // Eight radii, an x and a y value for each of the four corners, all 5px.
	        float[] roundedCorners = new float[] { 5, 5, 5, 5, 5, 5, 5, 5 };  
	        Drawable[] layers = new Drawable[3];  
	        for(int i=0; i<3; i++) {  
	            ShapeDrawable sd = new ShapeDrawable(new RoundRectShape(roundedCorners, null, null));  
	            // REPEAT on x tiles one star image across the bar's width; CLAMP on y extends the
	            // edge pixels instead of repeating vertically.
	            BitmapShader bitmapShader = new BitmapShader(images[i], Shader.TileMode.REPEAT, Shader.TileMode.CLAMP);  
	            sd.getPaint().setShader(bitmapShader);  
	            // The background layer stays unclipped so it always shows in full; the two
	            // progress layers are ClipDrawables whose level reveals them from the left edge.
	            ClipDrawable cd = new ClipDrawable(sd, Gravity.LEFT, ClipDrawable.HORIZONTAL);  
	            //对ClipDrawable使用LayerDrawable进行wrap  
	            if(i == 0) {  
	                layers[i] = sd;  
	            } else {  
	                layers[i] = cd;  
	            }  
	        }  
	        LayerDrawable ld = new LayerDrawable(layers);  
	        // ProgressBar finds its layers by these ids, so this order must match the images:
	        // index 0 background, 1 secondaryProgress, 2 progress.
	        for(int idx=0; idx<3; idx++) {  
	            ld.setId(idx, requiredIds[idx]);  
	        }  
	        return ld;  
	    }  
	 /**
	  * Loads a drawable resource and returns its bitmap; the cast requires the resource to be a
	  * BitmapDrawable, such as a plain image file.
	  */
	 public Bitmap getDrawableBitmap(int id) {  
	        Resources mResources = this.getResources();  
	        BitmapDrawable mBitmapDrawable = (BitmapDrawable)mResources.getDrawable(id);  
	        Bitmap mBitmap = mBitmapDrawable.getBitmap();  
	        return mBitmap; 
	 }  
	/**
	 * Horizontal divider 2px tall, inset 15px on each side.
	 */
	View generateLineView()
	{   
        View lineView=new View(this);
        LinearLayout.LayoutParams lpline = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,2);	
        lpline.leftMargin=15;
        lpline.rightMargin=15;
        lineView.setBackgroundResource(R.color.hitcolor);
        lineView.setLayoutParams(lpline);
        return lineView;
	}
}
