/*
 * Binds one history list row, giving typed access to its six TextViews. inflate builds
 * item_history_run without attaching it, adds it to the parent only if asked, and passes the root
 * to bind. bind looks each child up in field order and creates the binding only when all are
 * found; otherwise it throws, naming the first missing id. Instances hold no state beyond these
 * final references.
 */
package com.norlezo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlezo.app.R;

/**
 * Holds the views of one history row. bind creates an instance only after every lookup succeeds, so
 * each field is non-null.
 */
public final class ItemHistoryRunBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind's cast fixes it as a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvPace;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTitleType;

  /**
   * Only bind calls this, after every lookup returned non-null.
   */
  private ItemHistoryRunBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDate,
      @NonNull TextView tvDistance, @NonNull TextView tvDuration, @NonNull TextView tvPace,
      @NonNull TextView tvSource, @NonNull TextView tvTitleType) {
    this.rootView = rootView;
    this.tvDate = tvDate;
    this.tvDistance = tvDistance;
    this.tvDuration = tvDuration;
    this.tvPace = tvPace;
    this.tvSource = tvSource;
    this.tvTitleType = tvTitleType;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHistoryRunBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the row root's layout_ attributes are ignored and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHistoryRunBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives the row its layout params; attachToRoot stays false so the row root itself
    // comes back for bind.
    View root = inflater.inflate(R.layout.item_history_run, parent, false);
    // For a RecyclerView row this must stay false, since RecyclerView adds item views itself; true
    // also requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHistoryRunBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // The first null lookup breaks out with id naming that view, so only one missing view is
    // reported.
    missingId: {
      // findChildViewById searches only the root's descendants. A root that is not a ViewGroup
      // yields null here, so tvDate is then reported missing.
      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      // Example: if only tvPace is missing, tvDate, tvDistance and tvDuration are found, id stops
      // at R.id.tvPace, and tvSource and tvTitleType are never tried.
      id = R.id.tvDistance;
      TextView tvDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvDistance == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvPace;
      TextView tvPace = ViewBindings.findChildViewById(rootView, id);
      if (tvPace == null) {
        break missingId;
      }

      id = R.id.tvSource;
      TextView tvSource = ViewBindings.findChildViewById(rootView, id);
      if (tvSource == null) {
        break missingId;
      }

      id = R.id.tvTitleType;
      TextView tvTitleType = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleType == null) {
        break missingId;
      }

      // The row root must be a LinearLayout, or this cast throws ClassCastException.
      return new ItemHistoryRunBinding((LinearLayout) rootView, tvDate, tvDistance, tvDuration,
          tvPace, tvSource, tvTitleType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
