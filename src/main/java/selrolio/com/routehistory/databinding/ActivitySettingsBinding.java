/*
 * Looks up every widget of the activity_settings layout once and keeps each in a typed final
 * field, so callers reach them without repeated id lookups or casts. A caller gets an instance
 * from inflate, which builds the view tree and passes its root to bind, or calls bind directly on
 * a tree it already holds. bind resolves the required ids one by one in a fixed order. It stops at
 * the first id that cannot be found and throws a NullPointerException naming it, so an instance
 * exists only when every view was found. The root must be a LinearLayout, and it is exposed
 * through both getRoot and the background field.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

import com.google.android.gms.ads.AdView;

/**
 * Every field is final and set once in the private constructor, so an instance always refers to
 * the single view tree it was bound to. Binding again means calling bind or inflate afresh.
 */
public final class ActivitySettingsBinding implements ViewBinding {
  /**
   * The root of the bound tree, returned by getRoot. bind stores this same object in background as
   * well.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The first view bind resolves, so a layout without it fails before any other lookup runs.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final TextView allLogAutoLoad;

  @NonNull
  public final Switch allLogAutoLoadSwitch;

  @NonNull
  public final TextView allLogPartition;

  @NonNull
  public final EditText allLogPartitionEditText;

  @NonNull
  public final RadioButton alwaysDarkRadioButton;

  @NonNull
  public final RadioButton alwaysLightRadioButton;

  @NonNull
  public final TextView appVersion;

  /**
   * The same LinearLayout object as rootView, not a child. bind fills it by casting the root
   * instead of looking up an id, so it never takes part in the missing-id check.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final Button buttonAllReset;

  @NonNull
  public final Button buttonExport;

  @NonNull
  public final Button buttonReset;

  @NonNull
  public final TextView defaultGroupId;

  @NonNull
  public final Spinner defaultGroupIdSpinner;

  /**
   * Declared as a Spinner, while defaultGroupId is a TextView and groupIdEdit is an EditText. Code
   * that uses these three must keep their widget types apart.
   */
  @NonNull
  public final Spinner groupId;

  @NonNull
  public final EditText groupIdEdit;

  @NonNull
  public final TextView headingUp;

  @NonNull
  public final Switch headingUpSwitch;

  @NonNull
  public final TextView kmMi;

  @NonNull
  public final RadioGroup kmMiRadioGroup;

  @NonNull
  public final RadioButton kmRadioButton;

  @NonNull
  public final RadioButton miRadioButton;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final TextView oldRouteColor;

  @NonNull
  public final Button oldRouteColorDefaultButton;

  /**
   * Declared only as View, so callers get just the base View API here unless they cast.
   */
  @NonNull
  public final View oldRouteColorSample;

  @NonNull
  public final Button openManualButton;

  @NonNull
  public final TextView originallyGroupId;

  @NonNull
  public final TextView personalGroupId;

  @NonNull
  public final Button premiumAddonButton;

  /**
   * Begins the first of three parallel control sets: accuracy, distance and interval. Each set has
   * a label, default, minus and plus Buttons, a SeekBar and a value TextView.
   */
  @NonNull
  public final TextView recordingAccuracy;

  @NonNull
  public final Button recordingAccuracyDefaultButton;

  @NonNull
  public final Button recordingAccuracyMinusButton;

  @NonNull
  public final Button recordingAccuracyPlusButton;

  /**
   * This field is spelled recordingAccuracySeekBar with a capital B, while the distance and
   * interval fields end in Seekbar. Keep the exact spelling when writing references to them.
   */
  @NonNull
  public final SeekBar recordingAccuracySeekBar;

  @NonNull
  public final TextView recordingAccuracyValue;

  @NonNull
  public final TextView recordingDistance;

  @NonNull
  public final Button recordingDistanceDefaultButton;

  @NonNull
  public final Button recordingDistanceMinusButton;

  @NonNull
  public final Button recordingDistancePlusButton;

  @NonNull
  public final SeekBar recordingDistanceSeekbar;

  @NonNull
  public final TextView recordingDistanceValue;

  @NonNull
  public final TextView recordingInterval;

