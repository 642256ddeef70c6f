/*
 * Binds the activity_bkup layout. inflate builds the view tree, and bind then looks up two
 * buttons, a message TextView and a Toolbar by id before constructing the holder. The root must be
 * a LinearLayout, and the first missing child aborts with a NullPointerException that names its
 * resource.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

/**
 * Unlike the billing holders, no field here aliases the root, so rootView is reachable only
 * through getRoot.
 */
public final class ActivityBkupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button buttonBkup;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Toolbar myToolbar;

  private ActivityBkupBinding(@NonNull LinearLayout rootView, @NonNull Button buttonBkup,
      @NonNull Button buttonClose, @NonNull TextView messageText, @NonNull Toolbar myToolbar) {
    this.rootView = rootView;
    this.buttonBkup = buttonBkup;
    this.buttonClose = buttonClose;
    this.messageText = messageText;
    this.myToolbar = myToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBkupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBkupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached. Attachment, when requested, is the explicit addView call, which needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.activity_bkup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBkupBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The order is button_bkup, button_close, message_text, my_toolbar. With both buttons
      // present but message_text absent, id is left at message_text and the break skips the
      // return.
      id = R.id.button_bkup;
      Button buttonBkup = ViewBindings.findChildViewById(rootView, id);
      if (buttonBkup == null) {
        break missingId;
      }

      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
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

      // The root cast happens only here, after all four lookups, so a wrong root type shows up as
      // ClassCastException only when every child exists.
      return new ActivityBkupBinding((LinearLayout) rootView, buttonBkup, buttonClose, messageText,
          myToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
