/*
 * Draws a selection page on a surface and reports which button was pressed. draw paints the
 * background bitmap and then each button. A button whose cmd starts with "light1" or "light2" is
 * rotated by angle1 or angle2 about its bitmap centre, and every other button is drawn at its rect
 * corner. Pressing a button stores its cmd for getResultCode, and releasing it asks the hosting
 * SelectTonPage to open the module. doBeforeLoadImage registers the tank and info buttons and
 * names the background image.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;

import com.leo.jg270.Controler.jgremoter.R;
import com.leo.jg270.Controler.jgremoter.SelectTonPage;

import java.util.Timer;
import java.util.TimerTask;

public class SelectPageImageView extends BaseImageView{

	public static final String SELECTED_HELICOPTER = "helicopter";
	public static final String SELECTED_TANK ="tank";
	public static final String SELECTED_UFO ="boat";
	public static final String PRESS_INFO ="info";
	public static final String PRESS_SETTING_QVGA ="320x240";
	public static final String PRESS_SETTING_VGA ="640x480";
	
	private String selectResult = "";
	
	private float angle1 =0;
	private float angle2 =360;
	
	private Timer timer = null;
	
	public SelectPageImageView(Context context) {
		super(context);
		
		timer = new Timer();
		TimerTask task = new TimerTask(){
			public void run(){
				// angle1 counts up and wraps to 0 once it passes 360, while angle2 counts down and
				// resets to 360 when it reaches 0, so the two turn in opposite directions.
				angle1 +=1 ;
				if ( angle1 > 360){
					angle1 =0;
				}
				
				angle2 -=1 ;
				if ( angle2 <= 0){
					angle2 = 360;
				}
			}
		};
		
	}
	
	
	@Override
	protected void onDetachedFromWindow() {
		// The timer's thread ends with the page.
		timer.cancel();
		super.onDetachedFromWindow();
	}
	
	public String getResultCode(){
		return selectResult;
	}
	
	@Override
	public void draw() {
		try{
			canvas = sfh.lockCanvas();
			
			//背景清空
			canvas.drawColor(Color.BLACK);
			paint.setColor(Color.BLACK);
			//绘制幕布背景
			canvas.drawBitmap(backBmp, 0, 0, paint);
			
			for(int i = 0 ;i<bmBtns.size() ; i++ ){
				// A shown button is drawn with its downBmp; a hidden one is drawn with upBmp only
				// when that bitmap exists.
				if ( bmBtns.get(i).isShow ){
					
					/*旋转效果*/
					if ( bmBtns.get(i).cmd.startsWith("light1") ){
						Matrix matrix = new Matrix();
						matrix.setTranslate(bmBtns.get(i).rect.left ,bmBtns.get(i).rect.top);
						// setTranslate followed by preRotate rotates the bitmap about its own
						// centre first and then moves it to the rect's top-left corner.
						matrix.preRotate(angle1, bmBtns.get(i).downBmp.getWidth()/2.0f, bmBtns.get(i).downBmp.getHeight()/2.0f);
						paint.setColor(Color.BLACK);
						canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, paint);
					}else if ( bmBtns.get(i).cmd.startsWith("light2") ){
						Matrix matrix = new Matrix();
						matrix.setTranslate(bmBtns.get(i).rect.left ,bmBtns.get(i).rect.top);
						matrix.preRotate(angle2, bmBtns.get(i).downBmp.getWidth()/2.0f, bmBtns.get(i).downBmp.getHeight()/2.0f);
						paint.setColor(Color.BLACK);
						canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, paint);
					}else{ 
						canvas.drawBitmap(bmBtns.get(i).downBmp,bmBtns.get(i).rect.left ,bmBtns.get(i).rect.top, paint);
					}
					
				}else{
					if (bmBtns.get(i).upBmp != null){
						//绘制未处于下压状态的按钮
						canvas.drawBitmap(bmBtns.get(i).upBmp ,bmBtns.get(i).rect.left ,bmBtns.get(i).rect.top, paint);
					}
				}
			}
		}catch(Exception e){
		}finally{
			// The canvas is posted only if lockCanvas returned one, and a failure while drawing
			// just skips that frame.
			try{
			if (canvas != null){
				sfh.unlockCanvasAndPost(canvas);
			}
			}catch(Exception e){}
		}
		
	}



	@Override
	protected void doPressButton(ImageButton btn, PointF curPos) {
		super.doPressButton(btn, curPos);
		// The log call runs before the assignment below, so it shows the previously selected cmd.
		MyLog.i(getClass().getSimpleName() , "\u0461\ufffd\u0435\ufffd\u04b3\ufffd\ufffd\ufffd\ufffd\ub8fa" +selectResult);
		this.selectResult = btn.cmd;
	}


	@Override
	protected void doReleaseButton(ImageButton btn, PointF curPos) {
		// The hosting context must be a SelectTonPage, or the cast throws.
		super.doReleaseButton(btn, curPos);

		((SelectTonPage) this.getContext()).openModule();
	}


	@Override
	protected void doBeforeLoadImage( int width , int height) {
	
		super.doBeforeLoadImage(width, height);
		
		//选择tank
		bmBtns.add(new ImageButton(R.drawable.btngo2,R.drawable.btngo,SELECTED_TANK,SELECTED_TANK,new PointF(0.409f,0.800f),true));
		//info
		bmBtns.add(new ImageButton(R.drawable.info_down,R.drawable.info_up,PRESS_INFO,PRESS_INFO,new PointF(0.833f,0.752f),true));
	
		
		//选择背景图像
		this.backImageID = R.drawable.selectbackpage;
	}


	

}
