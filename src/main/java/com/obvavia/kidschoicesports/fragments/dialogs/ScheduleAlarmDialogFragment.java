/*
 * Carries the texts and the event in the arguments bundle and reports the answer to a listener set
 * in code. The yes button passes the event id and start date stored by setAlertData. The no button
 * and backing out both call onDialogNegativeClick.
 */
package com.obvavia.kidschoicesports.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Asks yes or no about a reminder for one event start; the listener gets the answer with the event.
 */
public class ScheduleAlarmDialogFragment extends ListenerDialogFragment {

	public interface OnDialogSelectedListener {
		public void onDialogPositiveClick(long eventId, long startDate);

		public void onDialogNegativeClick();
	}

	/**
	 * These are the keys of the arguments bundle; the last two are filled by setAlertData.
	 */
	private static final String ARG_TITLE = "title";
	private static final String ARG_MESSAGE = "message";
	private static final String ARG_POSITIVE = "positive";
	private static final String ARG_NEGATIVE = "negative";
	private static final String ARG_EVENT_ID = "EventID";
	private static final String ARG_START_DATE = "StartDate";

	/**
	 * Must be set before the dialog is shown, because both buttons and cancel call it.
	 */
	private OnDialogSelectedListener mListener;

	public static ScheduleAlarmDialogFragment newInstance(String title, String message, String positive, String negative) {
		ScheduleAlarmDialogFragment fragment = new ScheduleAlarmDialogFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putString(ARG_POSITIVE, positive);
		args.putString(ARG_NEGATIVE, negative);
		fragment.setArguments(args);
		return fragment;
	}

	public void setOnDialogSelectedListener(OnDialogSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * Call after newInstance, which creates the arguments this writes into.
	 * SlackerRadioReminderDialogListener reads startDate as epoch seconds.
	 */
	public void setAlertData(long eventId, long startDate) {
		getArguments().putLong(ARG_EVENT_ID, eventId);
		getArguments().putLong(ARG_START_DATE, startDate);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The yes handler captures this bundle and reads the event values at click time. If
		// setAlertData was never called, getLong gives 0 for both.
		final Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
				.setTitle(args.getString(ARG_TITLE))
				.setMessage(args.getString(ARG_MESSAGE))
				.setPositiveButton(args.getString(ARG_POSITIVE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onDialogPositiveClick(args.getLong(ARG_EVENT_ID), args.getLong(ARG_START_DATE));
					}
				})
				.setNegativeButton(args.getString(ARG_NEGATIVE), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mListener.onDialogNegativeClick();
					}
				})
				.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Backing out counts as no
		mListener.onDialogNegativeClick();
	}
}
