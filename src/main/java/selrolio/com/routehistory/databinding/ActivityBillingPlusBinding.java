/*
 * Maps the activity_billing_plus layout onto typed view fields. The inflate overloads create the
 * view tree and pass it to bind, which fetches each of eleven required children by id in a fixed
 * order and then calls the private constructor. The LinearLayout root is kept both as rootView and
 * as the background field. The first child that cannot be found stops the sequence and is reported
 * through a NullPointerException carrying its resource name, so bind never returns a partly built
 * holder.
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
 * Compared with the plain billing holder, this one adds the subscriptions button and three plan
 * text views and has no premium_addon_price view.
 */
public final class ActivityBillingPlusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * References the root view itself, not a separate child.
   */
  @NonNull
  public final LinearLayout background;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final Button googlePlaySubscriptions;

  @NonNull
  public final Button moreInformation;

  @NonNull
  public final Toolbar myToolbar;

  @NonNull
  public final Button premiumAddonBuy;

  @NonNull
  public final TextView premiumAddonTitle;

  @NonNull
  public final Button privacyPolicy;

  @NonNull
  public final TextView routehistoryPlusCancellation;

  @NonNull
  public final TextView routehistoryPlusOfferPrice;

  @NonNull
  public final TextView routehistoryPlusPrice;

  @NonNull
  public final Button termsOfService;

  /**
   * Private; bind is the only caller, and it passes the root twice, once as rootView and once as
   * background.
   */
  private ActivityBillingPlusBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout background, @NonNull CardView cardView,
      @NonNull Button googlePlaySubscriptions, @NonNull Button moreInformation,
      @NonNull Toolbar myToolbar, @NonNull Button premiumAddonBuy,
      @NonNull TextView premiumAddonTitle, @NonNull Button privacyPolicy,
      @NonNull TextView routehistoryPlusCancellation, @NonNull TextView routehistoryPlusOfferPrice,
      @NonNull TextView routehistoryPlusPrice, @NonNull Button termsOfService) {
    this.rootView = rootView;
    this.background = background;
    this.cardView = cardView;
    this.googlePlaySubscriptions = googlePlaySubscriptions;
    this.moreInformation = moreInformation;
    this.myToolbar = myToolbar;
    this.premiumAddonBuy = premiumAddonBuy;
    this.premiumAddonTitle = premiumAddonTitle;
    this.privacyPolicy = privacyPolicy;
    this.routehistoryPlusCancellation = routehistoryPlusCancellation;
    this.routehistoryPlusOfferPrice = routehistoryPlusOfferPrice;
    this.routehistoryPlusPrice = routehistoryPlusPrice;
    this.termsOfService = termsOfService;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBillingPlusBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the returned root stands alone and the caller has to
    // attach it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBillingPlusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here. Attaching goes through parent.addView below, so one path
    // serves both cases, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_billing_plus, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBillingPlusBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id for the error message.
    int id;
    missingId: {
      // The cast comes first, so a root that is not a LinearLayout throws ClassCastException
      // before any id lookup.
      LinearLayout background = (LinearLayout) rootView;

      id = R.id.card_view;
      // Each step stores the id before its lookup, so at any break id names the child that was not
      // found. For example, with every view present except routehistory_plus_offer_price, eight
      // lookups succeed and the ninth breaks.
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.google_play_subscriptions;
      Button googlePlaySubscriptions = ViewBindings.findChildViewById(rootView, id);
      if (googlePlaySubscriptions == null) {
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

      id = R.id.routehistory_plus_cancellation;
      TextView routehistoryPlusCancellation = ViewBindings.findChildViewById(rootView, id);
      if (routehistoryPlusCancellation == null) {
        break missingId;
      }

      id = R.id.routehistory_plus_offer_price;
      TextView routehistoryPlusOfferPrice = ViewBindings.findChildViewById(rootView, id);
      if (routehistoryPlusOfferPrice == null) {
        break missingId;
      }

      id = R.id.routehistory_plus_price;
      TextView routehistoryPlusPrice = ViewBindings.findChildViewById(rootView, id);
      if (routehistoryPlusPrice == null) {
        break missingId;
      }

      id = R.id.terms_of_service;
      Button termsOfService = ViewBindings.findChildViewById(rootView, id);
      if (termsOfService == null) {
        break missingId;
      }

      // Reachable only when all eleven lookups returned non-null views, which the @NonNull fields
      // rely on.
      return new ActivityBillingPlusBinding((LinearLayout) rootView, background, cardView,
          googlePlaySubscriptions, moreInformation, myToolbar, premiumAddonBuy, premiumAddonTitle,
          privacyPolicy, routehistoryPlusCancellation, routehistoryPlusOfferPrice,
          routehistoryPlusPrice, termsOfService);
    }
    // Runs only after a break, and resolving the leftover id gives the name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The message names the view by its full resource name, for example
    // "selrolio.com.routehistory:id/card_view".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
