/*
 * Binds the views of the cloud_group_request_user_select_item layout: a check-mark image and two
 * text views under a ConstraintLayout root. Either inflate overload builds the view tree and hands
 * its root to bind. bind looks up each child by id and returns an instance holding them only when
 * all three are present; a missing one ends in a NullPointerException that names it. Instances
 * cannot change after they are built and can come only from bind, because the constructor is
 * private.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

public final class CloudGroupRequestUserSelectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkMark;

  @NonNull
  public final TextView userId;

  @NonNull
  public final TextView userName;

  private CloudGroupRequestUserSelectItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView checkMark, @NonNull TextView userId, @NonNull TextView userName) {
    this.rootView = rootView;
    this.checkMark = checkMark;
    this.userId = userId;
    this.userName = userName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudGroupRequestUserSelectItemBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflater ignores the layout_ attributes on the layout's root
    // element.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudGroupRequestUserSelectItemBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only lets the inflater build matching layout params; the root is
    // attached by hand below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.cloud_group_request_user_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudGroupRequestUserSelectItemBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    missingId: {
      id = R.id.check_mark;
      ImageView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.user_id;
      TextView userId = ViewBindings.findChildViewById(rootView, id);
      if (userId == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ConstraintLayout, unlike missing
      // children, which give the NullPointerException below.
      return new CloudGroupRequestUserSelectItemBinding((ConstraintLayout) rootView, checkMark,
          userId, userName);
    }
    // The message names only the first missing view, for example "Missing required view with ID:
    // selrolio.com.routehistory:id/user_id".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
