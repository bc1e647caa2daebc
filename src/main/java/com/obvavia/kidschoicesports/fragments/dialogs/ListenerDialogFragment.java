package com.obvavia.kidschoicesports.fragments.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A dialog that answers to a listener set in code. The listener is not kept when the fragment is
 * rebuilt from saved state (e.g. a rotation): the rebuilt dialog is dropped instead of showing
 * buttons that would act on nothing.
 */
public class ListenerDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Non-null state means a rebuild whose listener is gone, so no dialog is shown and the
		// fragment is dismissed.
		if (savedInstanceState != null) {
			setShowsDialog(false);
			dismiss();
		}
	}
}
