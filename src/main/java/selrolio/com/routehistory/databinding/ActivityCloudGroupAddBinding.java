/*
 * Binds the activity_cloud_group_add layout, whose views are a create button, an EditText for the
 * group name, a message TextView and a Toolbar. inflate creates the tree detached, adds it to a
 * parent when asked, and passes it to bind. bind resolves the four children in order and returns a
 * holder whose fields are all non-null. A missing child ends in a NullPointerException with its
 * resource name.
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

public final class ActivityCloudGroupAddBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonCreate;

  /**
   * Found by id group_name_edit and typed as EditText, so the view under that id must be an
   * EditText or bind throws ClassCastException.
   */
  @NonNull
  public final EditText groupNameEdit;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Toolbar myToolbar;

  private ActivityCloudGroupAddBinding(@NonNull LinearLayout rootView,
      @NonNull Button buttonCreate, @NonNull EditText groupNameEdit, @NonNull TextView messageText,
      @NonNull Toolbar myToolbar) {
    this.rootView = rootView;
    this.buttonCreate = buttonCreate;
    this.groupNameEdit = groupNameEdit;
    this.messageText = messageText;
    this.myToolbar = myToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudGroupAddBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attach, so the caller receives a free-standing root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudGroupAddBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while attachToRoot is false lets the parent supply layout parameters without
    // adding the view; attaching waits for the flag check.
    View root = inflater.inflate(R.layout.activity_cloud_group_add, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudGroupAddBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // Lookups stop at the first miss, so with group_name_edit and my_toolbar both absent, only
      // group_name_edit is reported.
      id = R.id.button_create;
      Button buttonCreate = ViewBindings.findChildViewById(rootView, id);
      if (buttonCreate == null) {
        break missingId;
      }

      id = R.id.group_name_edit;
      EditText groupNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (groupNameEdit == null) {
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

      return new ActivityCloudGroupAddBinding((LinearLayout) rootView, buttonCreate, groupNameEdit,
          messageText, myToolbar);
    }
    // getResourceName yields a name like "selrolio.com.routehistory:id/button_create" for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
