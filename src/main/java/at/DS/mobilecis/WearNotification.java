/*
 * Implements the GoogleApiClient connection and connection-failure callbacks so an instance can be
 * registered for them. WearNotification has a void return type, so Java treats it as an ordinary
 * method and the class keeps its implicit no-argument constructor.
 */
package at.DS.mobilecis;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

public class WearNotification implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    public void WearNotification(Context context){
    }

    public void dismissNotification(){
    }

    @Override
    public void onConnected(Bundle connectionHint) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
    }

    public void sendMessage(String Wear_text){
    }

}
