/*
 * Builds a banner screen for a TV-style activity. onCreate inflates the layout, binds the three
 * view fields, adds the base class's FlowView to the outer container and fills the slide view
 * through getBannerList. initActivity later gives the banner box focus and moves the FlowView onto
 * it. onKeyDown handles back itself, while other remote keys are only logged and then passed on.
 */
package com.elnodex.tvapp;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ihu11.metro.flow.FlowView;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;
import com.elnodex.tvapp.view.AutoSlideView;
import com.elnodex.tvapp.view.BaseActivity;

public class BannerActivity extends BaseActivity {
    private static final String TAG = "BannerActivity";
    @BindView(R.id.banner_box)
    RelativeLayout bannerBox;
    @BindView(R.id.banner_activity)
    RelativeLayout bannerActivity;
    @BindView(R.id.activity_banner__banner)
    AutoSlideView banner;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is inflated and bound before super.onCreate runs, so the ButterKnife fields
        // are already set while base-class setup executes.
        setContentView(R.layout.activity_banner);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        mContext = this;
        // The FlowView comes from the base class and goes into the same container that
        // getCustomScrollBarViewGroup returns.
        FlowView flowView = super.createFlowView();

        //在布局增加自定义view
        bannerActivity.addView(flowView);

        // Any exception while loading banner data or wiring focus abandons this screen's setup and
        // calls showIntent with MainActivity instead.
        try {
            initView();

        } catch (Exception e){
            IntentUtil.showIntent(MainActivity.class);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause(){
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, not only on creation, so IntentUtil is handed this activity
        // again each time it returns to the foreground.
        IntentUtil.setNowContext(this);

        Logger.d(TAG, "前台显示中~~~~~~~~~~~~~~~~~~~");
    }

    @Override
    public ViewGroup getCustomScrollBarViewGroup(){
        return findViewById(R.id.banner_activity);
    }

    @Override
    public void initActivity() {
        FlowView flowView = super.flowView;
        // The focus request and move are posted rather than run directly, so they execute on the
        // UI thread after pending layout work, once bannerBox has its position.
        bannerBox.post(new Runnable() {
            @Override
            public void run() {
                bannerBox.requestFocus();
                flowView.moveTo(bannerBox, 1.0f);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here: backPressed runs and false is returned without reaching
            // super.onKeyDown. Every other key below only logs and falls through to the base
            // handler.
            case KeyEvent.KEYCODE_BACK:
                super.backPressed();
                return false;
            case KeyEvent.KEYCODE_0:
                Logger.d(TAG, "0--->");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:// 上方向键
                Logger.d(TAG, "up--->");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN){
                    Logger.d(TAG, "down--->");

                }
                break;// 下方向键

            case KeyEvent.KEYCODE_DPAD_LEFT:
                // 左方向键
                Logger.d(TAG, "left--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // 右方向键
                Logger.d(TAG, "right--->");
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER://确定键enter


                Logger.d(TAG, "enter--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:

                Logger.d(TAG, "voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.d(TAG, "voice down--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                Logger.d(TAG, "voice mute--->");
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
                Logger.d(TAG, "page up--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Logger.d(TAG, "page up--->");
                break;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Logger.d(TAG, "page down--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
                Logger.d(TAG, "page down--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                Logger.d(TAG, "info--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                Logger.d(TAG, "setting--->");
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void initView() {
        //初始化数据
        getBannerList(banner);

        // The activity itself is the focus listener, so focus changes on the banner box go to its
        // inherited callback.
        bannerBox.setOnFocusChangeListener(this);


    }


}
