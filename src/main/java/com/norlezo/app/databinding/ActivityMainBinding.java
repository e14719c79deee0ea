/*
 * Gives the home screen one object holding its thirteen views, all non-null. inflate builds
 * activity_main without attaching it, adds it to the parent only if asked, and passes the root to
 * bind; only bind calls the constructor. bind checks the ids one by one in field order and leaves
 * the labeled block on the first null. It then turns that id into a resource name for the
 * exception. A successful bind also requires the root to be a LinearLayout.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.MapView;
import com.norlezo.app.R;

/**
 * Holds the home screen's views. The constructor is only reached from bind once every lookup has
 * succeeded, so no field is null.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Exposed only through getRoot, typed LinearLayout because bind casts the layout root to it.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnHistory;

  @NonNull
  public final Button btnLocate;

  @NonNull
  public final Button btnStart;

  @NonNull
  public final Button btnStatistics;

  @NonNull
  public final TextView locationPlaceholder;

  /**
   * This is the AMap SDK MapView; the binding calls none of its methods.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView tvBestDistance;

  @NonNull
  public final TextView tvBestPace;

  @NonNull
  public final TextView tvGpsStatus;

  @NonNull
  public final TextView tvMonthlyDistance;

  @NonNull
  public final TextView tvTotalDistance;

  @NonNull
  public final TextView tvTotalRuns;

  @NonNull
  public final TextView tvWeeklyDistance;

  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull Button btnHistory,
      @NonNull Button btnLocate, @NonNull Button btnStart, @NonNull Button btnStatistics,
      @NonNull TextView locationPlaceholder, @NonNull MapView mapView,
      @NonNull TextView tvBestDistance, @NonNull TextView tvBestPace, @NonNull TextView tvGpsStatus,
      @NonNull TextView tvMonthlyDistance, @NonNull TextView tvTotalDistance,
      @NonNull TextView tvTotalRuns, @NonNull TextView tvWeeklyDistance) {
    this.rootView = rootView;
    this.btnHistory = btnHistory;
    this.btnLocate = btnLocate;
    this.btnStart = btnStart;
    this.btnStatistics = btnStatistics;
    this.locationPlaceholder = locationPlaceholder;
    this.mapView = mapView;
    this.tvBestDistance = tvBestDistance;
    this.tvBestPace = tvBestPace;
    this.tvGpsStatus = tvGpsStatus;
    this.tvMonthlyDistance = tvMonthlyDistance;
    this.tvTotalDistance = tvTotalDistance;
    this.tvTotalRuns = tvTotalRuns;
    this.tvWeeklyDistance = tvWeeklyDistance;
  }

  /**
   * Narrows ViewBinding.getRoot's View return type to LinearLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * A null parent means the root's layout_ attributes are dropped and nothing is attached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so bind receives the layout root itself; the parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // With attachToParent true the parent must not be null; addView appends the root as its last
    // child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // Each null lookup does break missingId, jumping over the return to the resource-name lookup
    // and the throw after the block.
    missingId: {
      // Ids are tried in the fields' alphabetical order. Example: if btnStart and tvGpsStatus are
      // both missing, btnHistory and btnLocate are found, id stops at R.id.btnStart, and only that
      // name appears in the message.
      id = R.id.btnHistory;
      // A view with this id of another class throws ClassCastException here rather than counting as
      // missing.
      Button btnHistory = ViewBindings.findChildViewById(rootView, id);
      // Null covers both an absent id and a root that is not a ViewGroup, since findChildViewById
      // searches only the root's descendants.
      if (btnHistory == null) {
        break missingId;
      }

      id = R.id.btnLocate;
      Button btnLocate = ViewBindings.findChildViewById(rootView, id);
      if (btnLocate == null) {
        break missingId;
      }

      id = R.id.btnStart;
      Button btnStart = ViewBindings.findChildViewById(rootView, id);
      if (btnStart == null) {
        break missingId;
      }

      id = R.id.btnStatistics;
      Button btnStatistics = ViewBindings.findChildViewById(rootView, id);
      if (btnStatistics == null) {
        break missingId;
      }

      id = R.id.locationPlaceholder;
      TextView locationPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (locationPlaceholder == null) {
        break missingId;
      }

      id = R.id.mapView;
      // The MapView lookup comes mid-sequence, so a missing map is reported only when all four
      // buttons and locationPlaceholder were found.
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.tvBestDistance;
      TextView tvBestDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvBestDistance == null) {
        break missingId;
      }

      id = R.id.tvBestPace;
      TextView tvBestPace = ViewBindings.findChildViewById(rootView, id);
      if (tvBestPace == null) {
        break missingId;
      }

      id = R.id.tvGpsStatus;
      TextView tvGpsStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsStatus == null) {
        break missingId;
      }

      id = R.id.tvMonthlyDistance;
      TextView tvMonthlyDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvMonthlyDistance == null) {
        break missingId;
      }

      id = R.id.tvTotalDistance;
      TextView tvTotalDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDistance == null) {
        break missingId;
      }

      id = R.id.tvTotalRuns;
      TextView tvTotalRuns = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalRuns == null) {
        break missingId;
      }

      id = R.id.tvWeeklyDistance;
      TextView tvWeeklyDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvWeeklyDistance == null) {
        break missingId;
      }

      // The layout root must be a LinearLayout, or this cast throws ClassCastException after all
      // lookups succeeded.
      return new ActivityMainBinding((LinearLayout) rootView, btnHistory, btnLocate, btnStart,
          btnStatistics, locationPlaceholder, mapView, tvBestDistance, tvBestPace, tvGpsStatus,
          tvMonthlyDistance, tvTotalDistance, tvTotalRuns, tvWeeklyDistance);
    }
    // getResourceName gives the package:type/name form; in the example above the name ends in
    // id/btnStart.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException naming the first absent id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
