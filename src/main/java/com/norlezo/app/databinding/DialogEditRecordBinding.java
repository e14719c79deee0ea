/*
 * Binds the record-editing dialog layout, whose root is a ScrollView, to twenty typed EditText
 * fields and one Spinner for activity type. inflate inflates R.layout.dialog_edit_record and hands
 * the root to bind, which can also be used alone on an already inflated view. bind checks each
 * child in a fixed order and constructs the binding only when all twenty-one are present.
 * Otherwise it throws a NullPointerException carrying the resource name of the first missing one.
 */
package com.norlezo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norlezo.app.R;

public final class DialogEditRecordBinding implements ViewBinding {
  /**
   * The dialog's root, a ScrollView; bind casts the given view to this class, so the layout's root
   * element must be a ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final EditText etAvgCadence;

  @NonNull
  public final EditText etAvgHeartRate;

  @NonNull
  public final EditText etAvgSpeed;

  @NonNull
  public final EditText etCalories;

  @NonNull
  public final EditText etDevice;

  @NonNull
  public final EditText etDistance;

  @NonNull
  public final EditText etDuration;

  @NonNull
  public final EditText etElevationGain;

  @NonNull
  public final EditText etElevationLoss;

  @NonNull
  public final EditText etLocation;

  @NonNull
  public final EditText etMaxAltitude;

  @NonNull
  public final EditText etMaxCadence;

  @NonNull
  public final EditText etMaxHeartRate;

  @NonNull
  public final EditText etMaxSpeed;

  @NonNull
  public final EditText etMinAltitude;

  @NonNull
  public final EditText etNotes;

  @NonNull
  public final EditText etStartTime;

  @NonNull
  public final EditText etTemperature;

  @NonNull
  public final EditText etTitle;

  @NonNull
  public final EditText etTotalSteps;

  /**
   * The only non-EditText child; if the view with this id is not a Spinner, the lookup in bind
   * throws ClassCastException.
   */
  @NonNull
  public final Spinner spinnerActivityType;

  /**
   * Reachable only from bind, which passes non-null views, so every public field can be relied on
   * without null checks; values are stored exactly as passed.
   */
  private DialogEditRecordBinding(@NonNull ScrollView rootView, @NonNull EditText etAvgCadence,
      @NonNull EditText etAvgHeartRate, @NonNull EditText etAvgSpeed, @NonNull EditText etCalories,
      @NonNull EditText etDevice, @NonNull EditText etDistance, @NonNull EditText etDuration,
      @NonNull EditText etElevationGain, @NonNull EditText etElevationLoss,
      @NonNull EditText etLocation, @NonNull EditText etMaxAltitude, @NonNull EditText etMaxCadence,
      @NonNull EditText etMaxHeartRate, @NonNull EditText etMaxSpeed,
      @NonNull EditText etMinAltitude, @NonNull EditText etNotes, @NonNull EditText etStartTime,
      @NonNull EditText etTemperature, @NonNull EditText etTitle, @NonNull EditText etTotalSteps,
      @NonNull Spinner spinnerActivityType) {
    this.rootView = rootView;
    this.etAvgCadence = etAvgCadence;
    this.etAvgHeartRate = etAvgHeartRate;
    this.etAvgSpeed = etAvgSpeed;
    this.etCalories = etCalories;
    this.etDevice = etDevice;
    this.etDistance = etDistance;
    this.etDuration = etDuration;
    this.etElevationGain = etElevationGain;
    this.etElevationLoss = etElevationLoss;
    this.etLocation = etLocation;
    this.etMaxAltitude = etMaxAltitude;
    this.etMaxCadence = etMaxCadence;
    this.etMaxHeartRate = etMaxHeartRate;
    this.etMaxSpeed = etMaxSpeed;
    this.etMinAltitude = etMinAltitude;
    this.etNotes = etNotes;
    this.etStartTime = etStartTime;
    this.etTemperature = etTemperature;
    this.etTitle = etTitle;
    this.etTotalSteps = etTotalSteps;
    this.spinnerActivityType = spinnerActivityType;
  }

