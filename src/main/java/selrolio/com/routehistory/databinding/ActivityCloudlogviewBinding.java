/*
 * Binds the activity_cloudlogview layout to one public final field per view. The layout is a
 * LinearLayout root holding menus, labels, a seek bar, a MultiSlider, a line chart, an ad view and
 * a CloudLogDetail. inflate builds the tree from the layout resource and passes it to bind. bind
 * finds each required child by ID in a fixed order and stops at the first one absent. Only when
 * every lookup succeeds does bind call the private constructor, so any instance has every field
 * filled. A layout lacking any of the IDs produces a NullPointerException naming that ID.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.CustomView.CloudLogDetail;
import selrolio.com.routehistory.R;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.gms.ads.AdView;

import io.apptik.widget.MultiSlider;

public final class ActivityCloudlogviewBinding implements ViewBinding {
  /**
   * This is the inflated root; getRoot returns it, and container refers to the same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdView adView;

  @NonNull
  public final FlexboxLayout bottomMenu;

  @NonNull
  public final ImageView chartButton;

  /**
   * This is not a child lookup. bind fills it by casting the root, so container and getRoot() are
   * one and the same LinearLayout.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView editButton;

  @NonNull
  public final ImageView follow;

  /**
   * LineChart, like FlexboxLayout, AdView and MultiSlider, comes from an outside library. bind
   * receives each view already typed as its field class, so a view with this ID but of another
   * class fails with ClassCastException rather than the missing-ID error.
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

  @NonNull
  public final CloudLogDetail logDetail;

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
   * This is the AndroidX appcompat Toolbar, not android.widget.Toolbar. The layout element must be
   * that class for the typed lookup to succeed.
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
  public final ImageView setWaypoint;

  @NonNull
  public final ImageView shareButton;

  @NonNull
  public final FlexboxLayout topMenu;

  /**
   * This is the last field and the last lookup in bind. Fields, constructor parameters and lookups
   * all follow one order, and that order decides which missing ID is reported first.
   */
  @NonNull
  public final MultiSlider twoPointLocationSlider;

  /**
   * The constructor is private so instances come only from bind, which has already checked every
   * argument. Many parameters share a type, so the argument order in bind must match exactly;
   * swapping two ImageView arguments would still compile but wire the wrong views.
   */
  private ActivityCloudlogviewBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull FlexboxLayout bottomMenu, @NonNull ImageView chartButton,
      @NonNull LinearLayout container, @NonNull ImageView editButton, @NonNull ImageView follow,
      @NonNull LineChart lineChart, @NonNull ImageView lineSpeedChange,
      @NonNull TextView locationDistanceLabel, @NonNull TextView locationRecordTimeLabel,
      @NonNull SeekBar locationSeekBar, @NonNull TextView locationTimeLabel,
      @NonNull CloudLogDetail logDetail, @NonNull ImageView logEdit,
      @NonNull ImageView logEditClose, @NonNull TextView logEditDistanceLabel,
      @NonNull TextView logEditEndLabel, @NonNull LinearLayout logEditInfo,
      @NonNull ImageView logEditLowerNextLocation, @NonNull ImageView logEditLowerPrevLocation,
      @NonNull FlexboxLayout logEditMenu, @NonNull ImageView logEditShareButton,
      @NonNull TextView logEditStartLabel, @NonNull TextView logEditTimeLabel,
      @NonNull ImageView logEditUpperNextLocation, @NonNull ImageView logEditUpperPrevLocation,
      @NonNull ImageView loop, @NonNull ImageView maptypeChange, @NonNull Toolbar myToolbar,
      @NonNull TextView myToolbarTitle, @NonNull ImageView nextLocation,
      @NonNull ImageView playStop, @NonNull ImageView playback, @NonNull ImageView playbackClose,
      @NonNull LinearLayout playbackInfo, @NonNull FlexboxLayout playbackMenu,
      @NonNull Button playbackSpeed, @NonNull Button playbackStep,
      @NonNull ImageView prevLocation, @NonNull ImageView setWaypoint,
      @NonNull ImageView shareButton, @NonNull FlexboxLayout topMenu,
      @NonNull MultiSlider twoPointLocationSlider) {
    // These are plain assignments with no checks. Nulls are kept out only because bind is the sole
    // caller.
    this.rootView = rootView;
    this.adView = adView;
    this.bottomMenu = bottomMenu;
    this.chartButton = chartButton;
    this.container = container;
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
    this.setWaypoint = setWaypoint;
    this.shareButton = shareButton;
    this.topMenu = topMenu;
    this.twoPointLocationSlider = twoPointLocationSlider;
  }

  /**
   * The return type narrows ViewBinding's View to LinearLayout, so callers can use the root as a
   * LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudlogviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to build layout params from.
    // The caller attaches or sets the root afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudlogviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create layout params for the root. The manual addView below
    // attaches it, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_cloudlogview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudlogviewBinding bind(@NonNull View rootView) {
    // id is set before each lookup rather than on failure. When a break fires, id already holds
    // the ID of the view that was not found.
    int id;
    // Any break in this labeled block jumps past the return straight to the throw, so each lookup
    // needs only a single null check.
    missingId: {
      // Example: if the layout lacks adView, id is R.id.adView at the break and the message names
      // adView. Later views are never looked up, so further gaps go unreported.
      id = R.id.adView;
      AdView adView = ViewBindings.findChildViewById(rootView, R.id.adView);
      if (adView == null) {
        break missingId;
      }

      id = R.id.bottom_menu;
      FlexboxLayout bottomMenu = ViewBindings.findChildViewById(rootView, R.id.bottom_menu);
      if (bottomMenu == null) {
        break missingId;
      }

      id = R.id.chartButton;
      ImageView chartButton = ViewBindings.findChildViewById(rootView, R.id.chartButton);
      if (chartButton == null) {
        break missingId;
      }

      // container is a cast of the root, made between lookups to keep field order, and it does not
      // touch id. A root that is not a LinearLayout throws ClassCastException here instead of the
      // missing-ID exception.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.editButton;
      ImageView editButton = ViewBindings.findChildViewById(rootView, R.id.editButton);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.follow;
      ImageView follow = ViewBindings.findChildViewById(rootView, R.id.follow);
      if (follow == null) {
        break missingId;
      }

      id = R.id.lineChart;
      LineChart lineChart = ViewBindings.findChildViewById(rootView, R.id.lineChart);
      if (lineChart == null) {
        break missingId;
      }

      id = R.id.lineSpeed_change;
      ImageView lineSpeedChange = ViewBindings.findChildViewById(rootView, R.id.lineSpeed_change);
      if (lineSpeedChange == null) {
        break missingId;
      }

      id = R.id.location_distance_label;
      TextView locationDistanceLabel = ViewBindings.findChildViewById(rootView,
          R.id.location_distance_label);
      if (locationDistanceLabel == null) {
        break missingId;
      }

      id = R.id.location_record_time_label;
      TextView locationRecordTimeLabel = ViewBindings.findChildViewById(rootView,
          R.id.location_record_time_label);
      if (locationRecordTimeLabel == null) {
        break missingId;
      }

      id = R.id.locationSeekBar;
      SeekBar locationSeekBar = ViewBindings.findChildViewById(rootView, R.id.locationSeekBar);
      if (locationSeekBar == null) {
        break missingId;
      }

      id = R.id.location_time_label;
      TextView locationTimeLabel = ViewBindings.findChildViewById(rootView,
          R.id.location_time_label);
      if (locationTimeLabel == null) {
        break missingId;
      }

      // CloudLogDetail is the app's own view class. Its lookup is typed the same way as the
      // library views, so a view with log_detail of another class throws ClassCastException.
      id = R.id.log_detail;
      CloudLogDetail logDetail = ViewBindings.findChildViewById(rootView, R.id.log_detail);
      if (logDetail == null) {
        break missingId;
      }

      id = R.id.logEdit;
      ImageView logEdit = ViewBindings.findChildViewById(rootView, R.id.logEdit);
      if (logEdit == null) {
        break missingId;
      }

      id = R.id.logEdit_close;
      ImageView logEditClose = ViewBindings.findChildViewById(rootView, R.id.logEdit_close);
      if (logEditClose == null) {
        break missingId;
      }

      id = R.id.logEdit_distance_label;
      TextView logEditDistanceLabel = ViewBindings.findChildViewById(rootView,
          R.id.logEdit_distance_label);
      if (logEditDistanceLabel == null) {
        break missingId;
      }

      id = R.id.logEdit_end_label;
      TextView logEditEndLabel = ViewBindings.findChildViewById(rootView, R.id.logEdit_end_label);
      if (logEditEndLabel == null) {
        break missingId;
      }

      id = R.id.logEdit_info;
      LinearLayout logEditInfo = ViewBindings.findChildViewById(rootView, R.id.logEdit_info);
      if (logEditInfo == null) {
        break missingId;
      }

      id = R.id.logEdit_lower_next_location;
      ImageView logEditLowerNextLocation = ViewBindings.findChildViewById(rootView,
          R.id.logEdit_lower_next_location);
      if (logEditLowerNextLocation == null) {
        break missingId;
      }

      id = R.id.logEdit_lower_prev_location;
      ImageView logEditLowerPrevLocation = ViewBindings.findChildViewById(rootView,
          R.id.logEdit_lower_prev_location);
      if (logEditLowerPrevLocation == null) {
        break missingId;
      }

      id = R.id.logEdit_menu;
      FlexboxLayout logEditMenu = ViewBindings.findChildViewById(rootView, R.id.logEdit_menu);
      if (logEditMenu == null) {
        break missingId;
      }

      id = R.id.logEdit_shareButton;
      ImageView logEditShareButton = ViewBindings.findChildViewById(rootView,
          R.id.logEdit_shareButton);
      if (logEditShareButton == null) {
        break missingId;
      }

      id = R.id.logEdit_start_label;
      TextView logEditStartLabel = ViewBindings.findChildViewById(rootView,
          R.id.logEdit_start_label);
      if (logEditStartLabel == null) {
        break missingId;
      }

      id = R.id.logEdit_time_label;
      TextView logEditTimeLabel = ViewBindings.findChildViewById(rootView,
          R.id.logEdit_time_label);
      if (logEditTimeLabel == null) {
        break missingId;
      }

      id = R.id.logEdit_upper_next_location;
      ImageView logEditUpperNextLocation = ViewBindings.findChildViewById(rootView,
          R.id.logEdit_upper_next_location);
      if (logEditUpperNextLocation == null) {
        break missingId;
      }

      id = R.id.logEdit_upper_prev_location;
      ImageView logEditUpperPrevLocation = ViewBindings.findChildViewById(rootView,
          R.id.logEdit_upper_prev_location);
      if (logEditUpperPrevLocation == null) {
        break missingId;
      }

      id = R.id.loop;
      ImageView loop = ViewBindings.findChildViewById(rootView, R.id.loop);
      if (loop == null) {
        break missingId;
      }

      id = R.id.maptype_change;
      ImageView maptypeChange = ViewBindings.findChildViewById(rootView, R.id.maptype_change);
      if (maptypeChange == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, R.id.my_toolbar);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.my_toolbar_title;
      TextView myToolbarTitle = ViewBindings.findChildViewById(rootView, R.id.my_toolbar_title);
      if (myToolbarTitle == null) {
        break missingId;
      }

      id = R.id.next_location;
      ImageView nextLocation = ViewBindings.findChildViewById(rootView, R.id.next_location);
      if (nextLocation == null) {
        break missingId;
      }

      id = R.id.play_stop;
      ImageView playStop = ViewBindings.findChildViewById(rootView, R.id.play_stop);
      if (playStop == null) {
        break missingId;
      }

      id = R.id.playback;
      ImageView playback = ViewBindings.findChildViewById(rootView, R.id.playback);
      if (playback == null) {
        break missingId;
      }

      id = R.id.playback_close;
      ImageView playbackClose = ViewBindings.findChildViewById(rootView, R.id.playback_close);
      if (playbackClose == null) {
        break missingId;
      }

      id = R.id.playback_info;
      LinearLayout playbackInfo = ViewBindings.findChildViewById(rootView, R.id.playback_info);
      if (playbackInfo == null) {
        break missingId;
      }

      id = R.id.playback_menu;
      FlexboxLayout playbackMenu = ViewBindings.findChildViewById(rootView, R.id.playback_menu);
      if (playbackMenu == null) {
        break missingId;
      }

      id = R.id.playback_speed;
      Button playbackSpeed = ViewBindings.findChildViewById(rootView, R.id.playback_speed);
      if (playbackSpeed == null) {
        break missingId;
      }

      id = R.id.playback_step;
      Button playbackStep = ViewBindings.findChildViewById(rootView, R.id.playback_step);
      if (playbackStep == null) {
        break missingId;
      }

      id = R.id.prev_location;
      ImageView prevLocation = ViewBindings.findChildViewById(rootView, R.id.prev_location);
      if (prevLocation == null) {
        break missingId;
      }

      id = R.id.set_waypoint;
      ImageView setWaypoint = ViewBindings.findChildViewById(rootView, R.id.set_waypoint);
      if (setWaypoint == null) {
        break missingId;
      }

      id = R.id.shareButton;
      ImageView shareButton = ViewBindings.findChildViewById(rootView, R.id.shareButton);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.top_menu;
      FlexboxLayout topMenu = ViewBindings.findChildViewById(rootView, R.id.top_menu);
      if (topMenu == null) {
        break missingId;
      }

      id = R.id.twoPointLocationSlider;
      MultiSlider twoPointLocationSlider = ViewBindings.findChildViewById(rootView,
          R.id.twoPointLocationSlider);
      if (twoPointLocationSlider == null) {
        break missingId;
      }

      // This line is reached only after all lookups succeed. The root is cast again for the
      // rootView argument, the same object already passed as container.
      return new ActivityCloudlogviewBinding((LinearLayout) rootView, adView, bottomMenu,
          chartButton, container, editButton, follow, lineChart, lineSpeedChange,
          locationDistanceLabel, locationRecordTimeLabel, locationSeekBar, locationTimeLabel,
          logDetail, logEdit, logEditClose, logEditDistanceLabel, logEditEndLabel, logEditInfo,
          logEditLowerNextLocation, logEditLowerPrevLocation, logEditMenu, logEditShareButton,
          logEditStartLabel, logEditTimeLabel, logEditUpperNextLocation, logEditUpperPrevLocation,
          loop, maptypeChange, myToolbar, myToolbarTitle, nextLocation, playStop, playback,
          playbackClose, playbackInfo, playbackMenu, playbackSpeed, playbackStep, prevLocation,
          setWaypoint, shareButton, topMenu, twoPointLocationSlider);
    }
    // getResourceName turns the int ID into a readable name of the form package:type/entry for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null; an incomplete layout shows up only as this exception, thrown before
    // any binding object exists.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
