/*
 * Draws a car remote-control screen and turns touches and tilt into command strings passed to
 * sendCMD. doBeforeLoadImage registers the buttons, draw paints them over the current frame, and
 * the press, move and release callbacks update their state and send commands. Two sliding balls,
 * forward/back and left/right, each keep their last active command in fbCmdTemp or lrCmdTemp.
 * Whenever one ball returns to neutral, "1020" is sent and the other ball's held command is sent
 * again. Photo, video, review, g-sensor, control-lock, flip and trim buttons are handled locally,
 * and setPower and the trim angle feed the power bar and trim needle that draw paints.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.leo.jg270.Controler.jgremoter.CMDAction;
import com.leo.jg270.Controler.jgremoter.R;
import com.leo.jg270.Controler.jgremoter.ReviewActivity;
import com.leo.jg270.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <pre>
 * 汽车类的RCView
 * </pre>
 */
public class RCCarView extends RCBaseImageView {
    // 用于执行路径的动作列表
    static List<CMDAction> path8;
    static {
        path8 = new ArrayList<CMDAction>();
        path8.add(new CMDAction("11211122", 1800));
        path8.add(new CMDAction("11211221", 1800));
    }

    static List<CMDAction> pauseCar; // 用于执行暂停时的动作序列
    static {
        pauseCar = new ArrayList<CMDAction>();
        pauseCar.add(new CMDAction("1121", 700));
        pauseCar.add(new CMDAction("1222", 700));
    }


    private float devition = 0; // 记录球的移动偏移
    private float devition_speed = 0;// 记录油门的移动范围；
    private float devition_lr = 0;// 记录球左右移动范围
    private float rcPrePos1 = 0;
    private float rcPrePos2 = 0;
    private boolean isShowMenu = false;
    private boolean isB;
    private boolean isF;
    private boolean isZPath = false;// 是否做路径执行；
    private boolean isPauseCar = false; // 是否做暂时停止
    private String fbCmdTemp = "";
    private String lrCmdTemp = "";
    private boolean isL;
    private boolean isR;
    private boolean isU;
    @SuppressWarnings("unused")
    private boolean isD;
    private float angle = 0;
    private float pwV = 0;	// 电量的百分比值
    private int preGear = 5;

    public RCCarView(Context context) {
        super(context);
    }

    @Override
    protected void doBeforeLoadImage(int width, int height) {
        super.doBeforeLoadImage(width, height);
        bmBtns.add(new ImageButton(R.drawable.cam_up2, R.drawable.cam_up1, "31", "30", new PointF(0.384f, 0.600f), false));
        bmBtns.add(new ImageButton(R.drawable.cam_down2, R.drawable.cam_down1, "32", "30", new PointF(0.521f, 0.600f), false));
        bmBtns.add(new ImageButton(R.drawable.photo_down, R.drawable.photo_up, "photo", "photo", new PointF(0.105f, 0.041f),
                true));
        bmBtns.add(new ImageButton(R.drawable.video_down, R.drawable.video_up, "video", "video", new PointF(0.205f, 0.041f),
                true, 1));
        bmBtns.add(new ImageButton(R.drawable.review_down, R.drawable.review_up, "review", "review", new PointF(0.305f,
                0.041f), true));
        bmBtns.add(new ImageButton(R.drawable.gsensor_down, R.drawable.gsensor_up, "gsensor", "gsensor", new PointF(
                0.405f, 0.041f), true, 1));
        bmBtns.add(new ImageButton(R.drawable.turn_round_down, R.drawable.turn_round_up, "trun_round", "trun_round",
                new PointF(0.505f, 0.041f), true));
        bmBtns.add(new ImageButton(R.drawable.ctrl_on, R.drawable.ctrl_off, "ctrl", "ctrl", new PointF(0.605f, 0.041f),
                true, 1));
        bmBtns.add(new ImageButton(R.drawable.wifi_on, R.drawable.wifi_off, "wifi", "", new PointF(0.705f, 0.041f),
                true));
        bmBtns.add(new ImageButton(R.drawable.bg_pw,R.drawable.bg_pw, "power", "", new PointF(0.805f, 0.041f),
                true));
        bmBtns.add(new ImageButton(R.drawable.value_pw, R.drawable.value_pw, "value_pw", "", new PointF(0.821f, 0.098f),
                true));
        bmBtns.add(new ImageButton(R.drawable.ctrlrange_l, -1, "car_range_fb", "car_range_fb",
                new PointF(0.048f, 0.529f), new ScaleSizeF(0.251f, 0.413f), true, true, true));
        bmBtns.add(new ImageButton(R.drawable.ctrlball_l, R.drawable.ctrlball_l, "car_fb", "car_fb", new PointF(0.123f,
                0.605f), true));
        bmBtns.add(new ImageButton(R.drawable.ctrlrange_r, -1, "car_range_lr", "car_range_lr", new PointF(0.684f,
                0.527f), new ScaleSizeF(0.251f, 0.413f), true, true, true));
        bmBtns.add(new ImageButton(R.drawable.ctrlball_r, R.drawable.ctrlball_r, "car_lr", "car_lr", new PointF(0.733f,
                0.651f), true));
        float deta=0.01f;
        bmBtns.add(new ImageButton(R.drawable.trimtable, R.drawable.trimtable, "trimtable", "trimtable", new PointF(
                0.389f+deta, 0.788f), true));
        bmBtns.add(new ImageButton(R.drawable.trimsign, R.drawable.trimsign, "trimsign", "trimsign", new PointF(0.480f+deta,
                0.831f), true));
        bmBtns.add(new ImageButton(R.drawable.btntrimleft, R.drawable.btntrimleft, "btntrimleft", "btntrimleft",
                new PointF(0.335f+deta, 0.888f), true));
        bmBtns.add(new ImageButton(R.drawable.btntrimright, R.drawable.btntrimright, "btntrimright", "btntrimright",
                new PointF(0.546f+deta, 0.888f), true));
        backImageID = R.drawable.defaultctrlback;
    }