  /**
   * Returns the stored root each time, typed as ScrollView so callers get the narrower type
   * without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attach, so the caller receives a detached ScrollView to place
   * wherever it needs.
   */
  @NonNull
  public static DialogEditRecordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never delegated to the inflater here; a non-null parent only lets the inflater
    // build layout parameters for the root.
    View root = inflater.inflate(R.layout.dialog_edit_record, parent, false);
    // With attachToParent true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditRecordBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // A failed lookup leaves this labelled block early, skipping the constructor, with id set to
    // the id that failed. For example, if both etDistance and etNotes are missing, the walk stops
    // at etDistance because it comes first in this order, and only etDistance is reported.
    missingId: {
      id = R.id.etAvgCadence;
      // findChildViewById looks among the views under rootView and returns null if none has the
      // id; a view of another class makes this assignment throw ClassCastException.
      EditText etAvgCadence = ViewBindings.findChildViewById(rootView, id);
      if (etAvgCadence == null) {
        break missingId;
      }

      id = R.id.etAvgHeartRate;
      EditText etAvgHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (etAvgHeartRate == null) {
        break missingId;
      }

      id = R.id.etAvgSpeed;
      EditText etAvgSpeed = ViewBindings.findChildViewById(rootView, id);
      if (etAvgSpeed == null) {
        break missingId;
      }

      id = R.id.etCalories;
      EditText etCalories = ViewBindings.findChildViewById(rootView, id);
      if (etCalories == null) {
        break missingId;
      }

      id = R.id.etDevice;
      EditText etDevice = ViewBindings.findChildViewById(rootView, id);
      if (etDevice == null) {
        break missingId;
      }

      id = R.id.etDistance;
      EditText etDistance = ViewBindings.findChildViewById(rootView, id);
      if (etDistance == null) {
        break missingId;
      }

      id = R.id.etDuration;
      EditText etDuration = ViewBindings.findChildViewById(rootView, id);
      if (etDuration == null) {
        break missingId;
      }

      id = R.id.etElevationGain;
      EditText etElevationGain = ViewBindings.findChildViewById(rootView, id);
      if (etElevationGain == null) {
        break missingId;
      }

      id = R.id.etElevationLoss;
      EditText etElevationLoss = ViewBindings.findChildViewById(rootView, id);
      if (etElevationLoss == null) {
        break missingId;
      }

      id = R.id.etLocation;
      EditText etLocation = ViewBindings.findChildViewById(rootView, id);
      if (etLocation == null) {
        break missingId;
      }

      id = R.id.etMaxAltitude;
      EditText etMaxAltitude = ViewBindings.findChildViewById(rootView, id);
      if (etMaxAltitude == null) {
        break missingId;
      }

      id = R.id.etMaxCadence;
      EditText etMaxCadence = ViewBindings.findChildViewById(rootView, id);
      if (etMaxCadence == null) {
        break missingId;
      }

      id = R.id.etMaxHeartRate;
      EditText etMaxHeartRate = ViewBindings.findChildViewById(rootView, id);
      if (etMaxHeartRate == null) {
        break missingId;
      }

      id = R.id.etMaxSpeed;
      EditText etMaxSpeed = ViewBindings.findChildViewById(rootView, id);
      if (etMaxSpeed == null) {
        break missingId;
      }

      id = R.id.etMinAltitude;
      EditText etMinAltitude = ViewBindings.findChildViewById(rootView, id);
      if (etMinAltitude == null) {
        break missingId;
      }

      id = R.id.etNotes;
      EditText etNotes = ViewBindings.findChildViewById(rootView, id);
      if (etNotes == null) {
        break missingId;
      }

      id = R.id.etStartTime;
      EditText etStartTime = ViewBindings.findChildViewById(rootView, id);
      if (etStartTime == null) {
        break missingId;
      }

      id = R.id.etTemperature;
      EditText etTemperature = ViewBindings.findChildViewById(rootView, id);
      if (etTemperature == null) {
        break missingId;
      }

      id = R.id.etTitle;
      EditText etTitle = ViewBindings.findChildViewById(rootView, id);
      if (etTitle == null) {
        break missingId;
      }

      id = R.id.etTotalSteps;
      EditText etTotalSteps = ViewBindings.findChildViewById(rootView, id);
      if (etTotalSteps == null) {
        break missingId;
      }

      id = R.id.spinnerActivityType;
      Spinner spinnerActivityType = ViewBindings.findChildViewById(rootView, id);
      if (spinnerActivityType == null) {
        break missingId;
      }

      // Runs only after all twenty-one views were found. Because twenty arguments are EditTexts, a
      // reordered argument list still compiles but binds fields to the wrong inputs, so the order
      // must track the constructor's parameter list.
      return new DialogEditRecordBinding((ScrollView) rootView, etAvgCadence, etAvgHeartRate,
          etAvgSpeed, etCalories, etDevice, etDistance, etDuration, etElevationGain,
          etElevationLoss, etLocation, etMaxAltitude, etMaxCadence, etMaxHeartRate, etMaxSpeed,
          etMinAltitude, etNotes, etStartTime, etTemperature, etTitle, etTotalSteps,
          spinnerActivityType);
    }
    // The id that failed is turned into its full resource name, for example
    // com.norlezo.app:id/etDistance.
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is unchecked; continuing the example, its message reads "Missing required view
    // with ID: com.norlezo.app:id/etDistance".
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
