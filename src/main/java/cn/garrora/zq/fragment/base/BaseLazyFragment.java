/*
 * Lets a subclass build its view in the onLayoutReady hook instead of overriding onCreateView.
 * onCreateView stores the inflater and container, calls the hook, and returns whatever view
 * setContentView recorded, or the superclass view if none was set. The application context is
 * captured in onCreate. onDestroyView drops the stored view, container and inflater, so
 * setContentView(int) only has an inflater to work with between onCreateView and onDestroyView.
 */
package cn.garrora.zq.fragment.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;

public abstract class BaseLazyFragment extends BaseFragment {
    /**
     * Taken in onCreate, so getActivity() must be non-null by then.
     */
    private android.content.Context appContext;
    protected LayoutInflater inflater;
    private ViewGroup container;

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getActivity().getApplicationContext();
    }

    /**
     * Final so subclasses go through onLayoutReady. The inflater and container are stored first so
     * that setContentView(int) called inside the hook can inflate against them.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;
        this.onLayoutReady(savedInstanceState);
        // If the hook set no view, the superclass decides what to return.
        return contentView == null ? super.onCreateView(inflater, container, savedInstanceState) : contentView;
    }

    protected void onLayoutReady(Bundle savedInstanceState) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, a new onCreateView is needed before setContentView(int) has an inflater
        // again.
        contentView = null;
        container = null;
        inflater = null;
    }

    public android.content.Context getAppContext() {
        return appContext;
    }

    public void setContentView(int layoutResID) {
        // attachToRoot is false: the container only supplies layout params, and the view is
        // attached when onCreateView returns it.
        setContentView(inflater.inflate(layoutResID, container, false));
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    public View getContentView() {
        return contentView;
    }

    /*
     * null: if can't find a view with this id.
     */
    public View findView(int id) {
        // Also null before any content view is set or after onDestroyView.
        final View returnView = contentView != null ? contentView.findViewById(id) : null;
        return returnView;
    }

    // Clears the support Fragment's private child fragment manager via reflection.
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            // Either reflection failure is rethrown unchecked, so detaching fails outright if the
            // field is absent.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }

    }
}
