/*
 * Holds typed references to the widgets of the log_search layout, so callers never look views up
 * by id themselves. Callers get an instance from inflate, which builds R.layout.log_search and
 * hands its root to bind, or they call bind on a view that already exists. bind resolves each
 * required child in a fixed order. It then either passes them all to the private constructor or
 * throws a NullPointerException that names the first id it could not find. The root must be a
 * LinearLayout, because bind casts it without a type check.
 */
package selrolio.com.routehistory.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import selrolio.com.routehistory.R;

@SuppressWarnings("all")
public final class LogSearchBinding implements ViewBinding {
  /**
   * Root of the layout, returned by getRoot; the container field refers to this same object.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView allLogAutoLoad;

  @NonNull
  public final Switch allLogAutoLoadSwitch;

  @NonNull
  public final TextView allLogPartition;

  @NonNull
  public final EditText allLogPartitionEditText;

  @NonNull
  public final Button buttonClear;

  @NonNull
  public final Button buttonClose;

  @NonNull
  public final Button buttonSearch;

  /**
   * Not looked up by id: bind assigns the root view itself here, so container and getRoot return
   * the same LinearLayout.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView dayofweek;

  @NonNull
  public final TextView end;

  @NonNull
  public final TextView group;

  @NonNull
  public final Spinner searchDayofweek;

  @NonNull
  public final TextView searchEnd;

  @NonNull
  public final Spinner searchGroup;

  @NonNull
  public final Button searchSelectTag;

  @NonNull
  public final RecyclerView searchSelectedTagList;

  @NonNull
  public final TextView searchStart;

  @NonNull
  public final TextView start;

  @NonNull
  public final TextView tag;

  /**
   * Private, so instances come only from bind, which has already checked every child argument for
   * null before calling it.
   */
  private LogSearchBinding(@NonNull LinearLayout rootView, @NonNull TextView allLogAutoLoad,
      @NonNull Switch allLogAutoLoadSwitch, @NonNull TextView allLogPartition,
      @NonNull EditText allLogPartitionEditText, @NonNull Button buttonClear,
      @NonNull Button buttonClose, @NonNull Button buttonSearch, @NonNull LinearLayout container,
      @NonNull TextView dayofweek, @NonNull TextView end, @NonNull TextView group,
      @NonNull Spinner searchDayofweek, @NonNull TextView searchEnd, @NonNull Spinner searchGroup,
      @NonNull Button searchSelectTag, @NonNull RecyclerView searchSelectedTagList,
      @NonNull TextView searchStart, @NonNull TextView start, @NonNull TextView tag) {
    this.rootView = rootView;
    this.allLogAutoLoad = allLogAutoLoad;
    this.allLogAutoLoadSwitch = allLogAutoLoadSwitch;
    this.allLogPartition = allLogPartition;
    this.allLogPartitionEditText = allLogPartitionEditText;
    this.buttonClear = buttonClear;
    this.buttonClose = buttonClose;
    this.buttonSearch = buttonSearch;
    this.container = container;
    this.dayofweek = dayofweek;
    this.end = end;
    this.group = group;
    this.searchDayofweek = searchDayofweek;
    this.searchEnd = searchEnd;
    this.searchGroup = searchGroup;
    this.searchSelectTag = searchSelectTag;
    this.searchSelectedTagList = searchSelectedTagList;
    this.searchStart = searchStart;
    this.start = start;
    this.tag = tag;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Builds an unattached layout with no parent, exactly as inflate(inflater, null, false) does;
   * without a parent, LayoutInflater cannot produce layout parameters for the root.
   */
  @NonNull
  public static LogSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes false to LayoutInflater even when a parent is given, so the parent only supplies layout
   * parameters for the root. Attaching, if requested, happens afterward through addView, which
   * needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static LogSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.log_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup first stores its id in id and only then searches, so after a break, id names the
   * first view that was absent. For example, if all_log_auto_load is found but
   * all_log_auto_load_switch is not, the loop stops there and the exception text ends with the
   * resource name of all_log_auto_load_switch. Ids later in the order are never checked.
   */
  @NonNull
  public static LogSearchBinding bind(@NonNull View rootView) {
    // On a missing view, breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.all_log_auto_load;
      // ViewBindings.findChildViewById searches the descendants of rootView, so these widgets may
      // sit at any depth below the root.
      TextView allLogAutoLoad = ViewBindings.findChildViewById(rootView, id);
      if (allLogAutoLoad == null) {
        break missingId;
      }

      id = R.id.all_log_auto_load_switch;
      Switch allLogAutoLoadSwitch = ViewBindings.findChildViewById(rootView, id);
      if (allLogAutoLoadSwitch == null) {
        break missingId;
      }

      id = R.id.all_log_partition;
      TextView allLogPartition = ViewBindings.findChildViewById(rootView, id);
      if (allLogPartition == null) {
        break missingId;
      }

      id = R.id.all_log_partition_editText;
      EditText allLogPartitionEditText = ViewBindings.findChildViewById(rootView, id);
      if (allLogPartitionEditText == null) {
        break missingId;
      }

      id = R.id.button_clear;
      Button buttonClear = ViewBindings.findChildViewById(rootView, id);
      if (buttonClear == null) {
        break missingId;
      }

      id = R.id.button_close;
      Button buttonClose = ViewBindings.findChildViewById(rootView, id);
      if (buttonClose == null) {
        break missingId;
      }

      id = R.id.button_search;
      Button buttonSearch = ViewBindings.findChildViewById(rootView, id);
      if (buttonSearch == null) {
        break missingId;
      }

      // A cast, not a lookup: if the root is not a LinearLayout, bind fails here with
      // ClassCastException, after the seven earlier views have been found and before the remaining
      // ids are checked.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.dayofweek;
      TextView dayofweek = ViewBindings.findChildViewById(rootView, id);
      if (dayofweek == null) {
        break missingId;
      }

      id = R.id.end;
      TextView end = ViewBindings.findChildViewById(rootView, id);
      if (end == null) {
        break missingId;
      }

      id = R.id.group;
      TextView group = ViewBindings.findChildViewById(rootView, id);
      if (group == null) {
        break missingId;
      }

      id = R.id.search_dayofweek;
      Spinner searchDayofweek = ViewBindings.findChildViewById(rootView, id);
      if (searchDayofweek == null) {
        break missingId;
      }

      id = R.id.search_end;
      TextView searchEnd = ViewBindings.findChildViewById(rootView, id);
      if (searchEnd == null) {
        break missingId;
      }

      id = R.id.search_group;
      Spinner searchGroup = ViewBindings.findChildViewById(rootView, id);
      if (searchGroup == null) {
        break missingId;
      }

      id = R.id.search_select_tag;
      Button searchSelectTag = ViewBindings.findChildViewById(rootView, id);
      if (searchSelectTag == null) {
        break missingId;
      }

      id = R.id.search_selected_tag_list;
      RecyclerView searchSelectedTagList = ViewBindings.findChildViewById(rootView, id);
      if (searchSelectedTagList == null) {
        break missingId;
      }

      id = R.id.search_start;
      TextView searchStart = ViewBindings.findChildViewById(rootView, id);
      if (searchStart == null) {
        break missingId;
      }

      id = R.id.start;
      TextView start = ViewBindings.findChildViewById(rootView, id);
      if (start == null) {
        break missingId;
      }

      id = R.id.tag;
      TextView tag = ViewBindings.findChildViewById(rootView, id);
      if (tag == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view. The root is passed both as rootView
      // and, through the earlier cast, as container.
      return new LogSearchBinding((LinearLayout) rootView, allLogAutoLoad, allLogAutoLoadSwitch,
          allLogPartition, allLogPartitionEditText, buttonClear, buttonClose, buttonSearch,
          container, dayofweek, end, group, searchDayofweek, searchEnd, searchGroup,
          searchSelectTag, searchSelectedTagList, searchStart, start, tag);
    }
    // Runs only after a break. getResourceName turns the numeric id into its package:type/entry
    // name and throws Resources.NotFoundException if the id is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
