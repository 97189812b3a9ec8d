/*
 * Dialog in the CustomDialog style whose content is layout_privacy_dialog, set at construction so
 * it is ready before show().
 */
package com.elnodex.tvapp.view;

import android.app.Dialog;
import android.content.Context;

import com.elnodex.tvapp.R;

/**
 * 隐私政策弹窗, 按钮由MainActivity在show()之后查找并设置.
 */
public class PrivacyDialog extends Dialog {

    public PrivacyDialog(Context context) {
        super(context, R.style.CustomDialog);
        setContentView(R.layout.layout_privacy_dialog);
    }
}
