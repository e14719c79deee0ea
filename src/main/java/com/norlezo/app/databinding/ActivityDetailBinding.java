/*
 * Gives the run detail screen typed, non-null access to its twelve views through one object.
 * Either inflate overload inflates activity_detail without attaching it, adds the root to the
 * parent only when asked, and hands the root to bind. bind finds each child by id in a fixed order
 * and calls the private constructor only when all were found; on the first miss it throws instead.
 * The fields are final and set once, so an instance never changes after bind returns.
 */
package com.norlezo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.MapView;
import com.norlezo.app.R;

/**
 * Holds the run detail screen's views. The private constructor runs only after all twelve lookups
 * in bind succeed, so no field is ever null.
 */
public final class ActivityDetailBinding implements ViewBinding {
  /**
   * Private so callers reach the root only through getRoot; bind's cast fixes it to a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnDelete;

  @NonNull
  public final Button btnEdit;

  /**
   * The binding only holds the MapView; nothing in this class calls any of its lifecycle methods.
   */
  @NonNull
  public final MapView mapView;

  /**
   * Typed as the androidx.appcompat Toolbar, so a platform android.widget.Toolbar under this id
   * fails the cast in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvDate;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvExtraStats;

  @NonNull
  public final TextView tvNoTrack;

  @NonNull
  public final TextView tvPace;

  @NonNull
  public final TextView tvSource;

  @NonNull
  public final TextView tvTitleType;

  private ActivityDetailBinding(@NonNull LinearLayout rootView, @NonNull Button btnDelete,
      @NonNull Button btnEdit, @NonNull MapView mapView, @NonNull Toolbar toolbar,
      @NonNull TextView tvDate, @NonNull TextView tvDistance, @NonNull TextView tvDuration,
      @NonNull TextView tvExtraStats, @NonNull TextView tvNoTrack, @NonNull TextView tvPace,
      @NonNull TextView tvSource, @NonNull TextView tvTitleType) {
    this.rootView = rootView;
    this.btnDelete = btnDelete;
    this.btnEdit = btnEdit;
    this.mapView = mapView;
    this.toolbar = toolbar;
    this.tvDate = tvDate;
    this.tvDistance = tvDistance;
    this.tvDuration = tvDuration;
    this.tvExtraStats = tvExtraStats;
    this.tvNoTrack = tvNoTrack;
    this.tvPace = tvPace;
    this.tvSource = tvSource;
    this.tvTitleType = tvTitleType;
  }

  /**
   * Overrides ViewBinding.getRoot with the narrower LinearLayout type, so callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent, LayoutInflater ignores the root's layout_ attributes, and nothing is
   * attached.
   */
  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root, not the parent, is returned so bind can cast it; the parent still resolves
    // its layout params.
    View root = inflater.inflate(R.layout.activity_detail, parent, false);
    // attachToParent needs a non-null parent; addView then makes the root the parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDetailBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // Every failed lookup breaks out of this labeled block, skipping the return and landing on the
    // throw below. The block itself always ends in return, so the throw is reached only through a
    // break.
    missingId: {
      // id is reassigned before each lookup, so after a break it still holds the id that failed.
      // Example: if only tvDate is absent, the first four lookups succeed, id becomes R.id.tvDate,
      // and the message ends with id/tvDate.
      id = R.id.btnDelete;
      // A view with this id that is not a Button throws ClassCastException instead of taking the
      // missing-view path.
      Button btnDelete = ViewBindings.findChildViewById(rootView, id);
      if (btnDelete == null) {
        break missingId;
      }

      id = R.id.btnEdit;
      Button btnEdit = ViewBindings.findChildViewById(rootView, id);
      if (btnEdit == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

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

      id = R.id.tvExtraStats;
      TextView tvExtraStats = ViewBindings.findChildViewById(rootView, id);
      if (tvExtraStats == null) {
        break missingId;
      }

      id = R.id.tvNoTrack;
      TextView tvNoTrack = ViewBindings.findChildViewById(rootView, id);
      if (tvNoTrack == null) {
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

      // The root is cast to LinearLayout after all children were found; another root type throws
      // ClassCastException.
      return new ActivityDetailBinding((LinearLayout) rootView, btnDelete, btnEdit, mapView,
          toolbar, tvDate, tvDistance, tvDuration, tvExtraStats, tvNoTrack, tvPace, tvSource,
          tvTitleType);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Failure surfaces as NullPointerException, not a layout-specific exception.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
