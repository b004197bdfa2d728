/*
 * A small menu screen with two items. Each item opens its own screen, reports RESULT_OK to the
 * caller and closes the menu. A touch that no view consumes also closes it.
 */
package com.selnono.yisheng.ui.chat.xinlitai;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.selnono.yisheng.R;
import com.selnono.yisheng.ui.BaseActivity;
import com.selnono.yisheng.ui.xinlitai.CrusadeRiskEvaluation;
import com.selnono.yisheng.ui.xinlitai.TaiJNReferenceCount;

public class MoreAction extends BaseActivity {





	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_xinlitai_topview);


		findViewById(R.id.chat_xinlitai_taijn).setOnClickListener(itemclick);

		findViewById(R.id.chat_xinlitai_crusade).setOnClickListener(itemclick);




	}




	/**
	 * Activity.onTouchEvent only receives touches that no child view handled, so a tap outside the
	 * two items dismisses the menu without setting a result. Returning true consumes the event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}


	View.OnClickListener itemclick= new  View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {

			case R.id.chat_xinlitai_taijn:
				Intent itadd=new Intent(MoreAction.this,TaiJNReferenceCount.class);
				// setResult only has to come before finish(), because the result is delivered when
				// this activity finishes. That is why its order relative to startActivity differs
				// between the two cases without effect.
				MoreAction.this.setResult(RESULT_OK);
				MoreAction.this.startActivity(itadd);

				MoreAction.this.finish();
				break;
			case R.id.chat_xinlitai_crusade:
				Intent intent=new Intent(MoreAction.this,CrusadeRiskEvaluation.class);
				MoreAction.this.startActivity(intent);
				MoreAction.this.setResult(RESULT_OK);

				MoreAction.this.finish();


				break;


			}
		}

	};

}
