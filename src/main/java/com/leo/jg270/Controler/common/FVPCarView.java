/*
 * Turns a surface-drawn control panel into car commands. Buttons are registered with images and
 * positions when the images load, drawn each frame by draw, and found under a touch by getButton.
 * Touches arrive through doPressButton, doMoveButton and doReleaseButton: the two balls are
 * dragged within their range images, and doMoveControl turns their positions into drive and steer
 * codes sent with sendCMD, while other buttons send their own codes or call into the parent
 * activity. controlByGSensor feeds tilt readings through the same doMoveButton path, and fbCmdTemp
 * and lrCmdTemp hold each axis's active command so that returning one axis to neutral re-sends the
 * other.
 */
package com.leo.jg270.Controler.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Toast;

import com.leo.jg270.Controler.jgremoter.CMDAction;
import com.leo.jg270.Controler.jgremoter.R;

import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.libsdl.app.SDLActivity;

public class FVPCarView extends FVPBaseImageView {

    /**
     * Offsets from a ball's edge to the touch point, set when a ball is pressed and subtracted in
     * doMoveButton; controlByGSensor sets them to zero.
     */
    private float devition = 0,
            devition_speed = 0,
            devition_lr = 0;

    /**
     * Last positions at which doMoveControl acted for the throttle and steering balls; moves
     * within 3 px of these are ignored.
     */
    private float rcPrePos1 = 0, rcPrePos2 = 0;

    /**
     * Static command sequences, each CMDAction pairing a code with a number; pauseCar holds 1121
     * then 1222, the same back and forward codes that doMoveControl sends.
     */
    static List<CMDAction> path8 = new ArrayList<CMDAction>();
    static List<CMDAction> pauseCar;

    static {
        path8.add(new CMDAction("11211122", 1800));
        path8.add(new CMDAction("11211221", 1800));
        pauseCar = new ArrayList<CMDAction>();
        pauseCar.add(new CMDAction("1121", 700));
        pauseCar.add(new CMDAction("1222", 700));
    }

    /**
     * isF/isB and isL/isR latch the active end band of each ball, so that band's command is sent
     * once per entry.
     */
    private boolean isB, isF, isL, isR, isU, isD;

    private boolean isShowMenu = false;

    private boolean isZPath = false;
    private boolean isPauseCar = false;

    /**
     * Command held by each axis, empty at neutral; when one axis goes neutral, the other axis's
     * held command is re-sent after 1020.
     */
    private String fbCmdTemp = "";
    private String lrCmdTemp = "";

    public FVPCarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FVPCarView(Context context) {
        super(context);
    }

