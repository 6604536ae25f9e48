/*
 * Defers a fragment's real setup until it is first visible to the user. When the view is created,
 * onLayoutReady reads the lazy flag from the arguments. A visible or non-lazy fragment runs
 * onLazyLoad at once; otherwise an empty FrameLayout becomes the content view, and
 * setUserVisibleHint later runs onLazyLoad and onLazyResume when the page becomes visible. While
 * that placeholder is attached, setContentView puts the real content inside it. The lifecycle
 * methods are final and forward to onLazyShow/Hide, Resume/Pause and Destroy only after
 * initialization, with the started flag keeping show and hide paired.
 */
package cn.garrora.zq.fragment.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LazyFragment extends BaseLazyFragment {
    /**
     * Boolean argument key. False makes onLayoutReady load at once instead of waiting for
     * visibility.
     */
    public static final String LAZY_LOAD_EXTRA = "intent_boolean_lazyLoad";

    /**
     * True once onLazyLoad has run for the current view. It is reset in onDestroyView so that a
     * recreated view loads again.
     */
    private boolean initialized = false;
    private boolean lazyLoad = true;
    private FrameLayout lazyContainer;
    /**
     * savedInstanceState kept for the deferred onLazyLoad call made from setUserVisibleHint.
     */
    private Bundle savedBundle;

    /**
     * True when onLazyShow was the most recent of show or hide, so onStart and onStop never repeat
     * a show or a hide.
     */
    private boolean started = false;

    @Override
    @Deprecated
    protected final void onLayoutReady(Bundle savedInstanceState) {
        super.onLayoutReady(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The current field value is the default, so a missing key keeps lazy loading on.
            lazyLoad = arguments.getBoolean(LAZY_LOAD_EXTRA, lazyLoad);
        }
        if (lazyLoad) {
            if (getUserVisibleHint() && !initialized) {
                initialized = true;
                savedBundle = savedInstanceState;
                onLazyLoad(savedInstanceState);
            } else {
                savedBundle = savedInstanceState;
                // empty container that receives the real content once the fragment becomes visible
                lazyContainer = new FrameLayout(getAppContext());
                lazyContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                super.setContentView(lazyContainer);
            }
        } else {
            initialized = true;
            onLazyLoad(savedInstanceState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A non-null content view means onCreateView has already run. A hint that arrives earlier
        // is picked up by onLayoutReady through getUserVisibleHint instead.
        if (isVisibleToUser && !initialized && getContentView() != null) {
            initialized = true;
            onLazyLoad(savedBundle);
            onLazyResume();
        }
        // Also runs right after a deferred load, so the first visible hint yields load, then
        // resume, then show.
        if (initialized && getContentView() != null) {
            if (isVisibleToUser) {
                started = true;
                onLazyShow();
            } else {
                started = false;
                onLazyHide();
            }
        }
    }

    @Override
    @Deprecated
    public final void onStart() {
        super.onStart();
        // Only a visible page is shown on start; hidden pages wait for setUserVisibleHint.
        if (initialized && !started && getUserVisibleHint()) {
            started = true;
            onLazyShow();
        }
    }

    @Override
    @Deprecated
    public final void onStop() {
        super.onStop();
        if (initialized && started && getUserVisibleHint()) {
            started = false;
            onLazyHide();
        }
    }

    protected void onLazyShow() {

    }

    protected void onLazyHide() {

    }

    protected void onLazyLoad(Bundle savedInstanceState) {
    }

    protected void onLazyResume() {

    }

    protected void onLazyPause() {

    }

    protected void onLazyDestroy() {

    }

    @Override
    public void setContentView(int layoutResID) {
        // A parent means the placeholder was already returned from onCreateView and attached, so
        // the deferred onLazyLoad inflates the real layout into it. In every other case the view
        // becomes the fragment's content view directly.
        if (lazyLoad && lazyContainer != null && getContentView() != null && getContentView().getParent() != null) {
            lazyContainer.removeAllViews();
            // Inflated with the placeholder as parent for its layout params, then added
            // explicitly.
            View contentView = inflater.inflate(layoutResID, lazyContainer, false);
            lazyContainer.addView(contentView);
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View contentView) {
        if (lazyLoad && lazyContainer != null && getContentView() != null && getContentView().getParent() != null) {
            lazyContainer.removeAllViews();
            lazyContainer.addView(contentView);
        } else {
            super.setContentView(contentView);
        }
    }

    @Override
    @Deprecated
    public final void onResume() {
        super.onResume();
        if (initialized) {
            onLazyResume();
        }
    }

    @Override
    @Deprecated
    public final void onPause() {
        super.onPause();
        if (initialized) {
            onLazyPause();
        }
    }

    @Override
    @Deprecated
    public final void onDestroyView() {
        super.onDestroyView();
        if (initialized) {
            onLazyDestroy();
        }
        // Cleared even when no load happened, so the next onCreateView makes the lazy decision
        // afresh.
        initialized = false;
    }

    @Override
    public void processHandlerMessage(Message msg) {

    }

}
