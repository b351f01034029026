/*
 * Connects a DeleteTipDialog to its views. bind looks up the tip, cancel and ok views by id in
 * source and stores them in the target's fields. It routes clicks on cancel and ok to
 * target.onClick through debounced listeners, and unbind clears the three fields.
 */
package com.weltavia.wheat.view;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.weltavia.wheat.R;

public class DeleteTipDialog$$ViewBinder<T extends DeleteTipDialog> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted description names the field in
    // the error message.
    view = finder.findRequiredView(source, R.id.tv_pk_tip, "field 'tvPkTip'");
    target.tvPkTip = finder.castView(view, R.id.tv_pk_tip, "field 'tvPkTip'");
    view = finder.findRequiredView(source, R.id.tv_pk_cancel, "field 'tvPkCancel' and method 'onClick'");
    target.tvPkCancel = finder.castView(view, R.id.tv_pk_cancel, "field 'tvPkCancel'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_pk_ok, "field 'tvPkOk' and method 'onClick'");
    target.tvPkOk = finder.castView(view, R.id.tv_pk_ok, "field 'tvPkOk'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override public void unbind(T target) {
    target.tvPkTip = null;
    target.tvPkCancel = null;
    target.tvPkOk = null;
  }
}
