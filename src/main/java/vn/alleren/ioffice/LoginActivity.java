/*
 * Runs the OpenID sign-in before MainActivity opens. onCreate goes straight to MainActivity when
 * the stored AuthState is already authorized. Otherwise handleIntent either starts the browser
 * flow through startAuthorization, first fetching the issuer's discovery document when no
 * configuration is stored, or, when the browser returns through onNewIntent, records the result
 * and exchanges the code for tokens. AuthStateManager carries the state between these steps.
 */
package vn.alleren.ioffice;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.net.HttpURLConnection;
import java.net.URL;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ResponseTypeValues;
import net.openid.appauth.connectivity.ConnectionBuilder;

import vn.alleren.ioffice.contants.Link;
import vn.alleren.ioffice.service.AuthStateManager;

/**
 * Launcher: signs the user in with the OpenID code flow, then opens MainActivity. The browser
 * returns here with the authorization response, which is exchanged for tokens.
 */
public class LoginActivity extends AppCompatActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();

    /**
     * AppAuth's default builder accepts only https; the sign-in server is reached at the address
     * Link gives, which may be plain http.
     */
    private static final ConnectionBuilder CONNECTION_BUILDER =
            uri -> (HttpURLConnection) new URL(uri.toString()).openConnection();

    private AuthStateManager mStateManager;
    private AuthorizationService mAuthService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStateManager = AuthStateManager.getInstance(this);
        mAuthService = new AuthorizationService(this, new AppAuthConfiguration.Builder()
                .setConnectionBuilder(CONNECTION_BUILDER)
                .setSkipIssuerHttpsCheck(true)
                .build());
        if (mStateManager.getCurrent().isAuthorized()) {
            startMain();
        } else {
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the launch intent so a later getIntent sees the browser's result rather than
        // the original intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the browser connection AppAuth holds; the service cannot be used after this.
        mAuthService.dispose();
    }

    /**
     * Without an authorization result, starts the flow, reusing the server configuration kept by
     * signOut; with one, stores it and exchanges the code.
     */
    private void handleIntent(Intent intent) {
        AuthorizationResponse response = AuthorizationResponse.fromIntent(intent);
        AuthorizationException ex = AuthorizationException.fromIntent(intent);
        // Having neither a response nor an error means the activity was opened normally, not as
        // the redirect target.
        if (response == null && ex == null) {
            AuthorizationServiceConfiguration config = mStateManager.getCurrent().getAuthorizationServiceConfiguration();
            if (config != null) {
                startAuthorization(config, null);
            } else {
                // fetchFromIssuer reads the issuer's discovery document and calls
                // startAuthorization with either the configuration or the exception that stopped
                // the fetch.
                AuthorizationServiceConfiguration.fetchFromIssuer(Uri.parse(Link.ISSUER), this::startAuthorization, CONNECTION_BUILDER);
            }
            return;
        }
        // The result is stored before the null check, so a failed authorization is also written
        // into the persisted state.
        mStateManager.updateAfterAuthorization(response, ex);
        if (response == null) {
            showError(ex);
            return;
        }
        mAuthService.performTokenRequest(response.createTokenExchangeRequest(), (tokenResponse, tokenEx) -> {
            mStateManager.updateAfterTokenResponse(tokenResponse, tokenEx);
            // isAuthorized is tested rather than tokenEx, because it reads the state that the
            // token response has just updated.
            if (mStateManager.getCurrent().isAuthorized()) {
                startMain();
            } else {
                showError(tokenEx);
            }
        });
    }

    private void startAuthorization(AuthorizationServiceConfiguration config, AuthorizationException ex) {
        // A null configuration means discovery failed, and ex then carries the reason.
        if (config == null) {
            showError(ex);
            return;
        }
        // Starts a fresh state for this configuration, dropping any earlier tokens, and persists
        // it before the browser opens.
        mStateManager.replace(new AuthState(config));
        AuthorizationRequest request = new AuthorizationRequest.Builder(
                config, Link.CLIENT_ID, ResponseTypeValues.CODE, Uri.parse(Link.REDIRECT_URI))
                .setScope("openid")
                .build();
        // The browser's result comes back to this activity; AppAuth fills the response into the
        // intent, so the PendingIntent must be mutable.
        Intent completion = new Intent(this, LoginActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mAuthService.performAuthorizationRequest(request,
                PendingIntent.getActivity(this, 0, completion, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
    }

    private void showError(AuthorizationException ex) {
        Log.e(TAG, "Sign-in failed", ex);
        // Only a toast follows; no retry is started and the activity stays open.
        Toast.makeText(this, "Đăng nhập thất bại", Toast.LENGTH_LONG).show();
    }

    private void startMain() {
        startActivity(new Intent(this, MainActivity.class));
        // finish removes this activity, so Back from MainActivity does not come back to sign-in.
        finish();
    }
}
