/*
 * Builds a one-button dialog from arguments kept in a Bundle: newInstance packs the request code,
 * the permission and the explanation, and onCreateDialog reads them back to show the text and to
 * request the permission on OK.
 */
package com.renvarel.evoland2.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

/**
 * Explains why a permission is needed, then requests it for the activity, whose
 * onRequestPermissionsResult gets the answer with the given request code.
 */
public class PermissionDialogFragment extends DialogFragment {
    /**
     * Bundle keys that newInstance writes and onCreateDialog reads; each value needs the same key
     * on both sides.
     */
    private static final String REQUEST_CODE = "requestCode";
    private static final String PERMISSION = "permission";
    private static final String INFO = "info";

    /**
     * The values go through setArguments rather than fields so that the framework can restore them
     * when it re-creates the fragment.
     */
    public static PermissionDialogFragment newInstance(int requestCode, String permission, String info) {
        Bundle args = new Bundle();
        args.putInt(REQUEST_CODE, requestCode);
        args.putString(PERMISSION, permission);
        args.putString(INFO, info);

        PermissionDialogFragment dialog = new PermissionDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setMessage(args.getString(INFO))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Each dialog requests one permission, and OK is the only button, so
                        // pressing a button always leads to the request.
                        ActivityCompat.requestPermissions(getActivity(), new String[]{args.getString(PERMISSION)}, args.getInt(REQUEST_CODE));
                    }
                })
                .create();
    }
}
