/*
 * Holds one AuthState per process. It loads the state lazily from SharedPreferences on the first
 * getCurrent and writes the whole state back on every replace. The two update methods apply
 * AppAuth's result to the current state and then persist it through replace, which keeps memory
 * and storage in step.
 */
package vn.alleren.ioffice.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

/**
 * Keeps the AppAuth state in memory and as JSON in private SharedPreferences, so a sign-in
 * survives a restart.
 */
public class AuthStateManager {
    private static final String TAG = AuthStateManager.class.getSimpleName();
    private static final String STORE_NAME = "AuthState";
    private static final String KEY_STATE = "state";

    private static AuthStateManager instance;

    private final SharedPreferences mPrefs;
    private AuthState mCurrentAuthState;

    private AuthStateManager(Context context) {
        mPrefs = context.getSharedPreferences(STORE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to the activity
            // that first asked for it.
            instance = new AuthStateManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Never null: an empty, unauthorized state when nothing (or nothing readable) is stored.
     */
    public synchronized AuthState getCurrent() {
        if (mCurrentAuthState == null) {
            // Assigned before storage is read, so a missing or unreadable entry still leaves a
            // usable, unauthorized state.
            mCurrentAuthState = new AuthState();
            String json = mPrefs.getString(KEY_STATE, null);
            if (json != null) {
                try {
                    mCurrentAuthState = AuthState.jsonDeserialize(json);
                } catch (JSONException ex) {
                    Log.w(TAG, "Stored auth state unreadable, starting signed out", ex);
                }
            }
        }
        return mCurrentAuthState;
    }

    public synchronized AuthState replace(AuthState state) {
        // commit writes synchronously, so the state is on disk before the in-memory value changes
        // and before it is returned.
        mPrefs.edit().putString(KEY_STATE, state.jsonSerializeString()).commit();
        mCurrentAuthState = state;
        return state;
    }

    public AuthState updateAfterAuthorization(AuthorizationResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        // AppAuth's update applies the response or the error to the same object that replace then
        // stores.
        current.update(response, ex);
        return replace(current);
    }

    public AuthState updateAfterTokenResponse(TokenResponse response, AuthorizationException ex) {
        AuthState current = getCurrent();
        current.update(response, ex);
        return replace(current);
    }
}
