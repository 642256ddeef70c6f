/*
 * Holds typed references to the views of the activity_gpsallview layout: an ad banner, a toolbar,
 * distance and time labels, the custom LogSearch and LogSelect views, a search progress bar and
 * two image controls. Both inflate overloads end in bind, which looks up each child by id once.
 * bind then either returns a binding whose fields are all non-null or throws naming the first view
 * it could not find. The fields are final, so a binding stays tied to the single view tree it was
 * built from.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.CustomView.LogSearch;
import selrolio.com.routehistory.CustomView.LogSelect;
import selrolio.com.routehistory.R;

import com.google.android.gms.ads.AdView;

public final class ActivityGpsallviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AdView adView;

  /**
   * This is the same object as rootView, because bind casts the root itself instead of searching
   * for a child, so the layout's root must be a ConstraintLayout.
   */
  @NonNull
  public final ConstraintLayout background;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView distanceLabel;

  @NonNull
  public final LogSearch logSearch;

  @NonNull
  public final LogSelect logSelect;

  @NonNull
  public final ImageView maptypeChange;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final ProgressBar searchProgressBar;

  @NonNull
  public final ImageView setWaypoint;

  @NonNull
  public final TextView timeLabel;

  private ActivityGpsallviewBinding(@NonNull ConstraintLayout rootView, @NonNull AdView adView,
      @NonNull ConstraintLayout background, @NonNull LinearLayout container,
      @NonNull TextView distanceLabel, @NonNull LogSearch logSearch, @NonNull LogSelect logSelect,
      @NonNull ImageView maptypeChange, @NonNull Toolbar myToolbar,
      @NonNull ProgressBar searchProgressBar, @NonNull ImageView setWaypoint,
      @NonNull TextView timeLabel) {
    this.rootView = rootView;
    this.adView = adView;
    this.background = background;
    this.container = container;
    this.distanceLabel = distanceLabel;
    this.logSearch = logSearch;
    this.logSelect = logSelect;
    this.maptypeChange = maptypeChange;
    this.myToolbar = myToolbar;
    this.searchProgressBar = searchProgressBar;
    this.setWaypoint = setWaypoint;
    this.timeLabel = timeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGpsallviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout parameters from a container and is not
    // attached to one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGpsallviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false returns the layout's root rather than parent. The root is
    // added by hand below, which throws if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.activity_gpsallview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGpsallviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id in id and breaks out of this labeled block on a null result,
    // so after the block id names the first missing view. For example, if container is absent the
    // lookups stop there, the message names R.id.container, and the views after it are never
    // checked.
    missingId: {
      id = R.id.adView;
      // findChildViewById returns null when no descendant of rootView carries the id, which is
      // what triggers the break.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      ConstraintLayout background = (ConstraintLayout) rootView;

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.distance_label;
      TextView distanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (distanceLabel == null) {
        break missingId;
      }

      id = R.id.log_search;
      LogSearch logSearch = ViewBindings.findChildViewById(rootView, id);
      if (logSearch == null) {
        break missingId;
      }

      id = R.id.log_select;
      LogSelect logSelect = ViewBindings.findChildViewById(rootView, id);
      if (logSelect == null) {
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

      id = R.id.time_label;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      return new ActivityGpsallviewBinding((ConstraintLayout) rootView, adView, background,
          container, distanceLabel, logSearch, logSelect, maptypeChange, myToolbar,
          searchProgressBar, setWaypoint, timeLabel);
    }
    // Reached only through a break; getResourceName turns the numeric id into its
    // package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
