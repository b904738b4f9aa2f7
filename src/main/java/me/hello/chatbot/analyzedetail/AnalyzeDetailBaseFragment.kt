/*
 * Base fragment that borrows the view model from its host activity on attach and shows the model's
 * toast events for as long as its view exists.
 */
package me.hello.chatbot.analyzedetail

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment

open class AnalyzeDetailBaseFragment : Fragment() {
    lateinit var mainViewModel: MainViewModel

    override fun onAttach(context: Context) {
        // The host must be an AnalyzeDetailBaseActivity or the cast throws, and the host must
        // already have set mainViewModel.
        mainViewModel = (activity as AnalyzeDetailBaseActivity).mainViewModel
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainViewModel.toastEvent.observe(viewLifecycleOwner, { toast: String ->
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
        })
    }

    override fun onPause() {
        showHideBottomSheet()
        super.onPause()
    }

    private fun showHideBottomSheet() {
    }
}
