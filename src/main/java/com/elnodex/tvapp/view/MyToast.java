/*
 * Toast whose view is inflated from layout_toast and whose duration is the given length; the
 * constructor also keeps the given type value.
 */
package com.elnodex.tvapp.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.elnodex.tvapp.R;

/**
 * 自定义吐司, 视图来自layout_toast.
 */
public class MyToast extends Toast {
    private final int type;

    public MyToast(Context context, int type, int length) {
        super(context);
        this.type = type;
        setDuration(length);
        setView(LayoutInflater.from(context).inflate(R.layout.layout_toast, null));
    }
}
