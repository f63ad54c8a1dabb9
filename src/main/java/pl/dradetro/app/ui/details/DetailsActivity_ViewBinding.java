/*
 * Binds DetailsActivity's five view fields to the matching views under the source view and clears
 * them again on unbind. The constructor fails at once if a required id is missing or has the wrong
 * type, and unbind may run only once.
 */
package pl.dradetro.app.ui.details;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import pl.dradetro.app.R;

public class DetailsActivity_ViewBinding<T extends DetailsActivity> implements Unbinder {
  protected T target;

  @UiThread
  public DetailsActivity_ViewBinding(T target, View source) {
    this.target = target;

    // The quoted field name goes into the exception message when the lookup fails.
    target.street = Utils.findRequiredViewAsType(source, R.id.street, "field 'street'", TextView.class);
    target.city = Utils.findRequiredViewAsType(source, R.id.city, "field 'city'", TextView.class);
    target.region = Utils.findRequiredViewAsType(source, R.id.region, "field 'region'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.regionLogo = Utils.findRequiredViewAsType(source, R.id.regionLogo, "field 'regionLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.street = null;
    target.city = null;
    target.region = null;
    target.time = null;
    target.regionLogo = null;

    // Nulling target makes a second unbind throw instead of clearing the fields again.
    this.target = null;
  }
}
