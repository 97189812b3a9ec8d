/*
 * Provides a shared base for the app's screens. On create it keeps itself as context, syncs a
 * static connection flag, registers a connectivity receiver and keeps the screen on; the flag is
 * shared by every instance, and initActivity runs again when the connection returns. Banner ads
 * are cached in a static list and drawn on the activity's handler, which also retries failed
 * requests. It also moves a focus frame to focused views, debounces clicks, checks for and
 * installs updates, exits on a double back press and manages one scrolling caption, with lifecycle
 * callbacks pausing and releasing the header, receiver and pending messages.
 */
package com.elnodex.tvapp.view;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.ihu11.metro.flow.FlowView;
import com.elnodex.tvapp.MainActivity;
import com.elnodex.tvapp.R;
import com.elnodex.tvapp.entity.AdDataDTO;
import com.elnodex.tvapp.entity.AdResult;
import com.elnodex.tvapp.entity.AdvertisementTO;
import com.elnodex.tvapp.entity.AppUpdata;
import com.elnodex.tvapp.entity.Result;
import com.elnodex.tvapp.enums.AdTypeEnum;
import com.elnodex.tvapp.http.AdOkHttp;
import com.elnodex.tvapp.http.HttpCallBack;
import com.elnodex.tvapp.http.HttpFileCallBack;
import com.elnodex.tvapp.http.NetworkUtils;
import com.elnodex.tvapp.http.OkHttp;
import com.elnodex.tvapp.utils.ImageUtil;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;
import com.elnodex.tvapp.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 单个模块BaseActivity类. <br>
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    private static String TAG = "BaseActivity";

    // 广播同步更新的网络状态
    public static boolean IS_CONNECT = true;

    /**
     * 上下文
     */
    protected Context mContext;

    /**
     * Same object as mContext, typed as Activity so the permission request in the update dialog
     * can take it.
     */
    protected Activity mActivity;

    /**
     * 上次短暂时间内点击控件的id
     */
    private int oldId = -1;

    /**
     * 记录上次点击时间
     */
    private long lastClickTime = 0;

    /**
     * 按钮连点，设置时间间隔
     */
    private final int MIN_CLICK_DELAY_TIME = 500;
    private View clickView;

    /**
     * Rebuilt on every startUpload call; the download callbacks show, advance and dismiss the most
     * recent one.
     */
    private ProgressDialog progressDialog;

    /**
     * At most one caption is held. onPause removes it and clears this field, so a resumed screen
     * shows no caption until addCustomScrollBar with a view group runs again.
     */
    private CustomScrollBar customScrollBar;

    /**
     * banner广告数据
     */
    public static List<AdDataDTO.PosListDTO.AdsDTO> bannerDatas;

    /**
     * The view that setBanner fills. getBannerList overwrites it with its argument, so the
     * no-argument overload sets it to null and the callbacks then skip all view work.
     */
    public AutoSlideView banner;

    /**
     * 流动框
     */
    public FlowView flowView = null;

    /**
     * 顶层状态栏
     */
    public LayoutHeader header = null;

    /**
     * Set by backPressed and cleared two seconds later from a Timer thread, not from the main
     * thread.
     */
    protected boolean backPressedOnce = false;
    /**
     * 吐出框
     */
    private MyToast myToast = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        // findViewById only finds the header if a content view holding that id is already set when
        // this runs; otherwise header stays null and every header call in this class is skipped.
        header = findViewById(R.id.header);
        // 注册广播
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // 同步网络状态
        setNetWorkStatus(NetworkUtils.isNetworkConnected(this));
        // IS_CONNECT was synced just above with the current state; from here on the receiver keeps
        // it current until onDestroy unregisters it.
        registerReceiver(receiver, intentFilter);
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tearing the caption down on every pause means it never keeps running behind another
        // screen.
        if (customScrollBar != null) {
            customScrollBar.remove();
            customScrollBar = null;
        }
    }

    @Override
    protected void onResume() {
        //更新当前context
        IntentUtil.setNowContext(this);
        super.onResume();
        // The header is told it is running while visible; onStop sets the opposite, so the two
        // calls bracket the visible period.
        if (header != null) {
            header.setStop(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (header != null) {
            header.setStop(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        if (header != null) {
            header.destroy();
        }
        // Dropping all handler messages cancels a queued banner refresh or five-second retry,
        // which would otherwise call setBanner or getBannerList on a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }


    /**
     * Empty hook for subclasses. setNetWorkStatus calls it each time the connection goes from lost
     * to available, so an override may run many times per screen.
     */
    public void initActivity() {
        // 界面网络请求/数据初始化开放
    }

    /**
     * 点击事件.
     */
    @Override
    public void onClick(View v) {
        //针对短暂时间内多次连点
        avoidDouleClick(v);

    }

    /**
     * Passing null clears banner, so the request only fills the static cache and no view is
     * updated.
     */
    public void getBannerList() {
        getBannerList(null);
    }

    /**
     * When bannerDatas is already cached, the callback's start runs at once and no request is
     * sent; otherwise one banner position of rotation type, with the fixed arguments shown, is
     * posted through AdOkHttp.
     */
    public void getBannerList(AutoSlideView banner) {
        this.banner = banner;
        HttpCallBack<AdResult<AdDataDTO>> httpCallBack = new HttpCallBack<AdResult<AdDataDTO>>() {

            // Only the first position's ads are kept, in the static bannerDatas shared by all
            // screens. start then refreshes the view even when the list is null, which gives an
            // empty banner, and a later call will request again.
            @Override
            public void success(AdResult<AdDataDTO> result) {
                // A null or empty position list leaves no banner data, as a position without ads does.
                List<AdDataDTO.PosListDTO> posList = result.getData().getPosList();
                bannerDatas = posList == null || posList.isEmpty() ? null : posList.get(0).getAds();
                start();
            }

            @Override
            public void error(AdResult<AdDataDTO> result) {
                // With no banner view the failure is ignored completely, including the retry.
                if (BaseActivity.this.banner == null) {
                    return;
                }
                BaseActivity.this.banner.setBackgroundResource(R.drawable.banner_error);
                Logger.e(TAG, "GetBannerInfo-->" + result);
                Logger.d(TAG, "获取banner数据失败，重新获取");
                Utils.closeDialog();
                // A status equal to 501 stops here with the error image left in place; any other
                // failure queues one retry five seconds later.
                if (result.getStatus() != null && result.getStatus().equals(501)) {
                    return;
                }
                // Removing an older pending retry first keeps at most one GET_BANNER message
                // queued, however many failures arrive.
                if (handler.hasMessages(GET_BANNER)) {
                    handler.removeMessages(GET_BANNER);
                }
                handler.sendEmptyMessageDelayed(GET_BANNER, 5000);
            }

            @Override
            public void start() {
                Utils.closeDialog();
                if (BaseActivity.this.banner == null) {
                    return;
                }
                // Clears the error background, then posts UPDATA_BANNER so setBanner runs on the
                // handler's thread rather than inside the callback.
                BaseActivity.this.banner.setBackgroundResource(0);
                handler.sendEmptyMessage(UPDATA_BANNER);
            }
        };
        if (bannerDatas != null) {
            httpCallBack.start();
            return;
        }
        AdvertisementTO.AdPosInfoListDTO adPosInfoListBean =
                new AdvertisementTO.AdPosInfoListDTO(AdvertisementTO.AdPosInfoListDTO.BANNER, AdTypeEnum.ROTATION.getType(), 5);
        AdvertisementTO advertisementTO = new AdvertisementTO();
        advertisementTO.getAdPosInfoList().add(adPosInfoListBean);
        AdOkHttp.post().setParams(advertisementTO).build(httpCallBack);
    }

    public MyToast getToast(int type, int length) {
        if (myToast == null) {
            myToast = new MyToast(mContext, type, length);
        }
        return myToast;
    }

    /**
     * Message codes for handler: UPDATA_BANNER redraws from bannerDatas, GET_BANNER repeats the
     * request for the current banner view.
     */
    private final int UPDATA_BANNER = 1;
    private final int GET_BANNER = 2;

    /**
     * Rebuilds the slides from the cached list, one ImageView per ad loaded from its material
     * image URL, then passes them with the indicator dot sizes and spacing to the banner and
     * restarts scrolling. With a null list the banner gets an empty view list.
     */
    public void setBanner() {
        if (banner == null) {
            return;
        }
        banner.init(true);
        List<View> bannerViews = new ArrayList<>();
        if (bannerDatas != null) {
            for (int i = 0; i < bannerDatas.size(); i++) {
                Utils.showDialog(mContext, "加载中...");
                ImageView imageView = new ImageView(this);
                new ImageUtil().load(bannerDatas.get(i).getMaterial().getImageUrl(), imageView);
                bannerViews.add(imageView);
            }
        }
        // Dimensions are truncated to whole pixels; the same sm_20 value sets both the unselected
        // dot size and the spacing.
        int ball = (int) getResources().getDimension(R.dimen.sm_20);
        int selectBall = (int) getResources().getDimension(R.dimen.sm_34);
        int space = (int) getResources().getDimension(R.dimen.sm_20);
        banner.setData(bannerViews, R.drawable.ball_drawable, ball, selectBall, space);
        banner.startScroll();
        Utils.closeDialog();
    }

    /**
     * Built without an explicit looper while the activity is being constructed, so messages run on
     * that thread; onDestroy clears its queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_BANNER:
                    Log.d(TAG, "handleMessage: " + msg.obj);
                    setBanner();
                    break;
                case GET_BANNER:
                    // 重新获取时保留当前的banner控件
                    getBannerList(banner);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each call builds a new FlowView and replaces the field, so onFocusChange only moves the most
     * recent one.
     */
    public void addFlowView(ViewGroup viewGroup) {
        viewGroup.addView(createFlowView());
    }

    public FlowView createFlowView() {
        flowView = new FlowView(this);
        // Colors and stroke width are passed as resource ids, while the radius is passed as a
        // resolved dimension value.
        flowView.setRectColor(R.color.white, R.color.flow_shadow);
        flowView.setStrokeWidth(R.dimen.sm_8);
        flowView.setDefaultRadius(getResources().getDimension(R.dimen.sm_10));
        return flowView;
    }

    /**
     * 防短暂时间内多次连点
     *
     * @param v
     */
    public void avoidDouleClick(View v) {
        clickView = v;
        // The first click ever records its id and time. oldId is set only here, so later clicks on
        // views with other nonzero ids change nothing.
        if (oldId == -1) {
            // 第一次
            lastClickTime = SystemClock.elapsedRealtime();
            oldId = v.getId();
        } else {
            // A repeat click on the same id within 500 ms sets that view's id to 0, so its next
            // click no longer matches oldId and goes to the restore branch. Example: id 7 clicked
            // at 1000 ms and again at 1300 ms gives 300 < 500, so the id becomes 0; the next click
            // sees id 0 and gets 7 back.
            if (v.getId() == oldId) {
                // 同身份.控件,才有反应
                long currentTime = SystemClock.elapsedRealtime();
                if ((currentTime - lastClickTime) < MIN_CLICK_DELAY_TIME) {
                    v.setId(0);//短暂时间内，设置该点击控件为0
                }
                lastClickTime = currentTime;
            } else {
                if (v.getId() == 0) {
                    // 恢复连点状态
                    lastClickTime = SystemClock.elapsedRealtime();
                    v.setId(oldId);
                }
            }
        }
    }

    /**
     * 流动框焦点改变.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Logger.d(TAG, "onFocusChange-->" + v);
        // Without a focus frame nothing happens, not even the banner pause or resume.
        if (flowView == null) {
            return;
        }
        if (hasFocus) {
            // Smoothing is turned off before the move, so the frame jumps to the newly focused
            // view at scale 1.
            flowView.setSmooth(false);
            flowView.moveTo(v, 1f);
            if (v.getId() == R.id.banner_box) {
                // Focus on banner_box pauses auto-scroll and losing it restarts it; any exception
                // from the banner, including a null banner field, is swallowed.
                try {
                    banner.pauseScroll();
                } catch (Exception e) {
                }
            }
        } else {
            if (v.getId() == R.id.banner_box) {
                try {
                    banner.startScroll();
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Reads the "channel" string from the application's manifest meta-data. A missing package
     * gives an empty string; a missing key gives whatever Bundle.getString returns for it.
     */
    public String getChannel(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return appInfo.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Shows the "already latest" toast and passes no follow-up callback.
     */
    public void checkVersion() {
        checkVersion(true, null);
    }
    /**
     * Fetches version info for this build's channel. An update is offered whenever the server
     * version string differs from the installed one by exact comparison, so an older server
     * version also triggers it.
     */
    public void checkVersion(boolean showLatestToast, CustomDialog.CallBack callBack) {
        final String appVersion = Utils.getVersion(this);
        OkHttp.get("/TV/GetVersionInfo?channel=" + getChannel(mContext))
                .build(new HttpCallBack<Result<AppUpdata>>() {

                    @Override
                    public void success(Result<AppUpdata> result) {
                        // A null update type means nothing is offered: the dialog closes and the
                        // flow continues through callBack.
                        if (result.getData().getTvUpdateType() == null) {
                            Utils.closeDialog();
                            if (callBack != null) {
                                callBack.next();
                            }
                            return;
                        }
                        // Type 0 marks the update optional: MainActivity.needCheckVersion is
                        // cleared and a cancel button is added; type 1 makes the dialog impossible
                        // to cancel.
                        if (result.getData().getTvUpdateType() == 0) {
                            MainActivity.needCheckVersion = false;
                        }
                        Utils.closeDialog();
                        if (appVersion == null || !appVersion.equals(result.getData().getTvVersion())) {
                            CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                            builder.setTitle("发现新版本：V" + result.getData().getTvVersion());
                            builder.setMessage(result.getData().getTvDescription());
                            builder.setPositiveButton("更新"
                                    , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Storage permission is requested only when write
                                            // access is missing; request code 1 reaches
                                            // onRequestPermissionsResult, which just defers to the
                                            // superclass.
                                            String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                                            //检测是否有写的权限
                                            int permission = ActivityCompat.checkSelfPermission(getApplication(),
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                            if (permission != PackageManager.PERMISSION_GRANTED) {
                                                ActivityCompat.requestPermissions(mActivity,PERMISSIONS_STORAGE,1);
                                                // 没有写的权限，去申请写的权限，会弹出对话框
                                            }
                                            startUpload(result.getData().getTvUpdateUrl());
                                        }
                                    });
                            if (result.getData().getTvUpdateType() == 0) {
                                builder.setNegativeButton("取消"
                                        , new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                if (callBack != null) {
                                                    callBack.next();
                                                }
                                            }
                                        });
                            }
                            // In the dialog branch callBack is handed to the dialog instead of
                            // being called here; every other success and error path calls next
                            // directly.
                            CustomDialog customDialog = builder.create();
                            if (result.getData().getTvUpdateType() == 1) {
                                customDialog.setCanCancel(false);
                            }
                            customDialog.setCallBack(callBack);
                            customDialog.show();
                        } else {
                            if (callBack != null) {
                                callBack.next();
                            }
                            if (showLatestToast) {
                                Utils.toast("当前已是最新版本");
                            }
                        }
                    }

                    @Override
                    public void error(Result<AppUpdata> result) {
                        Utils.closeDialog();
                        if (callBack != null) {
                            callBack.next();
                        }
                    }
                });
    }

    /**
     * A file already at the computed save path is installed at once; otherwise the URL is
     * downloaded to that path and installed on success.
     */
    public void startUpload(String url) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载新版本");
        progressDialog.setCancelable(false);
        String savePath = Utils.getSaveFilePath(url);
        File newFile = new File(savePath);
        if (newFile.exists()) {
           installApk(savePath);
        } else {
            OkHttp.downFile(url, savePath).down(new HttpFileCallBack() {
                @Override
                public void start(long fileSize) {
                    Logger.d(TAG, "开始下载" + fileSize);
                    // The maximum is 100, so the progress values reported by the download are
                    // shown as percentages.
                    progressDialog.setMax(100);
                    progressDialog.show();
                }

                @Override
                public void progress(int progress) {
                    Logger.d(TAG, "正在下载" + progress);
                    progressDialog.setProgress(progress);
                }

                @Override
                public void success(File file) {
                    Logger.d(TAG, "下载完成");
                    // The dialog is dismissed before installing, and end dismisses it again once
                    // the download finishes.
                    progressDialog.dismiss();
                    installApk(savePath);
                    Utils.toast("下载完成");
                }

                @Override
                public void error(String error) {
                    Logger.d(TAG, "下载失败");
                    progressDialog.dismiss();
                }

                @Override
                public void end() {
                    Logger.d(TAG, "下载结束");
                    progressDialog.dismiss();
                }
            });
        }

    }

    /**
     * From Android O on, installing needs the user to allow unknown sources for this app; if that
     * is not yet allowed, the settings screen for this package opens instead and nothing is
     * installed by this call. Earlier versions install directly.
     */
    private void installApk(String savePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                Utils.installApk(BaseActivity.this, savePath);
            } else {
                //请求安装未知应用来源的权限
                Uri packageURI = Uri.parse("package:" + getApplicationContext().getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 10086);

            }
        } else {
            Utils.installApk(BaseActivity.this, savePath);
        }
    }

    /**
     * 连续按两次返回键就退出
     */
    protected void backPressed() {
        // A second press while the flag is still set ends the process. Each press starts its own
        // Timer that clears the flag 2000 ms later.
        if (backPressedOnce) {
            System.exit(0);
        }
        Utils.shortToast("再按一次退出App");
        backPressedOnce = true;
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Each live instance has its own receiver, but all write the one static IS_CONNECT, so the
     * toast and initActivity happen only in whichever receiver first sees a change.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        // 重写接收广播的对象
        @Override
        public void onReceive(Context context, Intent intent) {
            // 同步网络情况
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager
                    .getActiveNetworkInfo();
            // 修改isconnect标志位
            setNetWorkStatus(networkInfo != null && networkInfo.isConnected());
            if (header != null) {
                // 网络状态ui修改
                header.setNetWorkConnected(IS_CONNECT);
            }
        }
    };

    /**
     * Toasts and calls initActivity only on a change of state. Example: flag true, report false,
     * so the flag turns false and the warning shows; false again shows nothing; then true sets the
     * flag, toasts and calls initActivity. The header is refreshed every time.
     */
    public void setNetWorkStatus(boolean connectStatus) {
        // 修改isconnect，同时显示提示语
        if (connectStatus) {
            if (!IS_CONNECT) {
                IS_CONNECT = true;
                Utils.systemToast(mContext, "网络已连接");
                initActivity();
            }
        } else {
            if (IS_CONNECT) {
                IS_CONNECT = false;
                Utils.systemToast(mContext, "您当前未连接网络，请检查网络设置");
            }
        }
        if (header != null) {
            header.setNetWorkConnected(IS_CONNECT);
        }
    }

    public abstract ViewGroup getCustomScrollBarViewGroup();

    /**
     * 添加跑马灯
     */
    public void addCustomScrollBar(String content) {
        // Only updates an existing caption: it is stopped through its surface callback, given the
        // new text and a count of 1, then restarted with a null holder. With no caption, as after
        // onPause, nothing happens.
        if (customScrollBar != null) {
            customScrollBar.surfaceDestroyed(null);
            customScrollBar.setText(content);
            customScrollBar.setTimes(1);
            customScrollBar.surfaceCreated((SurfaceHolder) null);
        }
    }

    /**
     * 添加跑马灯
     * @param content
     */
    public void addCustomScrollBar(ViewGroup viewGroup, String content) {
        if (viewGroup == null) {
            return;
        }
        // A new caption is always created. removeView only takes the old one out if it was added
        // to this same group.
        if (customScrollBar == null) {
            customScrollBar = createCustomScrollBar(content);
        } else {
            viewGroup.removeView(customScrollBar);
            customScrollBar = createCustomScrollBar(content);
        }
        viewGroup.addView(customScrollBar);
    }

    private CustomScrollBar createCustomScrollBar(String content) {
        //创建跑马灯布局并设置内容
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The caption is found by id in the inflated layout; remove runs on the fresh caption
        // before its text is set, the same call onPause uses to tear one down.
        View view = inflater.inflate(R.layout.layout_caption, null);
        CustomScrollBar customScrollBar = view.findViewById(R.id.caption);
        customScrollBar.remove();
        customScrollBar.setText(content);
        return customScrollBar;
    }

    /**
     * Returns the frame from the latest createFlowView, or null if none was created.
     */
    public FlowView getFlowView() {
        return flowView;
    }

    /**
     * Only defers to the superclass, so the storage request from the update dialog gets no extra
     * handling here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
