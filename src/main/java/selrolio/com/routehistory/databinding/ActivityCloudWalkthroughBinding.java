/*
 * Binds the activity_cloud_walkthrough layout: a toolbar, a ViewPager, a separate LinearLayout for
 * indicators, and about and sign-in buttons. bind resolves about_button first, then takes the root
 * as container, then finds the remaining four views by ID. It throws on the first one missing.
 * Both inflate overloads build the view tree and pass it to bind, so every instance returned has
 * all fields set.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import selrolio.com.routehistory.R;

public final class ActivityCloudWalkthroughBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button aboutButton;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final LinearLayout indicatorArea;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final Button signinButton;

  @NonNull
  public final ViewPager viewPager;

  private ActivityCloudWalkthroughBinding(@NonNull LinearLayout rootView,
      @NonNull Button aboutButton, @NonNull LinearLayout container,
      @NonNull LinearLayout indicatorArea, @NonNull Toolbar myToolbar, @NonNull Button signinButton,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.aboutButton = aboutButton;
    this.container = container;
    this.indicatorArea = indicatorArea;
    this.myToolbar = myToolbar;
    this.signinButton = signinButton;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the top-level LinearLayout, the same object as container.
    return rootView;
  }

  @NonNull
  public static ActivityCloudWalkthroughBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the inflated root stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCloudWalkthroughBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. parent is only used for layout parameters, and attachToParent
    // true needs a non-null parent for the addView below.
    View root = inflater.inflate(R.layout.activity_cloud_walkthrough, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCloudWalkthroughBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup sets id first. If about_button resolves but indicator_area does not, id is left
    // at indicator_area and that name appears in the exception.
    missingId: {
      id = R.id.about_button;
      Button aboutButton = ViewBindings.findChildViewById(rootView, id);
      if (aboutButton == null) {
        break missingId;
      }

      // Placed between lookups but does no search, so it cannot cause a missing-view break. It
      // only fails with ClassCastException if the root is not a LinearLayout.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.indicator_area;
      LinearLayout indicatorArea = ViewBindings.findChildViewById(rootView, id);
      if (indicatorArea == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.signin_button;
      Button signinButton = ViewBindings.findChildViewById(rootView, id);
      if (signinButton == null) {
        break missingId;
      }

      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new ActivityCloudWalkthroughBinding((LinearLayout) rootView, aboutButton, container,
          indicatorArea, myToolbar, signinButton, viewPager);
    }
    // Converts the last assigned id, the one whose lookup returned null, into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
