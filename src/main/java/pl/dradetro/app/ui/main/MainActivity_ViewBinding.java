/*
 * Connects MainActivity's view fields and click methods to views found by resource id in a source
 * view, and undoes that in unbind. The constructor fills each field through the Utils lookup
 * helpers; for the five clickable views it keeps the view in a field and sets a
 * DebouncingOnClickListener that calls the matching activity method. unbind nulls the activity
 * fields, removes the listeners and clears target, so a second call throws.
 */
package pl.dradetro.app.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.dradetro.app.R;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null as its already-cleared marker.
   */
  protected T target;

  /**
   * These view fields exist only so unbind can remove the click listeners it set.
   */
  private View view2131755146;

  private View view2131755204;

  private View view2131755202;

  private View view2131755203;

  private View view2131755205;

  @UiThread
  public MainActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'viewPager'", ViewPager.class);
    // One lookup serves both the reportButton field and the reportFabClicked handler; the
    // description names both for the error message if the view is missing.
    view = Utils.findRequiredView(source, R.id.reportFab, "field 'reportButton' and method 'reportFabClicked'");
    target.reportButton = Utils.castView(view, R.id.reportFab, "field 'reportButton'", TextView.class);
    view2131755146 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reportFabClicked();
      }
    });
    target.speech = Utils.findRequiredViewAsType(source, R.id.report_speech, "field 'speech'", TextView.class);
    target.coordinatorLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'coordinatorLayout'", CoordinatorLayout.class);
    // No cast is needed since the bottomSheet field is a plain View.
    target.bottomSheet = Utils.findRequiredView(source, R.id.bottom_sheet, "field 'bottomSheet'");
    // The report_control, report_vehicle, report_warning and report_cancel views get click
    // handlers only, with no activity field.
    view = Utils.findRequiredView(source, R.id.report_control, "method 'onReportControlClick'");
    view2131755202 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportControlClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_vehicle, "method 'onReportVehicleClick'");
    view2131755203 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportVehicleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_warning, "method 'onReportWarningClick'");
    view2131755204 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportWarningClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.report_cancel, "method 'onReportCancelClick'");
    view2131755205 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onReportCancelClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Guards against calling unbind twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.viewPager = null;
    target.reportButton = null;
    target.speech = null;
    target.coordinatorLayout = null;
    target.bottomSheet = null;

    // Removing each listener drops the anonymous class's reference to the activity.
    view2131755146.setOnClickListener(null);
    view2131755146 = null;
    view2131755202.setOnClickListener(null);
    view2131755202 = null;
    view2131755203.setOnClickListener(null);
    view2131755203 = null;
    view2131755204.setOnClickListener(null);
    view2131755204 = null;
    view2131755205.setOnClickListener(null);
    view2131755205 = null;

    // Cleared last, marking the binding as released.
    this.target = null;
  }
}
