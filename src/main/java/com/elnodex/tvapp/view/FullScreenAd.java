/*
 * Shows a full-screen ad image with a count-down label that changes each second, and reports the
 * end through CallBack.end(). Constructors inflate the layout and call initContent, but the URL
 * and callback are set afterwards, so a caller sets them and then calls initContent again. The
 * count-down runs as COUNT_DOWN messages on MyHandler, each posting the next a second later until
 * 0, when END is posted.
 */
package com.elnodex.tvapp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnodex.tvapp.R;
import com.elnodex.tvapp.utils.ImageUtil;
import com.elnodex.tvapp.utils.IntentUtil;

public class FullScreenAd extends RelativeLayout {
    private String TAG = "FullScreenAd";

    private TextView mTextView;

    private String adUrl;
    /**
     * Seconds left. Each tick decrements it and nothing resets it, so a second start continues
     * from what is left.
     */
    private Integer countDownTime = 3;
    /**
     * When true, the label has no skip hint and finish() does nothing.
     */
    private Boolean isAutoSkip = false;
    private CallBack callBack;

    ImageView adImage;
    TextView adText;
    RelativeLayout adBox;

    public interface CallBack{
        void end();
    }

    public FullScreenAd(Context context) {
        super(context);
        initView();
    }

    public FullScreenAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FullScreenAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public FullScreenAd(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void initView(){
        // Inflates through the context from IntentUtil.getNowContext() rather than the view's own
        // context, attaching the layout as children of this view.
        LayoutInflater.from(IntentUtil.getNowContext())
                .inflate(R.layout.layout_full_screen_ad, this);
        findById();
        initContent();
    }

    public void initContent(){
        // With no URL the ad ends at once, but only a callback already set is told. During
        // construction both are still null, so nothing happens then.
        if (adUrl == null){
            if (callBack != null){
                callBack.end();
            }
        } else {
            // The image loads asynchronously, and the count-down starts without waiting for it.
            new ImageUtil().load(adUrl, new ImageUtil.LoadBack() {
                @Override
                public void onResourceReady(Drawable d) {
                    adImage.setImageDrawable(d);
                }
            });
            handler.sendEmptyMessage(MyHandler.COUNT_DOWN);
        }

    }

    private void findById(){
        adImage = findViewById(R.id.ad_image);
        adText = findViewById(R.id.ad_text);
        adBox = findViewById(R.id.ad_box);
    }

    public void setCountDownTime(Integer countDownTime){
        this.countDownTime = countDownTime;
    }

    public void setAutoSkip(Boolean autoSkip) {
        this.isAutoSkip = autoSkip;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * With auto-skip on, this does nothing and the ad ends only when the count reaches 0. That
     * matches the skip hint being shown only when auto-skip is off. Only a count-down still running
     * is ended, so end() runs once per ad.
     */
    public void finish(){
        if (!this.isAutoSkip && handler.hasMessages(MyHandler.COUNT_DOWN)){
            handler.removeMessages(MyHandler.COUNT_DOWN);
            handler.sendEmptyMessage(MyHandler.END);
        }
    }

    private final int UPDATE_TIME = 1;

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that builds the
     * view, which must have one.
     */
    public MyHandler handler = new MyHandler();

    private class MyHandler extends Handler {

        private static final int COUNT_DOWN = 0;
        private static final int END = 1;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case COUNT_DOWN:
                    // Example with a start of 3: ticks show 3S, 2S, 1S and 0S about a second
                    // apart, then END follows.
                    String countStr = countDownTime + "S";
                    if (!isAutoSkip) {
                        countStr += " 点击确认键跳过";
                    }

                    adText.setText(countStr);
                    if (countDownTime.equals(0)){
                        handler.sendEmptyMessage(END);
                    } else {
                        countDownTime--;
                        handler.sendEmptyMessageDelayed(COUNT_DOWN, 1000);
                    }
                    break;
                case END:
                    // Drops any pending tick so the label stops changing after the ad ends.
                    handler.removeMessages(COUNT_DOWN);
                    if (callBack != null){
                        callBack.end();
                    }
                    break;
            }
        }
    }





}
