/*
 * Binds the activity_cloud_group_user_management layout: a toolbar, a message text, a RecyclerView
 * of group users and a delete button. bind treats the root LinearLayout as container, then looks
 * up the other four views by ID in order. It stops at the first one missing and throws with that
 * view's name. The inflate overloads only create the view tree and pass it to bind.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

public final class ActivityCloudGroupUserManagementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Button deleteButton;

  @NonNull
  public final RecyclerView groupUserList;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Toolbar myToolbar;

  private ActivityCloudGroupUserManagementBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout container, @NonNull Button deleteButton,
      @NonNull RecyclerView groupUserList, @NonNull TextView messageText,
      @NonNull Toolbar myToolbar) {
    this.rootView = rootView;
    this.container = container;
    this.deleteButton = deleteButton;
    this.groupUserList = groupUserList;
    this.messageText = messageText;
    this.myToolbar = myToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // The top-level LinearLayout of the screen, shared with the container field.
    return rootView;
  }

  @NonNull
  public static ActivityCloudGroupUserManagementBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudGroupUserManagementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. The explicit addView below does, which requires a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_cloud_group_user_management, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudGroupUserManagementBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    missingId: {
      // The only step without an ID lookup. It fails only with ClassCastException if the root is
      // not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      // Lookups run delete_button, group_user_list, message_text, my_toolbar. id is updated before
      // each one, so a missing group_user_list is what gets reported even if later views are also
      // absent.
      id = R.id.delete_button;
      Button deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.group_user_list;
      RecyclerView groupUserList = ViewBindings.findChildViewById(rootView, id);
      if (groupUserList == null) {
        break missingId;
      }

      id = R.id.message_text;
      TextView messageText = ViewBindings.findChildViewById(rootView, id);
      if (messageText == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      return new ActivityCloudGroupUserManagementBinding((LinearLayout) rootView, container,
          deleteButton, groupUserList, messageText, myToolbar);
    }
    // id is guaranteed to hold the failing lookup's ID here, since this point is reached only
    // through a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
