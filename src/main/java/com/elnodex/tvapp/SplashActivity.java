/*
 * Runs the launch screen: it asks the ad service for one open-screen ad, shows it in fullScreenAd,
 * then opens MainActivity and closes itself. Each outcome shown here (no ad, request error, or the
 * ad's end callback) reaches MainActivity the same way. Each sends GET_INFO_SUCCESS to the
 * handler, so loadMainUI runs on the main thread. The remote keys DPAD_CENTER, ENTER and BACK call
 * fullScreenAd.finish(). onDestroy drops any pending handler messages.
 */
package com.elnodex.tvapp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnodex.tvapp.entity.AdDataDTO;
import com.elnodex.tvapp.entity.AdResult;
import com.elnodex.tvapp.entity.AdvertisementTO;
import com.elnodex.tvapp.enums.AdTypeEnum;
import com.elnodex.tvapp.http.AdOkHttp;
import com.elnodex.tvapp.http.HttpCallBack;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;
import com.elnodex.tvapp.utils.Utils;
import com.elnodex.tvapp.view.BaseActivity;
import com.elnodex.tvapp.view.FullScreenAd;

import java.util.List;

/**
 * 启动屏界面
 */
public class SplashActivity extends BaseActivity {

    private static final int GET_INFO_SUCCESS = 0;
    private static final int SET_BACKGROUND = 1;
    private static final int COUNT_DOWN = 2;


    protected static final String TAG = "SplashActivity";
    @BindView(R.id.splash)
    RelativeLayout splash;
    @BindView(R.id.full_screen_ad)
    FullScreenAd fullScreenAd;

    private Integer countDownTime = 3; // 倒计时秒数
    private Boolean isAutoSkip = false; // 是否自动跳过 默认不跳过

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentUtil.setNowContext(this);
        setContentView(R.layout.splash);
        ButterKnife.bind(this);
        initData();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Created as the activity is constructed on the main thread, so its messages run there. Only
     * GET_INFO_SUCCESS does anything. SET_BACKGROUND returns at once, and other codes match no
     * case.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            switch (msg.what) {
                case SET_BACKGROUND:
                    return;
                case GET_INFO_SUCCESS:
                    loadMainUI();
                    return;

            }
        }

    };

    /**
     * finish() takes the splash off the back stack, so back from MainActivity does not return
     * here. The loading dialog is closed on every way out.
     */
    private void loadMainUI() {
        Utils.closeDialog();
        IntentUtil.showIntent(MainActivity.class);
        finish();
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping all pending messages stops a late ad result or end callback from opening
        // MainActivity after this screen is gone.
        handler.removeCallbacksAndMessages(null);
    }


    @Override
    public void onBackPressed() {
        // Back ends the whole process, not just this activity.
        System.exit(0);
    }

    private void initData() {
        // Both requests start from onCreate. getData shows the loading dialog, which the ad
        // success path or loadMainUI closes later.
        getData();
        getBannerList();
    }

    // 获取开屏数据
    private void getData() {
        // Builds one position entry of the open-screen ad type in ROTATION mode.
        AdvertisementTO.AdPosInfoListDTO listDTO = new AdvertisementTO.AdPosInfoListDTO(
                AdvertisementTO.AdPosInfoListDTO.ROTATION,
                AdTypeEnum.OPEN_SCREEN.getType(),
                1
        );

        AdvertisementTO advertisementTO = new AdvertisementTO();
        advertisementTO.getAdPosInfoList().add(listDTO);
        Utils.showDialog(mContext);
        AdOkHttp.post()
                .setParams(advertisementTO)
                .build(new HttpCallBack<AdResult<AdDataDTO>>() {
            @Override
            public void success(AdResult<AdDataDTO> res) {
                // A null or empty position list or ad list skips the ad and goes straight to the
                // main screen. Only the first position and its first ad are used.
                List<AdDataDTO.PosListDTO> posList = res.getData().getPosList();
                if (posList == null || posList.isEmpty()) {
                    handler.sendEmptyMessage(GET_INFO_SUCCESS);
                    return;
                }
                List<AdDataDTO.PosListDTO.AdsDTO> ads = posList.get(0).getAds();
                if (ads == null || ads.isEmpty()) {
                    handler.sendEmptyMessage(GET_INFO_SUCCESS);
                    return;
                }
                AdDataDTO.PosListDTO.AdsDTO adsDTO = ads.get(0);
                String url = adsDTO.getMaterial().getImageUrl();
                // initContent is called only after the URL, auto-skip flag, countdown and end
                // callback have all been set on fullScreenAd.
                fullScreenAd.setAdUrl(url);
                fullScreenAd.setAutoSkip(adsDTO.getIsAutoSkip());
                fullScreenAd.setCountDownTime(adsDTO.getCountDown());
                fullScreenAd.setCallBack(new FullScreenAd.CallBack() {
                    @Override
                    public void end() {
                        handler.sendEmptyMessage(GET_INFO_SUCCESS);
                    }
                });
                fullScreenAd.initContent();
                // The dialog closes once the ad is set up. The ad's end callback later leads to
                // loadMainUI, which closes it again.
                Utils.closeDialog();
            }

            @Override
            public void error(AdResult<AdDataDTO> res) {
                // A failed request skips the ad and goes to the main screen, just as when no ad is
                // returned.
                handler.sendEmptyMessage(GET_INFO_SUCCESS);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Most keys only log and fall through to the default handling at the bottom. Only
        // DPAD_CENTER, BACK and ENTER end the ad.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP: {
                Logger.d(TAG, "up--->");
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN: {
                        Logger.d(TAG, "down--->");
                        break;
                    }
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_LEFT: {
                Logger.d(TAG, "left--->");
                break;
            }
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                Logger.d(TAG, "right--->");
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER: {
                Logger.d(TAG, "enter--->");
                fullScreenAd.finish();
                return super.onKeyDown(keyCode, event);
            }
            case KeyEvent.KEYCODE_PAGE_DOWN: {
                Logger.d(TAG, "page down--->");
                break;
            }
            case KeyEvent.KEYCODE_PAGE_UP: {
                Logger.d(TAG, "page up--->");
                break;
            }
            case KeyEvent.KEYCODE_SETTINGS: {
                Logger.d(TAG, "setting--->");
                break;
            }
            case KeyEvent.KEYCODE_INFO: {
                Logger.d(TAG, "info--->");
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                Logger.d(TAG, "voice down--->");
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP: {
                Logger.d(TAG, "voice up--->");
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_MUTE: {
                Logger.d(TAG, "voice mute--->");
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS: {
                Logger.d(TAG, "page up--->");
                break;
            }
            case KeyEvent.KEYCODE_MEDIA_NEXT: {
                Logger.d(TAG, "page down--->");
                break;
            }
            case KeyEvent.KEYCODE_BACK: {
                Logger.d(TAG, "back--->");
                fullScreenAd.finish();
                // BACK finishes the ad and returns false without calling super, so this method
                // reports the key as not handled.
                return false;
            }
            case KeyEvent.KEYCODE_ENTER: {
                Logger.d(TAG, "enter--->");
                fullScreenAd.finish();
                // ENTER breaks instead of returning, so it still reaches super.onKeyDown below.
                break;
            }
            case KeyEvent.KEYCODE_0: {
                Logger.d(TAG, "0--->");
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public ViewGroup getCustomScrollBarViewGroup() {
        // Returns null, because this screen supplies no container for a flow view.
        return null;
    }
}
