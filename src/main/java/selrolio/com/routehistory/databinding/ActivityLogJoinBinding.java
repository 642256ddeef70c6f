/*
 * Binds the views of the activity_log_join layout to typed fields so callers do not have to look
 * them up one by one. A caller either inflates the layout through one of the inflate overloads or
 * passes an already inflated root to bind. bind looks up each required child by its id and builds
 * the binding only when every lookup succeeds; otherwise it throws. The root LinearLayout is held
 * both as rootView, returned by getRoot, and as the public container field.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

import com.google.android.gms.ads.AdView;

public final class ActivityLogJoinBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdView adView;

  /**
   * Same object as the root view, cast from the view given to bind rather than found by a child
   * id.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView gpsLogList;

  @NonNull
  public final Button joinButton;

  @NonNull
  public final ImageView maptypeChange;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final Button noneButton;

  @NonNull
  public final Button previewButton;

  @NonNull
  public final ProgressBar searchProgressBar;

  @NonNull
  public final ImageView setWaypoint;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private ActivityLogJoinBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull LinearLayout container, @NonNull RecyclerView gpsLogList,
      @NonNull Button joinButton, @NonNull ImageView maptypeChange, @NonNull Toolbar myToolbar,
      @NonNull Button noneButton, @NonNull Button previewButton,
      @NonNull ProgressBar searchProgressBar, @NonNull ImageView setWaypoint) {
    this.rootView = rootView;
    this.adView = adView;
    this.container = container;
    this.gpsLogList = gpsLogList;
    this.joinButton = joinButton;
    this.maptypeChange = maptypeChange;
    this.myToolbar = myToolbar;
    this.noneButton = noneButton;
    this.previewButton = previewButton;
    this.searchProgressBar = searchProgressBar;
    this.setWaypoint = setWaypoint;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLogJoinBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLogJoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with false and adds the view separately below; when attachToParent is true,
    // parent must be non-null because addView is called on it.
    View root = inflater.inflate(R.layout.activity_log_join, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLogJoinBinding bind(@NonNull View rootView) {
    // Holds the id currently being checked, so after a break it names the first view that was not
    // found.
    int id;
    // Each failed lookup breaks out of this labelled block to the error path after it, skipping
    // the return.
    missingId: {
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      // The root itself must be a LinearLayout, or this cast throws ClassCastException before the
      // remaining lookups run.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.gps_log_list;
      RecyclerView gpsLogList = ViewBindings.findChildViewById(rootView, id);
      if (gpsLogList == null) {
        break missingId;
      }

      id = R.id.join_button;
      Button joinButton = ViewBindings.findChildViewById(rootView, id);
      if (joinButton == null) {
        break missingId;
      }

      id = R.id.maptype_change;
      ImageView maptypeChange = ViewBindings.findChildViewById(rootView, id);
      if (maptypeChange == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.none_button;
      Button noneButton = ViewBindings.findChildViewById(rootView, id);
      if (noneButton == null) {
        break missingId;
      }

      id = R.id.preview_button;
      Button previewButton = ViewBindings.findChildViewById(rootView, id);
      if (previewButton == null) {
        break missingId;
      }

      id = R.id.search_progressBar;
      ProgressBar searchProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (searchProgressBar == null) {
        break missingId;
      }

      id = R.id.set_waypoint;
      ImageView setWaypoint = ViewBindings.findChildViewById(rootView, id);
      if (setWaypoint == null) {
        break missingId;
      }

      return new ActivityLogJoinBinding((LinearLayout) rootView, adView, container, gpsLogList,
          joinButton, maptypeChange, myToolbar, noneButton, previewButton, searchProgressBar,
          setWaypoint);
    }
    // Turns the numeric id of the missing view into its resource name for the exception message,
    // e.g. a layout lacking set_waypoint yields a message naming that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
