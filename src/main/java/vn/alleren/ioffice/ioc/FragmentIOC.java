/*
 * Shows a menu of IOC report tiles that become clickable only after a token request succeeds. On
 * view creation it posts login data through ApiServiceIOC on an IO thread and parses the access
 * token on the main thread. It then wires each tile to navigate either to the daily-report screen
 * with the token or to a web view with a LinkIOC-built address. The request's Disposable is kept
 * in a field so onDestroyView can cancel it, and failures surface only as a toast.
 */
package vn.alleren.ioffice.ioc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

import vn.alleren.ioffice.R;
import vn.alleren.ioffice.contants.LinkIOC;
import vn.alleren.ioffice.service.ApiClient;
import vn.alleren.ioffice.service.ApiServiceIOC;
import vn.alleren.ioffice.service.DataBody;
import vn.alleren.ioffice.template.CustomFragment;

public class FragmentIOC extends CustomFragment {
    private Disposable tokenRequest;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment__i_o_c, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable @org.jetbrains.annotations.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.contact_back).setOnClickListener(v -> cmdBack());


        ApiServiceIOC apiServiceIOC = ApiClient.getClientIOC().create(ApiServiceIOC.class);
        tokenRequest = apiServiceIOC.getTokenIOC(new DataBody("YOUR_IOC_USERNAME", "YOUR_IOC_PASSWORD"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    // Expects a body shaped like {"accessToken":{"token":...}}; a missing key
                    // makes JSONObject throw, RxJava routes that to the error handler below, and
                    // the tiles stay unwired.
                    String tokenCode = new JSONObject(response.string()).getJSONObject("accessToken").getString("token");
                    // One Bundle is shared by all tile listeners, so keys put by one click stay in
                    // it for later clicks.
                    Bundle bd = new Bundle();
                    view.findViewById(R.id.cv_bc_trong_ngay).setOnClickListener(v -> {
                        bd.putString("token", tokenCode);
                        navigate(R.id.action_fragment_IOC_to_fragmentMain_BCTrongNgay, bd,false);
                    });





                    // Built once per response from the same token that is handed to the
                    // daily-report screen.
                    LinkIOC linkIOC = new LinkIOC(tokenCode);


                    view.findViewById(R.id.cv_hcc).setOnClickListener(v -> {
                        bd.putString("link", linkIOC.getHanhChinhCong());
                        navigate(R.id.action_fragment_IOC_to_fragmentWebView, bd,false);
                    });

                    view.findViewById(R.id.cv_vb_dieu_hanh).setOnClickListener(v -> {
                        bd.putString("link", linkIOC.getVbDieuHanh());
                        navigate(R.id.action_fragment_IOC_to_fragmentWebView, bd,false);
                    });

                    view.findViewById(R.id.cv_yte).setOnClickListener(v -> {
                        bd.putString("link", linkIOC.getyTe());
                        navigate(R.id.action_fragment_IOC_to_fragmentWebView, bd,false);
                    });

                    view.findViewById(R.id.cv_giao_duc).setOnClickListener(v -> {
                        bd.putString("link", linkIOC.getGiaoDuc());
                        navigate(R.id.action_fragment_IOC_to_fragmentWebView, bd,false);
                    });


                }, throwable -> {
                    // Prepending "" turns a null message into the text "null" instead of passing
                    // null.
                    Toast.makeText(requireActivity(), "" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                });

    }

    /**
     * The token request belongs to the view: leaving the screen drops it, and the next view asks
     * again.
     */
    @Override
    public void onDestroyView() {
        tokenRequest.dispose();
        super.onDestroyView();
    }
}
