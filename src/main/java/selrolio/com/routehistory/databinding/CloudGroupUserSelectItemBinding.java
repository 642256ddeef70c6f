/*
 * Binds the cloud_group_user_select_item layout, whose ConstraintLayout root holds a check-mark
 * image and user id and name text views. Both inflate overloads go through bind. bind fetches the
 * three children in a fixed order and either returns a binding with every field set or throws on
 * the first one absent. The fields are final and checked non-null before construction, so callers
 * can use them without null checks.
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

public final class CloudGroupUserSelectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkMark;

  @NonNull
  public final TextView userId;

  @NonNull
  public final TextView userName;

  private CloudGroupUserSelectItemBinding(@NonNull ConstraintLayout rootView,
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
  public static CloudGroupUserSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudGroupUserSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than parent, which
    // is what bind needs; attaching happens separately through addView.
    View root = inflater.inflate(R.layout.cloud_group_user_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudGroupUserSelectItemBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    missingId: {
      id = R.id.check_mark;
      // findChildViewById returns its result as whatever type the variable asks for, so a
      // check_mark view of another class fails here with ClassCastException rather than with the
      // missing-view message.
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

      return new CloudGroupUserSelectItemBinding((ConstraintLayout) rootView, checkMark, userId,
          userName);
    }
    // A missing user_name, for example, gives "Missing required view with ID:
    // selrolio.com.routehistory:id/user_name".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
