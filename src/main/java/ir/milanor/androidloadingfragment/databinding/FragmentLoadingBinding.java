/*
 * Wraps the fragment_loading layout, whose root view is itself a Lottie animation view, so the
 * root and the lottie field always refer to the same view object. Both inflate overloads end in
 * bind, which does the cast and builds the binding.
 */
package ir.milanor.androidloadingfragment.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

import ir.milanor.androidloadingfragment.R;

public final class FragmentLoadingBinding implements ViewBinding {
    @NonNull
    private final LottieAnimationView rootView;
    @NonNull
    public final LottieAnimationView lottie;

    private FragmentLoadingBinding(@NonNull LottieAnimationView rootView,
                                   @NonNull LottieAnimationView lottie) {
        this.rootView = rootView;
        this.lottie = lottie;
    }

    @Override
    @NonNull
    public LottieAnimationView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentLoadingBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated without attaching, so the root is added only by the addView
        // below; parent must be non-null whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentLoadingBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The cast throws ClassCastException if the view is not a LottieAnimationView, and this
        // one reference is then stored as both root and lottie.
        LottieAnimationView lottieView = (LottieAnimationView) rootView;

        return new FragmentLoadingBinding((LottieAnimationView) rootView, lottieView);
    }
}
