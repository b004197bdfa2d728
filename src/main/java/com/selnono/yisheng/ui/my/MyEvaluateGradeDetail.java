/*
 * Shows a grade detail screen with fixed values: one overall rating and three item ratings, each
 * shown as a bar with a text label. Each item has both an ordinary bar and a cry-styled bar.
 * onCreate binds the views and gives both bars of an item the same progress. It then calls
 * listResult for each item, which shows exactly one of the two bars and picks that item's label.
 * The overall rating gets its label from an inline chain with the same mapping, but it has no
 * second bar to toggle.
 */
package com.selnono.yisheng.ui.my;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;

public class MyEvaluateGradeDetail extends BaseActivity {

	private RatingBar Rating;
	private RatingBar Rating2;
	private RatingBar Rating3;
	private RatingBar Rating4;
	/**
	 * Alternate bars that listResult shows in place of the matching RatingN only when that item's
	 * value is 1.
	 */
	private RatingBar cryRating2;
	private RatingBar cryRating3;
	private RatingBar cryRating4;
	private TextView gradeText;
	private TextView gradeText2;
	private TextView gradeText3;
	private TextView gradeText4;
	private TextView gradeIntro;
	private ImageView immore;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_grade_details);
		Rating = (RatingBar) findViewById(R.id.my_grade_rating_bar);
		Rating2 = (RatingBar) findViewById(R.id.my_grade_rating_bar2);
		Rating3 = (RatingBar) findViewById(R.id.my_grade_rating_bar3);
		Rating4 = (RatingBar) findViewById(R.id.my_grade_rating_bar4);
		cryRating2 = (RatingBar) findViewById(R.id.my_grade_rating_crybar2);
		cryRating3 = (RatingBar) findViewById(R.id.my_grade_rating_crybar3);
		cryRating4 = (RatingBar) findViewById(R.id.my_grade_rating_crybar4);
		gradeText = (TextView) findViewById(R.id.my_grade_text);
		gradeText2 = (TextView) findViewById(R.id.my_grade_text2);
		gradeText3 = (TextView) findViewById(R.id.my_grade_text3);
		gradeText4 = (TextView) findViewById(R.id.my_grade_text4);
		gradeIntro = (TextView) findViewById(R.id.my_mainview_intro_all);


		// The values are set in code, not read from the intent. For example, rating2 = 1 makes
		// item 2 show its cry bar with the lowest label, while rating3 = 3 shows the ordinary bar
		// with the third label.
		int rating = 0;
		int rating2 = 1;
		int rating3 = 3;
		int rating4 = 1;
		
		Rating.setProgress(rating);
		Rating2.setProgress(rating2);
		Rating3.setProgress(rating3);
		Rating4.setProgress(rating4);
		// Both bars of an item get the same progress, so whichever one listResult leaves visible
		// shows the value.
		cryRating2.setProgress(rating2);
		cryRating3.setProgress(rating3);
		cryRating4.setProgress(rating4);
		listResult(rating2, Rating2, cryRating2, gradeText2);
		listResult(rating3, Rating3, cryRating3, gradeText3);
		listResult(rating4, Rating4, cryRating4, gradeText4);
		
		// Runs after listResult so it overrides the empty label that listResult gives item 4 for a
		// value of 0.
		if (rating4 == 0) {
			gradeText4.setText("不知道");
		}
		
		// A value of 0 clears the label and 1 to 5 pick rising labels; any other value leaves the
		// layout's own text.
		if (rating == 0) {
			gradeText.setText("");
		} else if (rating == 1) {
			gradeText.setText("差");
		} else if (rating == 2) {
			gradeText.setText("一般");
		} else if (rating == 3) {
			gradeText.setText("好");
		} else if (rating == 4) {
			gradeText.setText("很好");
		} else if (rating == 5) {
			gradeText.setText("非常好");
		}
	}
	/**
	 * The cry bar appears only when num is 1; every other value, including 0 and values above 5,
	 * shows the ordinary bar. The label then follows the same mapping as the overall grade: 0
	 * gives empty text, 1 to 5 give rising labels, and anything else leaves the text untouched.
	 */
	private void listResult(int num, RatingBar listRating, RatingBar listCryRating, TextView listText) {
		if (num == 1) {
			listCryRating.setVisibility(View.VISIBLE);
			listRating.setVisibility(View.GONE);
		} else {
			listCryRating.setVisibility(View.GONE);
			listRating.setVisibility(View.VISIBLE);
		}
		
		if (num == 0) {
			listText.setText("");
		} else if (num == 1) {
			listText.setText("差");
		} else if (num == 2) {
			listText.setText("一般");
		} else if (num == 3) {
			listText.setText("好");
		} else if (num == 4) {
			listText.setText("很好");
		} else if (num == 5) {
			listText.setText("非常好");
		}
	}
}
