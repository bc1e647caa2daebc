package com.obvavia.kidschoicesports.views;

import android.content.Context;
import android.support.v4.app.DialogFragment;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvavia.kidschoicesports.R;

/**
 * The vote button of a record: "Vote" until the user has voted, then "Voted" and disabled.
 */
public class DetailVotingControlView extends Button {

	/**
	 * Shows a dialog for the control (e.g. the vote's confirmation).
	 */
	public interface IDialogFragment {
		/**
		 * The implementer shows df under tag.
		 */
		public void showDialogFragment(DialogFragment df, String tag);
	}

	public DetailVotingControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setVoted(boolean voted) {
		// setVoted(false) enables the button again.
		setText(voted ? R.string.voted : R.string.vote);
		setEnabled(!voted);
	}
}
