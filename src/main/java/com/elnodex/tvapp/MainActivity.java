/*
 * Runs the TV home screen that pairs the device with an account through a QR code and a
 * six-character safe code, then opens a WebSocket and moves on to the banner screen. Start-up goes
 * from onCreate or onResume to initActivity, which shows the privacy dialog until it is accepted
 * and then runs the version check through toCheckVersion; only after that does initView set up
 * focus, notices and pairing. Pairing fetches a bind code, draws it through the handler's
 * UPDATA_CODE message, then polls GET_BIND_INFO until the server reports the binding. The static
 * fields bindInfo, wsManager, needCheckVersion and showNotice outlive this instance, and the
 * handler's queue is cleared in onPause and onDestroy.
 */
package com.elnodex.tvapp;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.ihu11.metro.flow.FlowView;
import com.elnodex.tvapp.entity.BindInfo;
import com.elnodex.tvapp.entity.NoticeData;
import com.elnodex.tvapp.entity.Result;
import com.elnodex.tvapp.http.HttpCallBack;
import com.elnodex.tvapp.http.OkHttp;
import com.elnodex.tvapp.http.WsManager;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;
import com.elnodex.tvapp.utils.QRCode;
import com.elnodex.tvapp.utils.SPUtil;
import com.elnodex.tvapp.utils.Utils;
import com.elnodex.tvapp.view.AutoSlideView;
import com.elnodex.tvapp.view.BaseActivity;
import com.elnodex.tvapp.view.CircleImageViewDrawable;
import com.elnodex.tvapp.view.CustomDialog;
import com.elnodex.tvapp.view.LayoutHeader;
import com.elnodex.tvapp.view.PrivacyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;

public class MainActivity extends BaseActivity implements View.OnFocusChangeListener{
    /**
     * Set only after a successful GetBindInfo, connected with the returned access token; a failed
     * poll stops and clears any earlier instance.
     */
    public static WsManager wsManager;

    /**
     * Filled by GetBindCode with the token and safe code shown on screen; GetBindInfo then adds
     * access token, appid and nickname to this same object, so its token must be set before any
     * GET_BIND_INFO message runs.
     */
    public static BindInfo bindInfo;
    /**
     * Static, so it stays false after the first version check for the whole process. While it is
     * true, onResume does nothing, because onCreate has already started initActivity; once it is
     * false, only onResume starts it.
     */
    public static boolean needCheckVersion = true;
    @BindView(R.id.text_code_1)
    TextView textCode1;
    @BindView(R.id.lay_avatar)
    ImageView layAvatar;
    @BindView(R.id.header)
    LayoutHeader header;
    @BindView(R.id.activity_main_banner)
    AutoSlideView banner;
    @BindView(R.id.code_img)
    ImageView codeImg;
    @BindView(R.id.text_code_2)
    TextView textCode2;
    @BindView(R.id.text_code_4)
    TextView textCode4;
    @BindView(R.id.text_code_3)
    TextView textCode3;
    @BindView(R.id.text_code_5)
    TextView textCode5;
    @BindView(R.id.text_code_6)
    TextView textCode6;
    @BindView(R.id.banner_box)
    FrameLayout bannerBox;
    @BindView(R.id.app_item_2)
    RelativeLayout appItem2;
    @BindView(R.id.app_item_3)
    LinearLayout appItem3;
    @BindView(R.id.app_item_4)
    LinearLayout appItem4;
    @BindView(R.id.fl_main)
    FrameLayout flMain;
    /**
     * Compared with IntentUtil's now-context in the network error callbacks to decide whether
     * retries continue.
     */
    private Context mContext;
    private SharedPreferences sp;
    /**
     * Static, so the home screen's own request comes at most once per process, even when the
     * activity is recreated.
     */
    private static Boolean showNotice = true;

    private final String TAG = "MainActivity";


