/*
 * Draws a ring progress indicator: a full white ring, then one coloured segment per whole percent
 * starting at angle, then the percentage and menoryString in the middle. Setters store a value and
 * request a redraw; invalidate must run on the UI thread, while the NotInUiThread setters use
 * postInvalidate so other threads can call them.
 */
package com.selnono.yisheng.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ArcProgressBar extends View
{
	
	private int maxProgress = 100;
	private int progress = 30;
    private int progressStrokeWidth = 20;
    /**
     * 360 / 100 degrees, so 100 percent fills one turn.
     */
    float sweep = (float) 3.6;
    private int angle = 90;
    String menoryString = "";
    
    RectF oval = new RectF();
    Paint paint =new Paint();
	
	public ArcProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    protected void onDraw(Canvas canvas)
    {
		super.onDraw(canvas);
		int centre = getWidth();
		int centry = getHeight();
		 
		// Both sides shrink to the smaller one so the ring stays circular; it sits in the top-left
		// corner of a non-square view.
		if(centre != centry)
			centre = centry = Math.min(centre, centry);
		
		paint.setAntiAlias(true);// 消除锯齿 
		paint.setColor(Color.WHITE);
		canvas.drawColor(Color.TRANSPARENT);
		paint.setStrokeWidth(progressStrokeWidth); // 设置圆环的宽度 
		paint.setStyle(Paint.Style.STROKE);
       
		oval.left = progressStrokeWidth/2; // 左上角x
		oval.top = progressStrokeWidth/2; // 左上角y
		oval.right = centre-progressStrokeWidth/2; // 右下角x
		oval.bottom = centry-progressStrokeWidth/2; // 右下角y

        canvas.drawArc(oval, angle, 360, false, paint);
        
        
        // The long cast keeps progress * 100 from overflowing; e.g. 30 of 200 gives 15. A
        // maxProgress of 0 or less uses progress itself as the percent.
        int percent = maxProgress > 0 ? (int) ((long) progress * 100 / maxProgress) : progress;
        for (int i = 0; i < percent; i++) {
            // factor equals i * 5.1, so up to i 50 green stays full while red climbs to 255; after
            // 50 red is full and green is lowered.
            float rate = (float) (i*3.6)/180;
            int factor = (int) (rate * 255);
            if(i>50){
            	paint.setColor(Color.rgb(255, 255-factor, 0));
            }else{
            	paint.setColor(Color.rgb(factor, 255, 0));
            }
            canvas.drawArc(oval, angle+i*sweep, sweep, false, paint);
        }
        
        paint.setStrokeWidth(10);
		String text = new StringBuilder().append(percent).append("%").toString()  ; 
		int textHeight = centre>>2;
		paint.setTextSize(textHeight);
		int textWidth = (int) paint.measureText(text, 0, text.length());
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
	 
		canvas.drawText(text, centre / 2 - textWidth / 2,
				centre / 2 + textHeight / 2, paint);

		paint.setTextSize(textHeight/3);
		 
		int monWidth = (int) paint.measureText(menoryString, 0, menoryString.length());
		canvas.drawText(menoryString, centre / 2 - monWidth / 2,
				centre / 2 + textHeight, paint);
	}

		

	 
	public int getMaxProgress() {
		return maxProgress;
	}

	public void setMaxProgress(int maxProgress) {
		this.maxProgress = maxProgress;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
        invalidate();
    }
    
    public void setProgressNotInUiThread(int pro) {
		this.progress = pro;
		this.postInvalidate();
	}
    
    public void setAngleNotInUiThread(int ang) {
		this.angle = ang;
		this.postInvalidate();
	}
}
