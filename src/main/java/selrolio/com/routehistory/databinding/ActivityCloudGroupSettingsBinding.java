/*
 * Binds the activity_cloud_group_settings layout: a toolbar, a text showing the group ID, an
 * EditText with an update button for the group name, and buttons for user approval, user
 * management and deleting the group. bind first takes the root as container, then resolves seven
 * required children by ID in a fixed order. It returns a complete instance only when every child
 * is found, otherwise it throws naming the first missing one. Both inflate overloads create the
 * views and delegate to bind, so every instance obtained here has all fields set.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

public final class ActivityCloudGroupSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button groupDeleteButton;

  @NonNull
  public final TextView groupIdText;

  @NonNull
  public final EditText groupNameEdit;

  @NonNull
  public final Button groupNameUpdateButton;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final Button userApprovalButton;

  @NonNull
  public final Button userManagementButton;

  private ActivityCloudGroupSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull Button groupDeleteButton,
      @NonNull TextView groupIdText, @NonNull EditText groupNameEdit,
      @NonNull Button groupNameUpdateButton, @NonNull Toolbar myToolbar,
      @NonNull Button userApprovalButton, @NonNull Button userManagementButton) {
    this.rootView = rootView;
    this.container = container;
    this.groupDeleteButton = groupDeleteButton;
    this.groupIdText = groupIdText;
    this.groupNameEdit = groupNameEdit;
    this.groupNameUpdateButton = groupNameUpdateButton;
    this.myToolbar = myToolbar;
    this.userApprovalButton = userApprovalButton;
    this.userManagementButton = userManagementButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Gives the LinearLayout root of the settings screen, identical to the container field.
    return rootView;
  }

  @NonNull
  public static ActivityCloudGroupSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the result is detached and has no container-supplied layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudGroupSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false and attaching is done by hand below. parent is only optional
    // when attachToParent is false.
    View root = inflater.inflate(R.layout.activity_cloud_group_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudGroupSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Done before any lookup and without touching id, so this cast cannot produce a missing-view
      // error, only a ClassCastException if the root is some other view type.
      LinearLayout container = (LinearLayout) rootView;

      // From here each lookup assigns id first, so a failure at any step, for example
      // user_approval_button after the first five succeed, leaves id set to exactly that view's
      // ID.
      id = R.id.group_delete_button;
      Button groupDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (groupDeleteButton == null) {
        break missingId;
      }

      id = R.id.group_id_text;
      TextView groupIdText = ViewBindings.findChildViewById(rootView, id);
      if (groupIdText == null) {
        break missingId;
      }

      id = R.id.group_name_edit;
      EditText groupNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (groupNameEdit == null) {
        break missingId;
      }

      id = R.id.group_name_update_button;
      Button groupNameUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (groupNameUpdateButton == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.user_approval_button;
      Button userApprovalButton = ViewBindings.findChildViewById(rootView, id);
      if (userApprovalButton == null) {
        break missingId;
      }

      id = R.id.user_management_button;
      Button userManagementButton = ViewBindings.findChildViewById(rootView, id);
      if (userManagementButton == null) {
        break missingId;
      }

      return new ActivityCloudGroupSettingsBinding((LinearLayout) rootView, container,
          groupDeleteButton, groupIdText, groupNameEdit, groupNameUpdateButton, myToolbar,
          userApprovalButton, userManagementButton);
    }
    // Turns the failing ID into its resource name so the exception tells which required view the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
