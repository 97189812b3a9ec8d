/*
 * Binds MainActivity's annotated view fields by looking each id up in a source view and casting it
 * to the field's type. Three clickable views also get debounced click listeners that forward the
 * clicked view to onViewClicked. unbind reverses this: it nulls every field on the target and
 * detaches the listeners, and it may run only once per binding.
 */
package com.elnodex.tvapp;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elnodex.tvapp.view.AutoSlideView;
import com.elnodex.tvapp.view.LayoutHeader;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View bannerBox;

  private View appItem2;

  private View appItem4;

  /**
   * Uses the window's decor view as the source, so the content view must already be set before
   * binding.
   */
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: if a view is missing from source or has another type, binding stops
   * with an exception that names the field.
   */
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.codeImg = Utils.findRequiredViewAsType(source, R.id.code_img, "field 'codeImg'", ImageView.class);
    target.layAvatar = Utils.findRequiredViewAsType(source, R.id.lay_avatar, "field 'layAvatar'", ImageView.class);
    target.textCode1 = Utils.findRequiredViewAsType(source, R.id.text_code_1, "field 'textCode1'", TextView.class);
    target.textCode2 = Utils.findRequiredViewAsType(source, R.id.text_code_2, "field 'textCode2'", TextView.class);
    target.textCode3 = Utils.findRequiredViewAsType(source, R.id.text_code_3, "field 'textCode3'", TextView.class);
    target.textCode4 = Utils.findRequiredViewAsType(source, R.id.text_code_4, "field 'textCode4'", TextView.class);
    target.textCode5 = Utils.findRequiredViewAsType(source, R.id.text_code_5, "field 'textCode5'", TextView.class);
    target.textCode6 = Utils.findRequiredViewAsType(source, R.id.text_code_6, "field 'textCode6'", TextView.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.activity_main_banner, "field 'banner'", AutoSlideView.class);
    // The raw view is also kept in this binding's own field, so unbind can detach its listener
    // after the target's field has been nulled.
    view = Utils.findRequiredView(source, R.id.banner_box, "field 'bannerBox' and method 'onViewClicked'");
    target.bannerBox = Utils.castView(view, R.id.banner_box, "field 'bannerBox'", FrameLayout.class);
    bannerBox = view;
    // Debounced wrapper that forwards the clicked view to onViewClicked, which switches on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.app_item_2, "field 'appItem2' and method 'onViewClicked'");
    target.appItem2 = Utils.castView(view, R.id.app_item_2, "field 'appItem2'", RelativeLayout.class);
    appItem2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.appItem3 = Utils.findRequiredViewAsType(source, R.id.app_item_3, "field 'appItem3'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.app_item_4, "field 'appItem4' and method 'onViewClicked'");
    target.appItem4 = Utils.castView(view, R.id.app_item_4, "field 'appItem4'", LinearLayout.class);
    appItem4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.flMain = Utils.findRequiredViewAsType(source, R.id.fl_main, "field 'flMain'", FrameLayout.class);
    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", LayoutHeader.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.codeImg = null;
    target.layAvatar = null;
    target.textCode1 = null;
    target.textCode2 = null;
    target.textCode3 = null;
    target.textCode4 = null;
    target.textCode5 = null;
    target.textCode6 = null;
    target.banner = null;
    target.bannerBox = null;
    target.appItem2 = null;
    target.appItem3 = null;
    target.appItem4 = null;
    target.flMain = null;
    target.header = null;

    // Listener removal goes through the binding's own view references, since the target's fields
    // were already cleared above.
    bannerBox.setOnClickListener(null);
    bannerBox = null;
    appItem2.setOnClickListener(null);
    appItem2 = null;
    appItem4.setOnClickListener(null);
    appItem4 = null;
  }
}