    /**
     * Each of the four views in itemViews reports here through setListener; this only logs.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
       Logger.d(TAG,"onFocusChange-->"+view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mContext = this;
        sp = getSharedPreferences("setting", Context.MODE_PRIVATE);

        // Registers this activity as the current one; the error callbacks stop scheduling retries
        // once the current context no longer matches mContext.
        IntentUtil.setNowContext(this);
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        checkPermission();

        // Attaches the focus-highlight flow view to the root frame and copies the base class's
        // instance into this class's own field, which initView uses to move the highlight onto
        // appItem4.
        addFlowView(flMain);
        flowView = super.flowView;

        // Default avatar drawn as a circle; the nickname goes on the header only after pairing
        // succeeds.
        Bitmap myImg = BitmapFactory.decodeResource(this.getResources(), R.drawable.default_avatar);
        Drawable avatarDrawable = new CircleImageViewDrawable(myImg);
        layAvatar.setImageDrawable(avatarDrawable);
        // Once a check has passed, onResume starts initActivity, so onCreate leaves it to onResume.
        if(needCheckVersion){
            initActivity();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        Logger.d(TAG, "前台显示中~~~~~~~~~~~~~~~~~~~");
        if(needCheckVersion){
            return;
        }
        // Each return to the foreground after a passed check restarts the whole flow, including a
        // fresh bind code, since onPause dropped any queued poll.
        this.initActivity();
    }




    /**
     * Loads the banner list on every call, then gates the rest on the stored privacy flag: false
     * or missing shows the dialog, whose Enter button calls toCheckVersion itself.
     */
    @Override
    public void initActivity(){
        getBannerList(banner);
        isCheckPrivacy = (boolean) SPUtil.get(this, SP_PRIVACY, false);
        if (!isCheckPrivacy) {
            this.showPrivacy();
        }else{
            toCheckVersion();
        }
    }

    /**
     * Shows the loading dialog, then either runs the version check, whose next() clears the static
     * flag before initView, or goes straight to initView when a check already passed in this
     * process.
     */
    public void toCheckVersion(){
        Utils.showDialog(mContext, "加载中...");
        if(needCheckVersion){
            this.checkVersion(false, new CustomDialog.CallBack() {
                @Override
                public void next() {
                    needCheckVersion = false;
                    initView();
                }
            });
        }else {
            this.initView();
        }
    }

