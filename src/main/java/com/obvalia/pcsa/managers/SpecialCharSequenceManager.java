/*
 * Checks a dialed string for special codes and acts on the first that matches. The IMEI code shows
 * the device id in a dialog, and a short number ending in # starts an asynchronous SIM ADN query.
 * handleChars strips separators and tries the handlers in a fixed short-circuit order, returning
 * true once one consumes the input. The ADN query carries a SimContactQueryCookie to a
 * QueryHandler. The handler dismisses the cookie's progress dialog on completion, and cancelling
 * through the cookie drops the text field and cancels the query by its token.
 */
package com.obvalia.pcsa.managers;

import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.EditText;

public class SpecialCharSequenceManager {

    private static final String TAG = "SpecialCharSequenceManager";

    private static final String ADN_NAME_COLUMN_NAME = "name";
    private static final String ADN_PHONE_NUMBER_COLUMN_NAME = "number";

    private static final String MMI_IMEI_DISPLAY = "*#06#";
    
    private static final int ADN_QUERY_TOKEN = -1;

    /**
     * Receives the ADN query result through AsyncQueryHandler's callback. The cookie passed to
     * startQuery must be a SimContactQueryCookie, or the cast in onQueryComplete fails.
     */
    private static class QueryHandler extends AsyncQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            SimContactQueryCookie sc = (SimContactQueryCookie) cookie;
            if (sc.progressDialog != null) {
                sc.progressDialog.dismiss();
            }
            sc.getTextField();
            if (c != null) {
                c.close();
            }
        }
    }
    
    /**
     * Carries per-query state between the caller, the handler and the progress dialog. As an
     * OnCancelListener, it can be attached to the dialog so that cancelling the dialog aborts the
     * query.
     */
    private static class SimContactQueryCookie implements DialogInterface.OnCancelListener {
        
        public ProgressDialog progressDialog;
        public int contactNum;
        private EditText textField;
        
        private final QueryHandler mHandler;
        private final int mToken;
        
        public SimContactQueryCookie(int number, QueryHandler handler, int token) {
            this.contactNum = number;
            mHandler = handler;
            mToken = token;
        }
        
        public synchronized EditText getTextField() {
            return textField;
        }
        
        public synchronized void setTextField(EditText text) {
            textField = text;
        }

        /**
         * Synchronized with the text field accessors so a cancel and a completing query never
         * interleave on the field. cancelOperation uses the same token the query was started with.
         */
        public synchronized void onCancel(DialogInterface dialog) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            textField = null;
            mHandler.cancelOperation(mToken);
        }
    }
    
    private SpecialCharSequenceManager() {}
    
    static boolean handleChars(Context context, String input, EditText textField) {
        return handleChars(context, input, false, textField);
    }
    
    static boolean handleChars(Context context, String input) {
        return handleChars(context, input, false, null);
    }
    
    /**
     * Separators are stripped first, so "1 2#" is tested as "12#". The || chain stops at the first
     * handler that returns true, so IMEI display always wins over the later checks.
     */
    static boolean handleChars(Context context, String input, boolean useSystemWindow, EditText textField) {
        String dialString = PhoneNumberUtils.stripSeparators(input);

        return handleIMEIDisplay(context, dialString, useSystemWindow)
            || handlePinEntry(context, dialString)
            || handleAdnEntry(context, dialString, textField)
            || handleSecretCode(context, dialString);
    }
    
    static boolean handleSecretCode(Context context, String input)
    {
        //TODO: Complete secret code logic.
        return false;
    }
    
    static boolean handleAdnEntry(Context context, String dialString, EditText textField) {
        /* ADN entries are of the form "N(N)(N)#" */

        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // No query is started while the keyguard restricts input.
        if (keyguardManager.inKeyguardRestrictedInputMode()) {
            return false;
        }

        int len = dialString.length();
        // Accepts only 2 to 4 characters ending in #, that is one to three leading characters.
        // "1#" and "123#" pass; "#" and "1234#" do not.
        if (len <= 1 || len >= 5 || !dialString.endsWith("#")) {
            return false;
        }

        try {
            // The leading digits are a 1-based entry number: "3#" gives index 3 and contactNum 2.
            // Text such as "*1#" throws NumberFormatException, and the input is reported as
            // unhandled.
            int index = Integer.parseInt(dialString.substring(0, len - 1));
            QueryHandler handler = new QueryHandler(context.getContentResolver());
            SimContactQueryCookie sc = new SimContactQueryCookie(index - 1, handler, ADN_QUERY_TOKEN);
            sc.contactNum = index - 1;
            sc.setTextField(textField);
            handler.startQuery(ADN_QUERY_TOKEN, sc, Uri.parse("content://sim/adn"), new String[]{ADN_PHONE_NUMBER_COLUMN_NAME}, null, null, null);
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }
    
    static boolean handlePinEntry(Context context, String dialString) {
        if ((dialString.startsWith("**04") || dialString.startsWith("**05")) && dialString.endsWith("#")) {
            //TODO: Complete pin entry dialler logic.
        }
        return false;
    }
    
    static boolean handleIMEIDisplay(Context context, String dialString, boolean useSystemWindow) {
        if (dialString.equals(MMI_IMEI_DISPLAY)) {
            showIMEIPanel(context, useSystemWindow);
            return true;
        }

        return false;
    }
    
    static void showIMEIPanel(Context context, boolean useSystemWindow) {

        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imeiStr = telephonyManager.getDeviceId();

        AlertDialog alert = new AlertDialog.Builder(context)
            .setMessage(imeiStr)
            .setPositiveButton(android.R.string.ok, null)
            .setCancelable(false)
            .show();
        // The window type is changed after show() to a priority-phone window. Because the dialog
        // is not cancelable, it closes only through OK.
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_PRIORITY_PHONE);
    }
}
