package vn.alleren.ioffice.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.navigation.fragment.NavHostFragment;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.contants.LinkIOC;
import vn.alleren.ioffice.template.CustomFragment;

/**
 * Shows a page of another system. Every web destination of the graph uses this screen; those
 * opened without a "link" argument take their address from Link or LinkIOC by destination.
 */
public class FragmentWebView extends CustomFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webView = view.findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links inside the page open here rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getLink());
    }

    private String getLink() {
        // The address is chosen by the current destination, not by this class, because one class
        // serves several destinations.
        int id = NavHostFragment.findNavController(this).getCurrentDestination().getId();
        // This destination needs arguments with a "token" entry.
        if (id == R.id.fragmentMainKTXH) return new LinkIOC(getArguments().getString("token")).getKTXH();
        // mParam1 is the "param1" argument, read in CustomFragment.onCreate.
        if (id == R.id.quaTrinhXuLyVB) return Link.getQuaTrinhXuLy(mParam1);
        if (id == R.id.fragmentMainListenSocialMedia) return Link.LISTEN_SOCIAL_MEDIA;
        if (id == R.id.fragmentMainXLPA) return Link.XLPA;
        if (id == R.id.fragmentMainXL1Cua) return Link.XL1CUA;
        // Any other destination must be opened with a "link" argument.
        return getArguments().getString("link");
    }
}
