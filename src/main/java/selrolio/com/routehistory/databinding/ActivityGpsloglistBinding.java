/*
 * Holds typed references to the views of the activity_gpsloglist layout, whose root is a
 * LinearLayout: an ad banner, three floating action buttons, a RecyclerView for the list, an inner
 * container and a toolbar. inflate hands the inflated root to bind, which looks up each child by
 * id and throws naming the first one it cannot find, so a returned binding has every field set.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityGpsloglistBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final FloatingActionButton addButton;

  @NonNull
  public final FloatingActionButton cloudButton;

  /**
   * Refers to the same LinearLayout as rootView, because bind takes it from the root view rather
   * than searching for a child with that id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView gpsLogList;

  @NonNull
  public final LinearLayout innerContainer;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final FloatingActionButton showAllButton;

  private ActivityGpsloglistBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull FloatingActionButton addButton, @NonNull FloatingActionButton cloudButton,
      @NonNull LinearLayout container, @NonNull RecyclerView gpsLogList,
      @NonNull LinearLayout innerContainer, @NonNull Toolbar myToolbar,
      @NonNull FloatingActionButton showAllButton) {
    this.rootView = rootView;
    this.adView = adView;
    this.addButton = addButton;
    this.cloudButton = cloudButton;
    this.container = container;
    this.gpsLogList = gpsLogList;
    this.innerContainer = innerContainer;
    this.myToolbar = myToolbar;
    this.showAllButton = showAllButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGpsloglistBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout parameters
    // from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGpsloglistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is attached by hand below rather than by the inflater, and a true attachToParent
    // with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_gpsloglist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGpsloglistBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.adView;
      // Returns null if no view in rootView's tree has this id; the break then leaves id at
      // R.id.adView for the error message.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.add_button;
      FloatingActionButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.cloud_button;
      FloatingActionButton cloudButton = ViewBindings.findChildViewById(rootView, id);
      if (cloudButton == null) {
        break missingId;
      }

      // No lookup or null check here: the root itself serves as container, and the cast throws
      // ClassCastException if the layout root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.gps_log_list;
      RecyclerView gpsLogList = ViewBindings.findChildViewById(rootView, id);
      if (gpsLogList == null) {
        break missingId;
      }

      id = R.id.inner_container;
      LinearLayout innerContainer = ViewBindings.findChildViewById(rootView, id);
      if (innerContainer == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.show_all_button;
      FloatingActionButton showAllButton = ViewBindings.findChildViewById(rootView, id);
      if (showAllButton == null) {
        break missingId;
      }

      return new ActivityGpsloglistBinding((LinearLayout) rootView, adView, addButton, cloudButton,
          container, gpsLogList, innerContainer, myToolbar, showAllButton);
    }
    // Only reached after a break, with id holding the first id whose lookup returned null, for
    // example R.id.show_all_button if only that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
