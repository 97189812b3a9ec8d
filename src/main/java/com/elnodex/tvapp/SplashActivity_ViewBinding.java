/*
 * Binds SplashActivity's splash and fullScreenAd fields by id, and nulls them on unbind. When only
 * the activity is given, it searches the activity's decor view.
 */
package com.elnodex.tvapp;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elnodex.tvapp.view.FullScreenAd;

public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  public SplashActivity_ViewBinding(SplashActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    target.splash = Utils.findRequiredViewAsType(source, R.id.splash, "field 'splash'", RelativeLayout.class);
    // The view must be a FullScreenAd. A missing or mismatched view makes the lookup fail.
    target.fullScreenAd = Utils.findRequiredViewAsType(source, R.id.full_screen_ad, "field 'fullScreenAd'", FullScreenAd.class);
  }

  @Override
  public void unbind() {
    SplashActivity target = this.target;
    // Unbinding twice throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.splash = null;
    target.fullScreenAd = null;
  }
}