    @Override
    protected void doAfterLoadImage(int width, int height) {
        super.doAfterLoadImage(width, height);
        getButton("car_fb").isSlide = true;
        getButton("car_lr").isSlide = true;
        getButton("wifi").isOnlyShow = true;

        if (rc != null && rc.isConnect()) {
            connectLEDON();
        }
    }

    @Override
    public ImageButton getButton(float x, float y) {
        for (int i = bmBtns.size() - 1; i >= 0; i--) {
            ImageButton bmBtn = bmBtns.get(i);
            if (bmBtn.isOnlyShow) {
                continue;
            }
            if (bmBtn instanceof ChildImageButton) {
                if (((ChildImageButton) bmBtn).parent.isShow == false) {
                    continue;
                }
            }
            RectF rect = bmBtn.getRect();
            if (rect.contains(x, y)) {
                return bmBtn;
            }
        }
        return null;
    }

    @Override
    public void draw() {
        // Any exception while drawing is swallowed. The finally block still unlocks and posts the
        // canvas, so the surface is not left locked.
        try {
            canvas = sfh.lockCanvas();
            if (isTurnRound) {
                // Flips the whole canvas 180 degrees about its centre.
                canvas.rotate(180, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
            canvas.drawColor(Color.BLACK);
            paint.setColor(Color.BLACK);
            // Shows the latest frame stretched to the view when there is one; otherwise the static
            // background is drawn.
            if (curBm2 != null) {
                canvas.drawBitmap(curBm2, null, new Rect(0, 0, getWidth(), getHeight()), paint);
            } else {
                canvas.drawBitmap(backBmp, 0, 0, paint);
            }

            for (int i = 0; i < bmBtns.size(); i++) {
                // The trim needle is drawn rotated by angle about its own centre. At angle -60 it
                // tilts 60 degrees the other way.
                if (bmBtns.get(i).cmd.startsWith("trimsign")) {
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(bmBtns.get(i).rect.left, bmBtns.get(i).rect.top);
                    matrix.preRotate(angle, bmBtns.get(i).downBmp.getWidth() / 2f, bmBtns.get(i).downBmp
                            .getHeight() / 2f);
                    paint.setColor(Color.BLACK);
                    canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, paint);
                } else if(bmBtns.get(i).cmd.startsWith("value_pw")){
                	Matrix matrix = new Matrix();
                    matrix.setTranslate(bmBtns.get(i).rect.left, bmBtns.get(i).rect.top);
                    matrix.preScale(pwV, 1f);
                    paint.setColor(Color.BLACK);
                    canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, paint);                	
                } else {
                    // Style-1 buttons show their pressed state. Other buttons show downBmp while
                    // isShow is set and upBmp otherwise, and a child button is drawn only while
                    // its parent is shown.
                    if (bmBtns.get(i).style == 1) {
                        if (bmBtns.get(i).isPress) {
                            canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                    paint);
                        } else {
                            canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                    paint);
                        }
                    } else {
                        if (bmBtns.get(i).isShow) {
                            if (bmBtns.get(i) instanceof ChildImageButton) {
                                if (((ChildImageButton) bmBtns.get(i)).parent.isShow) {
                                    canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left,
                                            bmBtns.get(i).rect.top, paint);
                                }
                            } else {
                                canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                        paint);
                            }
                        } else if (bmBtns.get(i).upBmp != null) {
                            if (bmBtns.get(i) instanceof ChildImageButton) {
                                if (((ChildImageButton) bmBtns.get(i)).parent.isShow) {
                                    canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                            paint);
                                }
                            } else {
                                canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top,
                                        paint);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (canvas != null) {
                    sfh.unlockCanvasAndPost(canvas);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void doReleaseButton(ImageButton btn, PointF curPos) {
        // Buttons flagged isNotNeedSend are handled in this view; any other button sends its
        // cancelCmd unless that string is empty.
        super.doReleaseButton(btn, curPos);

        if (btn.isNotNeedSend) {
            // 小汽车
           
            if (btn.cmd.equals("btntrimleft")) {
            	// The trim moves in 5-degree steps and is clamped to -60..60. It is encoded as the
            	// character (angle/5)+25: at -5 that gives code 24, and the full range gives codes
            	// 13 to 37.
            	angle -= 5;
                if (angle <= -60) {
                    angle = -60;
                }
                char temp = (char) ((angle / 5) + 25);                
                String cmdp = String.format("t%c", temp);
                sendCMD(cmdp);
                Log.i("Release", "Trim Command:" + cmdp);
            }
            if (btn.cmd.equals("btntrimright")) {
                angle += 5;
                if (angle >= 60) {
                    angle = 60;
                }
                char temp = (char) ((angle / 5) + 25);
                String cmdp = String.format("t%c", temp);
                sendCMD(cmdp);
                Log.i("Release", "Trim Command:" + cmdp);
            }
            if (btn.cmd.equals("car_fb")) {
                Log.i("Release", "Front Back");
                // Re-centres the ball and sends neutral. The left/right command still held is then
                // sent again, so steering continues after the throttle is released.
                btn.resetRect();
                sendCMD("1020");
                fbCmdTemp = "";
                if (!lrCmdTemp.equals("")) {
                    sendCMD(lrCmdTemp);
                }
            }
            if (btn.cmd.equals("car_lr")) {
                Log.i("Release", "Left right");
                btn.resetRect();
                lrCmdTemp = "";
                sendCMD("1020");
                if (!fbCmdTemp.equals("")) {
                    sendCMD(fbCmdTemp);
                }

            }

            if (btn.cmd.equals("photo")) {
            	// Does nothing until a frame has arrived.
            	if (curBm2 == null) return;
            	
            	try {
            		FileOutputStream fOut = null;
					String path = Singleton.SAVE_ROOT_PATH;
            		File dirFile = new File(path);
                	if (!dirFile.exists()) {
                		if(!dirFile.mkdirs()){
                			throw new Exception("Create Failed\ufffd\ufffd");
                		}
                	}

            		// photoPath is kept in a field so the scanner callback can scan this same file
            		// after msc.connect().
            		photoPath = path + CommonHelper.getPhotoName();
            		fOut = new FileOutputStream(photoPath);
            		// Writes the frame as JPEG at quality 90. The stream is flushed and closed
            		// before the toast is shown.
            		curBm2.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
					fOut.flush();
					fOut.close();
					Toast.makeText(getContext(),"Saved the photo to [" + path + "]",Toast.LENGTH_SHORT).show();
					
					// A second copy goes into the system media store. The saved file is scanned once
					// the scanner has connected; it disconnects itself in onScanCompleted.
					MediaStore.Images.Media.insertImage(getContext().getContentResolver(), curBm2, "HAPPY COW", "");
					msc.connect();
			     }catch(Exception e){
		  		     e.printStackTrace();
			    }
            }
            if (btn.cmd.equals("video")) {
                // The press state flips on every release and decides the action. The press that
                // turns it on starts recording into a new file, and the next one stops recording
                // and reports the folder.
                btn.isPress = !btn.isPress;
                if (mIn == null) return;
            	
                if (btn.isPress) {
                	try {
                		String path = Singleton.SAVE_ROOT_PATH;
                		File dirFile = new File(path);
                    	if (!dirFile.exists()) {
                    		if(!dirFile.mkdirs()){
                    			throw new Exception("Create Failed\ufffd\ufffd");
                    		}
                    	}

                    	mIn.startVideo(path + CommonHelper.getVideoName());
					} catch (Exception e) {
						e.printStackTrace();
					}
                } else {
                	mIn.stopVideo();
                    Toast.makeText(getContext(),"Saved the video to [" + Singleton.SAVE_ROOT_PATH + "]",Toast.LENGTH_SHORT).show();
                }
            }
            if (btn.cmd.equals("ctrl")) {
                btn.isPress = !btn.isPress;
                // isEnableControl gates doMoveButton, so while it is off the balls ignore both
                // drags and the g-sensor.
                isEnableControl = btn.isPress;
                // Re-centres both balls, drops the held commands and sends neutral so no drive
                // command stays active across the mode change.
                fbCmdTemp = "";
                lrCmdTemp = "";
                getButton("car_fb").resetRect();
                getButton("car_lr").resetRect();
                sendCMD("1020");
            }
            if (btn.cmd.equals("gsensor")) {
                btn.isPress = !btn.isPress;
                // Toggling tilt control goes through the same reset as the control lock, so the
                // balls start centred and the car is neutral.
                isEnabelGsensor = btn.isPress;
                fbCmdTemp = "";
                lrCmdTemp = "";
                getButton("car_fb").resetRect();
                getButton("car_lr").resetRect();
                sendCMD("1020");
            }
            if (btn.cmd.equals("trun_round")) {
                // Flips the whole screen 180 degrees on the next draw.
                isTurnRound = !isTurnRound;
            }
            if (btn.cmd.equals("review")) {
                // Clears isPlay before ReviewActivity is opened.
                isPlay = false;
                Intent intent = new Intent(getContext(), ReviewActivity.class);
                getContext().startActivity(intent);
            }
        } else {
            if ("".equals(btn.cancelCmd)) {
            } else {
                sendCMD(btn.cancelCmd);
            }
        }
    }

    @Override
    protected void doPressButton(ImageButton btn, PointF curPos) {
        super.doPressButton(btn, curPos);

        // Both balls reset their band flags on press, so the first band they enter sends its
        // command again. devition is set to half the ball's size, which keeps the ball's centre
        // under the finger. The press is then treated as a move, so a tap jumps the ball at once.
        if (btn.isNotNeedSend) {
            // 小汽车
            if (btn.cmd.equals("car_fb")) {// 向前开动
                isF = false;
                isB = false;
                devition = btn.rect.height() / 2.0f;
                doMoveButton(btn, curPos);
            } else if (btn.cmd.equals("car.speed.ball")) {// 调整油门大小；
                devition_speed = curPos.x - btn.rect.left;
            } else if (btn.cmd.equals("car_lr")) {// 球左右移动时；
                isR = false;
                isL = false;
                devition_lr = btn.rect.width() / 2.0f;
                doMoveButton(btn, curPos);
            } else if (btn.cmd.equals("video")) {
            }

        } else {
            // A button with an empty command returns here and skips the vibration below.
            if ("".equals(btn.cmd)) {
                return;
            } else {
                sendCMD(btn.cmd);
            }
        }

        // 振动一下
        Vibrator vor = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (vor != null) {
            // Pattern: wait 10 ms, vibrate 30 ms, wait 10 ms, vibrate 30 ms. The -1 means the
            // pattern does not repeat.
            vor.vibrate(new long[] { 10, 30, 10, 30 }, -1);
        }
    }

    @Override
    protected void doMoveButton(ImageButton btn, PointF curPos) {
        if (!isEnableControl) {
            return;
        }

        // A finger up to 10 px outside the range still moves the ball. The ball's top is clamped
        // to [rc.top, rc.bottom - height]. Example: with a range from 100 to 400, a ball 80 high
        // and devition 40, a finger at y 420 gives top 380, which is clamped to 320, so the bottom
        // is 400. doMoveControl runs even when the finger is outside that band.
        if (btn.isSlide) {
            if (btn.cmd.equals("car_fb")) {
                float y = curPos.y;
                RectF rc = getButton("car_range_fb").getRect();
                float temph = btn.rect.height();

                if (y >= rc.top - 10 && y <= rc.bottom + 10) {
                    btn.rect.top = y - devition;
                    if (btn.rect.top < rc.top)
                        btn.rect.top = rc.top;
                    if (btn.rect.top > rc.bottom - temph) {
                        btn.rect.top = rc.bottom - temph;
                    }
                    btn.rect.bottom = btn.rect.top + temph;
                }
            } else if (btn.cmd.equals("car_lr")) {
                float x = curPos.x;
                RectF rc = getButton("car_range_lr").getRect();
                float temp = btn.rect.width();

                if (x >= rc.left - 10 && x <= rc.right + 10) {
                    btn.rect.left = x - devition_lr;
                    if (btn.rect.left < rc.left)
                        btn.rect.left = rc.left;
                    if (btn.rect.left > rc.right - temp) {
                        btn.rect.left = rc.right - temp;
                    }
                    btn.rect.right = btn.rect.left + temp;
                }
            }
            doMoveControl(btn);
        }
    }

    /**
     * Turns a ball position into commands. A new position is acted on only when it differs by more
     * than 3 px from the last one acted on (rcPrePos1 or rcPrePos2). That filters jitter, but it
     * also means "1020" is sent again on each such step inside the neutral band.
     */
    private void doMoveControl(ImageButton btn) {
        float range, pos;

        if (btn.cmd.equals("car_fb")) {
            RectF rc = getButton("car_range_fb").getRect();

            range = rc.height() - btn.getRect().height();
            // pos is the distance from the ball's bottom to the range's bottom, so it grows as the
            // ball moves up.
            pos = Math.abs(btn.getRect().bottom - rc.bottom);

            if (Math.abs(pos - rcPrePos1) > 3) {
                rcPrePos1 = pos;

                // With range 200, pos above 120 sends "1121", pos below 80 sends "1222", and 80 to
                // 120 is neutral. isF and isB make each band's command go out once on entry; entering
                // one end band clears the other's flag, so a jump straight back sends again.
                if (pos > range * 6.0f / 10 && !isF) {
                    fbCmdTemp = "1121";
                    sendCMD("1121");
                    isF = true;
                    isB = false;
                } else if (pos < range * 4.0f / 10 && !isB) {
                    fbCmdTemp = "1222";
                    sendCMD("1222");
                    isB = true;
                    isF = false;
                }

                if (pos <= (range * 6.0f / 10) && pos >= range * 4.0f / 10) {
                    isF = false;
                    isB = false;
                    sendCMD("1020");
                    fbCmdTemp = "";
                    if (!lrCmdTemp.equals("")) {
                        sendCMD(lrCmdTemp);
                    }
                }
            }

        }

        if (btn.cmd.equals("car_lr")) {
            RectF rc = getButton("car_range_lr").getRect();

            range = rc.width() - btn.getRect().width();
            // pos is the distance from the ball's right edge to the range's right edge, so it
            // grows as the ball moves left. With range 150, pos above 90 sends "1221", pos below
            // 60 sends "1122", and 60 to 90 is neutral. The band flags work as they do for the
            // forward/back ball.
            pos = Math.abs(btn.getRect().right - rc.right);

            if (Math.abs(pos - rcPrePos2) > 3) {
                rcPrePos2 = pos;

                if (pos > range * 6.0f / 10 && !isL) {
                    isL = true;
                    isR = false;
                    lrCmdTemp = "1221";
                    sendCMD("1221");
                    showTextToast("Turn Left");
                } else if (pos < range * 4.0f / 10 && !isR) {
                    isR = true;
                    isL = false;
                    lrCmdTemp = "1122";
                    sendCMD("1122");
                    showTextToast("Turn Right");
                }
               
                if (pos <= range * 6.0f / 10 && pos >= range * 4.0f / 10) {
                    isR = false;
                    isL = false;
                    lrCmdTemp = "";
                    sendCMD("1020");
                    if (!fbCmdTemp.equals("")) {
                        sendCMD(fbCmdTemp);
                    }
                }
            }
        }
    }

    @Override
    public void connectLEDON() {
        super.connectLEDON();
        ImageButton btn = getButton("wifi");
        if (btn != null) {
            btn.isShow = true;
        }
    }

    @Override
    public void connectLEDOFF() {
        super.connectLEDOFF();
        ImageButton btn = getButton("wifi");
        if (btn != null) {
            btn.isShow = false;
        }
    }

    @Override
    public void controlByGSensor(float x, float y, float z) {
        super.controlByGSensor(x, y, z);
        // With tilt control off, the readings are only logged.
        if (!isEnabelGsensor) {
            Log.i("gsensor", String.format("gsensor:x=%.02f,y=%.02f,z=%.02f", x, y, z));
        } else {
            // The rest point is fixed at x 3 and y 0. devition is zeroed so the point passed in
            // becomes the ball's top-left corner. Example: x 5.5 is 2.5 past the rest point, so
            // the forward/back ball is placed MOVE_MAX_FB below its original top, half its free
            // travel. Readings within 2 of the rest point return the ball to its original spot.
            // These moves go through doMoveButton, so they need isEnableControl to be on.
            ix = 3f;
            iy = 0f;
            this.devition = 0;
            this.devition_lr = 0;

            int MOVE_MAX_FB = (int) (getButton("car_range_fb").rect.height() - getButton("car_fb").rect.height()) / 2;
            int MOVE_MAX_RL = (int) (getButton("car_range_lr").rect.width() - getButton("car_lr").rect.width()) / 2;
            if (x - ix >= 2) {
                ImageButton btn = getButton("car_fb");
                PointF curPos = new PointF(btn.orgRect.left, btn.orgRect.top + MOVE_MAX_FB);
                doMoveButton(btn, curPos);
            } else if (x - ix <= -2) {
                ImageButton btn = getButton("car_fb");
                PointF curPos = new PointF(btn.orgRect.left, btn.orgRect.top - MOVE_MAX_FB);
                doMoveButton(btn, curPos);
            } else {
                ImageButton btn = getButton("car_fb");
                PointF curPos = new PointF(btn.orgRect.left, btn.orgRect.top);
                doMoveButton(btn, curPos);
            }

            if (y - iy >= 2) {
                ImageButton btn = getButton("car_lr");
                PointF curPos = new PointF(btn.orgRect.left + MOVE_MAX_RL, btn.orgRect.top);
                doMoveButton(btn, curPos);
                showTextToast("Move Right");
            } else if (y - iy <= -2) {
                ImageButton btn = getButton("car_lr");
                PointF curPos = new PointF(btn.orgRect.left - MOVE_MAX_RL, btn.orgRect.top);
                doMoveButton(btn, curPos);
                showTextToast("Move Left");
            } else {
                ImageButton btn = getButton("car_lr");
                PointF curPos = new PointF(btn.orgRect.left, btn.orgRect.top);
                doMoveButton(btn, curPos);
            }

        }
    }

    /**
     * Empty input, and any string containing "s", is ignored. A non-integer throws and is caught,
     * leaving pwV unchanged. Example: 400 gives (4.6*400/1024*2 - 3.3)*100/0.9, about 32.6, so pwV
     * is about 0.326. Results are clamped to 0..99.9.
     */
    public void setPower(String v) {    	
        try {
        	if (v != null && v.length() > 0 && !v.contains("s")) {
        		float adc = (float) Integer.valueOf(v);
                float pw = (4.6f * adc / 1024f * 2f - 3.3f) * 100f / 0.89999986f;
        		if (pw >= 100) {pw = 99.9f;}
        		if (pw <= 0) {pw = 0;}
        		if (pw >= 0 && pw <= 100) {
        			pwV = pw / 100f;
        		}
            }
        } catch (Exception e) {
        }
    }
    
    void showTextToast(String msg) {
    }

    private String photoPath;

    /**
     * 监听新拍摄的图片电影，用于它们添加到系统媒体库
     */
    final MediaScannerConnection msc = new MediaScannerConnection(getContext(),
			new MediaScannerConnection.MediaScannerConnectionClient() {
				@Override
				public void onMediaScannerConnected() {
					// Runs once the scanner has bound and scans the file saved by the last photo.
					// The scanner is disconnected after that scan completes.
					msc.scanFile(photoPath, "image/jpeg");
				}

				@Override
				public void onScanCompleted(String path, Uri uri) {
					msc.disconnect();
				}
	  });
    
    Toast toast = null;

    @SuppressWarnings("unused")
    private void saveAsFileWriter(String filePath, String content) {
        FileWriter fwriter = null;
        try {
            fwriter = new FileWriter(filePath, true);
            fwriter.write(content + "\r\n");
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (fwriter != null) {
                    fwriter.flush();
                    fwriter.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

}
