/*
 * Shows the privacy policy layout and returns its document_box group from
 * getCustomScrollBarViewGroup, the group BaseActivity asks for.
 */
package com.elnodex.tvapp;

import android.os.Bundle;
import android.view.ViewGroup;

import com.elnodex.tvapp.view.BaseActivity;

/**
 * 隐私政策界面，返回键回到隐私弹窗
 */
public class PrivacyPolicyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_privacy_policy);
        super.onCreate(savedInstanceState);
    }

    @Override
    public ViewGroup getCustomScrollBarViewGroup() {
        return findViewById(R.id.document_box);
    }
}
