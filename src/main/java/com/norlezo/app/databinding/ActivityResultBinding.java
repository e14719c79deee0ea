/*
 * Wraps the run result screen's six views in one immutable object. inflate creates activity_result
 * unattached, optionally adds it to the parent, and always ends in bind. bind fetches each child
 * by id in field order and builds the binding only when none is null; otherwise it throws, naming
 * the first missing id.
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
 * Holds the result screen's views. Instances exist only after bind has found all six required
 * children, so each public field is non-null.
 */
public final class ActivityResultBinding implements ViewBinding {
  /**
   * Private root returned by getRoot; bind's cast guarantees it is a LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnBackHome;

  @NonNull
  public final Button btnViewDetail;

  /**
   * The binding calls none of this MapView's methods; any lifecycle calls come from whoever owns
   * the binding.
   */
  @NonNull
  public final MapView mapView;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvPace;

  /**
   * Reached only from bind, with every argument already checked non-null.
   */
  private ActivityResultBinding(@NonNull LinearLayout rootView, @NonNull Button btnBackHome,
      @NonNull Button btnViewDetail, @NonNull MapView mapView, @NonNull TextView tvDistance,
      @NonNull TextView tvDuration, @NonNull TextView tvPace) {
    this.rootView = rootView;
    this.btnBackHome = btnBackHome;
    this.btnViewDetail = btnViewDetail;
    this.mapView = mapView;
    this.tvDistance = tvDistance;
    this.tvDuration = tvDuration;
    this.tvPace = tvPace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are ignored and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the returned view is the layout root that bind must
    // cast, not the parent.
    View root = inflater.inflate(R.layout.activity_result, parent, false);
    // attachToParent with a null parent fails at addView with NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityResultBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // A null lookup breaks out of this block with id still set, skipping the return. Example: if
    // only mapView is missing, both buttons are found, id stops at R.id.mapView, and the three
    // text views are never tried.
    missingId: {
      // findChildViewById searches below the root only; a root that is not a ViewGroup returns
      // null here and fails on btnBackHome.
      id = R.id.btnBackHome;
      // The found view is cast to the declared type, so a non-Button with this id throws
      // ClassCastException here.
      Button btnBackHome = ViewBindings.findChildViewById(rootView, id);
      if (btnBackHome == null) {
        break missingId;
      }

      id = R.id.btnViewDetail;
      Button btnViewDetail = ViewBindings.findChildViewById(rootView, id);
      if (btnViewDetail == null) {
        break missingId;
      }

      id = R.id.mapView;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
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

      id = R.id.tvPace;
      TextView tvPace = ViewBindings.findChildViewById(rootView, id);
      if (tvPace == null) {
        break missingId;
      }

      // Any root other than a LinearLayout throws ClassCastException at this cast.
      return new ActivityResultBinding((LinearLayout) rootView, btnBackHome, btnViewDetail, mapView,
          tvDistance, tvDuration, tvPace);
    }
    // getResourceName turns the id into its package:type/name form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
