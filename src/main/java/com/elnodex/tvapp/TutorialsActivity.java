/*
 * Shows the tutorial screen, which has one button that closes it. onCreate binds views and
 * attaches the flow view to wrapContent. Each onResume then focuses the button and moves the flow
 * highlight onto it. Clicking the button finishes the activity.
 */
package com.elnodex.tvapp;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ihu11.metro.flow.FlowView;
import com.elnodex.tvapp.utils.IntentUtil;
import com.elnodex.tvapp.utils.Logger;
import com.elnodex.tvapp.view.BaseActivity;

/**
 * 使用教程界面
 */
public class TutorialsActivity extends BaseActivity {
    private static final String TAG = "TutorialsActivity";
    @BindView(R.id.wrap_content)
    RelativeLayout wrapContent;
    @BindView(R.id.tutorials_btn)
    Button tutorialsBtn;

    Context mContext;

    @Override
    public ViewGroup getCustomScrollBarViewGroup() {
        return findViewById(R.id.wrap_content);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        mContext = this;
        // Views are bound before super.onCreate, so wrapContent is set when the flow view is added.
        setContentView(R.layout.activity_tutorials);
        ButterKnife.bind(this);

        super.onCreate(savedInstanceState);

        wrapContent.addView(super.createFlowView());
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initView() {
        // The activity itself receives the button's focus changes.
        tutorialsBtn.setOnFocusChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentUtil.setNowContext(this);
        // The Runnable uses the flow view as it was at resume time.
        final FlowView flowView = this.flowView;

        // Posted so that focus and the highlight move after the button is laid out, again on every
        // resume.
        tutorialsBtn.post(new Runnable() {
            @Override
            public void run() {
                tutorialsBtn.requestFocus();
                flowView.moveTo(tutorialsBtn, 1f);
            }
        });

        Logger.d(TAG, "前台显示中~~~~~~~~~~~~~~~~~~~");
    }

    @OnClick(R.id.tutorials_btn)
    public void onViewClicked(View view) {
        // Only tutorials_btn is wired to this method, so the switch has one case.
        switch (view.getId()) {
            case R.id.tutorials_btn:
                finish();
                break;
        }
    }
}
