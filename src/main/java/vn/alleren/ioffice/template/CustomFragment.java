package vn.alleren.ioffice.template;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavOptions;
import androidx.navigation.fragment.NavHostFragment;

/**
 * Base of every screen: reads the "param1"/"param2" arguments and wraps the navigation calls.
 */
public class CustomFragment extends Fragment {
    protected static final String ARG_PARAM1 = "param1";
    protected static final String ARG_PARAM2 = "param2";

    /**
     * Left as set by a subclass constructor when the fragment has no arguments.
     */
    protected String mParam1;
    protected String mParam2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A key missing from the arguments gives null, which overwrites whatever the subclass set.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    public void cmdBack() {
        NavHostFragment.findNavController(this).popBackStack();
    }

    /**
     * With singleTop true, a destination already on top is reused instead of stacked again.
     */
    public void navigate(int id, Bundle bundle, boolean singleTop) {
        // NavOptions is built fresh on each call, so only singleTop is set: there is no popUpTo
        // and no animation.
        NavOptions options = new NavOptions.Builder().setLaunchSingleTop(singleTop).build();
        NavHostFragment.findNavController(this).navigate(id, bundle, options);
    }
}
