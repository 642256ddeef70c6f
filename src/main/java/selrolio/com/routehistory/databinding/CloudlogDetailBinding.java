/*
 * Binds the cloudlog_detail layout: under a LinearLayout root sit a ScrollView, labelled title,
 * memo and group entries, a RecyclerView for selected tags, and one plain View. Inflation always
 * passes through bind. bind fetches the ten children by id in alphabetical order of their ids and
 * returns a binding only when all of them are present. The first absent id ends the lookup with a
 * NullPointerException that names it, so an instance never has a null field.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

public final class CloudlogDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as Spinner; a view with this id of any other class makes bind throw ClassCastException.
   */
  @NonNull
  public final Spinner groupEdit;

  @NonNull
  public final TextView groupLabel;

  /**
   * memoEdit and titleEdit are typed as TextView, so an EditText, being a TextView subclass, also
   * satisfies them; only TextView methods are available through these fields.
   */
  @NonNull
  public final TextView memoEdit;

  @NonNull
  public final TextView memoLabel;

  @NonNull
  public final ScrollView scrollView;

  /**
   * Only the RecyclerView itself is bound; nothing here sets its adapter or layout manager.
   */
  @NonNull
  public final RecyclerView selectedTagList;

  @NonNull
  public final TextView tagLabel;

  @NonNull
  public final TextView titleEdit;

  @NonNull
  public final TextView titleLabel;

  /**
   * Typed as plain View, so the lookup of R.id.view accepts any widget with that id and never
   * fails a type check.
   */
  @NonNull
  public final View view;

  private CloudlogDetailBinding(@NonNull LinearLayout rootView, @NonNull Spinner groupEdit,
      @NonNull TextView groupLabel, @NonNull TextView memoEdit, @NonNull TextView memoLabel,
      @NonNull ScrollView scrollView, @NonNull RecyclerView selectedTagList,
      @NonNull TextView tagLabel, @NonNull TextView titleEdit, @NonNull TextView titleLabel,
      @NonNull View view) {
    this.rootView = rootView;
    this.groupEdit = groupEdit;
    this.groupLabel = groupLabel;
    this.memoEdit = memoEdit;
    this.memoLabel = memoLabel;
    this.scrollView = scrollView;
    this.selectedTagList = selectedTagList;
    this.tagLabel = tagLabel;
    this.titleEdit = titleEdit;
    this.titleLabel = titleLabel;
    this.view = view;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudlogDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudlogDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflater returns the layout's own root, which bind requires;
    // parent, if given, only shapes its layout params.
    View root = inflater.inflate(R.layout.cloudlog_detail, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudlogDetailBinding bind(@NonNull View rootView) {
    // On the first missing view, breaks out with its id left in `id`.
    int id;
    missingId: {
      id = R.id.group_edit;
      Spinner groupEdit = ViewBindings.findChildViewById(rootView, id);
      if (groupEdit == null) {
        break missingId;
      }

      id = R.id.group_label;
      TextView groupLabel = ViewBindings.findChildViewById(rootView, id);
      if (groupLabel == null) {
        break missingId;
      }

      id = R.id.memo_edit;
      TextView memoEdit = ViewBindings.findChildViewById(rootView, id);
      if (memoEdit == null) {
        break missingId;
      }

      id = R.id.memo_label;
      TextView memoLabel = ViewBindings.findChildViewById(rootView, id);
      if (memoLabel == null) {
        break missingId;
      }

      id = R.id.scrollView;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.selected_tag_list;
      RecyclerView selectedTagList = ViewBindings.findChildViewById(rootView, id);
      if (selectedTagList == null) {
        break missingId;
      }

      id = R.id.tag_label;
      TextView tagLabel = ViewBindings.findChildViewById(rootView, id);
      if (tagLabel == null) {
        break missingId;
      }

      id = R.id.title_edit;
      TextView titleEdit = ViewBindings.findChildViewById(rootView, id);
      if (titleEdit == null) {
        break missingId;
      }

      id = R.id.title_label;
      TextView titleLabel = ViewBindings.findChildViewById(rootView, id);
      if (titleLabel == null) {
        break missingId;
      }

      id = R.id.view;
      View view = ViewBindings.findChildViewById(rootView, id);
      if (view == null) {
        break missingId;
      }

      // The root is cast only here, after every lookup; a root that is not a LinearLayout throws
      // ClassCastException instead of the missing-view message.
      return new CloudlogDetailBinding((LinearLayout) rootView, groupEdit, groupLabel, memoEdit,
          memoLabel, scrollView, selectedTagList, tagLabel, titleEdit, titleLabel, view);
    }
    // A missing group_edit, for example, gives "Missing required view with ID:
    // selrolio.com.routehistory:id/group_edit". Later missing ids are not reported until that one is
    // present.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
