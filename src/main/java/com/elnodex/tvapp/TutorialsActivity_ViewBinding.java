/*
 * Binds TutorialsActivity's tutorialsBtn and wrapContent by id, and routes button clicks to
 * onViewClicked through a DebouncingOnClickListener. The button view is also kept in
 * tutorialsBtnView, so unbind can remove the click listener after clearing the activity's fields.
 */
package com.elnodex.tvapp;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorialsActivity_ViewBinding implements Unbinder {
  private TutorialsActivity target;

  private View tutorialsBtnView;

  public TutorialsActivity_ViewBinding(TutorialsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public TutorialsActivity_ViewBinding(final TutorialsActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.tutorials_btn, "field 'tutorialsBtn' and method 'onViewClicked'");
    target.tutorialsBtn = Utils.castView(view, R.id.tutorials_btn, "field 'tutorialsBtn'", Button.class);
    // Kept so unbind can still detach the listener after target.tutorialsBtn has been nulled.
    tutorialsBtnView = view;
    // DebouncingOnClickListener ignores clicks that come in quick succession before it calls
    // doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.wrapContent = Utils.findRequiredViewAsType(source, R.id.wrap_content, "field 'wrapContent'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    TutorialsActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tutorialsBtn = null;
    target.wrapContent = null;

    tutorialsBtnView.setOnClickListener(null);
    tutorialsBtnView = null;
  }
}
