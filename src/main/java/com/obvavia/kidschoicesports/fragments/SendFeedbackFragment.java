package com.obvavia.kidschoicesports.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvavia.kidschoicesports.AppConstants;
import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.asynctasks.PostFeedbackAsyncTask;
import com.obvavia.kidschoicesports.util.ColorUtils;
import com.obvavia.kidschoicesports.util.SeedUtils;
import com.obvavia.kidschoicesports.util.StringUtils;
import com.obvavia.kidschoicesports.views.FormElementControl;
import com.obvavia.kidschoicesports.views.FormElementSingleCheckbox;
import com.obvavia.kidschoicesports.views.FormElementSingleText;
import com.obvavia.kidschoicesports.views.FormElementSingleTextTall;
import com.obvavia.kidschoicesports.views.GenericButton;

/** Represents a view that contains a form to collect user comments/feedback. The 
 * comments/feedback are submitted to a Google Docs spreadsheet.
*/
@SuppressWarnings("deprecation")
public class SendFeedbackFragment extends BaseFragment implements View.OnClickListener {
	private static final String FORM_URL = "https://docs.google.com/spreadsheet/formResponse?formkey=YOUR_FORM_KEY";
	private static final String ARG_APP_VERSION = "AppVersion";

    private Context mContext;
    private String mAppVersion = "";
    private FormElementControl[] mControls;
    private GenericButton mSendButton;
    private TextView mFeedbackTextView;
    private int mStandardTextSize;
    private ProgressDialog mProgressDialog;
    private AlertDialog mAlertDialog;

    public SendFeedbackFragment() {
        this.setLayoutID(R.layout.send_feedback_fragment);
    }

    public SendFeedbackFragment(Context context, String version) {
        this();
        // Kept in the arguments, so that a fragment the system rebuilds from saved state has it
        // too; the host and version are taken in onActivityCreated
        Bundle args = new Bundle();
        args.putString(ARG_APP_VERSION, version);
        setArguments(args);
    }
    
    protected void initControls() {
    	// The order of this array is a contract. sendFeedback reads the controls by index: 0
    	// subject, 1 priority, 2 email, 3 comments. Reordering or inserting controls must be
    	// matched there.
    	mControls = new FormElementControl[] {
                 new FormElementSingleText(mContext, getSettings(), "Subject (optional)", false, -1),
                 new FormElementSingleCheckbox(mContext, getSettings(), "Mark as priority", false, getSkinPath()),
                 new FormElementSingleText(mContext, getSettings(), "Your Email", true, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
                 new FormElementSingleTextTall(mContext, getSettings(), "Your Comments", true, -1, 120)};
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
    	// The layout ID is set again here so inflation does not depend on the constructor having
    	// run.
    	setLayoutID(R.layout.send_feedback_fragment);
        LinearLayout layout = (LinearLayout) inflater.inflate(getLayoutID(), container, false);
        setRootView(layout);
        return layout;
    }

    @Override    
    public void onActivityCreated(Bundle savedInstanceState) 
    {
    	super.onActivityCreated(savedInstanceState);
    	// The host and version, also for a fragment rebuilt from saved state
    	mContext = getActivity();
    	mAppVersion = getArguments().getString(ARG_APP_VERSION);

    	// This size is shared by the intro text, the send button and the modal OK button. It must
    	// be set before showModal can run.
    	mStandardTextSize = 14;
 
    	// Modify the form text and build the form fields
    	mFeedbackTextView = (TextView) getView().findViewById(R.id.feedback_text_textview);
    	// The feedback string's format placeholder is filled with the event name. It becomes empty
    	// when that setting is absent.
    	String feedbackText = String.format(getResources().getString(R.string.feedback_text),getSettings().getString("EventName", ""));
    	mFeedbackTextView.setText(feedbackText);
    	mFeedbackTextView.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("DetailTitleTextColor","#ffffff")));
    	mFeedbackTextView.setTextSize(mStandardTextSize);
    	
