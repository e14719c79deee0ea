/*
 * Binds the statistics screen layout to twenty-three typed view references: a chart, a filter
 * panel with four spinners, a toolbar and many text views. The inflate overloads inflate
 * R.layout.activity_statistics and pass the root to bind. bind looks up each child in a fixed
 * order and builds the binding only when every one is present. The first absent child stops the
 * walk and produces a NullPointerException naming its resource id, so a successful result never
 * holds a null field.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlezo.app.R;
import com.norlezo.app.ui.statistics.RunBarChartView;

public final class ActivityStatisticsBinding implements ViewBinding {
  /**
   * The top-level view, returned by getRoot; bind casts it to ConstraintLayout, so the layout's
   * root element must be of that class.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as the app's own RunBarChartView, so the view in the layout with this id must be that
   * class or a subclass, or the lookup cast in bind fails.
   */
  @NonNull
  public final RunBarChartView barChart;

  @NonNull
  public final LinearLayout filterPanel;

  @NonNull
  public final Spinner spinnerActivity;

  @NonNull
  public final Spinner spinnerMonth;

  @NonNull
  public final Spinner spinnerSource;

  @NonNull
  public final Spinner spinnerYear;

  /**
   * This is the AndroidX AppCompat Toolbar rather than the framework android.widget.Toolbar; the
   * layout must declare the AppCompat class or the cast in bind throws.
   */
  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final TextView tvActivityDistribution;

  @NonNull
  public final TextView tvAveragePace;

  @NonNull
  public final TextView tvAverageSpeed;

  @NonNull
  public final TextView tvCalories;

  @NonNull
  public final TextView tvElevation;

  @NonNull
  public final TextView tvEmpty;

  @NonNull
  public final TextView tvFastestPace;

  @NonNull
  public final TextView tvLongestDistance;

  @NonNull
  public final TextView tvPeriod;

  @NonNull
  public final TextView tvPeriodBreakdown;

  @NonNull
  public final TextView tvSourceDistribution;

  @NonNull
  public final TextView tvSteps;

  @NonNull
  public final TextView tvTotalCount;

  @NonNull
  public final TextView tvTotalDistance;

  @NonNull
  public final TextView tvTotalDuration;

  @NonNull
  public final TextView tvTrendTitle;

  /**
   * Private, so only bind creates instances after checking every view; the arguments are stored in
   * the matching fields with no further checks.
   */
  private ActivityStatisticsBinding(@NonNull ConstraintLayout rootView,
      @NonNull RunBarChartView barChart, @NonNull LinearLayout filterPanel,
      @NonNull Spinner spinnerActivity, @NonNull Spinner spinnerMonth,
      @NonNull Spinner spinnerSource, @NonNull Spinner spinnerYear, @NonNull Toolbar toolbar,
      @NonNull TextView tvActivityDistribution, @NonNull TextView tvAveragePace,
      @NonNull TextView tvAverageSpeed, @NonNull TextView tvCalories, @NonNull TextView tvElevation,
      @NonNull TextView tvEmpty, @NonNull TextView tvFastestPace,
      @NonNull TextView tvLongestDistance, @NonNull TextView tvPeriod,
      @NonNull TextView tvPeriodBreakdown, @NonNull TextView tvSourceDistribution,
      @NonNull TextView tvSteps, @NonNull TextView tvTotalCount, @NonNull TextView tvTotalDistance,
      @NonNull TextView tvTotalDuration, @NonNull TextView tvTrendTitle) {
    this.rootView = rootView;
    this.barChart = barChart;
    this.filterPanel = filterPanel;
    this.spinnerActivity = spinnerActivity;
    this.spinnerMonth = spinnerMonth;
    this.spinnerSource = spinnerSource;
    this.spinnerYear = spinnerYear;
    this.toolbar = toolbar;
    this.tvActivityDistribution = tvActivityDistribution;
    this.tvAveragePace = tvAveragePace;
    this.tvAverageSpeed = tvAverageSpeed;
    this.tvCalories = tvCalories;
    this.tvElevation = tvElevation;
    this.tvEmpty = tvEmpty;
    this.tvFastestPace = tvFastestPace;
    this.tvLongestDistance = tvLongestDistance;
    this.tvPeriod = tvPeriod;
    this.tvPeriodBreakdown = tvPeriodBreakdown;
    this.tvSourceDistribution = tvSourceDistribution;
    this.tvSteps = tvSteps;
    this.tvTotalCount = tvTotalCount;
    this.tvTotalDistance = tvTotalDistance;
    this.tvTotalDuration = tvTotalDuration;
    this.tvTrendTitle = tvTrendTitle;
  }

  /**
   * Returns the same root reference on every call, typed as ConstraintLayout.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the returned root is detached and has no parent from which
   * layout parameters could be built.
   */
  @NonNull
  public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStatisticsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; when attaching is asked for, it is done by the explicit
    // addView that follows, and the parent, if given, only supplies layout parameters.
    View root = inflater.inflate(R.layout.activity_statistics, parent, false);
    // Asking to attach with a null parent fails at addView, so attachToParent true needs a real
    // parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStatisticsBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // Every failed lookup breaks out of this block to the error code, skipping the return, while
    // id keeps the last id tried. For example, if spinnerMonth and tvSteps are both missing,
    // spinnerMonth is checked earlier, so it is the one named in the exception.
    missingId: {
      id = R.id.barChart;
      // findChildViewById searches the views under rootView and yields null when no view has this
      // id; a match of the wrong class throws ClassCastException at this assignment.
      RunBarChartView barChart = ViewBindings.findChildViewById(rootView, id);
      if (barChart == null) {
        break missingId;
      }

      id = R.id.filterPanel;
      LinearLayout filterPanel = ViewBindings.findChildViewById(rootView, id);
      if (filterPanel == null) {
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

      id = R.id.tvActivityDistribution;
      TextView tvActivityDistribution = ViewBindings.findChildViewById(rootView, id);
      if (tvActivityDistribution == null) {
        break missingId;
      }

      id = R.id.tvAveragePace;
      TextView tvAveragePace = ViewBindings.findChildViewById(rootView, id);
      if (tvAveragePace == null) {
        break missingId;
      }

      id = R.id.tvAverageSpeed;
      TextView tvAverageSpeed = ViewBindings.findChildViewById(rootView, id);
      if (tvAverageSpeed == null) {
        break missingId;
      }

      id = R.id.tvCalories;
      TextView tvCalories = ViewBindings.findChildViewById(rootView, id);
      if (tvCalories == null) {
        break missingId;
      }

      id = R.id.tvElevation;
      TextView tvElevation = ViewBindings.findChildViewById(rootView, id);
      if (tvElevation == null) {
        break missingId;
      }

      id = R.id.tvEmpty;
      TextView tvEmpty = ViewBindings.findChildViewById(rootView, id);
      if (tvEmpty == null) {
        break missingId;
      }

      id = R.id.tvFastestPace;
      TextView tvFastestPace = ViewBindings.findChildViewById(rootView, id);
      if (tvFastestPace == null) {
        break missingId;
      }

      id = R.id.tvLongestDistance;
      TextView tvLongestDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvLongestDistance == null) {
        break missingId;
      }

      id = R.id.tvPeriod;
      TextView tvPeriod = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriod == null) {
        break missingId;
      }

      id = R.id.tvPeriodBreakdown;
      TextView tvPeriodBreakdown = ViewBindings.findChildViewById(rootView, id);
      if (tvPeriodBreakdown == null) {
        break missingId;
      }

      id = R.id.tvSourceDistribution;
      TextView tvSourceDistribution = ViewBindings.findChildViewById(rootView, id);
      if (tvSourceDistribution == null) {
        break missingId;
      }

      id = R.id.tvSteps;
      TextView tvSteps = ViewBindings.findChildViewById(rootView, id);
      if (tvSteps == null) {
        break missingId;
      }

      id = R.id.tvTotalCount;
      TextView tvTotalCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalCount == null) {
        break missingId;
      }

      id = R.id.tvTotalDistance;
      TextView tvTotalDistance = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDistance == null) {
        break missingId;
      }

      id = R.id.tvTotalDuration;
      TextView tvTotalDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalDuration == null) {
        break missingId;
      }

      id = R.id.tvTrendTitle;
      TextView tvTrendTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTrendTitle == null) {
        break missingId;
      }

      // Arguments are positional, and nineteen of them share the TextView type, so swapping two in
      // this call still compiles but wires each field to the other's view; the order must follow
      // the constructor's parameters.
      return new ActivityStatisticsBinding((ConstraintLayout) rootView, barChart, filterPanel,
          spinnerActivity, spinnerMonth, spinnerSource, spinnerYear, toolbar,
          tvActivityDistribution, tvAveragePace, tvAverageSpeed, tvCalories, tvElevation, tvEmpty,
          tvFastestPace, tvLongestDistance, tvPeriod, tvPeriodBreakdown, tvSourceDistribution,
          tvSteps, tvTotalCount, tvTotalDistance, tvTotalDuration, tvTrendTitle);
    }
    // getResourceName turns the failed id into a name like com.norlezo.app:id/spinnerMonth, which
    // is more useful in a crash log than the raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked NullPointerException; with the example above, the message is "Missing
    // required view with ID: com.norlezo.app:id/spinnerMonth".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
