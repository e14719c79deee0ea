/*
 * Gives the finish-run dialog's content typed access to its three buttons and two texts. inflate
 * builds dialog_finish_run unattached, adds it to a parent only on request, and hands the root to
 * bind. bind finds each child in field order and constructs the binding only when all five exist;
 * otherwise it throws with the first missing id's name.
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

import com.norlezo.app.R;

/**
 * Holds the views of the finish-run dialog. btnDiscard is required like the others even though the
 * layout starts it hidden.
 */
public final class DialogFinishRunBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnCancel;

  /**
   * findViewById ignores visibility, so the hidden btnDiscard is still found; bind fails only if
   * the id is absent from the layout.
   */
  @NonNull
  public final Button btnDiscard;

  @NonNull
  public final Button btnSave;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvTitle;

  /**
   * Called only by bind, after all five lookups returned non-null.
   */
  private DialogFinishRunBinding(@NonNull LinearLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnDiscard, @NonNull Button btnSave, @NonNull TextView tvMessage,
      @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnDiscard = btnDiscard;
    this.btnSave = btnSave;
    this.tvMessage = tvMessage;
    this.tvTitle = tvTitle;
  }

  /**
   * Returns the root with its narrowed LinearLayout type.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFinishRunBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so nothing is attached and the root's layout_ attributes are
    // ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFinishRunBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_finish_run, parent, false);
    // A null parent with attachToParent true throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFinishRunBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing id is reported.
    int id;
    // A null result breaks out with id set, skipping the return. Example: if only btnSave is
    // missing, btnCancel and btnDiscard are found, id stops at R.id.btnSave, and the two text
    // views are never tried.
    missingId: {
      id = R.id.btnCancel;
      // A view with this id of another class fails here with ClassCastException.
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnDiscard;
      Button btnDiscard = ViewBindings.findChildViewById(rootView, id);
      if (btnDiscard == null) {
        break missingId;
      }

      id = R.id.btnSave;
      Button btnSave = ViewBindings.findChildViewById(rootView, id);
      if (btnSave == null) {
        break missingId;
      }

      id = R.id.tvMessage;
      TextView tvMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvMessage == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The dialog layout must have a LinearLayout root for this cast to succeed.
      return new DialogFinishRunBinding((LinearLayout) rootView, btnCancel, btnDiscard, btnSave,
          tvMessage, tvTitle);
    }
    // The numeric id is resolved to its readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
