/*
 * Reads the event name from the settings of the skin in the arguments and asks whether to accept
 * push messages. Only the yes button calls the listener's PositiveClicked; no just closes the
 * dialog.
 */
package com.obvavia.kidschoicesports.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.util.SeedPreferences;

/**
 * Asks whether the user wants push messages from the skin's event; yes tells the listener.
 */
public class PushMessagingDialogFragment extends ListenerDialogFragment {

	public interface OnPositiveButtonClicked {
		public void PositiveClicked();
	}

	private static final String ARG_SKIN = "skin";

	private OnPositiveButtonClicked mListener;

	public static PushMessagingDialogFragment newInstance(String skin, OnPositiveButtonClicked listener) {
		PushMessagingDialogFragment fragment = new PushMessagingDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_SKIN, skin);
		fragment.setArguments(args);
		// The listener is kept only in the field, not the arguments. A dialog rebuilt from saved
		// state has no listener, and ListenerDialogFragment handles that by dropping it.
		fragment.mListener = listener;
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// These are the settings of the skin passed to newInstance.
		SeedPreferences settings = SeedPreferences.getSettings(getActivity(), getArguments().getString(ARG_SKIN));
		// Without an EventName setting, the message names the app instead.
		String eventName = settings.getString("EventName", getString(R.string.app_name));

		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.push_dialog_title)
				.setMessage(getString(R.string.push_dialog_message, eventName))
				.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.PositiveClicked();
					}
				})
				.setNegativeButton(android.R.string.no, null)
				.create();
	}
}
