/*
 * Wraps the running-screen layout so callers reach its fourteen child views through typed fields
 * instead of repeated id lookups. Callers start at an inflate overload, which inflates
 * R.layout.activity_running and passes the root to bind; bind can also be called directly on a
 * root inflated elsewhere. bind resolves every required child in a fixed order and calls the
 * private constructor only when all were found. As a result, any instance it returns holds
 * non-null references, and a missing child ends in a NullPointerException naming the absent id.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.amap.api.maps.MapView;
import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.norlezo.app.R;

public final class ActivityRunningBinding implements ViewBinding {
  /**
   * The layout's top-level view, kept private and exposed through getRoot; bind casts it to
   * ConstraintLayout, so the root element of activity_running must be that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnFinish;

  @NonNull
  public final Button btnPause;

  @NonNull
  public final Button btnResume;

  @NonNull
  public final TextView locationPlaceholder;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final LinearLayout panelStats;

  @NonNull
  public final CircularProgressIndicator progressFinishHold;

  @NonNull
  public final LinearLayout rowPaused;

  @NonNull
  public final LinearLayout rowRunning;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvGpsWeak;

  @NonNull
  public final TextView tvPace;

  @NonNull
  public final TextView tvRunTitle;

  private ActivityRunningBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnFinish,
      @NonNull Button btnPause, @NonNull Button btnResume, @NonNull TextView locationPlaceholder,
      @NonNull MapView mapView, @NonNull LinearLayout panelStats,
      @NonNull CircularProgressIndicator progressFinishHold, @NonNull LinearLayout rowPaused,
      @NonNull LinearLayout rowRunning, @NonNull TextView tvDistance,
      @NonNull TextView tvDuration, @NonNull TextView tvGpsWeak, @NonNull TextView tvPace,
      @NonNull TextView tvRunTitle) {
    this.rootView = rootView;
    this.btnFinish = btnFinish;
    this.btnPause = btnPause;
    this.btnResume = btnResume;
    this.locationPlaceholder = locationPlaceholder;
    this.mapView = mapView;
    this.panelStats = panelStats;
    this.progressFinishHold = progressFinishHold;
    this.rowPaused = rowPaused;
    this.rowRunning = rowRunning;
    this.tvDistance = tvDistance;
    this.tvDuration = tvDuration;
    this.tvGpsWeak = tvGpsWeak;
    this.tvPace = tvPace;
    this.tvRunTitle = tvRunTitle;
  }

  /**
   * Satisfies ViewBinding and returns the same root object on every call, typed as
   * ConstraintLayout so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent: the view comes back detached, and the inflater has no parent from
   * which to build layout parameters for the root.
   */
  @NonNull
  public static ActivityRunningBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRunningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, and attaching is done by hand below; a non-null
    // parent still lets the inflater build layout parameters for the root.
    View root = inflater.inflate(R.layout.activity_running, parent, false);
    // Passing attachToParent as true requires a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRunningBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // The labelled block lets each failed lookup skip the constructor call and jump to the error
    // code, with id still holding the id that failed. For example, if both rowPaused and tvPace
    // are absent, the walk stops at rowPaused because it is checked first, and only that id is
    // reported.
    missingId: {
      id = R.id.btnFinish;
      // findChildViewById searches the views under rootView for the id and returns null when none
      // matches; if the match is of another class, the implicit cast to Button throws
      // ClassCastException.
      Button btnFinish = ViewBindings.findChildViewById(rootView, id);
      if (btnFinish == null) {
        break missingId;
      }

      id = R.id.btnPause;
      Button btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btnResume;
      Button btnResume = ViewBindings.findChildViewById(rootView, id);
      if (btnResume == null) {
        break missingId;
      }

      id = R.id.locationPlaceholder;
      TextView locationPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (locationPlaceholder == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.panelStats;
      LinearLayout panelStats = ViewBindings.findChildViewById(rootView, id);
      if (panelStats == null) {
        break missingId;
      }

      id = R.id.progressFinishHold;
      CircularProgressIndicator progressFinishHold = ViewBindings.findChildViewById(rootView, id);
      if (progressFinishHold == null) {
        break missingId;
      }

      id = R.id.rowPaused;
      LinearLayout rowPaused = ViewBindings.findChildViewById(rootView, id);
      if (rowPaused == null) {
        break missingId;
      }

      id = R.id.rowRunning;
      LinearLayout rowRunning = ViewBindings.findChildViewById(rootView, id);
      if (rowRunning == null) {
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

      id = R.id.tvGpsWeak;
      TextView tvGpsWeak = ViewBindings.findChildViewById(rootView, id);
      if (tvGpsWeak == null) {
        break missingId;
      }

      id = R.id.tvPace;
      TextView tvPace = ViewBindings.findChildViewById(rootView, id);
      if (tvPace == null) {
        break missingId;
      }

      id = R.id.tvRunTitle;
      TextView tvRunTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRunTitle == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeeded; the cast throws ClassCastException if
      // the view passed to bind is not a ConstraintLayout.
      return new ActivityRunningBinding((ConstraintLayout) rootView, btnFinish, btnPause,
          btnResume, locationPlaceholder, mapView, panelStats, progressFinishHold, rowPaused,
          rowRunning, tvDistance, tvDuration, tvGpsWeak, tvPace, tvRunTitle);
    }
    // Converts the numeric id into its full resource name of the form package:type/entry, such as
    // com.norlezo.app:id/rowPaused, so the message can name the view.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers are not forced to catch it; for the example above, the
    // message reads "Missing required view with ID: com.norlezo.app:id/rowPaused".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