    	mSendButton = (GenericButton) getView().findViewById(R.id.send_feedback_button); 
    	// setBackground exists only from Jelly Bean on. Older releases need the deprecated
    	// setBackgroundDrawable.
    	if(AppConstants.SUPPORTS_JELLY_BEAN)
    		mSendButton.setBackground(new BitmapDrawable(getResources(), String.format(getSkinPath(),"button.png")));
    	else
    		mSendButton.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(),"button.png")));
    	mSendButton.setTextSize(mStandardTextSize);
    	mSendButton.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("ButtonTextColor","#ffffff")));

    	// Assign this class as the form button listener
        mSendButton.setOnClickListener(this);
        addControlsToLayout();
    }
    
    protected void addControlsToLayout() {
    	getView().findViewById(R.id.input_field_border).setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("DetailContainerBorderColor","#ff474747")));
    	LinearLayout fieldLayout = (LinearLayout)getView().findViewById(R.id.input_fields_layout);
    	fieldLayout.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("DetailContainerBackgroundColor","#ffffffff")));
		
        // The controls are recreated on every call, so anything typed into earlier instances is
        // not carried over.
        initControls();
        for(FormElementControl fec : mControls)
        	fieldLayout.addView(fec);
    }
    
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_feedback_button:
			sendFeedback();
			break;
		// The OK button inside the modal uses this same listener. mAlertDialog is always assigned
		// before the modal is shown, so it is set whenever that button can be clicked.
		case R.id.modal_ok_button:
			mAlertDialog.dismiss();
			break;
		}
	}

	/** Sends the user comments to a Google Docs spreadsheet */
	public void sendFeedback() {

		// Initially make sure our input controls contain valid values
		if(mControls[2].validate() & mControls[3].validate()) 
		{
			// Get the user entered values from the controls
			String from = ((FormElementSingleText)mControls[2]).getValue(-1);
			String message = ((FormElementSingleText)mControls[3]).getValue(-1);
			String subject = ((FormElementSingleText)mControls[0]).getValue(-1);
	        // getValue returns a Boolean that is unboxed. If the checkbox control ever returned
	        // null here, this line would throw.
	        boolean markAsPriority = ((FormElementSingleCheckbox)mControls[1]).getValue(-1);

			// If the email submission is going to take any amount of time, show a Processing Feedback dialog.
			mProgressDialog = ProgressDialog.show(mContext, "", "Submitting your feedback...", true, true);

			// Collect additional information on the users mobile platform
			String version = Build.VERSION.CODENAME + "-" + Build.VERSION.INCREMENTAL + "-"
					+ Build.VERSION.RELEASE + "-" + Build.VERSION.SDK_INT;
			// The device fields are joined with dashes into one value, for example
			// brand-manufacturer-model-product-device.
			String devInfo = Build.BRAND + "-" + Build.MANUFACTURER + "-" + Build.MODEL
					+ "-" + Build.PRODUCT + "-" + Build.DEVICE;

			// If the user didn't provide a subject line - assign a default one
			if (StringUtils.isNullOrEmpty(subject))
				subject = "No subject";

			// Collect the information that will be posted collectively - App Name(event), Platform,
			// App Version, Subject, Submitter's Email, Submitter's Feedback Message, Platform Version,
			// Device Information, and if the message is Priority
			PostFeedbackTask task = new PostFeedbackTask();
			// The task receives the form URL first, then nine values in a fixed order. Changing
			// the order here changes which form field each value is posted to.
			task.execute(FORM_URL, 
					getSettings().getString("EventName", ""), 
					"Android", 
					mAppVersion, 
					subject,
					from,
					message,
					version,
					devInfo,
					markAsPriority ? "Yes" : "No");
		}
	}

	/** Creates a dialog that prompts the user when a feedback, or submission,
	 * has failed or succeeded. 
	 * @param title - The message that appends to the header of the dialog
	 * @param body - The main content of the dialog
	 * @param okButton - Whether the dialog shows an OK button
	 * @return The dialog that can be displayed
	 */
    private AlertDialog showModal(String title, String body, boolean okButton) 
    {
    	// The view is inflated without a parent, so the root's layout parameters from the XML are
    	// not applied. The dialog builder hosts it instead.
    	LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.modal,null);
    	
    	LinearLayout layout = (LinearLayout) view.findViewById(R.id.title_bar);
    	layout.setBackgroundColor(ColorUtils.parseColorSetting(getSettings().getString("ModalBarColor","#ffffff")));
    	
    	TextView modalTitle = (TextView) view.findViewById(R.id.modal_title_text_view);
    	modalTitle.setTextColor(ColorUtils.parseColorSetting(getSettings().getString("TitleColor","#ffffff")));
    	modalTitle.setText(title);
    	
    	TextView modalText = (TextView) view.findViewById(R.id.modal_content_text_view);
    	modalText.setTextColor(Color.BLACK);
    	modalText.setText(body);

    	AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(view);
    	    	
    	// Without an OK button, the body gets 15 scaled pixels of padding on every side in place
    	// of the button area.
    	if(okButton)
    	{
    		GenericButton modalOk = (GenericButton) view.findViewById(R.id.modal_ok_button);
    		modalOk.setVisibility(View.VISIBLE);
    		modalOk.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(),"button.png")));
    		modalOk.setTextSize(mStandardTextSize);
    		modalOk.setOnClickListener(this);
    	}
    	else
    		view.findViewById(R.id.modal_content_body_layout).setPadding(SeedUtils.getScaledPixels(15,mContext), SeedUtils.getScaledPixels(15,mContext), SeedUtils.getScaledPixels(15,mContext), SeedUtils.getScaledPixels(15,mContext));
    		
    	return builder.create();
    }
    
	/**
	 * This is an inner, non-static class so the callback can reach mProgressDialog, mAlertDialog
	 * and the fragment's resources.
	 */
	protected class PostFeedbackTask extends PostFeedbackAsyncTask {
		@Override
		protected void onPostExecute(Integer responseCode) {
			// The form was left while the post ran: there is no screen to show the outcome on
			if (!isAdded())
				return;

			// The progress dialog was created cancelable, so the user may already have closed it
			// with Back before the post finishes.
			if(mProgressDialog.isShowing())
				mProgressDialog.dismiss();

			// Only an exact 200 counts as success. Any other code, including other 2xx or redirect
			// codes, shows the failure dialog.
			if (responseCode == 200) 
			{
				// Feedback was submitted successfully, let the user know
				mAlertDialog = showModal(getString(R.string.feedback_success_dialog_title), getString(R.string.feedback_success_dialog), true);
			} 
			else 
			{
				// Feedback was unable to submitted successfully, tell the user
				mAlertDialog = showModal(getString(R.string.feedback_fail_dialog_title), getString(R.string.feedback_fail_dialog), true);
			}

			// The dialog can also be closed by touching outside it, as well as with OK.
			mAlertDialog.setCanceledOnTouchOutside(true);
			mAlertDialog.show();
		}
	}
}
