/*
 * Finds the settings screen's views inside a source view, stores them in the target fragment's
 * fields and sends clicks on the add-region button to addRegionClicked; unbind undoes all of this
 * and may run only once.
 */
package pl.dradetro.app.ui.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.dradetro.app.R;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  protected T target;

  private View viewAddRegionFab;

  @UiThread
  public SettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when an id is missing, so the layout must contain recycler,
    // backgroundCheckbox, empty and addRegionFab.
    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    target.backgroundCheckbox = Utils.findRequiredViewAsType(source, R.id.backgroundCheckbox, "field 'backgroundCheckbox'", CheckBox.class);
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
    view = Utils.findRequiredView(source, R.id.addRegionFab, "method 'addRegionClicked'");
    viewAddRegionFab = view;
    // DebouncingOnClickListener drops further clicks until the main thread has handled the first,
    // so a quick double tap calls addRegionClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addRegionClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // target is nulled at the end of unbind, so a second call lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;
    target.backgroundCheckbox = null;
    target.empty = null;

    // Removing the listener stops the button from keeping the fragment reachable after unbind.
    viewAddRegionFab.setOnClickListener(null);
    viewAddRegionFab = null;

    this.target = null;
  }
}
