/*
 * Wires the layout's myLocationButton to MapFragment.onViewClicked through a debouncing click
 * listener and undoes this on unbind. Construction fails in Utils.findRequiredView if the view
 * lacks that id. unbind may run once: it clears the listener and both references, and a second
 * call throws IllegalStateException.
 */
package pl.dradetro.app.ui.map;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import pl.dradetro.app.R;

public class MapFragment_ViewBinding<T extends MapFragment> implements Unbinder {
  protected T target;

  private View view2131755171;

  @UiThread
  public MapFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.myLocationButton, "method 'onViewClicked'");
    view2131755171 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    

    view2131755171.setOnClickListener(null);
    view2131755171 = null;

    this.target = null;
  }
}
