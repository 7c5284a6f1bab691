/*
 * Second-level menu of daily IOC reports, opened from FragmentIOC with a "token" argument. It
 * copies that token into a Bundle for the economic-social screen. It also hands the token to
 * LinkIOC, whose links are sent to a shared web view destination for the remaining tiles.
 */
package vn.alleren.ioffice.ioc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.LinkIOC;
import vn.alleren.ioffice.template.CustomFragment;

public class FragmentMainBCTrongNgay extends CustomFragment {

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_main__b_c_trong_ngay, container, false);
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.contact_back).setOnClickListener(v -> cmdBack());

        Bundle bd = new Bundle();
        // getArguments() is assumed non-null, so opening this screen without arguments throws
        // here; a missing token key yields null, which is passed on unchanged.
        bd.putString("token", getArguments().getString("token"));
        view.findViewById(R.id.cv_ktxh).setOnClickListener(v -> {
            navigate(R.id.action_fragmentMain_BCTrongNgay_to_fragmentMainKTXH, bd,false);
        });


        LinkIOC linkIOC = new LinkIOC(getArguments().getString("token"));
        view.findViewById(R.id.cv_hcc).setOnClickListener(v -> {
            // The same Bundle already holds the token, so the web view receives it alongside the
            // link.
            bd.putString("link", linkIOC.getHanhChinhCongTrongNgay());
            navigate(R.id.action_fragmentMain_BCTrongNgay_to_fragmentWebView, bd,false);
        });

        view.findViewById(R.id.cv_duong_day_nong).setOnClickListener(v -> {
            bd.putString("link", linkIOC.getDuongDayNong());
            navigate(R.id.action_fragmentMain_BCTrongNgay_to_fragmentWebView, bd,false);
        });

        view.findViewById(R.id.cv_covid).setOnClickListener(v -> {
            bd.putString("link", linkIOC.getDichCovid());
            navigate(R.id.action_fragmentMain_BCTrongNgay_to_fragmentWebView, bd,false);
        });

    }
}
