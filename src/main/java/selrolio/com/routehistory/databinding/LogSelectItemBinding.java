/*
 * Binds one row of the log_select_item layout, whose root is a ConstraintLayout holding a check
 * mark image, a color button and a title. Each instance wraps one inflated row. inflate creates
 * the row and bind resolves the three children, failing with a NullPointerException that names the
 * first missing id in the order check_mark, color_button, title.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

@SuppressWarnings("all")
public final class LogSelectItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView checkMark;

  @NonNull
  public final Button colorButton;

  @NonNull
  public final TextView title;

  /**
   * Private; only bind calls it, after all three lookups have returned non-null views.
   */
  private LogSelectItemBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView checkMark,
      @NonNull Button colorButton, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkMark = checkMark;
    this.colorButton = colorButton;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Creates a row with no parent, exactly as inflate(inflater, null, false) does, so no layout
   * parameters come from a container.
   */
  @NonNull
  public static LogSelectItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LogSelectItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind sees the row's own root rather than the parent that
    // addView may attach it to.
    View root = inflater.inflate(R.layout.log_select_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogSelectItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.check_mark;
      ImageView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.color_button;
      Button colorButton = ViewBindings.findChildViewById(rootView, id);
      if (colorButton == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only here, after all children are found, so a root of
      // another type surfaces as ClassCastException rather than as the missing-view error.
      return new LogSelectItemBinding((ConstraintLayout) rootView, checkMark, colorButton, title);
    }
    // Runs only after a break; id holds the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
