/*
 * Binds the cloud_list_item layout, a LinearLayout root with six text views: title, start and end
 * date, time, distance and file size. bind fetches the six children by id in a fixed order and
 * returns a binding holding them. It stops at the first absent one and throws a
 * NullPointerException that names it. The root is exposed twice, through getRoot() and through the
 * linearLayout field, and both hold the same object. Either inflate overload ends in bind, so the
 * same checks run for freshly inflated views and for existing ones.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

public final class CloudListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView distance;

  @NonNull
  public final TextView endDate;

  @NonNull
  public final TextView fileSize;

  /**
   * Holds the same object as rootView; bind sets it by a cast rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView startDate;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView title;

  private CloudListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView distance,
      @NonNull TextView endDate, @NonNull TextView fileSize, @NonNull LinearLayout linearLayout,
      @NonNull TextView startDate, @NonNull TextView time, @NonNull TextView title) {
    this.rootView = rootView;
    this.distance = distance;
    this.endDate = endDate;
    this.fileSize = fileSize;
    this.linearLayout = linearLayout;
    this.startDate = startDate;
    this.time = time;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cloud_list_item, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView, before bind
    // runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudListItemBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    missingId: {
      id = R.id.distance;
      TextView distance = ViewBindings.findChildViewById(rootView, id);
      if (distance == null) {
        break missingId;
      }

      id = R.id.end_date;
      TextView endDate = ViewBindings.findChildViewById(rootView, id);
      if (endDate == null) {
        break missingId;
      }

      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      // No lookup here: this view is the root itself, and findChildViewById searches only beneath
      // the root, so a cast is the way to get it; it throws ClassCastException if the root is not
      // a LinearLayout.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.start_date;
      TextView startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CloudListItemBinding((LinearLayout) rootView, distance, endDate, fileSize,
          linearLayout, startDate, time, title);
    }
    // Lookups run in field order, so if both distance and title are absent, only
    // "selrolio.com.routehistory:id/distance" is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
