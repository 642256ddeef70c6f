/*
 * Binds the activity_cloud_group_request layout, which holds a toolbar, a message text, an
 * EditText for a group ID and a request button. inflate creates the view tree and hands it to
 * bind. bind looks up the four required children in a fixed order and fails on the first one
 * missing. The resulting object only holds references, so it must not outlive the views it was
 * bound to.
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

public final class ActivityCloudGroupRequestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonRequest;

  @NonNull
  public final EditText groupIdEdit;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Toolbar myToolbar;

  private ActivityCloudGroupRequestBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonRequest, @NonNull EditText groupIdEdit, @NonNull TextView messageText,
      @NonNull Toolbar myToolbar) {
    this.rootView = rootView;
    this.buttonRequest = buttonRequest;
    this.groupIdEdit = groupIdEdit;
    this.messageText = messageText;
    this.myToolbar = myToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout at the top of the layout. It has no separate container field in
    // this binding.
    return rootView;
  }

  @NonNull
  public static ActivityCloudGroupRequestBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for inflating without a parent, so the root is returned detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudGroupRequestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets parent provide layout parameters without adding the
    // view twice. The explicit addView below does the attaching, so parent must not be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_cloud_group_request, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudGroupRequestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The search order is button_request, group_id_edit, message_text, my_toolbar. If both the
    // button and the edit text were missing, only button_request would be reported, because the
    // block is left at the first null.
    missingId: {
      id = R.id.button_request;
      Button buttonRequest = ViewBindings.findChildViewById(rootView, id);
      if (buttonRequest == null) {
        break missingId;
      }

      id = R.id.group_id_edit;
      EditText groupIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (groupIdEdit == null) {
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

      return new ActivityCloudGroupRequestBinding((LinearLayout) rootView, buttonRequest, groupIdEdit,
          messageText, myToolbar);
    }
    // id still holds the ID that failed, and its resource name becomes part of the
    // NullPointerException text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