  @NonNull
  public final Button recordingIntervalDefaultButton;

  @NonNull
  public final Button recordingIntervalMinusButton;

  @NonNull
  public final Button recordingIntervalPlusButton;

  @NonNull
  public final SeekBar recordingIntervalSeekbar;

  @NonNull
  public final TextView recordingIntervalValue;

  @NonNull
  public final TextView routeColor;

  @NonNull
  public final Button routeColorDefaultButton;

  /**
   * A plain View like oldRouteColorSample. The binding holds only the reference and sets nothing
   * on it.
   */
  @NonNull
  public final View routeColorSample;

  @NonNull
  public final RadioButton sameAsDeviceRadioButton;

  @NonNull
  public final TextView systemGroupId;

  @NonNull
  public final TextView themeLightDark;

  @NonNull
  public final RadioGroup themeRadioGroup;

  /**
   * A plain View bound from the id named view. It is the last view bind resolves, so if it is
   * missing, every earlier id has already been found.
   */
  @NonNull
  public final View view;

  /**
   * Private, so bind is the only way to build an instance, and it calls this only after every
   * lookup succeeded. The arguments are positional and many share a type, such as the Buttons and
   * TextViews. Swapping two of the same type would still compile but would wire a field to the
   * wrong widget, so the argument order must match the call in bind.
   */
  private ActivitySettingsBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull TextView allLogAutoLoad, @NonNull Switch allLogAutoLoadSwitch,
      @NonNull TextView allLogPartition, @NonNull EditText allLogPartitionEditText,
      @NonNull RadioButton alwaysDarkRadioButton, @NonNull RadioButton alwaysLightRadioButton,
      @NonNull TextView appVersion, @NonNull LinearLayout background,
      @NonNull Button buttonAllReset, @NonNull Button buttonExport, @NonNull Button buttonReset,
      @NonNull TextView defaultGroupId, @NonNull Spinner defaultGroupIdSpinner,
      @NonNull Spinner groupId, @NonNull EditText groupIdEdit, @NonNull TextView headingUp,
      @NonNull Switch headingUpSwitch, @NonNull TextView kmMi,
      @NonNull RadioGroup kmMiRadioGroup, @NonNull RadioButton kmRadioButton,
      @NonNull RadioButton miRadioButton, @NonNull Toolbar myToolbar,
      @NonNull TextView oldRouteColor, @NonNull Button oldRouteColorDefaultButton,
      @NonNull View oldRouteColorSample, @NonNull Button openManualButton,
      @NonNull TextView originallyGroupId, @NonNull TextView personalGroupId,
      @NonNull Button premiumAddonButton, @NonNull TextView recordingAccuracy,
      @NonNull Button recordingAccuracyDefaultButton, @NonNull Button recordingAccuracyMinusButton,
      @NonNull Button recordingAccuracyPlusButton, @NonNull SeekBar recordingAccuracySeekBar,
      @NonNull TextView recordingAccuracyValue, @NonNull TextView recordingDistance,
      @NonNull Button recordingDistanceDefaultButton,
      @NonNull Button recordingDistanceMinusButton, @NonNull Button recordingDistancePlusButton,
      @NonNull SeekBar recordingDistanceSeekbar, @NonNull TextView recordingDistanceValue,
      @NonNull TextView recordingInterval, @NonNull Button recordingIntervalDefaultButton,
      @NonNull Button recordingIntervalMinusButton, @NonNull Button recordingIntervalPlusButton,
      @NonNull SeekBar recordingIntervalSeekbar, @NonNull TextView recordingIntervalValue,
      @NonNull TextView routeColor, @NonNull Button routeColorDefaultButton,
      @NonNull View routeColorSample, @NonNull RadioButton sameAsDeviceRadioButton,
      @NonNull TextView systemGroupId, @NonNull TextView themeLightDark,
      @NonNull RadioGroup themeRadioGroup, @NonNull View view) {
    this.rootView = rootView;
    this.adView = adView;
    this.allLogAutoLoad = allLogAutoLoad;
    this.allLogAutoLoadSwitch = allLogAutoLoadSwitch;
    this.allLogPartition = allLogPartition;
    this.allLogPartitionEditText = allLogPartitionEditText;
    this.alwaysDarkRadioButton = alwaysDarkRadioButton;
    this.alwaysLightRadioButton = alwaysLightRadioButton;
    this.appVersion = appVersion;
    this.background = background;
    this.buttonAllReset = buttonAllReset;
    this.buttonExport = buttonExport;
    this.buttonReset = buttonReset;
    this.defaultGroupId = defaultGroupId;
    this.defaultGroupIdSpinner = defaultGroupIdSpinner;
    this.groupId = groupId;
    this.groupIdEdit = groupIdEdit;
    this.headingUp = headingUp;
    this.headingUpSwitch = headingUpSwitch;
    this.kmMi = kmMi;
    this.kmMiRadioGroup = kmMiRadioGroup;
    this.kmRadioButton = kmRadioButton;
    this.miRadioButton = miRadioButton;
    this.myToolbar = myToolbar;
    this.oldRouteColor = oldRouteColor;
    this.oldRouteColorDefaultButton = oldRouteColorDefaultButton;
    this.oldRouteColorSample = oldRouteColorSample;
    this.openManualButton = openManualButton;
    this.originallyGroupId = originallyGroupId;
    this.personalGroupId = personalGroupId;
    this.premiumAddonButton = premiumAddonButton;
    this.recordingAccuracy = recordingAccuracy;
    this.recordingAccuracyDefaultButton = recordingAccuracyDefaultButton;
    this.recordingAccuracyMinusButton = recordingAccuracyMinusButton;
    this.recordingAccuracyPlusButton = recordingAccuracyPlusButton;
    this.recordingAccuracySeekBar = recordingAccuracySeekBar;
    this.recordingAccuracyValue = recordingAccuracyValue;
    this.recordingDistance = recordingDistance;
    this.recordingDistanceDefaultButton = recordingDistanceDefaultButton;
    this.recordingDistanceMinusButton = recordingDistanceMinusButton;
    this.recordingDistancePlusButton = recordingDistancePlusButton;
    this.recordingDistanceSeekbar = recordingDistanceSeekbar;
    this.recordingDistanceValue = recordingDistanceValue;
    this.recordingInterval = recordingInterval;
    this.recordingIntervalDefaultButton = recordingIntervalDefaultButton;
    this.recordingIntervalMinusButton = recordingIntervalMinusButton;
    this.recordingIntervalPlusButton = recordingIntervalPlusButton;
    this.recordingIntervalSeekbar = recordingIntervalSeekbar;
    this.recordingIntervalValue = recordingIntervalValue;
    this.routeColor = routeColor;
    this.routeColorDefaultButton = routeColorDefaultButton;
    this.routeColorSample = routeColorSample;
    this.sameAsDeviceRadioButton = sameAsDeviceRadioButton;
    this.systemGroupId = systemGroupId;
    this.themeLightDark = themeLightDark;
    this.themeRadioGroup = themeRadioGroup;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root, the view a caller adds to its window or parent. Its type is
    // narrowed from the View that ViewBinding declares.
    return rootView;
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attachment, so the caller must add getRoot to a window or
    // container itself. With no parent, the root's layout_ attributes are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false here even when attachToParent is true, so LayoutInflater returns the inflated
    // root rather than the parent, and bind below needs the root. The parent still supplies
    // LayoutParams for the root when it is non-null.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because it is dereferenced to add the
    // root.
    if (attachToParent) {
      // The root is attached before bind runs. If bind then throws for a missing id, the root
      // stays in the parent.
      parent.addView(root);
    }
    // May throw NullPointerException if the layout lacks a required id, or ClassCastException if
    // its root is not a LinearLayout.
    return bind(root);
  }

  /**
   * Can also be called on a tree inflated elsewhere, as long as it has the same ids and a
   * LinearLayout root. It returns a new binding object on each call.
   */
  @NonNull
  public static ActivitySettingsBinding bind(@NonNull View rootView) {
    // Holds the id tried most recently. When a lookup fails, the break leaves this block with id
    // still set to the failing view, and that value is what the error message reports.
    int id;
    // A label, not a variable. Java keeps labels in a separate namespace, so the String missingId
    // declared after the block does not clash with it.
    missingId: {
      id = R.id.adView;
      // findChildViewById is generic, so the result is cast to the declared type on assignment. If
      // the id exists but names a different widget class, this throws ClassCastException rather
      // than going down the missing-id path.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      // Each lookup follows the same three steps: record the id, look it up, and break out on
      // null. Any new view must follow this pattern so a failure reports the right id.
      id = R.id.all_log_auto_load;
      TextView allLogAutoLoad = ViewBindings.findChildViewById(rootView, id);
      if (allLogAutoLoad == null) {
        break missingId;
      }

      id = R.id.all_log_auto_load_switch;
      Switch allLogAutoLoadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allLogAutoLoadSwitch == null) {
        break missingId;
      }

      id = R.id.all_log_partition;
      TextView allLogPartition = ViewBindings.findChildViewById(rootView, id);
      if (allLogPartition == null) {
        break missingId;
      }

      id = R.id.all_log_partition_editText;
      EditText allLogPartitionEditText = ViewBindings.findChildViewById(rootView, id);
      if (allLogPartitionEditText == null) {
        break missingId;
      }

      id = R.id.always_dark_radio_button;
      RadioButton alwaysDarkRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (alwaysDarkRadioButton == null) {
        break missingId;
      }

      id = R.id.always_light_radio_button;
      RadioButton alwaysLightRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (alwaysLightRadioButton == null) {
        break missingId;
      }

      id = R.id.app_version;
      TextView appVersion = ViewBindings.findChildViewById(rootView, id);
      if (appVersion == null) {
        break missingId;
      }

      // Casts the root itself with no id lookup and no null check. If the root is not a
      // LinearLayout, bind fails here with ClassCastException and not with the missing-id message.
      LinearLayout background = (LinearLayout) rootView;

      id = R.id.button_all_reset;
      Button buttonAllReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonAllReset == null) {
        break missingId;
      }

      id = R.id.button_export;
      Button buttonExport = ViewBindings.findChildViewById(rootView, id);
      if (buttonExport == null) {
        break missingId;
      }

      id = R.id.button_reset;
      Button buttonReset = ViewBindings.findChildViewById(rootView, id);
      if (buttonReset == null) {
        break missingId;
      }

      id = R.id.default_group_id;
      TextView defaultGroupId = ViewBindings.findChildViewById(rootView, id);
      if (defaultGroupId == null) {
        break missingId;
      }

      id = R.id.default_group_id_spinner;
      Spinner defaultGroupIdSpinner = ViewBindings.findChildViewById(rootView, id);
      if (defaultGroupIdSpinner == null) {
        break missingId;
      }

      // The Spinner cast comes from the declared type. A group_id view of any other widget class
      // in the layout fails at this assignment.
      id = R.id.group_id;
      Spinner groupId = ViewBindings.findChildViewById(rootView, id);
      if (groupId == null) {
        break missingId;
      }

      id = R.id.group_id_edit;
      EditText groupIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (groupIdEdit == null) {
        break missingId;
      }

      id = R.id.heading_up;
      TextView headingUp = ViewBindings.findChildViewById(rootView, id);
      if (headingUp == null) {
        break missingId;
      }

      id = R.id.heading_up_switch;
      Switch headingUpSwitch = ViewBindings.findChildViewById(rootView, id);
      if (headingUpSwitch == null) {
        break missingId;
      }

      id = R.id.km_mi;
      TextView kmMi = ViewBindings.findChildViewById(rootView, id);
      if (kmMi == null) {
        break missingId;
      }

      id = R.id.km_mi_radio_group;
      RadioGroup kmMiRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (kmMiRadioGroup == null) {
        break missingId;
      }

      id = R.id.km_radio_button;
      RadioButton kmRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (kmRadioButton == null) {
        break missingId;
      }

      id = R.id.mi_radio_button;
      RadioButton miRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (miRadioButton == null) {
        break missingId;
      }

      // Uses the androidx appcompat Toolbar imported above, not the platform Toolbar. A platform
      // Toolbar under this id would fail the cast.
      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.old_route_color;
      TextView oldRouteColor = ViewBindings.findChildViewById(rootView, id);
      if (oldRouteColor == null) {
        break missingId;
      }

      id = R.id.old_route_color_default_button;
      Button oldRouteColorDefaultButton = ViewBindings.findChildViewById(rootView, id);
      if (oldRouteColorDefaultButton == null) {
        break missingId;
      }

      // Looked up as plain View, so any widget class under old_route_color_sample is accepted.
      // routeColorSample and view work the same way.
      id = R.id.old_route_color_sample;
      View oldRouteColorSample = ViewBindings.findChildViewById(rootView, id);
      if (oldRouteColorSample == null) {
        break missingId;
      }

      id = R.id.open_manual_button;
      Button openManualButton = ViewBindings.findChildViewById(rootView, id);
      if (openManualButton == null) {
        break missingId;
      }

      id = R.id.originally_group_id;
      TextView originallyGroupId = ViewBindings.findChildViewById(rootView, id);
      if (originallyGroupId == null) {
        break missingId;
      }

      id = R.id.personal_group_id;
      TextView personalGroupId = ViewBindings.findChildViewById(rootView, id);
      if (personalGroupId == null) {
        break missingId;
      }

      id = R.id.premium_addon_button;
      Button premiumAddonButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumAddonButton == null) {
        break missingId;
      }

      id = R.id.recording_accuracy;
      TextView recordingAccuracy = ViewBindings.findChildViewById(rootView, id);
      if (recordingAccuracy == null) {
        break missingId;
      }

      id = R.id.recording_accuracy_default_button;
      Button recordingAccuracyDefaultButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingAccuracyDefaultButton == null) {
        break missingId;
      }

      id = R.id.recording_accuracy_minus_button;
      Button recordingAccuracyMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingAccuracyMinusButton == null) {
        break missingId;
      }

      id = R.id.recording_accuracy_plus_button;
      Button recordingAccuracyPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingAccuracyPlusButton == null) {
        break missingId;
      }

      // Note the resource id spelling recording_accuracy_seekBar, with a capital B, which differs
      // from recording_distance_seekbar and recording_interval_seekbar.
      id = R.id.recording_accuracy_seekBar;
      SeekBar recordingAccuracySeekBar = ViewBindings.findChildViewById(rootView, id);
      if (recordingAccuracySeekBar == null) {
        break missingId;
      }

      id = R.id.recording_accuracy_value;
      TextView recordingAccuracyValue = ViewBindings.findChildViewById(rootView, id);
      if (recordingAccuracyValue == null) {
        break missingId;
      }

      id = R.id.recording_distance;
      TextView recordingDistance = ViewBindings.findChildViewById(rootView, id);
      if (recordingDistance == null) {
        break missingId;
      }

      id = R.id.recording_distance_default_button;
      Button recordingDistanceDefaultButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingDistanceDefaultButton == null) {
        break missingId;
      }

      id = R.id.recording_distance_minus_button;
      Button recordingDistanceMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingDistanceMinusButton == null) {
        break missingId;
      }

      id = R.id.recording_distance_plus_button;
      Button recordingDistancePlusButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingDistancePlusButton == null) {
        break missingId;
      }

      id = R.id.recording_distance_seekbar;
      SeekBar recordingDistanceSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (recordingDistanceSeekbar == null) {
        break missingId;
      }

      id = R.id.recording_distance_value;
      TextView recordingDistanceValue = ViewBindings.findChildViewById(rootView, id);
      if (recordingDistanceValue == null) {
        break missingId;
      }

      id = R.id.recording_interval;
      TextView recordingInterval = ViewBindings.findChildViewById(rootView, id);
      if (recordingInterval == null) {
        break missingId;
      }

      id = R.id.recording_interval_default_button;
      Button recordingIntervalDefaultButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingIntervalDefaultButton == null) {
        break missingId;
      }

      id = R.id.recording_interval_minus_button;
      Button recordingIntervalMinusButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingIntervalMinusButton == null) {
        break missingId;
      }

      id = R.id.recording_interval_plus_button;
      Button recordingIntervalPlusButton = ViewBindings.findChildViewById(rootView, id);
      if (recordingIntervalPlusButton == null) {
        break missingId;
      }

      // The interval set is looked up in the same order as the accuracy and distance sets: label,
      // default, minus, plus, seek bar, value. An id missing anywhere in the set stops bind at
      // that step.
      id = R.id.recording_interval_seekbar;
      SeekBar recordingIntervalSeekbar = ViewBindings.findChildViewById(rootView, id);
      if (recordingIntervalSeekbar == null) {
        break missingId;
      }

      id = R.id.recording_interval_value;
      TextView recordingIntervalValue = ViewBindings.findChildViewById(rootView, id);
      if (recordingIntervalValue == null) {
        break missingId;
      }

      id = R.id.route_color;
      TextView routeColor = ViewBindings.findChildViewById(rootView, id);
      if (routeColor == null) {
        break missingId;
      }

      id = R.id.route_color_default_button;
      Button routeColorDefaultButton = ViewBindings.findChildViewById(rootView, id);
      if (routeColorDefaultButton == null) {
        break missingId;
      }

      id = R.id.route_color_sample;
      View routeColorSample = ViewBindings.findChildViewById(rootView, id);
      if (routeColorSample == null) {
        break missingId;
      }

      id = R.id.same_as_device_radio_button;
      RadioButton sameAsDeviceRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (sameAsDeviceRadioButton == null) {
        break missingId;
      }

      id = R.id.system_group_id;
      TextView systemGroupId = ViewBindings.findChildViewById(rootView, id);
      if (systemGroupId == null) {
        break missingId;
      }

      id = R.id.theme_light_dark;
      TextView themeLightDark = ViewBindings.findChildViewById(rootView, id);
      if (themeLightDark == null) {
        break missingId;
      }

      id = R.id.theme_radio_group;
      RadioGroup themeRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (themeRadioGroup == null) {
        break missingId;
      }

      // The last required lookup. Passing this check means all lookups in the block succeeded.
      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // Builds the binding only on the path where every lookup succeeded. The root is cast again
      // for the rootView argument and is the same object that was already cast into background.
      return new ActivitySettingsBinding((LinearLayout) rootView, adView, allLogAutoLoad,
          allLogAutoLoadSwitch, allLogPartition, allLogPartitionEditText, alwaysDarkRadioButton,
          alwaysLightRadioButton, appVersion, background, buttonAllReset, buttonExport,
          buttonReset, defaultGroupId, defaultGroupIdSpinner, groupId, groupIdEdit, headingUp,
          headingUpSwitch, kmMi, kmMiRadioGroup, kmRadioButton, miRadioButton, myToolbar,
          oldRouteColor, oldRouteColorDefaultButton, oldRouteColorSample, openManualButton,
          originallyGroupId, personalGroupId, premiumAddonButton, recordingAccuracy,
          recordingAccuracyDefaultButton, recordingAccuracyMinusButton, recordingAccuracyPlusButton,
          recordingAccuracySeekBar, recordingAccuracyValue, recordingDistance,
          recordingDistanceDefaultButton, recordingDistanceMinusButton, recordingDistancePlusButton,
          recordingDistanceSeekbar, recordingDistanceValue, recordingInterval,
          recordingIntervalDefaultButton, recordingIntervalMinusButton, recordingIntervalPlusButton,
          recordingIntervalSeekbar, recordingIntervalValue, routeColor, routeColorDefaultButton,
          routeColorSample, sameAsDeviceRadioButton, systemGroupId, themeLightDark, themeRadioGroup,
          view);
    }
    // Reached only through a break, with id set to the first view not found. getResourceName
    // returns the full package:type/entry form. For example, if the layout had every view up to
    // route_color but not route_color itself, all earlier lookups would pass and the break in that
    // check would leave id set to R.id.route_color. The message would then end with that package's
    // :id/route_color.
    String missingId = rootView.getResources().getResourceName(id);
    // Throws an unchecked exception and never returns null. Callers of bind and inflate get either
    // a complete binding or this exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
