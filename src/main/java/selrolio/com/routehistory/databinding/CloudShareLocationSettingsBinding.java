/*
 * Binds the cloud_share_location_settings layout: a LinearLayout root containing a ScrollView, an
 * enable switch, two radio groups, seven interval radio buttons, four room and passcode edit
 * fields, four room buttons, and the section layouts and labels around them. bind resolves all
 * twenty-four children by id in one fixed order and builds the binding only if every one is found.
 * The first absent id aborts with a NullPointerException that names it. Both inflate overloads
 * inflate the layout and pass its root to bind, so every instance, however it is obtained, has all
 * of its public fields non-null. The class only finds views; it sets no listeners and reads no
 * values.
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
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

public final class CloudShareLocationSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The free-user buttons are separate fields from the five interval buttons below; bind does not
   * check which group any button sits in, because every lookup searches the whole tree under the
   * root.
   */
  @NonNull
  public final RadioButton freeUserInterval10minRadioButton;

  @NonNull
  public final RadioButton freeUserInterval15minRadioButton;

  @NonNull
  public final RadioGroup freeUserShareLocationIntervalRadioGroup;

  /**
   * The five interval fields follow alphabetical order of their ids, so interval_10min and
   * interval_15min come before interval_1min, interval_3min and interval_5min ('0' and '5' sort
   * before 'm'); bind looks them up in that same order.
   */
  @NonNull
  public final RadioButton interval10minRadioButton;

  @NonNull
  public final RadioButton interval15minRadioButton;

  @NonNull
  public final RadioButton interval1minRadioButton;

  @NonNull
  public final RadioButton interval3minRadioButton;

  @NonNull
  public final RadioButton interval5minRadioButton;

  @NonNull
  public final EditText passcodeEdit;

  /**
   * All four room buttons are typed as plain Button, so any Button subclass with these ids also
   * fits, but only Button methods are reachable through the fields.
   */
  @NonNull
  public final Button roomCreateButton;

  @NonNull
  public final Button roomDeleteButton;

  @NonNull
  public final EditText roomIdEdit;

  /**
   * roomSelect, shareRoomSetting and yourRoomSetting are containers typed as LinearLayout; bind
   * finds them by id like any other child and does not derive them from the root.
   */
  @NonNull
  public final LinearLayout roomSelect;

  @NonNull
  public final Button roomSetButton;

  @NonNull
  public final Button roomShareButton;

  /**
   * Bound through the id scrollView, the only camel-case id among these lookups; R.id constants
   * are shared by name, so other layouts using the same id resolve to the same number.
   */
  @NonNull
  public final ScrollView scrollView;

  /**
   * Typed as the platform android.widget.Switch; a switch of a class that does not extend it,
   * placed under this id, makes bind throw ClassCastException.
   */
  @NonNull
  public final Switch shareLocationEnabledSwitch;

  @NonNull
  public final RadioGroup shareLocationIntervalRadioGroup;

  @NonNull
  public final LinearLayout shareRoomSetting;

  @NonNull
  public final TextView shareRoomText;

  @NonNull
  public final EditText yourPasscodeEdit;

  @NonNull
  public final EditText yourRoomIdEdit;

  @NonNull
  public final LinearLayout yourRoomSetting;

  @NonNull
  public final TextView yourRoomText;

  private CloudShareLocationSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull RadioButton freeUserInterval10minRadioButton,
      @NonNull RadioButton freeUserInterval15minRadioButton,
      @NonNull RadioGroup freeUserShareLocationIntervalRadioGroup,
      @NonNull RadioButton interval10minRadioButton,
      @NonNull RadioButton interval15minRadioButton, @NonNull RadioButton interval1minRadioButton,
      @NonNull RadioButton interval3minRadioButton, @NonNull RadioButton interval5minRadioButton,
      @NonNull EditText passcodeEdit, @NonNull Button roomCreateButton,
      @NonNull Button roomDeleteButton, @NonNull EditText roomIdEdit,
      @NonNull LinearLayout roomSelect, @NonNull Button roomSetButton,
      @NonNull Button roomShareButton, @NonNull ScrollView scrollView,
      @NonNull Switch shareLocationEnabledSwitch,
      @NonNull RadioGroup shareLocationIntervalRadioGroup,
      @NonNull LinearLayout shareRoomSetting, @NonNull TextView shareRoomText,
      @NonNull EditText yourPasscodeEdit, @NonNull EditText yourRoomIdEdit,
      @NonNull LinearLayout yourRoomSetting, @NonNull TextView yourRoomText) {
    this.rootView = rootView;
    this.freeUserInterval10minRadioButton = freeUserInterval10minRadioButton;
    this.freeUserInterval15minRadioButton = freeUserInterval15minRadioButton;
    this.freeUserShareLocationIntervalRadioGroup = freeUserShareLocationIntervalRadioGroup;
    this.interval10minRadioButton = interval10minRadioButton;
    this.interval15minRadioButton = interval15minRadioButton;
    this.interval1minRadioButton = interval1minRadioButton;
    this.interval3minRadioButton = interval3minRadioButton;
    this.interval5minRadioButton = interval5minRadioButton;
    this.passcodeEdit = passcodeEdit;
    this.roomCreateButton = roomCreateButton;
    this.roomDeleteButton = roomDeleteButton;
    this.roomIdEdit = roomIdEdit;
    this.roomSelect = roomSelect;
    this.roomSetButton = roomSetButton;
    this.roomShareButton = roomShareButton;
    this.scrollView = scrollView;
    this.shareLocationEnabledSwitch = shareLocationEnabledSwitch;
    this.shareLocationIntervalRadioGroup = shareLocationIntervalRadioGroup;
    this.shareRoomSetting = shareRoomSetting;
    this.shareRoomText = shareRoomText;
    this.yourPasscodeEdit = yourPasscodeEdit;
    this.yourRoomIdEdit = yourRoomIdEdit;
    this.yourRoomSetting = yourRoomSetting;
    this.yourRoomText = yourRoomText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudShareLocationSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the inflater ignores the layout_ attributes on the layout's root element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudShareLocationSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only helps the inflater build layout params here; attachment is done by addView
    // below, so attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.cloud_share_location_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudShareLocationSettingsBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    missingId: {
      id = R.id.free_user_interval_10min_radio_button;
      // findChildViewById is generic, so the found view is cast to RadioButton on assignment; a
      // view of another type with this id throws ClassCastException instead of the missing-view
      // exception.
      RadioButton freeUserInterval10minRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (freeUserInterval10minRadioButton == null) {
        break missingId;
      }

      id = R.id.free_user_interval_15min_radio_button;
      RadioButton freeUserInterval15minRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (freeUserInterval15minRadioButton == null) {
        break missingId;
      }

      id = R.id.free_user_share_location_interval_radio_group;
      // Each group is checked separately from its buttons; a layout that has the buttons but no
      // view with this group id still fails here.
      RadioGroup freeUserShareLocationIntervalRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (freeUserShareLocationIntervalRadioGroup == null) {
        break missingId;
      }

      id = R.id.interval_10min_radio_button;
      RadioButton interval10minRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (interval10minRadioButton == null) {
        break missingId;
      }

      id = R.id.interval_15min_radio_button;
      RadioButton interval15minRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (interval15minRadioButton == null) {
        break missingId;
      }

      id = R.id.interval_1min_radio_button;
      RadioButton interval1minRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (interval1minRadioButton == null) {
        break missingId;
      }

      id = R.id.interval_3min_radio_button;
      RadioButton interval3minRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (interval3minRadioButton == null) {
        break missingId;
      }

      id = R.id.interval_5min_radio_button;
      RadioButton interval5minRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (interval5minRadioButton == null) {
        break missingId;
      }

      id = R.id.passcode_edit;
      EditText passcodeEdit = ViewBindings.findChildViewById(rootView, id);
      if (passcodeEdit == null) {
        break missingId;
      }

      id = R.id.room_create_button;
      Button roomCreateButton = ViewBindings.findChildViewById(rootView, id);
      if (roomCreateButton == null) {
        break missingId;
      }

      id = R.id.room_delete_button;
      Button roomDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (roomDeleteButton == null) {
        break missingId;
      }

      id = R.id.room_id_edit;
      EditText roomIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (roomIdEdit == null) {
        break missingId;
      }

      // roomSelect is looked up between roomIdEdit and roomSetButton, so when it is missing, the
      // lookups after it never run and only its id is reported.
      id = R.id.room_select;
      LinearLayout roomSelect = ViewBindings.findChildViewById(rootView, id);
      if (roomSelect == null) {
        break missingId;
      }

      id = R.id.room_set_button;
      Button roomSetButton = ViewBindings.findChildViewById(rootView, id);
      if (roomSetButton == null) {
        break missingId;
      }

      id = R.id.room_share_button;
      Button roomShareButton = ViewBindings.findChildViewById(rootView, id);
      if (roomShareButton == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.share_location_enabled_switch;
      Switch shareLocationEnabledSwitch = ViewBindings.findChildViewById(rootView, id);
      if (shareLocationEnabledSwitch == null) {
        break missingId;
      }

      id = R.id.share_location_interval_radio_group;
      RadioGroup shareLocationIntervalRadioGroup = ViewBindings.findChildViewById(rootView, id);
      if (shareLocationIntervalRadioGroup == null) {
        break missingId;
      }

      id = R.id.share_room_setting;
      LinearLayout shareRoomSetting = ViewBindings.findChildViewById(rootView, id);
      if (shareRoomSetting == null) {
        break missingId;
      }

      id = R.id.share_room_text;
      TextView shareRoomText = ViewBindings.findChildViewById(rootView, id);
      if (shareRoomText == null) {
        break missingId;
      }

      // yourPasscodeEdit is checked before yourRoomIdEdit because the lookups follow alphabetical
      // order of the ids, not their position in the layout.
      id = R.id.your_passcode_edit;
      EditText yourPasscodeEdit = ViewBindings.findChildViewById(rootView, id);
      if (yourPasscodeEdit == null) {
        break missingId;
      }

      id = R.id.your_room_id_edit;
      EditText yourRoomIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (yourRoomIdEdit == null) {
        break missingId;
      }

      id = R.id.your_room_setting;
      LinearLayout yourRoomSetting = ViewBindings.findChildViewById(rootView, id);
      if (yourRoomSetting == null) {
        break missingId;
      }

      id = R.id.your_room_text;
      TextView yourRoomText = ViewBindings.findChildViewById(rootView, id);
      if (yourRoomText == null) {
        break missingId;
      }

      // The root's type is checked last, by this cast, after all twenty-four lookups succeed; a
      // ClassCastException here means the children were all found under a root of the wrong class.
      return new CloudShareLocationSettingsBinding((LinearLayout) rootView,
          freeUserInterval10minRadioButton, freeUserInterval15minRadioButton,
          freeUserShareLocationIntervalRadioGroup, interval10minRadioButton,
          interval15minRadioButton, interval1minRadioButton, interval3minRadioButton,
          interval5minRadioButton, passcodeEdit, roomCreateButton, roomDeleteButton, roomIdEdit,
          roomSelect, roomSetButton, roomShareButton, scrollView, shareLocationEnabledSwitch,
          shareLocationIntervalRadioGroup, shareRoomSetting, shareRoomText, yourPasscodeEdit,
          yourRoomIdEdit, yourRoomSetting, yourRoomText);
    }
    // With several views missing, only the first in lookup order is named. For example,
    // "selrolio.com.routehistory:id/free_user_interval_10min_radio_button" is reported before any
    // later id.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound instance.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
