/*
 * Links the activity_cloud layout to typed fields, including a RecyclerView, an AdView and a
 * LinearLayout with id no_paid_user. inflate produces the tree, and bind resolves seven children
 * by id in a fixed order. The first child that is absent raises a NullPointerException named after
 * it. The LinearLayout root is stored as both rootView and container, so those two fields refer to
 * one view.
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

import com.google.android.gms.ads.AdView;

public final class ActivityCloudBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Google Mobile Ads banner view, found under id adView.
   */
  @NonNull
  public final AdView adView;

  @NonNull
  public final RecyclerView cloudLogList;

  /**
   * Same object as rootView, set by bind from the root itself.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final TextView myToolbarTitle;

  @NonNull
  public final LinearLayout noPaidUser;

  @NonNull
  public final Button subscriptionButton;

  @NonNull
  public final Button urlDownloadButton;

  private ActivityCloudBinding(@NonNull LinearLayout rootView, @NonNull AdView adView,
      @NonNull RecyclerView cloudLogList, @NonNull LinearLayout container,
      @NonNull Toolbar myToolbar, @NonNull TextView myToolbarTitle,
      @NonNull LinearLayout noPaidUser, @NonNull Button subscriptionButton,
      @NonNull Button urlDownloadButton) {
    this.rootView = rootView;
    this.adView = adView;
    this.cloudLogList = cloudLogList;
    this.container = container;
    this.myToolbar = myToolbar;
    this.myToolbarTitle = myToolbarTitle;
    this.noPaidUser = noPaidUser;
    this.subscriptionButton = subscriptionButton;
    this.urlDownloadButton = urlDownloadButton;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCloudBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching. The addView below attaches the view when asked, and it requires
    // parent to be non-null in that case.
    View root = inflater.inflate(R.layout.activity_cloud, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      id = R.id.adView;
      // The search starts with adView, so for a layout lacking both adView and cloud_log_list the
      // error names adView, the first missing in order.
      AdView adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.cloud_log_list;
      RecyclerView cloudLogList = ViewBindings.findChildViewById(rootView, id);
      if (cloudLogList == null) {
        break missingId;
      }

      // No lookup and no id change happen here; the root is cast, so a root that is not a
      // LinearLayout throws ClassCastException at this point, after adView and cloud_log_list were
      // already found.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.my_toolbar_title;
      TextView myToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (myToolbarTitle == null) {
        break missingId;
      }

      id = R.id.no_paid_user;
      // no_paid_user must itself be a LinearLayout, because a view of another type under this id
      // would fail the typed assignment with ClassCastException.
      LinearLayout noPaidUser = ViewBindings.findChildViewById(rootView, id);
      if (noPaidUser == null) {
        break missingId;
      }

      id = R.id.subscription_button;
      Button subscriptionButton = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionButton == null) {
        break missingId;
      }

      id = R.id.url_download_button;
      Button urlDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (urlDownloadButton == null) {
        break missingId;
      }

      // container and the first argument are the same root, passed twice.
      return new ActivityCloudBinding((LinearLayout) rootView, adView, cloudLogList, container,
          myToolbar, myToolbarTitle, noPaidUser, subscriptionButton, urlDownloadButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
