package app.gpx.io;

import android.transition.Transition;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rennenia.altimeter.utils.LogUtils;

/**
 * A class to handle image transitions for a given ImageView and overlay RelativeLayout.
 */
public class ImageTransitionHelper {
    private ImageView imageView;
    private RelativeLayout overlayLayout;

    private Transition.TransitionListener transitionListener = new Transition.TransitionListener() {
        @Override
        public void onTransitionStart(Transition transition) {
        }

        @Override
        public void onTransitionEnd(Transition transition) {
            LogUtils.log("TRANSITION END");
            // When the transition ends, the image is cleared with resource 0 and the overlay is
            // shown. Each step is skipped if its view is unset.
            if (imageView != null) {
                imageView.setImageResource(0);
            }
            if (overlayLayout != null) {
                overlayLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onTransitionCancel(Transition transition) {
        }

        @Override
        public void onTransitionPause(Transition transition) {
        }

        @Override
        public void onTransitionResume(Transition transition) {
        }
    };


    /**
     * Sets the ImageView to be used for transitions.
     *
     * @param imageView The ImageView to set.
     */
    public void setImageView(ImageView imageView) {
        // This may be null, in which case the end-of-transition handler skips clearing the image.
        this.imageView = imageView;
    }

    /**
     * Sets the overlay layout that is shown again when the transition ends.
     */
    public void setMainLayout(RelativeLayout overlayLayout) {
        this.overlayLayout = overlayLayout;
    }

    public Transition.TransitionListener getTransitionListener() {
        return transitionListener;
    }
}
