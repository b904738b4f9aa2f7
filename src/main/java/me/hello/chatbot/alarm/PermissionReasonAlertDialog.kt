/*
 * Shows an alert whose text comes from the "message" argument that getInstance stores, and passes
 * each button click on to the host through DialogListener. The host must implement that interface,
 * which is checked when the dialog attaches. The listener is cleared on detach, so the click
 * handlers rely on the dialog still being attached.
 */
package me.hello.chatbot.alarm

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import me.hello.chatbot.R

class PermissionReasonAlertDialog : DialogFragment() {
    private var listener: DialogListener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the context does not implement DialogListener, attaching throws a ClassCastException,
        // so only an implementing host can show this dialog.
        if (context is DialogListener) {
            listener = context
        } else {
            throw ClassCastException(
                context.javaClass.toString() + " must implement AlertDialog_PermissionReason.DialogListener"
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(requireActivity())
        builder.setMessage(requireArguments().getString("message"))
            .setPositiveButton(
                resources.getString(R.string.cancelDialog_positive)
            ) { dialog: DialogInterface?, id: Int -> listener!!.onDialogPositiveClick(this) }
            .setNegativeButton(
                resources.getString(R.string.cancelDialog_negative)
            ) { dialog: DialogInterface?, id: Int ->
                listener!!.onDialogNegativeClick(this)
                // Unlike the positive handler, this one calls dismiss after notifying the
                // listener.
                dismiss()
            }
            .setCancelable(false)
        return builder.create()
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface DialogListener {
        fun onDialogPositiveClick(dialogFragment: DialogFragment?)
        fun onDialogNegativeClick(dialogFragment: DialogFragment?)
    }

    companion object {
        @JvmStatic
        fun getInstance(message: String?): PermissionReasonAlertDialog {
            val bundle = Bundle()
            // A null message is stored as it is; onCreateDialog reads it back under the same key.
            bundle.putString("message", message)
            val dialog = PermissionReasonAlertDialog()
            dialog.arguments = bundle
            return dialog
        }
    }
}
