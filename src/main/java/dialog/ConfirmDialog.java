/*
 * Builds an OK/cancel alert from the title, message and request key kept in the fragment
 * arguments, and reports the pressed button through the parent fragment manager's result API. A
 * caller shows it and listens for a fragment result under the same request key.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for confirmation. The answer is set as the fragment result under the request key, with the
 * int "result_tag": Activity.RESULT_OK for OK, Activity.RESULT_CANCELED for cancel.
 */
public class ConfirmDialog extends DialogFragment {

    /**
     * The texts travel in the arguments, not in fields, so they are still there when the system
     * recreates the fragment.
     */
    public static ConfirmDialog newInstance(String title, String message, String requestKey) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("request_key", requestKey);
        dialog.setArguments(args);
        return dialog;
    }

    private void sendResult(int result) {
        Bundle data = new Bundle();
        data.putInt("result_tag", result);
        // The listener must be registered on the manager that showed this dialog. Closing it with
        // back or an outside touch sends no result, since only the two buttons call sendResult.
        getParentFragmentManager().setFragmentResult(requireArguments().getString("request_key"), data);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(android.R.string.ok, (d, which) -> sendResult(Activity.RESULT_OK))
                .setNegativeButton(android.R.string.cancel, (d, which) -> sendResult(Activity.RESULT_CANCELED))
                .create();
    }
}
