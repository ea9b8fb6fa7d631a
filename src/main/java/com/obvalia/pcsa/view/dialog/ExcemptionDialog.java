/*
 * Lets the user request an exemption by picking a reason from the exemtions string array, or by
 * typing one when the array's last entry is picked. The spinner listener shows the free-text field
 * only for that last entry. When the internet is available, the request button builds the reason
 * text and starts a RequestExemptionTask for the host CellActivity. The task reference is kept so
 * that onDestroy can cancel it.
 */
package com.obvalia.pcsa.view.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.obvalia.pcsa.CellActivity;
import com.obvalia.pcsa.Container;
import com.obvalia.pcsa.R;
import com.obvalia.pcsa.network.CommunicationManager;
import com.obvalia.pcsa.tasks.RequestExemptionTask;
import com.obvalia.pcsa.utils.LogCell;

public class ExcemptionDialog extends DialogFragment {

    private static final String LOG_TAG = ExcemptionDialog.class.getSimpleName();
    /**
     * Both are looked up once, when the fragment object is constructed.
     */
    private final Container mContainer = Container.getInstance();
    private final CommunicationManager mCommunicationManager = mContainer.getCommunicationManager();
    private EditText mExcemptionReasone;
    private Spinner mExemptionsSpinner;
    private RequestExemptionTask mRequstExemptionTask = null;

    @Override public void onDestroy() {
        super.onDestroy();

        // Only the most recently started task is held, so tasks started by earlier clicks are not
        // cancelled here.
        if (mRequstExemptionTask != null) {
            mRequstExemptionTask.cancel(false);
        }

        LogCell.DebugMessage(LOG_TAG, "ExcemptionDialog Destroyed.");
    }

    public static ExcemptionDialog newInstance() {
        return new ExcemptionDialog();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the dialog attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_request_exemption, container, false);

        mExcemptionReasone = (EditText) view.findViewById(R.id.exemption_reason);
        mExemptionsSpinner = (Spinner) view.findViewById(R.id.excemptions_spinner);

        view.findViewById(R.id.request_btn).setOnClickListener(onClickListener);

        final ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.exemtions,
                android.R.layout.simple_spinner_item);

        spinnerAdapter.setDropDownViewResource(R.layout.row_excemption);
        mExemptionsSpinner.setAdapter(spinnerAdapter);
        mExemptionsSpinner.setOnItemSelectedListener(onItemSelectedListener);

        return view;
    }

    @Override public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setTitle(getString(R.string.request_exemption));

        return dialog;
    }

    private final OnClickListener onClickListener = new OnClickListener() {
        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.request_btn:

                    if (mCommunicationManager.isInternetAvailable()) {

                        String reasoneStr = null;

                        String[] excemptionsArray = getResources().getStringArray(R.array.exemtions);

                        int selectedPosition = mExemptionsSpinner.getSelectedItemPosition();

                        // The last position means the user's own reason. With a four-item array,
                        // position 3 reads the text field and positions 0 to 2 use the array
                        // entry.
                        if (selectedPosition == excemptionsArray.length - 1) {
                            reasoneStr = mExcemptionReasone.getText().toString();

                            // User has selected other reasone
                            if (reasoneStr == null || reasoneStr.equals("")) {
                                mExcemptionReasone.setError(getString(R.string.exemption_dialog_empty_reasone));
                                mExcemptionReasone.requestFocus();
                                // This break leaves the whole switch, so no task starts and the
                                // error stays on the field.
                                break;
                            }

                        } else {
                            reasoneStr = excemptionsArray[selectedPosition];
                        }

                        // The fixed second part is appended to every reason, so an entry "X" is
                        // sent as "X. " followed by that string.
                        reasoneStr += ". " +getString(R.string.exemption_second_part);

                        // The cast requires the host to be a CellActivity, otherwise a
                        // ClassCastException is thrown. Each click replaces the stored task.
                        mRequstExemptionTask = new RequestExemptionTask((CellActivity) getActivity());
                        mRequstExemptionTask.execute(new String[]{reasoneStr});

                    } else {
                        ((CellActivity) getActivity()).showAlertDialog(getString(R.string.dialog_header_no_internet),
                                getString(R.string.dialog_message_no_internet));
                    }

                    break;
                default:
                    break;
            }
        }
    };

    private final OnItemSelectedListener onItemSelectedListener = new OnItemSelectedListener() {
        @Override public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

            String[] items = getResources().getStringArray(R.array.exemtions);

            // Follows the same last-entry rule as the click handler: the field is visible only for
            // that entry and GONE otherwise, so it takes no space.
            if (position == items.length - 1) {
                mExcemptionReasone.setVisibility(View.VISIBLE);
            } else {
                mExcemptionReasone.setVisibility(View.GONE);
            }

        }

        @Override public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

}
