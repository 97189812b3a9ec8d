/*
 * Connects BannerActivity's three view fields to views found by id under a source view. A missing
 * or wrongly typed view fails with a message naming the field. unbind nulls those fields and
 * throws if it is called a second time.
 */
package com.elnodex.tvapp;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnodex.tvapp.view.AutoSlideView;

public class BannerActivity_ViewBinding implements Unbinder {
  private BannerActivity target;

  public BannerActivity_ViewBinding(BannerActivity target) {
    // With no source given, the lookups search the whole window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  public BannerActivity_ViewBinding(BannerActivity target, View source) {
    this.target = target;

    target.banner = Utils.findRequiredViewAsType(source, R.id.activity_banner__banner, "field 'banner'", AutoSlideView.class);
    target.bannerBox = Utils.findRequiredViewAsType(source, R.id.banner_box, "field 'bannerBox'", RelativeLayout.class);
    target.bannerActivity = Utils.findRequiredViewAsType(source, R.id.banner_activity, "field 'bannerActivity'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    BannerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.banner = null;
    target.bannerBox = null;
    target.bannerActivity = null;
  }
}
