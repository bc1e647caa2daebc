/*
 * Holds the title, message and button text in the arguments bundle, so the dialog can be rebuilt
 * from them after recreation; it needs no listener.
 */
package com.obvavia.kidschoicesports.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A message with a title and one button that closes it.
 */
public class MessageDialogFragment extends DialogFragment {

	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive";

	public static MessageDialogFragment newInstance(String title, String message, String positive, boolean cancelable) {
		MessageDialogFragment fragment = new MessageDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE, positive);
		fragment.setArguments(args);
		// With cancelable false, back does not close the dialog and only the button does.
		fragment.setCancelable(cancelable);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// A null click listener still closes the dialog, since AlertDialog buttons dismiss it
		// after a click.
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setMessage(args.getString(ARG_MESSAGE))
				.setPositiveButton(args.getString(ARG_POSITIVE), null)
				.create();
	}
}