    /**
     * Message what values for handler: UPDATA_CODE draws the code, GET_BIND_INFO runs one pairing
     * poll.
     */
    final private int UPDATA_CODE = 1;
    final private int GET_BIND_INFO = 2;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued poll so nothing touches the views of a destroyed screen.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the once-a-second polling while the screen is hidden; onResume starts pairing over
        // with a new code.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Created without a Looper argument, so it runs on the thread that builds the activity. Order
     * matters: setQRCode queues GET_BIND_INFO, which runs only after setCode has filled the six
     * boxes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATA_CODE:
                    setQRCode();
                    setCode();
                    break;
                case GET_BIND_INFO:
                    getBindinfo();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public ViewGroup getCustomScrollBarViewGroup() {
        // The base class uses flMain as the group for its custom scroll bar.
        return this.flMain;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    View[] itemViews;
    FlowView flowView;

    public void initView(){
        Utils.showDialog(mContext, "加载中...");
        // Only these four views get the focus listener; setListener reads this array, so it must
        // be set first.
        itemViews = new View[]{
                bannerBox, appItem2, appItem3, appItem4,
        };
        // Posted so it runs after layout: focus lands on appItem4 and the flow view moves onto its
        // measured bounds.
        appItem4.post(new Runnable() {
            @Override
            public void run() {
                appItem4.requestFocus();
                flowView.moveTo(appItem4, 1.0F);
            }
        });

        // Clipping to the outline rounds the banner's content; e.g. a 600 by 340 frame gets a
        // round rect from (0,0) to (600,340) with the sm_10 radius.
        bannerBox.setClipToOutline(true);
        bannerBox.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int curveRadius = (int) getResources()
                        .getDimension(R.dimen.sm_10);

                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),
                        curveRadius);
            }
        });

        // Listeners, notices and pairing start only now, after privacy and version checks have
        // both passed.
        setListener();
        initNotice();
        getBindCode();
    }

    /**
     * The flag is cleared before the request, so the call when the home screen is set up asks at
     * most once per process. The app_item_2 click sets the flag again and asks each time.
     */
    private void initNotice() {
        if(showNotice){
            showNotice=false;
            // Any non-empty list becomes one CustomDialog with a title and content entry per
            // notice; a null or empty list shows nothing.
            OkHttp.get("/TV/GetNoticeInfo")
                    .add("notice_type", 1)
                    .build(new HttpCallBack<Result<List<NoticeData>>>() {
                        @Override
                        public void success(Result<List<NoticeData>> result) {
                            if (result.getData() != null && result.getData().size() != 0) {
                                List<CustomDialog.CustomData> mData = new ArrayList<>();
                                for (NoticeData data : result.getData()) {
                                    mData.add(new CustomDialog.CustomData(data.getNoticeTitle(), data.getNoticeContent()));
                                }
                                CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                                builder.setList(mData);
                                builder.create().show();
                            }
                        }

                        @Override
                        public void error(Result<List<NoticeData>> ret) {
                            // Failure only closes the shared loading dialog; the flag stays false,
                            // so the home screen does not ask again.
                            Utils.closeDialog();
                        }
                    });
        }
    }

    protected void setListener() {
        for (int i = 0; i < itemViews.length; i++) {
            itemViews[i].setOnFocusChangeListener(this);
        }
    }

    private void getBindCode() {
        // A new random UUID on each call, so every retry or restart asks for a fresh code.
        String uuid = UUID.randomUUID().toString();

        OkHttp.get("/TV/GetBindCode")
                .add("uuid", uuid)
                .build(new HttpCallBack<Result<BindInfo>>() {
                    @Override
                    public void success(Result<BindInfo> data) {
                        // Stores the code globally and hands drawing to the handler; the loading
                        // dialog opened by initView closes here.
                        bindInfo = data.getData();
                        handler.sendEmptyMessage(UPDATA_CODE);
                        Utils.closeDialog();
                    }

                    @Override
                    public void error(Result<BindInfo> ret) {
                        // The error image replaces the QR code at once, before deciding whether to
                        // retry.
                        codeImg.setImageResource(R.drawable.qrcode_error);
                        Logger.e(TAG, "GetBindCode-->"+ret);
                        Logger.d(TAG, "获取绑定数据失败，重新获取");
                        // Code 501 ends the retry loop for good and closes the loading dialog.
                        if (ret.getCode() != null && ret.getCode().equals(501)) {
                            Utils.closeDialog();
                            return;
                        }
                        // When another activity is current, no retry is scheduled.
                        if(!IntentUtil.getNowContext().equals(mContext)){
                            return;
                        }
                        // Runs 5000 ms later on a new Handler rather than on handler, so the
                        // clearing in onPause and onDestroy does not remove it; the next failure
                        // repeats the same checks.
                        new Handler().postDelayed(new Runnable(){
                            public void run() {
                                getBindCode();
                            }
                        }, 5000);
                        Utils.closeDialog();

                    }
                });
    }

    /**
     * One pairing poll keyed by the current bind token; each failure except an expired code queues
     * one more poll a second later, so until the binding exists the server is asked about once per
     * second.
     */
    private void getBindinfo(){

        OkHttp.get("/TV/GetBindInfo")
                .add("token", bindInfo.getToken())
                .build(new HttpCallBack<Result<BindInfo>>() {
                    @Override
                    public void success(Result<BindInfo> data) {
                        Logger.d(TAG, "设备关联成功！！！" + data);
                        Utils.toast("设备关联成功");
                        // Keeps the token and safe code already on bindInfo and adds the login
                        // fields from the reply.
                        bindInfo.setAccessToken(data.getData().getAccessToken());
                        bindInfo.setAppid(data.getData().getAppid());
                        bindInfo.setNickname(data.getData().getNickname());
                        header.setName(bindInfo.getNickname());
                        // The socket client retries failed connections and is told to reconnect;
                        // the access token travels in the query string.
                        wsManager = new WsManager.Builder(getBaseContext())
                                .client(new OkHttpClient().newBuilder()
                                        .retryOnConnectionFailure(true)
                                        .build())
                                .needReconnect(true)
                                .wsUrl(BuildConfig.wsUrl + "?access_token="+data.getData().getAccessToken())
                                .build();
                        wsManager.startConnect();
                        jumpToBanner();
                    }

                    @Override
                    public void error(Result<BindInfo> ret) {
                        Logger.e(TAG, "GetBindInfo-->"+ret);
                        Utils.closeDialog();
                        // Closes any socket left from an earlier pairing before deciding how to
                        // retry.
                        if (wsManager != null) {
                            wsManager.stopConnect();
                            wsManager = null;
                        }
                        if(!IntentUtil.getNowContext().equals(mContext)){
                            return;
                        }
                        // Code -2 fetches a new bind code, which draws a new QR and restarts
                        // polling with the new token.
                        if(ret.getCode() != null && ret.getCode().equals(-2)){
                            // 二维码已过期，重新获取二维码
                            Utils.toast("二维码已过期，已重新获取");
                            getBindCode();
                        }else{
                            Logger.d(TAG, String.valueOf(handler.hashCode()));
                            // Removing a pending poll first keeps at most one GET_BIND_INFO in the
                            // queue, so overlapping failures cannot raise the polling rate.
                            if (handler.hasMessages(GET_BIND_INFO)) {
                                handler.removeMessages(GET_BIND_INFO);
                            }
                            handler.sendEmptyMessageDelayed(GET_BIND_INFO, 1000);
                        }
                    }
                });

    }

    private void jumpToBanner(){
        IntentUtil.showIntent(BannerActivity.class);
    }

    /**
     * Every key except Back only logs and falls through to the base handling; Back calls the base
     * class's backPressed and returns false without calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                Logger.d(TAG, "0--->");
                break;
            case KeyEvent.KEYCODE_INFO:
                Logger.d(TAG, "info--->");
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                Logger.d(TAG, "left--->");
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                Logger.d(TAG, "right--->");
                break;
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                Logger.d(TAG, "page up--->");
                break;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                Logger.d(TAG, "page down--->");
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                Logger.d(TAG, "up--->");
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                Logger.d(TAG, "enter--->");
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    Logger.d(TAG, "down--->");

                }
                break;
            case KeyEvent.KEYCODE_MUTE:
                Logger.d(TAG, "voice mute--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                Logger.d(TAG, "voice up--->");
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                Logger.d(TAG, "voice down--->");
                break;
            case KeyEvent.KEYCODE_SETTINGS:
                Logger.d(TAG, "setting--->");
                break;
            case KeyEvent.KEYCODE_BACK:
                super.backPressed();

                return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Gson gson = new Gson();

    /**
     * Encodes the token and safe code as a two-field JSON object, e.g. token t1 and safe code
     * 482913 give "token":"t1" and "safecode":"482913", draws it, and starts polling at once.
     */
    private void setQRCode() {
        Map<String, String> payload = new HashMap<>();
        payload.put("token", bindInfo.getToken());
        payload.put("safecode", bindInfo.getSafecode().toString());

        Bitmap bitmap = QRCode.createQRCodeBitmap(gson.toJson(payload));
        codeImg.setImageBitmap(bitmap);
        handler.sendEmptyMessage(GET_BIND_INFO);
    }

    /**
     * Puts one character per box in the list's order, e.g. safe code 482913 puts 4 in textCode1
     * and 3 in textCode6; the safe code's text needs at least six characters, and any beyond six
     * are not shown.
     */
    private void setCode() {
        List<TextView> textViews = new ArrayList<>();
        textViews.add(textCode1);
        textViews.add(textCode2);
        textViews.add(textCode3);
        textViews.add(textCode4);
        textViews.add(textCode5);
        textViews.add(textCode6);
        char[] codes = bindInfo.getSafecode().toString().toCharArray();
        for (int i = 0; i < 6; i++) {

            String code = Character.toString(codes[i]);
            textViews.get(i).setText(code);
            Logger.d(TAG, "textViews: " + textViews.get(i).toString() + " ---- code: " + code);
        }
    }


    /**
     * Reached through the binding's debounced listeners: banner_box only logs, app_item_4 opens
     * the tutorials screen, and app_item_2 sets showNotice again so initNotice requests the
     * notices each time.
     */
    @OnClick({R.id.banner_box, R.id.app_item_2, R.id.app_item_4})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.banner_box:
                Logger.d(TAG, "开始播放视频");
                break;
            case R.id.app_item_4:
                IntentUtil.showIntent(TutorialsActivity.class);
                break;
            case R.id.app_item_2:
                showNotice = true;
                initNotice();
                break;

        }
    }


    //----------------------隐私政策的代码--------------------------
    private boolean isCheckPrivacy = false;
    /**
     * Preference key for the privacy acceptance, read in initActivity and written by the dialog's
     * Exit and Enter buttons.
     */
    private String SP_PRIVACY = "sp_privacy";
    private String SP_VERSION_CODE = "sp_version_code";

    private void showPrivacy() {

        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.show();

        TextView tvPrivacyTips = dialog.findViewById(R.id.tv_privacy_tips);
        TextView btnExit = dialog.findViewById(R.id.btn_exit);
        TextView btnEnter = dialog.findViewById(R.id.btn_enter);
        TextView btnView1 = dialog.findViewById(R.id.btn_view1);
        TextView btnView2 = dialog.findViewById(R.id.btn_view2);
        String text = this.getResources().getString(R.string.privacy_tips);
        String key1 = this.getResources().getString(R.string.privacy_tips_key1);
        String key2 = this.getResources().getString(R.string.privacy_tips_key2);
        // Spans cover the first occurrence of each key in the tips text, e.g. a key found at 12
        // with length 4 spans 12 to 16, so both keys must appear in the text.
        int start1 = text.indexOf(key1);
        int start2 = text.indexOf(key2);
        SpannableString spanStr = new SpannableString(text);
        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.drawable.privacy_button)), start1, start1 + key1.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spanStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorBlue)), start2, start2 + key2.length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // With dip set to true, each key is drawn at 16 dp whatever the text view's own size.
        spanStr.setSpan(new AbsoluteSizeSpan(16, true), start1, start1+key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        spanStr.setSpan(new AbsoluteSizeSpan(16, true), start2, start2+key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // Underline is turned off in updateDrawState, so the keys show only the colours set above.
        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        }, start1, start1 + key1.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        spanStr.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {

            }
        }, start2, start2 + key2.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPrivacyTips.setHighlightColor(Color.TRANSPARENT); //设置点击后的颜色为透明，否则会一直出现高亮
        tvPrivacyTips.setMovementMethod(LinkMovementMethod.getInstance()); //开始响应点击事件
        tvPrivacyTips.setText(spanStr);

        Display display = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // Width is 80 percent of the default display's width, e.g. 1920 px gives a 1536 px dialog.
        lp.width = (int) (display.getWidth() * 0.8); //设置宽度
        dialog.getWindow().setAttributes(lp);
        btnView1.requestFocus();//默认焦点为查看使用条款按钮

        btnView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                IntentUtil.showIntent(TermsActivity.class);

            }
        });
        btnView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.showIntent(PrivacyPolicyActivity.class);

            }
        });
        // Exit stores false, so the next launch shows the dialog again, then closes this activity.
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(MainActivity.this, SP_PRIVACY, false);
                finish();
            }
        });
        // Enter stores true so later initActivity calls skip the dialog, then goes straight into
        // the version check.
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                SPUtil.put(MainActivity.this, SP_PRIVACY, true);
                Toast.makeText(MainActivity.this, getString(R.string.confirmed), Toast.LENGTH_SHORT).show();
                toCheckVersion();
            }
        });

    }


    //----------------------权限申请------------------------------
    private static final int PERMISSION_REQUEST = 1;

    String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    List<String> mPermissionList = new ArrayList<>();

    /**
     * Collects the storage permissions not yet granted and requests only those, in one call with
     * request code PERMISSION_REQUEST; nothing is requested when both are granted. Clearing the
     * list first keeps a repeated call from carrying old entries.
     */
    private void checkPermission() {
        //逐个判断是否还有未通过的权限
        mPermissionList.clear();//清空没有通过的权限
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) !=
                    PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissions[i]);//添加还未授予的权限
            }
        }
        //申请权限
        if (mPermissionList.size() > 0) {//有权限没有通过，需要申请
            String[] tmpList = new String[mPermissionList.size()];
            tmpList = mPermissionList.toArray(tmpList);
            ActivityCompat.requestPermissions(mActivity, tmpList, PERMISSION_REQUEST);
        }
    }

}
