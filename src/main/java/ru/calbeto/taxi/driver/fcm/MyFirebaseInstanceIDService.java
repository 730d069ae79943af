/*
 * On a token refresh, fetches the current Firebase instance token and stores it through
 * DriverSettings.saveDeviceToken, using the application context from AppAplication rather than the
 * service context.
 */
package ru.calbeto.taxi.driver.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import ru.calbeto.taxi.driver.DriverSettings;
import ru.calbeto.taxi.driver.app.AppAplication;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        Log.d("MyFirebaseIIDService", "GCM Refreshed token: " + refreshedToken);

        saveToken(refreshedToken);

    }

    private void saveToken(String token){
        DriverSettings.saveDeviceToken(AppAplication.getAppContext(), token);
    }

}
