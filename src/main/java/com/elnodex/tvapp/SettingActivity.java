/*
 * Shows the settings screen. After the blur callback succeeds, it inflates the settings panel into
 * settingBox, wires focus and click handlers, and fills in the decoder choice, cache size and app
 * version. The two radio buttons store the boolean "usingMediaCodec" in the private "setting"
 * preferences, which defaults to true. onResume rebuilds the panel every time, so bindView must
 * run before setListener and initData. Other actions clear the cache with a delayed refresh, and
 * send an unbind message through MainActivity.wsManager.
 */
package com.elnodex.tvapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elnodex.tvapp.utils.CacheDataManager;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;
import com.elnodex.tvapp.utils.RSBlur;
import com.elnodex.tvapp.utils.Utils;
import com.elnodex.tvapp.view.BaseActivity;

public class SettingActivity extends BaseActivity {

    private static final String TAG = "SettingActivity";
    @BindView(R.id.wrap_content)
    RelativeLayout wrapContent;
    @BindView(R.id.setting_box)
    LinearLayout settingBox;
    /**
     * Fields from updateBtn to cacheSize are found by bindView in the inflated panel. They stay
     * null until the first blur callback has run, and they are reassigned on every resume.
     */
    Button updateBtn;
    RadioButton radioBtn1;
    RadioButton radioBtn2;
    RelativeLayout settingItem2;
    RelativeLayout settingItem3;
    TextView version;
    TextView cacheSize;


    Context mContext;
    SharedPreferences sp;
    String appVersion;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mContext = this;
        appVersion = Utils.getVersion(this);
        sp = getSharedPreferences("setting", MODE_PRIVATE);
        // Views are bound before super.onCreate, so wrapContent is already set when the flow view
        // is attached below.
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        wrapContent.addView(super.createFlowView());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentUtil.setNowContext(this);
        Logger.d(TAG, "前台显示中~~~~~~~~~~~~~~~~~~~");
        // This runs on every resume, not only the first, so coming back from another screen
        // rebuilds the panel and rereads the cache size.
        initView();
    }

    @Override
    public ViewGroup getCustomScrollBarViewGroup() {
        return findViewById(R.id.wrap_content);
    }

    private void initView() {
        //view转bitmap后面要用到的界面
        RSBlur.doBlur(SettingActivity.this, wrapContent, settingBox, new RSBlur.CallBack() {
            @Override
            public void success() {
                View view = LayoutInflater.from(mContext).inflate(R.layout.layout_setting, null);
                // Clearing first stops a later resume from stacking a second copy of the panel
                // inside settingBox.
                settingBox.removeAllViews();
                settingBox.addView(view);
                bindView();
                // Posted so that focus and the flow highlight move only after the newly added
                // panel is attached.
                updateBtn.post(new Runnable() {
                    @Override
                    public void run() {
                        updateBtn.requestFocus();
                        SettingActivity.this.flowView.moveTo(updateBtn, 1f);
                    }
                });
                setListener();
                initData();
            }
        });
    }

    private void initData() {
        // With no stored value this reads true, so a fresh install shows radioBtn1 checked.
        if (sp.getBoolean("usingMediaCodec", true)) {
            radioBtn1.setChecked(true);
        } else {
            radioBtn2.setChecked(true);
        }
        // A failure reading the cache size is only logged. The label keeps its previous text.
        try {
            cacheSize.setText(CacheDataManager.getTotalCacheSize(mContext));
        } catch (Exception e) {
            e.printStackTrace();
        }

        version.setText(appVersion);
    }

    private void setListener() {
        updateBtn.setOnFocusChangeListener(this);
        radioBtn1.setOnFocusChangeListener(this);
        radioBtn2.setOnFocusChangeListener(this);
        settingItem2.setOnFocusChangeListener(this);
        settingItem3.setOnFocusChangeListener(this);
        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.showDialog(mContext, "正在检查更新...");
                checkVersion();
            }
        });
        radioBtn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the choice is stored before the click returns.
                sp.edit().putBoolean("usingMediaCodec", true).commit();
            }
        });
        radioBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sp.edit().putBoolean("usingMediaCodec", false).commit();
            }
        });
        settingItem2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The size is read before clearing so the toast can report what was freed. If the
                // read throws, the toast shows an empty size.
                String totalCache = "";
                try {
                    Utils.showDialog(mContext, "正在清理缓存...");
                    totalCache = CacheDataManager.getTotalCacheSize(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CacheDataManager.clearAllCache(mContext);

                final String finalCache = totalCache;
                // The Handler is bound to the click thread's looper, the main thread. After 2000
                // ms it shows the toast, rereads the size and closes the dialog.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        Utils.toast("已清除缓存："+finalCache);
                        try {
                            String size = CacheDataManager.getTotalCacheSize(mContext);
                            cacheSize.setText(size);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Utils.closeDialog();
                    }
                }, 2000);
            }
        });
        settingItem3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.wsManager == null) {
                    Utils.toast("当前设备未关联");
                    return;
                }
                // The unbind message is sent before stopConnect, while the connection is still
                // open. wsManager itself stays assigned after stopping.
                MainActivity.wsManager.sendMessage("{\"type\":\"gateway\",\"to\":\"tvapi\",\"action\":\"UnbindByTv\",\"message\":\"Disassociate\",\"data\":\"\"}");
                MainActivity.wsManager.stopConnect();
                Utils.toast("已解除关联");
            }
        });
    }

    private void bindView() {
        // Lookups search the whole window, which finds these views because the panel was just
        // added to settingBox.
        updateBtn = findViewById(R.id.update_btn);
        radioBtn1 = findViewById(R.id.radio_btn_1);
        radioBtn2 = findViewById(R.id.radio_btn_2);
        settingItem2 = findViewById(R.id.setting_item_2);
        settingItem3 = findViewById(R.id.setting_item_3);
        version = findViewById(R.id.version);
        cacheSize = findViewById(R.id.cache_size);
    }
}
