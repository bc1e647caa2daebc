/*
 * Models one selectable instance (ID, name, time zone, access code and a key) read from a content
 * provider, and keeps track of which instance is selected and whether this device has unlocked it.
 * Static helpers query the provider for all instances, sorted, or for one by ID, and build an
 * Instance from a cursor row. The selection is stored as flat preference entries and read back
 * with defaults. To verify access, a per-instance saved code is compared with the instance's
 * access code. When the two differ, a password dialog is shown and reopened after each wrong entry
 * until a matching code with a non-empty email, or a cancel, reports the result to the listener.
 */
package com.obvavia.kidschoicesports.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;

import com.obvavia.kidschoicesports.R;
import com.obvavia.kidschoicesports.fragments.dialogs.EnterPasswordDialogFragment;
import com.obvavia.kidschoicesports.fragments.dialogs.MessageDialogFragment;
import com.obvavia.kidschoicesports.util.SeedPreferences;
import com.obvavia.kidschoicesports.util.StringUtils;

import java.util.TimeZone;

public class Instance {

    // OnVerifyListener Interface - for callback
    public interface OnVerificationListener {
        /**
         * Receives true when no code is required, the code was already saved, or a correct entry
         * is made, and false when the password dialog is cancelled.
         */
        public void onVerification(boolean isVerified);
    }

    /**
     * Optional preference overrides for the wrong-password dialog's message, title and button
     * text; an empty value means the string resource is used.
     */
    public static final String SETTING_WRONG_PASS_MESSAGE = "WrongPasswordDialogMessage";
    public static final String SETTING_WRONG_PASS_TITLE = "WrongPasswordDialogTitle";
    public static final String SETTING_WRONG_PASS_CONFIRM = "WrongPasswordDialogConfirm";

    public static final String PREF_KEY_INSTANCE_ID = "Selected_InstanceID";
    public static final String PREF_KEY_INSTANCE_NAME = "Selected_Instance_Name";
    public static final String PREF_KEY_INSTANCE_TIMEZONE = "Selected_InstanceTimeZone";
    public static final String PREF_KEY_INSTANCE_DO_STUFF_KEY = "Selected_Instance_DoStuff";
    /**
     * Formatted with the instance ID, so each instance has its own saved code, e.g. ID 12 gives a
     * key ending "_For_Instance_12".
     */
    public static final String PREF_KEY_INSTANCE_VERIFICATION = "Selected_Instance_Verified_Access_Code_For_Instance_%1$s";

    /**
     * Column names read by getInstanceFromCursor; the projection resource has to include each of
     * them.
     */
    public static final String DB_COL_ID = "_id";
    public static final String DB_COL_NAME = "Name";
    public static final String DB_COL_TIMEZONE = "TimeZone";
    public static final String DB_COL_ACCESS_CODE = "AccessCode";
    public static final String DB_COL_DO_STUFF = "DoStuffKey";

    private long mID;
    private String mName;
    private String mTimeZone;
    private String mAccessCode;
    private String mDoStuffKey;

    public long getId() {
        return mID;
    }

    public void setId(long id) {
        mID = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timeZone) {
        mTimeZone = timeZone;
    }

    public String getAccessCode() {
        return mAccessCode;
    }

    public void setAccessCode(String accessCode) {
        mAccessCode = accessCode;
    }

    public String getDoStuffKey() {
        return mDoStuffKey;
    }

    public void setDoStuffKey(String key) {
        mDoStuffKey = key;
    }

    protected String getSavedAccessCodePrefKey() {
        // The long ID fills the %1$s placeholder as its decimal text.
        return String.format(PREF_KEY_INSTANCE_VERIFICATION, getId());
    }

    protected String getSavedAccessCode(SeedPreferences settings) {
        // Defaults to "" so an instance that was never unlocked compares as a plain string instead
        // of null.
        return settings.getString(getSavedAccessCodePrefKey(), "");
    }

    /**
     * Stores the password and email under fixed keys shared by all instances, then the password
     * under this instance's key. Only the second commit's result is returned.
     */
    protected boolean setSavedAccessCode(SeedPreferences settings, String givenPassword, String givenEmail) {

        SeedPreferences.Editor edit = settings.edit();
        edit.putString("com.obvavia.kidschoicesports_password", givenPassword);
        edit.putString("com.obvavia.kidschoicesports_email", givenEmail);
        edit.commit();

        return settings.edit().putString(getSavedAccessCodePrefKey(), givenPassword).commit();
    }

    protected EnterPasswordDialogFragment getEnterPasswordDialogFragment(SeedPreferences settings) {
        // The dialog is created with this instance's name.
        return EnterPasswordDialogFragment.newInstance(settings, getName());
    }

