/*
 * Wraps the activity_cloud_group_approval layout so callers reach its toolbar, message text,
 * request list and the select-all, approve and reject buttons through typed fields instead of
 * repeated findViewById calls. Both inflate overloads end in bind, which resolves every required
 * child once and either returns a fully filled instance or throws. No field can be null after
 * construction. The private rootView and the public container field hold the same LinearLayout.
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

public final class ActivityCloudGroupApprovalBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button allSelectButton;

  @NonNull
  public final Button approvalButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView messageText;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final Button rejectButton;

  @NonNull
  public final RecyclerView requestUserList;

  private ActivityCloudGroupApprovalBinding(@NonNull LinearLayout rootView,
      @NonNull Button allSelectButton, @NonNull Button approvalButton,
      @NonNull LinearLayout container, @NonNull TextView messageText, @NonNull Toolbar myToolbar,
      @NonNull Button rejectButton, @NonNull RecyclerView requestUserList) {
    this.rootView = rootView;
    this.allSelectButton = allSelectButton;
    this.approvalButton = approvalButton;
    this.container = container;
    this.messageText = messageText;
    this.myToolbar = myToolbar;
    this.rejectButton = rejectButton;
    this.requestUserList = requestUserList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the top-level LinearLayout, which is the view to hand to setContentView or to add to
    // a parent.
    return rootView;
  }

  @NonNull
  public static ActivityCloudGroupApprovalBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent means the inflated root gets no layout parameters from a container and is
    // never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudGroupApprovalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters and
    // attaching happens explicitly below. A non-null parent is therefore required whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_cloud_group_approval, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudGroupApprovalBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before searching, so breaking out leaves id naming the first
    // required view not found. For example, if message_text is absent, the two buttons resolve,
    // the search for message_text returns null, and the exception ends with that ID's full
    // resource name.
    missingId: {
      id = R.id.all_select_button;
      Button allSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (allSelectButton == null) {
        break missingId;
      }

      id = R.id.approval_button;
      Button approvalButton = ViewBindings.findChildViewById(rootView, id);
      if (approvalButton == null) {
        break missingId;
      }

      // Cannot fail like the lookups do, but a root that is not a LinearLayout throws
      // ClassCastException here.
      LinearLayout container = (LinearLayout) rootView;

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

      id = R.id.reject_button;
      Button rejectButton = ViewBindings.findChildViewById(rootView, id);
      if (rejectButton == null) {
        break missingId;
      }

      id = R.id.request_user_list;
      RecyclerView requestUserList = ViewBindings.findChildViewById(rootView, id);
      if (requestUserList == null) {
        break missingId;
      }

      return new ActivityCloudGroupApprovalBinding((LinearLayout) rootView, allSelectButton,
          approvalButton, container, messageText, myToolbar, rejectButton, requestUserList);
    }
    // Reached only by a break, so id always holds a real resource ID and getResourceName can turn
    // it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
