/*
 * Binds the tag_item layout: a LinearLayout root holding a TextView with the id tag_name. inflate
 * builds the layout and delegates to bind. bind stores the root in both rootView and linearLayout
 * and throws a NullPointerException naming tag_name if that child is absent.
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

@SuppressWarnings("all")
public final class TagItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not found by id: bind stores the root itself here, so linearLayout and getRoot return the same
   * view.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView tagName;

  private TagItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout,
      @NonNull TextView tagName) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.tagName = tagName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TagItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TagItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.tag_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TagItemBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      // The cast comes before the only lookup, so a root of the wrong type fails with
      // ClassCastException before tag_name is searched for.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.tag_name;
      TextView tagName = ViewBindings.findChildViewById(rootView, id);
      if (tagName == null) {
        break missingId;
      }

      return new TagItemBinding((LinearLayout) rootView, linearLayout, tagName);
    }
    // Reached only when the tag_name lookup returned null, so the message always names tag_name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
