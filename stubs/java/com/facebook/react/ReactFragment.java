// Stand-in for React Native (com.facebook.react): runs no JS; a fragment whose view is a root view
// started with the component name and launch options from its arguments.
package com.facebook.react;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class ReactFragment extends Fragment {
    private static final String ARG_COMPONENT_NAME = "arg_component_name";
    private static final String ARG_LAUNCH_OPTIONS = "arg_launch_options";

    private ReactRootView mReactRootView;

    protected ReactNativeHost getReactNativeHost() {
        return ((ReactApplication) requireActivity().getApplication()).getReactNativeHost();
    }

    /**
     * Unlike React Native's ReactFragment, which also passes resume and destroy on to the instance
     * manager, this stub only starts and unmounts the root view, so it never sets the host
     * activity.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        mReactRootView = new ReactRootView(requireContext());
        mReactRootView.startReactApplication(getReactNativeHost().getReactInstanceManager(),
                args.getString(ARG_COMPONENT_NAME), args.getBundle(ARG_LAUNCH_OPTIONS));
        return mReactRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mReactRootView.unmountReactApplication();
    }

    /** Packs the component name and launch options as a ReactFragment's arguments. */
    protected static Bundle arguments(String componentName, Bundle launchOptions) {
        Bundle args = new Bundle();
        args.putString(ARG_COMPONENT_NAME, componentName);
        args.putBundle(ARG_LAUNCH_OPTIONS, launchOptions);
        return args;
    }

    public static class Builder {
        private String mComponentName;
        private Bundle mLaunchOptions;

        public Builder setComponentName(String componentName) {
            mComponentName = componentName;
            return this;
        }

        public Builder setLaunchOptions(Bundle launchOptions) {
            mLaunchOptions = launchOptions;
            return this;
        }

        public ReactFragment build() {
            ReactFragment fragment = new ReactFragment();
            fragment.setArguments(arguments(mComponentName, mLaunchOptions));
            return fragment;
        }
    }
}
