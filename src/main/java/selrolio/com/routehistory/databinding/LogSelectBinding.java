/*
 * Gives typed access to the gps_log_list RecyclerView and the three buttons of the log_select
 * layout, whose root must be a LinearLayout. inflate builds the layout and delegates to bind. bind
 * resolves all_select_button, gps_log_list, none_button and show_button in that order and throws a
 * NullPointerException naming the first one that is absent.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

@SuppressWarnings("all")
public final class LogSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button allSelectButton;

  /**
   * Same object as rootView: bind fills it by casting the root, not by a child lookup.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final RecyclerView gpsLogList;

  @NonNull
  public final Button noneButton;

  @NonNull
  public final Button showButton;

  private LogSelectBinding(@NonNull LinearLayout rootView, @NonNull Button allSelectButton,
      @NonNull LinearLayout container, @NonNull RecyclerView gpsLogList, @NonNull Button noneButton,
      @NonNull Button showButton) {
    this.rootView = rootView;
    this.allSelectButton = allSelectButton;
    this.container = container;
    this.gpsLogList = gpsLogList;
    this.noneButton = noneButton;
    this.showButton = showButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LogSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Hands false to LayoutInflater, so the parent only supplies layout parameters; attaching is
   * done separately through addView, which requires a non-null parent when attachToParent is true.
   */
  @NonNull
  public static LogSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.log_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LogSelectBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.all_select_button;
      Button allSelectButton = ViewBindings.findChildViewById(rootView, id);
      if (allSelectButton == null) {
        break missingId;
      }

      // This cast sits between lookups, so a root that is not a LinearLayout fails with
      // ClassCastException only after all_select_button has been found.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.gps_log_list;
      RecyclerView gpsLogList = ViewBindings.findChildViewById(rootView, id);
      if (gpsLogList == null) {
        break missingId;
      }

      id = R.id.none_button;
      Button noneButton = ViewBindings.findChildViewById(rootView, id);
      if (noneButton == null) {
        break missingId;
      }

      id = R.id.show_button;
      Button showButton = ViewBindings.findChildViewById(rootView, id);
      if (showButton == null) {
        break missingId;
      }

      return new LogSelectBinding((LinearLayout) rootView, allSelectButton, container, gpsLogList,
          noneButton, showButton);
    }
    // Reached only through a break, while id still holds the id of the lookup that returned null;
    // the message carries its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
