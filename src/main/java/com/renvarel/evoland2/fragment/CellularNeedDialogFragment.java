/*
 * Shows a yes/no dialog about downloading over cellular data and passes the choice to the hosting
 * activity through CellularNeedDialogListener, true for yes and false for no.
 */
package com.renvarel.evoland2.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.renvarel.evoland2.R;

/**
 * Asks whether the download may go on over cellular data, and gives the answer to its activity.
 */
public class CellularNeedDialogFragment extends DialogFragment {

    /**
     * The hosting activity implements this to get the answer; each button press calls it once.
     */
    public interface CellularNeedDialogListener {
        void onResultCellularDialog(boolean useCellular);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The cast runs when the dialog is built, so an activity that does not implement the
        // listener fails here with ClassCastException; both buttons share this one captured
        // listener.
        final CellularNeedDialogListener listener = (CellularNeedDialogListener) getActivity();
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.cellular_connection)
                .setMessage(R.string.use_cellular)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onResultCellularDialog(true);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        listener.onResultCellularDialog(false);
                    }
                })
                .create();
    }
}
