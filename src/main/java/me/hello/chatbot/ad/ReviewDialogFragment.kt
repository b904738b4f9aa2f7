/*
 * Shows a review-or-share dialog whose two buttons report back through an OnClickListener the host
 * sets with setOnClickListener. Each button closes the dialog first and then calls the listener.
 * If no listener was set, a click only closes the dialog.
 */
package me.hello.chatbot.ad

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import me.hello.chatbot.R

/**
 * Asks for a store review or a share; the host decides what each button does.
 */
class ReviewDialogFragment : DialogFragment() {

    interface OnClickListener {
        fun onClickReview()
        fun onClickShare()
    }

    /**
     * Kept only on this instance. A fragment that the system recreates starts with null here until
     * the host sets the listener again.
     */
    private var onClickListener: OnClickListener? = null

    /**
     * False before the dialog exists, for example before show() or after the fragment is
     * destroyed, because dialog is null then.
     */
    val isShowing: Boolean
        get() = dialog?.isShowing == true

    fun setOnClickListener(listener: OnClickListener) {
        onClickListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_review, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.reviewButton).setOnClickListener {
            dismiss()
            onClickListener?.onClickReview()
        }
        view.findViewById<View>(R.id.shareButton).setOnClickListener {
            dismiss()
            onClickListener?.onClickShare()
        }
    }

    companion object {
        fun newInstance() = ReviewDialogFragment()
    }
}