    /**
     * Writes the ID, name, time zone and key in one commit. The access code is not stored here, so
     * whether the instance is unlocked is checked through the per-instance key.
     */
    public boolean setAsCurrentInstance(SeedPreferences settings) {
        SharedPreferences.Editor edit = settings.edit();
        edit.putLong(PREF_KEY_INSTANCE_ID, getId());
        edit.putString(PREF_KEY_INSTANCE_NAME, getName());
        edit.putString(PREF_KEY_INSTANCE_TIMEZONE, getTimeZone());
        edit.putString(PREF_KEY_INSTANCE_DO_STUFF_KEY, getDoStuffKey());
        return edit.commit();
    }

    public boolean isVerified(SeedPreferences settings) {
        String savedPassword = getSavedAccessCode(settings);
        // The comparison ignores case. A null access code never matches, while an empty access
        // code matches a never-saved "" value.
        return savedPassword.equalsIgnoreCase(getAccessCode());
    }

    public void verify(final Context context, final FragmentManager fragManager, final SeedPreferences settings, final OnVerificationListener listener) {
        // If the instance has no access code, don't even ask, just say it's verified
        if (TextUtils.isEmpty(getAccessCode())) {
            listener.onVerification(true);
        } else if (isVerified(settings)) {
            // If it's already verified on this device, return immediately
            listener.onVerification(true);
        } else {
            // If we get here, it has not been verified
            openVerificationDialog(context, fragManager, settings, listener);
        }
    }

    public void openVerificationDialog(final Context context, final FragmentManager fragManager, final SeedPreferences settings, final OnVerificationListener listener) {
        EnterPasswordDialogFragment passwordDialog = getEnterPasswordDialogFragment(settings);
        // Cancelling the dialog triggers onCancelled, which reports false to the listener.
        passwordDialog.setCancelable(true);
        passwordDialog.setOnPasswordEnteredListener(new EnterPasswordDialogFragment.OnPasswordEnteredListener() {
            @Override
            public void onPasswordEntered(String givenPassword, String givenEmail) {
                // Both conditions are required: the code, compared without case, and a non-empty
                // email. For example "ABC" matches the code "abc", but not when the email is
                // blank.
                if (givenPassword.equalsIgnoreCase(getAccessCode()) && !StringUtils.isNullOrEmpty(givenEmail)) {
                    // The password matches, save it
                    setSavedAccessCode(settings, givenPassword, givenEmail);

                    // Notify any waiting applications that it has been verified
                    listener.onVerification(true);
                } else {
                    // If the password doesn't match, go back to asking for the password
                    openVerificationDialog(context, fragManager, settings, listener);
                    // The new password dialog is shown first and the error message after it, so
                    // the message appears on top; a blank email switches the message to the email
                    // text.
                    showWrongPasswordMessage(context, fragManager, settings, StringUtils.isNullOrEmpty(givenEmail));
                }

                // The email is stored on both branches, including after a wrong code.
                SeedPreferences.Editor edit = settings.edit();
                edit.putString("com.obvavia.kidschoicesports_email", givenEmail);
                edit.commit();
            }

            @Override
            public void onCancelled() {
                // The user cancelled out, so notify the listener
                listener.onVerification(false);
            }
        });
        // Shown with a null tag, so it cannot be found again by tag.
        passwordDialog.show(fragManager, null);
    }

    protected void showWrongPasswordMessage(Context context, FragmentManager fragManager, SeedPreferences settings, boolean isEmailEmpty) {
        Resources res = context.getResources();
        // A stored message from settings is used as is, unless the email was empty; with none
        // stored, the resource's.
        String wrongPass = settings.getString(Instance.SETTING_WRONG_PASS_MESSAGE, "");
        if (TextUtils.isEmpty(wrongPass)) {
            wrongPass = res.getString(R.string.wrong_pass_message);
        }
        // If email was empty, change message to email validation string
        if (isEmailEmpty) {
            // The email message's resource takes the instance name as its format argument and
            // replaces any stored or default message.
            wrongPass = String.format(res.getString(R.string.wrong_pass_message_email), getName());
        }

        String title = settings.getString(Instance.SETTING_WRONG_PASS_TITLE, "");
        if (TextUtils.isEmpty(title)) {
            title = res.getString(R.string.wrong_pass_title);
        }

        String confirm = settings.getString(Instance.SETTING_WRONG_PASS_CONFIRM, "");
        if (TextUtils.isEmpty(confirm)) {
            confirm = res.getString(R.string.wrong_pass_confirm);
        }
        MessageDialogFragment dialog = MessageDialogFragment.newInstance(title, wrongPass, confirm, false);
        dialog.show(fragManager, "wrongPassword");
    }

