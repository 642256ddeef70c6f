/*
 * Wraps the activity_gpslogview layout so callers reach its views through typed final fields
 * instead of repeated id lookups. A caller can inflate the layout with either inflate overload,
 * both of which end in bind. A caller can also pass an already inflated root straight to bind.
 * bind resolves every required child id in a fixed order and calls the private constructor only
 * after all of them are found, so an instance exists only when every field is non-null. If any id
 * is absent, no binding is returned; a NullPointerException naming the first missing id is thrown
 * instead.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.CustomView.LogDetail;
import selrolio.com.routehistory.R;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdView;

import io.apptik.widget.MultiSlider;

/**
 * Holds one reference per bound view. No field is reassigned after construction, so an instance
 * stays tied to the view tree it was built from, and a new tree needs a fresh inflate or bind.
 */
public final class ActivityGpslogviewBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which narrows the ViewBinding return type to
   * LinearLayout; it is the same object that was passed to bind.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * AdView comes from the Google Mobile Ads library; the binding only holds the reference and does
   * nothing else with it.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final ImageView addButton;

  /**
   * One of four FlexboxLayout containers bound here, the others being topMenu, playbackMenu and
   * logEditMenu; each must be declared as a FlexboxLayout in the layout for the cast in bind to
   * succeed.
   */
  @NonNull
  public final FlexboxLayout bottomMenu;

  @NonNull
  public final ImageView chartButton;

  /**
   * Not looked up by id: bind fills it by casting the root itself, so container and getRoot()
   * return the same LinearLayout instance.
   */
  @NonNull
  public final LinearLayout container;

  /**
   * Declared as ImageButton, while the neighbouring deleteLocationsButton is an ImageView; the
   * field type must match the element in the layout, or the assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final ImageButton deleteLocationButton;

  @NonNull
  public final ImageButton deleteLocationsBackwardButton;

  @NonNull
  public final ImageView deleteLocationsButton;

  @NonNull
  public final Button deleteLocationsCancelButton;

  @NonNull
  public final LinearLayout deleteLocationsControllers;

  @NonNull
  public final ImageButton deleteLocationsForwardButton;

  @NonNull
  public final Button deleteLocationsPreviewButton;

  @NonNull
  public final Button deleteLocationsSaveButton;

  @NonNull
  public final SeekBar deleteLocationsSeekbar;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final ImageView follow;

  /**
   * LineChart comes from the com.github.mikephil charting library; it is bound like any other
   * required view and gets no setup here.
   */
  @NonNull
  public final LineChart lineChart;

  @NonNull
  public final ImageView lineSpeedChange;

  @NonNull
  public final TextView locationDistanceLabel;

  @NonNull
  public final TextView locationRecordTimeLabel;

  @NonNull
  public final SeekBar locationSeekBar;

  @NonNull
  public final TextView locationTimeLabel;

  /**
   * Typed as the app's own LogDetail view class, so the layout must declare that class, or a
   * subclass of it, under log_detail.
   */
  @NonNull
  public final LogDetail logDetail;

  @NonNull
  public final ImageView logEdit;

  @NonNull
  public final ImageView logEditClose;

  @NonNull
  public final TextView logEditDistanceLabel;

  @NonNull
  public final TextView logEditEndLabel;

  @NonNull
  public final LinearLayout logEditInfo;

  @NonNull
  public final ImageView logEditLowerNextLocation;

  @NonNull
  public final ImageView logEditLowerPrevLocation;

  @NonNull
  public final FlexboxLayout logEditMenu;

  @NonNull
  public final ImageView logEditShareButton;

  @NonNull
  public final TextView logEditStartLabel;

  @NonNull
  public final TextView logEditTimeLabel;

  @NonNull
  public final ImageView logEditUpperNextLocation;

  @NonNull
  public final ImageView logEditUpperPrevLocation;

  @NonNull
  public final ImageView loop;

  @NonNull
  public final ImageView maptypeChange;

  /**
   * This is the androidx appcompat Toolbar, not android.widget.Toolbar; the layout element must be
   * that class or a subclass for the cast in bind to succeed.
   */
  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final TextView myToolbarTitle;

  @NonNull
  public final ImageView nextLocation;

  @NonNull
  public final ImageView playStop;

  @NonNull
  public final ImageView playback;

  @NonNull
  public final ImageView playbackClose;

  @NonNull
  public final LinearLayout playbackInfo;

  @NonNull
  public final FlexboxLayout playbackMenu;

  @NonNull
  public final Button playbackSpeed;

  @NonNull
  public final Button playbackStep;

  @NonNull
  public final ImageView prevLocation;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView setWaypoint;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final FlexboxLayout topMenu;

  /**
   * Typed as MultiSlider from the io.apptik widget library; like every other field it is required,
   * so a layout without it cannot be bound at all.
   */
  @NonNull
  public final MultiSlider twoPointLocationSlider;

  /**
   * Private, so bind is the only way to get an instance. It stores each argument unchanged and
   * performs no checks, relying on bind to have already rejected any null lookup.
   */
  private ActivityGpslogviewBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull ImageView addButton, @NonNull FlexboxLayout bottomMenu,
      @NonNull ImageView chartButton, @NonNull LinearLayout container,
      @NonNull ImageButton deleteLocationButton, @NonNull ImageButton deleteLocationsBackwardButton,
      @NonNull ImageView deleteLocationsButton, @NonNull Button deleteLocationsCancelButton,
      @NonNull LinearLayout deleteLocationsControllers,
      @NonNull ImageButton deleteLocationsForwardButton,
      @NonNull Button deleteLocationsPreviewButton, @NonNull Button deleteLocationsSaveButton,
      @NonNull SeekBar deleteLocationsSeekbar, @NonNull ImageView editButton,
      @NonNull ImageView follow, @NonNull LineChart lineChart, @NonNull ImageView lineSpeedChange,
      @NonNull TextView locationDistanceLabel, @NonNull TextView locationRecordTimeLabel,
      @NonNull SeekBar locationSeekBar, @NonNull TextView locationTimeLabel,
      @NonNull LogDetail logDetail, @NonNull ImageView logEdit, @NonNull ImageView logEditClose,
      @NonNull TextView logEditDistanceLabel, @NonNull TextView logEditEndLabel,
      @NonNull LinearLayout logEditInfo, @NonNull ImageView logEditLowerNextLocation,
      @NonNull ImageView logEditLowerPrevLocation, @NonNull FlexboxLayout logEditMenu,
      @NonNull ImageView logEditShareButton, @NonNull TextView logEditStartLabel,
      @NonNull TextView logEditTimeLabel, @NonNull ImageView logEditUpperNextLocation,
      @NonNull ImageView logEditUpperPrevLocation, @NonNull ImageView loop,
      @NonNull ImageView maptypeChange, @NonNull Toolbar myToolbar,
      @NonNull TextView myToolbarTitle, @NonNull ImageView nextLocation,
      @NonNull ImageView playStop, @NonNull ImageView playback, @NonNull ImageView playbackClose,
      @NonNull LinearLayout playbackInfo, @NonNull FlexboxLayout playbackMenu,
      @NonNull Button playbackSpeed, @NonNull Button playbackStep, @NonNull ImageView prevLocation,
      @NonNull ProgressBar progressBar, @NonNull ImageView setWaypoint,
      @NonNull ImageView shareButton, @NonNull FlexboxLayout topMenu,
      @NonNull MultiSlider twoPointLocationSlider) {
    // Plain reference stores; no view is configured or inspected here, so the binding has no side
    // effects on the tree.
    this.rootView = rootView;
    this.adView = adView;
    this.addButton = addButton;
    this.bottomMenu = bottomMenu;
    this.chartButton = chartButton;
    this.container = container;
    this.deleteLocationButton = deleteLocationButton;
    this.deleteLocationsBackwardButton = deleteLocationsBackwardButton;
    this.deleteLocationsButton = deleteLocationsButton;
    this.deleteLocationsCancelButton = deleteLocationsCancelButton;
    this.deleteLocationsControllers = deleteLocationsControllers;
    this.deleteLocationsForwardButton = deleteLocationsForwardButton;
    this.deleteLocationsPreviewButton = deleteLocationsPreviewButton;
    this.deleteLocationsSaveButton = deleteLocationsSaveButton;
    this.deleteLocationsSeekbar = deleteLocationsSeekbar;
    this.editButton = editButton;
    this.follow = follow;
    this.lineChart = lineChart;
    this.lineSpeedChange = lineSpeedChange;
    this.locationDistanceLabel = locationDistanceLabel;
    this.locationRecordTimeLabel = locationRecordTimeLabel;
    this.locationSeekBar = locationSeekBar;
    this.locationTimeLabel = locationTimeLabel;
    this.logDetail = logDetail;
    this.logEdit = logEdit;
    this.logEditClose = logEditClose;
    this.logEditDistanceLabel = logEditDistanceLabel;
    this.logEditEndLabel = logEditEndLabel;
    this.logEditInfo = logEditInfo;
    this.logEditLowerNextLocation = logEditLowerNextLocation;
    this.logEditLowerPrevLocation = logEditLowerPrevLocation;
    this.logEditMenu = logEditMenu;
    this.logEditShareButton = logEditShareButton;
    this.logEditStartLabel = logEditStartLabel;
    this.logEditTimeLabel = logEditTimeLabel;
    this.logEditUpperNextLocation = logEditUpperNextLocation;
    this.logEditUpperPrevLocation = logEditUpperPrevLocation;
    this.loop = loop;
    this.maptypeChange = maptypeChange;
    this.myToolbar = myToolbar;
    this.myToolbarTitle = myToolbarTitle;
    this.nextLocation = nextLocation;
    this.playStop = playStop;
    this.playback = playback;
    this.playbackClose = playbackClose;
    this.playbackInfo = playbackInfo;
    this.playbackMenu = playbackMenu;
    this.playbackSpeed = playbackSpeed;
    this.playbackStep = playbackStep;
    this.prevLocation = prevLocation;
    this.progressBar = progressBar;
    this.setWaypoint = setWaypoint;
    this.shareButton = shareButton;
    this.topMenu = topMenu;
    this.twoPointLocationSlider = twoPointLocationSlider;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // For inflate calls this is the freshly inflated layout root, never the parent, and it is
    // attached to the parent only if attachToParent was true.
    return rootView;
  }

  @NonNull
  public static ActivityGpslogviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut with no parent: the root is inflated without a parent to derive layout parameters
    // from and is never attached, so the caller must add getRoot() to a hierarchy itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGpslogviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build layout parameters that fit it, but attach is
    // always false here. With false, LayoutInflater returns the inflated layout root rather than
    // the parent, which is what bind needs.
    View root = inflater.inflate(R.layout.activity_gpslogview, parent, false);
    // A true value requires a non-null parent; passing null with true reaches addView on null and
    // throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attachment and searches the same subtree either way, so the result
    // does not depend on whether the root was added to parent.
    return bind(root);
  }

  /**
   * Can also be called on a root inflated elsewhere, as long as that root came from this layout or
   * one with the same ids and view types.
   */
  @NonNull
  public static ActivityGpslogviewBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Labeled block: each failed lookup breaks out to the code after it, skipping the constructor.
    // For example, if adView and addButton resolve but bottom_menu does not, id still holds
    // R.id.bottom_menu when control leaves the block, and that is the name reported.
    missingId: {
      id = R.id.adView;
      // findChildViewById is generic and returns whatever view carries the id; assigning it to an
      // AdView local inserts a cast, so a view of another type under this id throws
      // ClassCastException instead of being reported as missing.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first null, so later ids are never checked; a layout missing several
      // views reports only the earliest one in this order.
      if (adView == null) {
        break missingId;
      }

      id = R.id.addButton;
      ImageView addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.bottom_menu;
      FlexboxLayout bottomMenu = ViewBindings.findChildViewById(rootView, id);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.chartButton;
      ImageView chartButton = ViewBindings.findChildViewById(rootView, id);
      if (chartButton == null) {
        break missingId;
      }

      // The root itself serves as container, so no id is recorded here. If the root is not a
      // LinearLayout, this cast throws ClassCastException after only the four lookups above have
      // run.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.delete_location_button;
      ImageButton deleteLocationButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationButton == null) {
        break missingId;
      }

      id = R.id.delete_locations_backward_button;
      ImageButton deleteLocationsBackwardButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationsBackwardButton == null) {
        break missingId;
      }

      id = R.id.deleteLocationsButton;
      ImageView deleteLocationsButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationsButton == null) {
        break missingId;
      }

      id = R.id.delete_locations_cancel_button;
      Button deleteLocationsCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationsCancelButton == null) {
        break missingId;
      }

      id = R.id.delete_locations_controllers;
      LinearLayout deleteLocationsControllers = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationsControllers == null) {
        break missingId;
      }

      id = R.id.delete_locations_forward_button;
      ImageButton deleteLocationsForwardButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationsForwardButton == null) {
        break missingId;
      }

      id = R.id.delete_locations_preview_button;
      Button deleteLocationsPreviewButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationsPreviewButton == null) {
        break missingId;
      }

      id = R.id.delete_locations_save_button;
      Button deleteLocationsSaveButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationsSaveButton == null) {
        break missingId;
      }

      id = R.id.delete_locations_seekbar;
      SeekBar deleteLocationsSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (deleteLocationsSeekbar == null) {
        break missingId;
      }

      id = R.id.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.follow;
      ImageView follow = ViewBindings.findChildViewById(rootView, id);
      if (follow == null) {
        break missingId;
      }

      id = R.id.lineChart;
      LineChart lineChart = ViewBindings.findChildViewById(rootView, id);
      if (lineChart == null) {
        break missingId;
      }

      id = R.id.lineSpeed_change;
      ImageView lineSpeedChange = ViewBindings.findChildViewById(rootView, id);
      if (lineSpeedChange == null) {
        break missingId;
      }

      id = R.id.location_distance_label;
      TextView locationDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationDistanceLabel == null) {
        break missingId;
      }

      id = R.id.location_record_time_label;
      TextView locationRecordTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationRecordTimeLabel == null) {
        break missingId;
      }

      id = R.id.locationSeekBar;
      SeekBar locationSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (locationSeekBar == null) {
        break missingId;
      }

      id = R.id.location_time_label;
      TextView locationTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (locationTimeLabel == null) {
        break missingId;
      }

      // A plain View or another class under log_detail fails the cast here rather than the null
      // check, so it surfaces as ClassCastException, not as a missing-view message.
      id = R.id.log_detail;
      LogDetail logDetail = ViewBindings.findChildViewById(rootView, id);
      if (logDetail == null) {
        break missingId;
      }

      id = R.id.logEdit;
      ImageView logEdit = ViewBindings.findChildViewById(rootView, id);
      if (logEdit == null) {
        break missingId;
      }

      id = R.id.logEdit_close;
      ImageView logEditClose = ViewBindings.findChildViewById(rootView, id);
      if (logEditClose == null) {
        break missingId;
      }

      id = R.id.logEdit_distance_label;
      TextView logEditDistanceLabel = ViewBindings.findChildViewById(rootView, id);
      if (logEditDistanceLabel == null) {
        break missingId;
      }

      id = R.id.logEdit_end_label;
      TextView logEditEndLabel = ViewBindings.findChildViewById(rootView, id);
      if (logEditEndLabel == null) {
        break missingId;
      }

      id = R.id.logEdit_info;
      LinearLayout logEditInfo = ViewBindings.findChildViewById(rootView, id);
      if (logEditInfo == null) {
        break missingId;
      }

      id = R.id.logEdit_lower_next_location;
      ImageView logEditLowerNextLocation = ViewBindings.findChildViewById(rootView, id);
      if (logEditLowerNextLocation == null) {
        break missingId;
      }

      id = R.id.logEdit_lower_prev_location;
      ImageView logEditLowerPrevLocation = ViewBindings.findChildViewById(rootView, id);
      if (logEditLowerPrevLocation == null) {
        break missingId;
      }

      id = R.id.logEdit_menu;
      FlexboxLayout logEditMenu = ViewBindings.findChildViewById(rootView, id);
      if (logEditMenu == null) {
        break missingId;
      }

      id = R.id.logEdit_shareButton;
      ImageView logEditShareButton = ViewBindings.findChildViewById(rootView, id);
      if (logEditShareButton == null) {
        break missingId;
      }

      id = R.id.logEdit_start_label;
      TextView logEditStartLabel = ViewBindings.findChildViewById(rootView, id);
      if (logEditStartLabel == null) {
        break missingId;
      }

      id = R.id.logEdit_time_label;
      TextView logEditTimeLabel = ViewBindings.findChildViewById(rootView, id);
      if (logEditTimeLabel == null) {
        break missingId;
      }

      id = R.id.logEdit_upper_next_location;
      ImageView logEditUpperNextLocation = ViewBindings.findChildViewById(rootView, id);
      if (logEditUpperNextLocation == null) {
        break missingId;
      }

      id = R.id.logEdit_upper_prev_location;
      ImageView logEditUpperPrevLocation = ViewBindings.findChildViewById(rootView, id);
      if (logEditUpperPrevLocation == null) {
        break missingId;
      }

      id = R.id.loop;
      ImageView loop = ViewBindings.findChildViewById(rootView, id);
      if (loop == null) {
        break missingId;
      }

      id = R.id.maptype_change;
      ImageView maptypeChange = ViewBindings.findChildViewById(rootView, id);
      if (maptypeChange == null) {
        break missingId;
      }

      // Uses the same R.id.my_toolbar constant as the GPX import binding; the ids may be shared
      // because each binding searches only under its own root.
      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.my_toolbar_title;
      TextView myToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (myToolbarTitle == null) {
        break missingId;
      }

      id = R.id.next_location;
      ImageView nextLocation = ViewBindings.findChildViewById(rootView, id);
      if (nextLocation == null) {
        break missingId;
      }

      id = R.id.play_stop;
      ImageView playStop = ViewBindings.findChildViewById(rootView, id);
      if (playStop == null) {
        break missingId;
      }

      id = R.id.playback;
      ImageView playback = ViewBindings.findChildViewById(rootView, id);
      if (playback == null) {
        break missingId;
      }

      id = R.id.playback_close;
      ImageView playbackClose = ViewBindings.findChildViewById(rootView, id);
      if (playbackClose == null) {
        break missingId;
      }

      id = R.id.playback_info;
      LinearLayout playbackInfo = ViewBindings.findChildViewById(rootView, id);
      if (playbackInfo == null) {
        break missingId;
      }

      id = R.id.playback_menu;
      FlexboxLayout playbackMenu = ViewBindings.findChildViewById(rootView, id);
      if (playbackMenu == null) {
        break missingId;
      }

      id = R.id.playback_speed;
      Button playbackSpeed = ViewBindings.findChildViewById(rootView, id);
      if (playbackSpeed == null) {
        break missingId;
      }

      id = R.id.playback_step;
      Button playbackStep = ViewBindings.findChildViewById(rootView, id);
      if (playbackStep == null) {
        break missingId;
      }

      id = R.id.prev_location;
      ImageView prevLocation = ViewBindings.findChildViewById(rootView, id);
      if (prevLocation == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.set_waypoint;
      ImageView setWaypoint = ViewBindings.findChildViewById(rootView, id);
      if (setWaypoint == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.top_menu;
      FlexboxLayout topMenu = ViewBindings.findChildViewById(rootView, id);
      if (topMenu == null) {
        break missingId;
      }

      // Last lookup; once it succeeds every local below is non-null, which is what lets the
      // constructor take them without further checks.
      id = R.id.twoPointLocationSlider;
      MultiSlider twoPointLocationSlider = ViewBindings.findChildViewById(rootView, id);
      if (twoPointLocationSlider == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list exactly. Many neighbours share
      // a type (ImageView, TextView, FlexboxLayout, Button), so a swap would still compile but
      // attach the wrong view to a field. The cast root is the same object already stored in
      // container.
      return new ActivityGpslogviewBinding((LinearLayout) rootView, adView, addButton, bottomMenu,
          chartButton, container, deleteLocationButton, deleteLocationsBackwardButton,
          deleteLocationsButton, deleteLocationsCancelButton, deleteLocationsControllers,
          deleteLocationsForwardButton, deleteLocationsPreviewButton, deleteLocationsSaveButton,
          deleteLocationsSeekbar, editButton, follow, lineChart, lineSpeedChange,
          locationDistanceLabel, locationRecordTimeLabel, locationSeekBar, locationTimeLabel,
          logDetail, logEdit, logEditClose, logEditDistanceLabel, logEditEndLabel, logEditInfo,
          logEditLowerNextLocation, logEditLowerPrevLocation, logEditMenu, logEditShareButton,
          logEditStartLabel, logEditTimeLabel, logEditUpperNextLocation, logEditUpperPrevLocation,
          loop, maptypeChange, myToolbar, myToolbarTitle, nextLocation, playStop, playback,
          playbackClose, playbackInfo, playbackMenu, playbackSpeed, playbackStep, prevLocation,
          progressBar, setWaypoint, shareButton, topMenu, twoPointLocationSlider);
    }
    // Reached only through a break; getResourceName turns the last recorded id into its full
    // resource name so the message identifies the view by name rather than by number.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null keeps the @NonNull return contract, so callers never
    // receive a partially bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
