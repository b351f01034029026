/*
 * Connects SignActivity's six view fields to its layout. bind looks each one up by resource id as
 * a required view and casts it where the field type is narrower than View. unbind sets the same
 * six fields back to null. The quoted field names are the descriptions ButterKnife puts into its
 * error when a view is missing or has the wrong type.
 */
package com.weltavia.wheat.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.weltavia.wheat.R;
import com.weltavia.wheat.view.mydatepicker.MonthView;

public class SignActivity$$ViewBinder<T extends SignActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.month_view, "field 'mv'");
        target.mv = (MonthView) finder.castView(view, R.id.month_view, "field 'mv'");
        view = (View) finder.findRequiredView(source, R.id.title, "field 'titleTv'");
        target.titleTv = (TextView) finder.castView(view, R.id.title, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.arrow_left, "field 'arrowLeft'");
        // arrowLeft and arrowRight are plain View fields, so the found view is assigned without a
        // cast.
        target.arrowLeft = view;
        view = (View) finder.findRequiredView(source, R.id.arrow_right, "field 'arrowRight'");
        target.arrowRight = view;
        view = (View) finder.findRequiredView(source, R.id.day_ll, "field 'dayLl'");
        target.dayLl = (LinearLayout) finder.castView(view, R.id.day_ll, "field 'dayLl'");
        view = (View) finder.findRequiredView(source, R.id.days_count, "field 'countsTv'");
        target.countsTv = (TextView) finder.castView(view, R.id.days_count, "field 'countsTv'");
    }

    @Override public void unbind(T target) {
        target.mv = null;
        target.titleTv = null;
        target.arrowLeft = null;
        target.arrowRight = null;
        target.dayLl = null;
        target.countsTv = null;
    }
}