    @Override
    protected void doBeforeLoadImage(int w, int h) {
        super.doBeforeLoadImage(w, h);

        // Order in bmBtns is drawing order and getButton tests in reverse, so later entries sit
        // above earlier ones; each range image comes before its ball, so the ball is drawn on top
        // and is hit first.
        bmBtns.add(new ImageButton(R.drawable.cam_up2, R.drawable.cam_up1, "31", "30", new PointF(0.384f, 0.6f), false));
        bmBtns.add(new ImageButton(R.drawable.cam_down2, R.drawable.cam_down1, "32", "30", new PointF(0.521f, 0.6f), false));

        bmBtns.add(new ImageButton(R.drawable.photo_down, R.drawable.photo_up, "photo", "photo", new PointF(0.105f, 0.041f), true));
        bmBtns.add(new ImageButton(R.drawable.video_down, R.drawable.video_up, "video", "video", new PointF(0.205f, 0.041f), true, 1));

        bmBtns.add(new ImageButton(R.drawable.review_down, R.drawable.review_up, "review", "review", new PointF(0.305f, 0.041f), true));
        bmBtns.add(new ImageButton(R.drawable.gsensor_down, R.drawable.gsensor_up, "gsensor", "gsensor", new PointF(0.405f, 0.041f), true, 1));
        bmBtns.add(new ImageButton(R.drawable.turn_round_down, R.drawable.turn_round_up, "trun_round", "trun_round", new PointF(0.505f, 0.041f), true));
        bmBtns.add(new ImageButton(R.drawable.ctrl_on, R.drawable.ctrl_off, "ctrl", "ctrl", new PointF(0.605f, 0.041f), true, 1));

        bmBtns.add(new ImageButton(R.drawable.wifi_on, R.drawable.wifi_off, "wifi", "", new PointF(0.705f, 0.041f), true));

        bmBtns.add(new ImageButton(R.drawable.bg_pw, R.drawable.bg_pw, "power", "", new PointF(0.805f, 0.041f), true));
        // value_pw is drawn scaled horizontally by pwV, so its drawn width follows setPower.
        bmBtns.add(new ImageButton(R.drawable.value_pw, R.drawable.value_pw, "value_pw", "", new PointF(0.821f, 0.098f), true));

        //前后控制
        bmBtns.add(new ImageButton(R.drawable.ctrlrange_l, -1, "car_range_fb", "car_range_fb", new PointF(0.048f, 0.529f), new ScaleSizeF(0.251f, 0.413f), true, true, true));
        bmBtns.add(new ImageButton(R.drawable.ctrlball_l, R.drawable.ctrlball_l, "car_fb", "car_fb", new PointF(0.123f, 0.605f), true));

        //左右控制
        bmBtns.add(new ImageButton(R.drawable.ctrlrange_r, -1, "car_range_lr", "car_range_lr", new PointF(0.684f, 0.527f), new ScaleSizeF(0.251f, 0.413f), true, true, true));
        bmBtns.add(new ImageButton(R.drawable.ctrlball_r, R.drawable.ctrlball_r, "car_lr", "car_lr", new PointF(0.733f, 0.651f), true));

        // deta shifts the whole trim group right by the same amount.
        float deta = 0.01f;
        //Trim
        bmBtns.add(new ImageButton(R.drawable.trimtable, R.drawable.trimtable, "trimtable", "trimtable", new PointF(0.389f + deta, 0.788f), true));
        // trimsign is drawn rotated about its centre by the trim angle.
        bmBtns.add(new ImageButton(R.drawable.trimsign, R.drawable.trimsign, "trimsign", "trimsign", new PointF(0.48f + deta, 0.831f), true));
        bmBtns.add(new ImageButton(R.drawable.btntrimleft, R.drawable.btntrimleft, "btntrimleft", "btntrimleft", new PointF(0.335f + deta, 0.888f), true));
        bmBtns.add(new ImageButton(R.drawable.btntrimright, R.drawable.btntrimright, "btntrimright", "btntrimright", new PointF(0.546f + deta, 0.888f), true));

        //back image ID
        this.backImageID = R.drawable.defaultctrlback;
    }

    @Override
    protected void doAfterLoadImage(int w, int h) {
        super.doAfterLoadImage(w, h);
        // isSlide lets doMoveButton drag these two balls, and isOnlyShow removes wifi from hit
        // testing; if the connection is already up when the images load, the indicator is lit at
        // once.
        getButton("car_fb").isSlide = true;
        getButton("car_lr").isSlide = true;
        getButton("wifi").isOnlyShow = true;
        if (rc != null && rc.isConnect()) {
            this.connectLEDON();
        }
    }

    @Override
    public ImageButton getButton(float x, float y) {
        // Searches from the last-added button down, so the topmost drawn button wins; display-only
        // buttons and children of hidden parents are skipped, and null means nothing was hit.
        for (int i = bmBtns.size() - 1; i >= 0; i--) {
            ImageButton bmBtn = bmBtns.get(i);
            if (bmBtn.isOnlyShow) continue;
            if (bmBtn instanceof ChildImageButton) {
                ChildImageButton btnTemp = (ChildImageButton) bmBtn;
                if (!btnTemp.parent.isShow) continue;
            }
            RectF btnRect = bmBtn.getRect();
            if (btnRect.contains(x, y)) {
                return bmBtn;
            }
        }
        return null;
    }

