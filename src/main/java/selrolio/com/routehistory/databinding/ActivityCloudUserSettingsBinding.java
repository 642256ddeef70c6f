/*
 * Binds the activity_cloud_user_settings layout: a toolbar, a text for the user ID, an EditText
 * and update button for a display name, and buttons for subscription and deleting the user.
 * inflate builds the view tree and delegates to bind. bind takes the root as container and then
 * resolves six required children by ID in a fixed order. A complete object is returned only when
 * all of them exist, otherwise a NullPointerException names the first missing view.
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

public final class ActivityCloudUserSettingsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final EditText displayNameEdit;

  @NonNull
  public final Button displayNameUpdateButton;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final Button subscriptionButton;

  @NonNull
  public final Button userDeleteButton;

  @NonNull
  public final TextView userIdText;

  private ActivityCloudUserSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull EditText displayNameEdit,
      @NonNull Button displayNameUpdateButton, @NonNull Toolbar myToolbar,
      @NonNull Button subscriptionButton, @NonNull Button userDeleteButton,
      @NonNull TextView userIdText) {
    this.rootView = rootView;
    this.container = container;
    this.displayNameEdit = displayNameEdit;
    this.displayNameUpdateButton = displayNameUpdateButton;
    this.myToolbar = myToolbar;
    this.subscriptionButton = subscriptionButton;
    this.userDeleteButton = userDeleteButton;
    this.userIdText = userIdText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the root LinearLayout, the same instance as container.
    return rootView;
  }

  @NonNull
  public static ActivityCloudUserSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root comes back detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudUserSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false. parent, if given, only shapes the layout parameters, and the
    // addView below performs the attach, so attachToParent true with a null parent is not allowed.
    View root = inflater.inflate(R.layout.activity_cloud_user_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudUserSettingsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // Needs no ID, so it runs before id is first assigned. A root of another type throws
      // ClassCastException instead of the missing-view error.
      LinearLayout container = (LinearLayout) rootView;

      // Order is display_name_edit, display_name_update_button, my_toolbar, subscription_button,
      // user_delete_button, user_id_text. id is written before each search, so if
      // subscription_button is the first null, the exception names subscription_button.
      id = R.id.display_name_edit;
      EditText displayNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (displayNameEdit == null) {
        break missingId;
      }

      id = R.id.display_name_update_button;
      Button displayNameUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (displayNameUpdateButton == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.subscription_button;
      Button subscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionButton == null) {
        break missingId;
      }

      id = R.id.user_delete_button;
      Button userDeleteButton = ViewBindings.findChildViewById(rootView, id);
      if (userDeleteButton == null) {
        break missingId;
      }

      id = R.id.user_id_text;
      TextView userIdText = ViewBindings.findChildViewById(rootView, id);
      if (userIdText == null) {
        break missingId;
      }

      return new ActivityCloudUserSettingsBinding((LinearLayout) rootView, container,
          displayNameEdit, displayNameUpdateButton, myToolbar, subscriptionButton, userDeleteButton,
          userIdText);
    }
    // Only a break reaches this point, and id then holds the failing ID, which getResourceName
    // turns into text for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
