/*
 * Holds typed references to the views of the activity_gpslogger layout: start, end and hide
 * buttons, labels for distance, time, GPS accuracy and GPS errors, a container, the custom
 * ShareLocationSettings view, a toolbar, a progress bar and two image controls. Both inflate
 * overloads inflate the layout and hand its root to bind, which resolves all thirteen children by
 * id in a fixed order. bind either returns a binding with every field set or throws a
 * NullPointerException naming the first id it could not find, so a caller never receives a partly
 * filled binding.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

import selrolio.com.routehistory.CustomView.ShareLocationSettings;
import selrolio.com.routehistory.R;

public final class ActivityGpsloggerBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot. Unlike the child fields, it is the root of the
   * view tree itself, cast from the view given to bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button EndButton;

  @NonNull
  public final Button StartButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView distanceLabel;

  @NonNull
  public final TextView gpsAccuracy;

  @NonNull
  public final TextView gpsErrorMessage;

  @NonNull
  public final ImageView hideButton;

  @NonNull
  public final ImageView maptypeChange;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final ProgressBar searchProgressBar;

  @NonNull
  public final ImageView setWaypoint;

  @NonNull
  public final ShareLocationSettings shareLocationSettings;

  @NonNull
  public final TextView timeLabel;

  private ActivityGpsloggerBinding(@NonNull ConstraintLayout rootView, @NonNull Button EndButton,
      @NonNull Button StartButton, @NonNull LinearLayout container,
      @NonNull TextView distanceLabel, @NonNull TextView gpsAccuracy,
      @NonNull TextView gpsErrorMessage, @NonNull ImageView hideButton,
      @NonNull ImageView maptypeChange, @NonNull Toolbar myToolbar,
      @NonNull ProgressBar searchProgressBar, @NonNull ImageView setWaypoint,
      @NonNull ShareLocationSettings shareLocationSettings, @NonNull TextView timeLabel) {
    this.rootView = rootView;
    this.EndButton = EndButton;
    this.StartButton = StartButton;
    this.container = container;
    this.distanceLabel = distanceLabel;
    this.gpsAccuracy = gpsAccuracy;
    this.gpsErrorMessage = gpsErrorMessage;
    this.hideButton = hideButton;
    this.maptypeChange = maptypeChange;
    this.myToolbar = myToolbar;
    this.searchProgressBar = searchProgressBar;
    this.setWaypoint = setWaypoint;
    this.shareLocationSettings = shareLocationSettings;
    this.timeLabel = timeLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGpsloggerBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent. The returned root is detached and must be added to a
    // window or container by the caller, for example through setContentView(getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGpsloggerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that inflate returns the layout root itself. When
    // attachToParent is true the root is added to parent afterwards, which requires parent to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_gpslogger, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGpsloggerBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block replaces nested checks: a null from any lookup jumps past the constructor
    // call to the error path, with id still holding the id of that lookup.
    missingId: {
      // Order matters only for the error message. If both EndButton and timeLabel were missing, id
      // would hold R.id.EndButton when the block is left, so only that name is reported.
      id = R.id.EndButton;
      Button EndButton = ViewBindings.findChildViewById(rootView, id);
      if (EndButton == null) {
        break missingId;
      }

      id = R.id.StartButton;
      Button StartButton = ViewBindings.findChildViewById(rootView, id);
      if (StartButton == null) {
        break missingId;
      }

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

      id = R.id.gps_accuracy;
      TextView gpsAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (gpsAccuracy == null) {
        break missingId;
      }

      id = R.id.gps_error_message;
      TextView gpsErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (gpsErrorMessage == null) {
        break missingId;
      }

      id = R.id.hide_button;
      ImageView hideButton = ViewBindings.findChildViewById(rootView, id);
      if (hideButton == null) {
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

      id = R.id.share_location_settings;
      ShareLocationSettings shareLocationSettings = ViewBindings.findChildViewById(rootView, id);
      if (shareLocationSettings == null) {
        break missingId;
      }

      id = R.id.time_label;
      TextView timeLabel = ViewBindings.findChildViewById(rootView, id);
      if (timeLabel == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded. The root is cast to ConstraintLayout,
      // which throws ClassCastException if the layout's root is another type.
      return new ActivityGpsloggerBinding((ConstraintLayout) rootView, EndButton, StartButton,
          container, distanceLabel, gpsAccuracy, gpsErrorMessage, hideButton, maptypeChange,
          myToolbar, searchProgressBar, setWaypoint, shareLocationSettings, timeLabel);
    }
    // getResourceName resolves the stored id to its full resource name, so the message identifies
    // the missing view rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