    @Override
    public void draw() {
        try {
            canvas = sfh.lockCanvas();
            // The rotation is applied before clearing when turn-round is on, so everything drawn
            // afterwards is upside down.
            if (isTurnRound) {
                canvas.rotate(180, canvas.getWidth() / 2, canvas.getHeight() / 2);
            }

            Paint mPaint = new Paint();
            mPaint.setAntiAlias(true);
            // CLEAR wipes the previous frame to transparent before the buttons are drawn.
            mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            canvas.drawPaint(mPaint);
            mPaint.setXfermode(new PorterDuffXfermode(
                    PorterDuff.Mode.DST_OVER));
            canvas.drawColor(Color.TRANSPARENT);
            for (int i = 0; i < bmBtns.size(); i++) {
                // trimsign is translated to its rect and then rotated about its bitmap centre, so
                // it turns in place by angle degrees.
                if (bmBtns.get(i).cmd.startsWith("trimsign")) {
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(bmBtns.get(i).rect.left, bmBtns.get(i).rect.top);
                    matrix.preRotate(angle, bmBtns.get(i).downBmp.getWidth() / 2.0f, bmBtns.get(i).downBmp.getHeight() / 2.0f);
                    paint.setColor(Color.BLACK);
                    canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, paint);
                } else if (bmBtns.get(i).cmd.startsWith("value_pw")) {
                    // preScale after the translate shrinks value_pw's width from its left edge;
                    // for example, pwV 0.5 draws it at half width.
                    Matrix matrix = new Matrix();
                    matrix.setTranslate(bmBtns.get(i).rect.left, bmBtns.get(i).rect.top);
                    matrix.preScale(pwV, 1);
                    paint.setColor(Color.BLACK);
                    canvas.drawBitmap(bmBtns.get(i).downBmp, matrix, paint);
                } else if (bmBtns.get(i).style == 1) {
                    if (bmBtns.get(i).isPress) {
                        canvas.drawBitmap(bmBtns.get(i).downBmp,
                                bmBtns.get(i).rect.left,
                                bmBtns.get(i).rect.top,
                                paint);
                    } else {
                        canvas.drawBitmap(bmBtns.get(i).upBmp,
                                bmBtns.get(i).rect.left,
                                bmBtns.get(i).rect.top, paint);
                    }
                } else {
                    // Other buttons use downBmp when isShow is set and upBmp otherwise, skipping a
                    // missing upBmp; child buttons are drawn only while their parent is shown.
                    if (bmBtns.get(i).isShow) {
                        if (bmBtns.get(i) instanceof ChildImageButton) {
                            ChildImageButton btnTemp = (ChildImageButton) bmBtns.get(i);
                            if (btnTemp.parent.isShow) {
                                canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, paint);
                            }
                        } else {
                            canvas.drawBitmap(bmBtns.get(i).downBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, paint);
                        }
                    } else {
                        if (bmBtns.get(i).upBmp != null) {
                            if (bmBtns.get(i) instanceof ChildImageButton) {
                                ChildImageButton btnTemp = (ChildImageButton) bmBtns.get(i);
                                if (btnTemp.parent.isShow) {
                                    canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, paint);
                                }
                            } else {
                                canvas.drawBitmap(bmBtns.get(i).upBmp, bmBtns.get(i).rect.left, bmBtns.get(i).rect.top, paint);
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
        } finally {
            // Drawing errors are swallowed, and the canvas is still posted whenever it was locked.
            try {
                if (canvas != null)
                    sfh.unlockCanvasAndPost(canvas);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Trim angle in degrees, kept between -60 and 60 in steps of 5.
     */
    private float angle = 0;
    private float tempValue=0;

    @Override
    protected void doReleaseButton(ImageButton btn, PointF curPos) {
        super.doReleaseButton(btn, curPos);
        // Buttons flagged isNotNeedSend are handled locally here; all others go to the
        // cancel-command branch.
        if (btn.isNotNeedSend) {
            // Each trim press steps the stored angle and clamps it, sends the encoded trim
            // command, and leaves the new angle for draw to rotate trimsign by.
            if (btn.cmd.equals("btntrimleft")) {
                angle = angle - 5;
                if (angle <= -60) {
                    angle = -60;
                }
                // The angle is encoded as one character with code 25 - angle/5: angle 0 gives 25
                // and -5 gives 26, and the ±60 clamps keep the code between 13 and 37.
                char v = (char) (angle * (-1) / 5 + 25);
                String  cmd=String.format("t%c", v);
                sendCMD(cmd);
                Log.i("Release","Trim Command:" + cmd);
            }
            if (btn.cmd.equals("btntrimright")) {
                angle = angle + 5;
                if (angle >= 60) {
                    angle = 60;
                }
                char v = (char) (angle * (-1) / 5 + 25);
                String  cmd=String.format("t%c", v);
                sendCMD(cmd);
                Log.i("Release","Trim Command:" + cmd);
            }
            if (btn.cmd.equals("car_fb")) {
                Log.i("Release", "Front Back");
                // The ball snaps back to its original rect, neutral 1020 is sent and fbCmdTemp is
                // cleared; a held steering command is then sent again after the neutral.
                btn.resetRect();
                sendCMD("1020");
                fbCmdTemp = "";
                if (!lrCmdTemp.equals("")) {
                    sendCMD(lrCmdTemp);
                }
            }

            if (btn.cmd.equals("car_lr")) {
                Log.i("Release", "Left right");
                // Same as the throttle release, with the axes swapped.
                btn.resetRect();
                lrCmdTemp = "";
                sendCMD("1020");
                if (!fbCmdTemp.equals("")) {
                    sendCMD(fbCmdTemp);
                }
            } {

                if (btn.cmd.equals("photo")) {
                    // parent must have been set through setContext before these buttons are
                    // released, or these calls dereference null.
                    parent.takePic();
                }

                if (btn.cmd.equals("video")) {
                    // The toggled isPress is what draw checks for style 1 buttons.
                    btn.isPress = !btn.isPress;
                    parent.video();
                }

                if (btn.cmd.equals("ctrl")) {
                    btn.isPress = !btn.isPress;
                    // Disabling control makes doMoveButton ignore moves. Both balls are recentered,
                    // the held commands dropped and neutral is sent.
                    isEnableControl = btn.isPress;
                    fbCmdTemp = "";
                    lrCmdTemp = "";
                    getButton("car_fb").resetRect();
                    getButton("car_lr").resetRect();
                    sendCMD("1020");
                }

                if (btn.cmd.equals("gsensor")) {
                    // Toggling tilt mode recentres both balls, drops the held commands and sends
                    // neutral, so controlByGSensor starts from neutral.
                    btn.isPress = !btn.isPress;
                    fbCmdTemp = "";
                    lrCmdTemp = "";
                    isEnabelGsensor = btn.isPress;
                    getButton("car_fb").resetRect();
                    getButton("car_lr").resetRect();
                    sendCMD("1020");
                }

                //turn round
                if (btn.cmd.equals("trun_round")) {
                    // While this is set, draw rotates the whole frame by 180 degrees.
                    isTurnRound = !isTurnRound;
                }

                if (btn.cmd.equals("review")) {
                    isPlay = false;
                    parent.openFile();
                }
            }
        }
        else{
            // Command-sending buttons send their cancel command on release unless it is empty,
            // pairing with the send made in doPressButton.
            if(!"".equals(btn.cancelCmd)){
                sendCMD(btn.cancelCmd);
            }
        }
    }


    @Override
    protected void doPressButton(ImageButton btn, PointF curPos) {
        super.doPressButton(btn, curPos);
        if (btn.isNotNeedSend) {
            if (btn.cmd.equals("car_fb")) {
                isF = false;
                isB = false;
                // Half the ball height as the offset centres the ball under the finger; the flags
                // are cleared so the first band reached sends its command again.
                devition = btn.rect.height() / 2;
                doMoveButton(btn, curPos);
            } else if (btn.cmd.equals("car.speed.ball")) {
                devition_speed = curPos.x - btn.rect.left;
            } else if (btn.cmd.equals("car_lr")) {
                isR = false;
                isL = false;
                // Same centring for the steering ball on the horizontal axis.
                devition_lr = btn.rect.width() / 2;
                doMoveButton(btn, curPos);
            } else if (btn.cmd.equals("video")) {
            } else {
            }

        } else {
            // Empty commands are not sent; the release still goes through doReleaseButton.
            if ("".equals(btn.cmd)) return;
            sendCMD(btn.cmd);
        }
        // Every press gives haptic feedback, whether it is handled locally or sends a command; in
        // Android's pattern form the values alternate off and on durations in milliseconds, and -1
        // plays the pattern once.
        Vibrator vor = ((Vibrator) this.getContext().getSystemService(Context.VIBRATOR_SERVICE));
        if (vor != null) {
            long[] pattern = {10, 30, 10, 30};
            vor.vibrate(pattern, -1);
        }
    }

    @Override
    protected void doMoveButton(ImageButton btn, PointF curPos) {
        // Moves are ignored while control is off and for buttons not marked isSlide; tilt moves
        // pass through the same gate.
        if (!isEnableControl || !btn.isSlide) return;
        if (btn.cmd.equals("car_fb")) {
            float y = curPos.y;
            RectF range = getButton("car_range_fb").getRect();
            float temph = btn.rect.height();
            // Touches more than 10 px outside the range leave the ball where it is; otherwise its
            // top follows the finger minus devition and is clamped inside the range. With a range
            // from 100 to 300 and a 60 px ball held at its centre, y 95 gives a top of 65, clamped
            // to 100, and y 305 gives 275, clamped to 240.
            if (!(y < range.top - 10 || y > range.bottom + 10)) {
                btn.rect.top = y - devition;
                if (btn.rect.top < range.top) {
                    btn.rect.top = range.top;
                }
                if (btn.rect.top > range.bottom - temph) {
                    btn.rect.top = range.bottom - temph;
                }
                btn.rect.bottom = btn.rect.top + temph;
            }
        }
        if (btn.cmd.equals("car_lr")) {
            float x = curPos.x;
            RectF range = getButton("car_range_lr").getRect();
            float temp = btn.rect.width();
            // The same clamp applies on the horizontal axis, using devition_lr.
            if (!(x < range.left - 10 || x > range.right + 10)) {
                btn.rect.left = x - devition_lr;
                if (btn.rect.left < range.left) {
                    btn.rect.left = range.left;
                }
                if (btn.rect.left > range.right - temp) {
                    btn.rect.left = range.right - temp;
                }
                btn.rect.right = btn.rect.left + temp;
            }
        }
        // doMoveControl runs even when the touch was out of range, with the unchanged ball
        // position.
        doMoveControl(btn);
    }

    private void doMoveControl(ImageButton btn) {
        if (btn.cmd.equals("car_fb")) {
            RectF rangeRect = getButton("car_range_fb").getRect();
            // range is the ball's travel and pos is the distance from the ball's bottom to the
            // range bottom, so pos is 0 at the lowest position and equals range at the top.
            float range = rangeRect.height() - btn.getRect().height();
            float pos = Math.abs(btn.getRect().bottom - rangeRect.bottom);
            // Changes of 3 px or less are ignored; rcPrePos1 updates only when a move acts, so a
            // slow drag accumulates until it passes the threshold.
            if (Math.abs(pos - rcPrePos1) > 3) {
                rcPrePos1 = pos;
                // Travel is split into bands. Above 60% of the travel sends forward (1222) and
                // below 40% sends back (1121), each only once while its flag is set; entering one
                // end band clears the other's flag. The middle band is neutral. For example, with
                // 100 px of travel, pos 70 sends 1222, pos 30 sends 1121 and pos 50 sends 1020.
                if (pos > range * 6 / 10 && !isF) {
                    fbCmdTemp = "1222";
                    sendCMD("1222");
                    isF = true;
                    isB = false;
                } else if (pos < range * 4 / 10 && !isB) {
                    fbCmdTemp = "1121";
                    sendCMD("1121");
                    isB = true;
                    isF = false;
                }
                // The middle band sends neutral on every move that passes the threshold, then
                // re-sends the held steering command.
                if (pos <= range * 6 / 10 && pos >= range * 4 / 10) {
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
            RectF rangeRect = getButton("car_range_lr").getRect();
            // pos runs from the ball's right edge to the range's right edge, so pushing left
            // raises it. Above 60% of travel sends 1221 and sets the left flag; below 40% sends
            // 1122 and sets the right flag; the middle band sends neutral and re-sends fbCmdTemp.
            float range = rangeRect.width() - btn.getRect().width();
            float pos = Math.abs(btn.getRect().right - rangeRect.right);
            if (Math.abs(pos - rcPrePos2) > 3) {
                rcPrePos2 = pos;

                if (pos > range * 6 / 10 && !isL) {
                    isL = true;
                    isR = false;
                    lrCmdTemp = "1221";
                    sendCMD("1221");
                    showTextToast("Turn Left");
                } else if (pos < range * 4 / 10 && !isR) {
                    isR = true;
                    isL = false;
                    lrCmdTemp = "1122";
                    sendCMD("1122");
                    showTextToast("Turn Right");
                }
                if (pos <= range * 6 / 10 && pos >= range * 4 / 10) {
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
        // Showing the wifi indicator makes draw use its down image; the null check covers calls
        // made before the buttons are registered.
        ImageButton btn = getButton("wifi");
        if (btn != null) {
            btn.isShow = true;
        }
    }

    @Override
    public void connectLEDOFF() {
        super.connectLEDOFF();
        // Hiding the indicator makes draw fall back to its up image.
        ImageButton btn = getButton("wifi");
        if (btn != null) {
            btn.isShow = false;
        }

    }

    @Override
    public void controlByGSensor(float x, float y, float z) {
        super.controlByGSensor(x, y, z);

        // When tilt control is off, the reading is only logged.
        if (!isEnabelGsensor) {
            Log.i("gsensor", String.format("gsensor:x=%.02f,y=%.02f,z=%.02f", x, y, z));
            return;
        }

        // ix and iy are the resting readings, and each axis has a dead zone of 2. With ix 3, an x
        // of 5 or more pushes the throttle ball down by half its travel, 1 or less pushes it up,
        // and anything in between returns it to orgRect.
        ix = 3;
        iy = 0;

        // Zero offsets make doMoveButton place the ball's edge exactly at the computed point
        // instead of offsetting it from a touch.
        devition = 0;
        devition_lr = 0;
        ImageButton btn;
        // Half of each travel; it is added to or subtracted from orgRect to push a ball toward one
        // end, where the clamp in doMoveButton stops it at the range edge.
        int MOVE_MAX_FB = (int) (getButton("car_range_fb").rect.height() - getButton("car_fb").rect.height()) / 2;
        int MOVE_MAX_RL = (int) (getButton("car_range_lr").rect.width() - getButton("car_lr").rect.width()) / 2;

        if ((x - ix) >= 2) {
            btn = getButton("car_fb");
            PointF curPos = new PointF(btn.orgRect.left, btn.orgRect.top + MOVE_MAX_FB);
            doMoveButton(btn, curPos);
        } else if ((x - ix) <= -2) {

            btn = getButton("car_fb");
            PointF curPos = new PointF(btn.orgRect.left, btn.orgRect.top - MOVE_MAX_FB);
            doMoveButton(btn, curPos);
        } else {
            btn = getButton("car_fb");
            PointF curPos = new PointF(btn.orgRect.left, btn.orgRect.top);
            doMoveButton(btn, curPos);
        }

        // The y reading drives the steering ball in the same way with iy 0: y of 2 or more moves
        // it right, and -2 or less moves it left.
        if ((y - iy) >= 2) {
            btn = getButton("car_lr");
            PointF curPos = new PointF(btn.orgRect.left + MOVE_MAX_RL, btn.orgRect.top);
            doMoveButton(btn, curPos);
            showTextToast("Move Right");
        } else if ((y - iy) <= -2) {
            btn = getButton("car_lr");
            PointF curPos = new PointF(btn.orgRect.left - MOVE_MAX_RL, btn.orgRect.top);
            doMoveButton(btn, curPos);
            showTextToast("Move Left");
        } else {
            btn = getButton("car_lr");
            PointF curPos = new PointF(btn.orgRect.left, btn.orgRect.top);
            doMoveButton(btn, curPos);
        }
    }

    /**
     * Activity that handles photo, video and review releases; set through setContext.
     */
    public SDLActivity parent;

    public void setContext(SDLActivity context) {

        parent = context;
    }

    /**
     * Scanner client that disconnects itself once a scan completes.
     */
    final MediaScannerConnection msc = new MediaScannerConnection(getContext(), new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            msc.disconnect();
        }
    });
    private int preGear = 5;

    /**
     * Power bar fraction from 0 to just under 1, set by setPower and used by draw to scale
     * value_pw's width.
     */
    private float pwV = 0;

    public void setPower(String v) {
        if (v == null) return;
        if (v.length() <= 0) return;
        try {
            // Values containing s are ignored; others are parsed as an integer and mapped linearly
            // so that 512 gives 0 and 720 gives 100. For example, 616 gives 50, making pwV 0.5.
            // Readings at or above 720 clamp to 99.9 and those below 512 clamp to 0, and text that
            // does not parse throws inside the try and leaves pwV unchanged.
            if (!v.contains("s")) {
                float pw = (Integer.valueOf(v).intValue() - 512.0f) * 100 / 208;
                if (pw >= 100) {
                    pw = 99.9f;
                }
                if (pw <= 0) {
                    pw = 0;
                }
                if (pw < 0 || pw > 100) return;
                pwV = pw / 100;
            }
        } catch (Exception ex) {
        }
    }

    Toast toast = null;

    void showTextToast(String msg) {
    }

    /**
     * Appends the content with a CRLF line end, creating the file if it is missing; IO errors are
     * printed rather than thrown, and the writer is flushed and closed in finally.
     */
    private void saveAsFileWriter(String file, String content) {
        FileWriter fwriter = null;
        try {
            // true = append file
            fwriter = new FileWriter(file, true);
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
