package vn.alleren.ioffice.navhost;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.template.CustomFragment;

/**
 * A simple {@link CustomFragment} subclass that inflates the home navigation host layout.
 */
public class HomeNavHostFragment extends CustomFragment {


    /**
     * Inflates with attachToRoot false, because the framework attaches the fragment's view itself.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_nav_host, container, false);
    }


}
