/*
 * Connects the activity_billing layout to typed view references. inflate builds the view tree
 * without attaching it, adds it to a parent when asked, then hands it to bind. bind can also be
 * called directly on a tree inflated elsewhere; it looks up each required child by id and builds
 * the holder. The root must be a LinearLayout, which is stored twice, as rootView and as the
 * background field. The first absent child stops the lookup and ends in a NullPointerException
 * naming that child's resource.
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
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

/**
 * Instances come only from bind, since the constructor is private, and every field is final and
 * set once.
 */
public final class ActivityBillingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView, because the layout's root doubles as the background.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Button moreInformation;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final Button premiumAddonBuy;

  @NonNull
  public final TextView premiumAddonPrice;

  @NonNull
  public final TextView premiumAddonTitle;

  @NonNull
  public final Button privacyPolicy;

  @NonNull
  public final Button termsOfService;

  private ActivityBillingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout background,
      @NonNull CardView cardView, @NonNull Button moreInformation, @NonNull Toolbar myToolbar,
      @NonNull Button premiumAddonBuy, @NonNull TextView premiumAddonPrice,
      @NonNull TextView premiumAddonTitle, @NonNull Button privacyPolicy,
      @NonNull Button termsOfService) {
    this.rootView = rootView;
    this.background = background;
    this.cardView = cardView;
    this.moreInformation = moreInformation;
    this.myToolbar = myToolbar;
    this.premiumAddonBuy = premiumAddonBuy;
    this.premiumAddonPrice = premiumAddonPrice;
    this.premiumAddonTitle = premiumAddonTitle;
    this.privacyPolicy = privacyPolicy;
    this.termsOfService = termsOfService;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBillingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the returned root is not attached to any view group.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBillingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates against parent but never attaches here; the addView call below handles attachment,
    // and when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_billing, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBillingBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The root itself serves as background, so a root of another type fails this cast with
      // ClassCastException before any child is looked up.
      LinearLayout background = (LinearLayout) rootView;

      id = R.id.card_view;
      // Lookups run in a fixed order and stop at the first miss. If premium_addon_buy were absent,
      // card_view, more_information and my_toolbar would be found, id would hold
      // premium_addon_buy, and the break would skip the return.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.more_information;
      Button moreInformation = ViewBindings.findChildViewById(rootView, id);
      if (moreInformation == null) {
        break missingId;
      }

      id = R.id.my_toolbar;
      Toolbar myToolbar = ViewBindings.findChildViewById(rootView, id);
      if (myToolbar == null) {
        break missingId;
      }

      id = R.id.premium_addon_buy;
      Button premiumAddonBuy = ViewBindings.findChildViewById(rootView, id);
      if (premiumAddonBuy == null) {
        break missingId;
      }

      id = R.id.premium_addon_price;
      TextView premiumAddonPrice = ViewBindings.findChildViewById(rootView, id);
      if (premiumAddonPrice == null) {
        break missingId;
      }

      id = R.id.premium_addon_title;
      TextView premiumAddonTitle = ViewBindings.findChildViewById(rootView, id);
      if (premiumAddonTitle == null) {
        break missingId;
      }

      id = R.id.privacy_policy;
      Button privacyPolicy = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicy == null) {
        break missingId;
      }

      id = R.id.terms_of_service;
      Button termsOfService = ViewBindings.findChildViewById(rootView, id);
      if (termsOfService == null) {
        break missingId;
      }

      // Reached only when all eight children were found, so no field of the result is null.
      return new ActivityBillingBinding((LinearLayout) rootView, background, cardView,
          moreInformation, myToolbar, premiumAddonBuy, premiumAddonPrice, premiumAddonTitle,
          privacyPolicy, termsOfService);
    }
    // id still holds the last id tried, which is the missing one, so the message names exactly
    // that view.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the full resource name, for example
    // "selrolio.com.routehistory:id/card_view".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
