/*
 * Shows a dialog that loops a Lottie animation from an asset file until it is dismissed.
 * getInstance builds the fragment once, stores the file name and cancelable flag in its arguments
 * and keeps it in a companion field. onCreateView reads those arguments back, applies the flag and
 * starts the animation, and onViewCreated clears the window background so only the animation
 * shows.
 */
package ir.milanor.androidloadingfragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.airbnb.lottie.LottieDrawable
import ir.milanor.androidloadingfragment.databinding.FragmentLoadingBinding

private const val FILE_NAME = "fileName"
private const val IS_CANCELABLE = "isCancelable"
private const val FILE_NAME_BUNDLE = "fileNameBundle"
private const val IS_CANCELABLE_BUNDLE = "isCancelableBundle"

/**
 * A dialog that plays the Lottie animation of an asset file until dismissed.
 */
class LoadingFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // This is read from the arguments on every view creation, so the flag given when the
        // instance was built overrides any earlier setting.
        isCancelable = requireArguments().getBoolean(IS_CANCELABLE)
        val binding = FragmentLoadingBinding.inflate(inflater, container, false)
        binding.lottie.setAnimation(requireArguments().getString(FILE_NAME))
        binding.lottie.repeatCount = LottieDrawable.INFINITE
        binding.lottie.playAnimation()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    /**
     * Dismisses when shown; safe to call when it is not.
     */
    fun dismissDialog() {
        if (isAdded) dismissAllowingStateLoss()
    }

    companion object {
        private var loadingFragment: LoadingFragment? = null

        /**
         * Every call returns the same instance, so the one shown is the one dismissed.
         */
        fun getInstance(fileName: String = "loading.json", isCancelable: Boolean = false): LoadingFragment {
            // Arguments are set only when the instance is first created. Later calls return it
            // unchanged, whatever fileName and isCancelable they pass.
            return loadingFragment ?: LoadingFragment().also {
                it.arguments = bundleOf(FILE_NAME to fileName, IS_CANCELABLE to isCancelable)
                loadingFragment = it
            }
        }
    }
}
