/*
 * Assigns ListFragment's recycler and empty fields from the inflated layout and nulls them on
 * unbind; a second unbind throws IllegalStateException.
 */
package pl.dradetro.app.ui.list;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.dradetro.app.R;

public class ListFragment_ViewBinding<T extends ListFragment> implements Unbinder {
  protected T target;

  @UiThread
  public ListFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
    // empty is bound as a plain View, so a view of any type with that id fits.
    target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recycler = null;
    // Clearing the fields drops the references to the destroyed view hierarchy.
    target.empty = null;

    this.target = null;
  }
}