    public static CursorLoader getInstanceCursorLoader(Context context) {
        // -1 is the "all instances" value of the overload below.
        return getInstanceCursorLoader(context, -1);
    }

    public static CursorLoader getInstanceCursorLoader(Context context, long instanceID) {
        // Retrieve the projection and sort by from the resources
        Resources res = context.getResources();
        String[] projection = res.getStringArray(R.array.instances_projection);
        String sortBy = null;

        // Set the default uri to all the instances
        Uri uri = Uri.parse(String.format(res.getString(R.string.instances_uri), context.getPackageName()));
        // A non-negative ID selects the single-instance URI, with no sort order; a negative one
        // keeps the list URI and the sort order from resources.
        if (instanceID >= 0) {
            uri = Uri.parse(String.format(res.getString(R.string.instance_uri), context.getPackageName(), instanceID));
        } else {
            sortBy = res.getString(R.string.instances_sort);
        }

        // Create the Loader using the given parameters
        return new CursorLoader(context, uri, projection, null, null, sortBy);
    }

    public static Cursor getInstanceCursor(Context context) {
        return getInstanceCursor(context, -1);
    }

    public static int getInstanceCount(Context context) {
        // Runs the full query only to count the rows, then closes the cursor.
        Cursor instances = getInstanceCursor(context, -1);
        int count = instances.getCount();
        instances.close();
        return count;
    }

    /**
     * Same URI, projection and sort rules as getInstanceCursorLoader, but the query runs
     * synchronously through the content resolver.
     */
    public static Cursor getInstanceCursor(Context context, long instanceID) {
        Resources res = context.getResources();
        String[] projection = res.getStringArray(R.array.instances_projection);
        String sortBy = null;
        Uri uri = Uri.parse(String.format(res.getString(R.string.instances_uri), context.getPackageName()));
        if (instanceID >= 0) {
            uri = Uri.parse(String.format(res.getString(R.string.instance_uri), context.getPackageName(), instanceID));
        } else {
            sortBy = res.getString(R.string.instances_sort);
        }

        return context.getContentResolver().query(uri, projection, null, null, sortBy);
    }

    public static Instance getInstanceFromCursor(Cursor data) {
        Instance instance = new Instance();

        // getColumnIndex returns -1 for a column that is not in the projection, so each of these
        // columns must be present.
        instance.setId(data.getLong(data.getColumnIndex(DB_COL_ID)));
        instance.setName(data.getString(data.getColumnIndex(DB_COL_NAME)));
        instance.setTimeZone(data.getString(data.getColumnIndex(DB_COL_TIMEZONE)));
        instance.setAccessCode(data.getString(data.getColumnIndex(DB_COL_ACCESS_CODE)));
        instance.setDoStuffKey(data.getString(data.getColumnIndex(DB_COL_DO_STUFF)));

        return instance;
    }

    public static Instance getSelectedInstance(Context context, SeedPreferences settings) {
        Instance selected = null;
        long selId = getSelectedInstanceId(settings);
        // The -1 default from getSelectedInstanceId means nothing is selected, and then null is
        // returned without a query.
        if (selId >= 0) {
            Cursor c = getInstanceCursor(context, selId);
            // If the stored ID has no matching row, the result is null as well; the cursor is
            // closed in both cases.
            if (c.moveToFirst()) {
                selected = getInstanceFromCursor(c);
            }
            c.close();
        }
        return selected;
    }

    public static long getSelectedInstanceId(SeedPreferences settings) {
        return settings.getLong(PREF_KEY_INSTANCE_ID, -1L);
    }

    public static String getSelectedInstanceName(SeedPreferences settings) {
        return settings.getString(PREF_KEY_INSTANCE_NAME, "");
    }

    public static String getSelectedInstanceTimeZone(SeedPreferences settings) {
        // Without a stored value, the device's default time zone ID is returned.
        return settings.getString(PREF_KEY_INSTANCE_TIMEZONE, TimeZone.getDefault().getID());
    }

    public static String getSelectedInstanceDoStuffKey(SeedPreferences settings) {
        return settings.getString(PREF_KEY_INSTANCE_DO_STUFF_KEY, "");
    }

    /**
     * Removes the four selection keys in one commit, after which getSelectedInstanceId returns -1
     * and getSelectedInstance returns null.
     */
    public static boolean clearSelectedInstance(SeedPreferences settings) {
        // Per-instance verification entries are not removed here.
        return settings.edit().remove(PREF_KEY_INSTANCE_ID).remove(PREF_KEY_INSTANCE_NAME).remove(PREF_KEY_INSTANCE_TIMEZONE).remove(PREF_KEY_INSTANCE_DO_STUFF_KEY).commit();
    }
}
