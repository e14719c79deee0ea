/*
 * Bundles the history screen's nine views behind one immutable object. inflate builds
 * activity_history unattached, optionally adds it to the given parent, then delegates to bind.
 * bind resolves each id under the root in a fixed order and constructs the binding only once all
 * nine are found. Otherwise it throws with the first missing id's name. Instances share no state.
 */
package com.norlezo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlezo.app.R;

/**
 * Holds the history screen's views. bind is the only way to an instance, and it returns one only
 * when every lookup succeeds.
 */
public final class ActivityHistoryBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The binding sets no adapter or layout manager on this RecyclerView, so both are left to the
   * caller.
   */
  @NonNull
  public final RecyclerView recyclerView;

  /**
   * All four Spinners are plain android.widget.Spinner fields, so a Spinner subclass under the id
   * also passes the cast.
   */
  @NonNull
  public final Spinner spinnerActivity;

  @NonNull
  public final Spinner spinnerMonth;

  @NonNull
  public final Spinner spinnerSource;

  @NonNull
  public final Spinner spinnerYear;

  /**
   * This is the appcompat Toolbar, so a platform Toolbar with this id fails the cast in bind.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvStatsPrimary;

  @NonNull
  public final TextView tvStatsSecondary;

  private ActivityHistoryBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView,
      @NonNull Spinner spinnerActivity, @NonNull Spinner spinnerMonth,
      @NonNull Spinner spinnerSource, @NonNull Spinner spinnerYear, @NonNull Toolbar toolbar,
      @NonNull TextView tvEmpty, @NonNull TextView tvStatsPrimary,
      @NonNull TextView tvStatsSecondary) {
    this.rootView = rootView;
    this.recyclerView = recyclerView;
    this.spinnerActivity = spinnerActivity;
    this.spinnerMonth = spinnerMonth;
    this.spinnerSource = spinnerSource;
    this.spinnerYear = spinnerYear;
    this.toolbar = toolbar;
    this.tvEmpty = tvEmpty;
    this.tvStatsPrimary = tvStatsPrimary;
    this.tvStatsSecondary = tvStatsSecondary;
  }

  /**
   * Returns the same LinearLayout on every call; the binding never re-inflates.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: nothing is attached and the root keeps default layout params.
    return inflate(inflater, null, false);
  }

  /**
   * Inflates unattached first and adds the root afterwards. That way bind always gets the layout
   * root, not the parent that inflating with attachToRoot true would return.
   */
  @NonNull
  public static ActivityHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_history, parent, false);
    // When attachToParent is true the parent must not be null; addView appends the root as the
    // parent's last child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHistoryBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // Views are checked in this fixed order; a failed lookup breaks out with id still naming that
    // view.
    missingId: {
      // Example: with spinnerMonth and tvEmpty both absent, id stops at R.id.spinnerMonth and
      // tvEmpty is never tried, so only spinnerMonth is named.
      id = R.id.recyclerView;
      // findChildViewById searches only below the root, so the root's own id never matches. A root
      // that is not a ViewGroup yields null here and is reported as a missing recyclerView.
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.spinnerActivity;
      Spinner spinnerActivity = ViewBindings.findChildViewById(rootView, id);
      if (spinnerActivity == null) {
        break missingId;
      }

      id = R.id.spinnerMonth;
      Spinner spinnerMonth = ViewBindings.findChildViewById(rootView, id);
      if (spinnerMonth == null) {
        break missingId;
      }

      id = R.id.spinnerSource;
      Spinner spinnerSource = ViewBindings.findChildViewById(rootView, id);
      if (spinnerSource == null) {
        break missingId;
      }

      id = R.id.spinnerYear;
      Spinner spinnerYear = ViewBindings.findChildViewById(rootView, id);
      if (spinnerYear == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvStatsPrimary;
      TextView tvStatsPrimary = ViewBindings.findChildViewById(rootView, id);
      if (tvStatsPrimary == null) {
        break missingId;
      }

      id = R.id.tvStatsSecondary;
      TextView tvStatsSecondary = ViewBindings.findChildViewById(rootView, id);
      if (tvStatsSecondary == null) {
        break missingId;
      }

      // The cast requires the layout root to be a LinearLayout; any other root throws
      // ClassCastException.
      return new ActivityHistoryBinding((LinearLayout) rootView, recyclerView, spinnerActivity,
          spinnerMonth, spinnerSource, spinnerYear, toolbar, tvEmpty, tvStatsPrimary,
          tvStatsSecondary);
    }
    // Reached only through a break, with id set by the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    // Removing or renaming any of these ids makes every bind of this screen throw at runtime.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
