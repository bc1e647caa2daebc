/*
 * Builds an AlertDialog around an inflated layout with a code field and an email field, titled
 * with the instance name from the arguments. The OK button hands both texts to the listener. The
 * cancel button and backing out both call onCancelled.
 */
package com.obvavia.kidschoicesports.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Asks for an instance's access code and the user's email; the listener decides whether they pass.
 */
public class EnterPasswordDialogFragment extends ListenerDialogFragment {

	public interface OnPasswordEnteredListener {
		public void onPasswordEntered(String password, String email);

		public void onCancelled();
	}

	private static final String ARG_INSTANCE_NAME = "instanceName";

	/**
	 * The listener is not part of the arguments. It must be set with setOnPasswordEnteredListener
	 * before the dialog is shown, since OK, cancel and backing out all call it.
	 */
	private OnPasswordEnteredListener mListener;

	public static EnterPasswordDialogFragment newInstance(SeedPreferences settings, String instanceName) {
		EnterPasswordDialogFragment fragment = new EnterPasswordDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_INSTANCE_NAME, instanceName);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnPasswordEnteredListener(OnPasswordEnteredListener listener) {
		mListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		View view = getActivity().getLayoutInflater().inflate(R.layout.enter_password_dialog, null);
		final EditText passwordText = (EditText) view.findViewById(R.id.enter_password_code);
		final EditText emailText = (EditText) view.findViewById(R.id.enter_password_email);

		return new AlertDialog.Builder(getActivity())
				.setTitle(getString(R.string.enter_pass_title, getArguments().getString(ARG_INSTANCE_NAME)))
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The texts pass as typed, even when empty; checking them is left to the
						// listener.
						mListener.onPasswordEntered(passwordText.getText().toString(), emailText.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onCancelled();
					}
				})
				.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Backing out of the dialog ends here, so the listener hears about it the same way as from
		// the cancel button.
		mListener.onCancelled();
	}
}
