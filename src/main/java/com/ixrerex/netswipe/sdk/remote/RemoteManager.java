/*
 * Drives the remote side of a card scan: a load-balancer lookup, a merchant login and OCR scans,
 * each run as an AsyncTask that reads its inputs from this object's package-private fields. Calls
 * that need a server URL not yet known are queued behind a load-balancer task, and each successful
 * lookup or login starts the oldest queued task. stop() cancels the running task, clears the queue
 * and forgets the server URL. Failures from any task come back through handleError, which maps
 * each one to a RemoteCallback method.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Stack;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.remote.http.RemoteHttpClient;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;

public class RemoteManager
{

    Context context;
    RemoteCallback callback;

    String merchantApiToken;
    String merchantApiSecret;

    String sessionId = "";
    byte image[];
    ArrayList supportedCardTypes;
    Location location;

    /**
     * Static, so one resolved server URL is shared by every RemoteManager; an empty value means
     * the load balancer must be asked first.
     */
    static String serverUrl = "";
    public static String loadBalancerUrl = "";
    HttpClient httpClient;

    boolean cancelled = false;
    AsyncTask currentTask;
    /**
     * Used as a first-in-first-out queue: add appends and the tasks remove index 0.
     */
    Stack taskQueue;
    ConnectionState state;
    PowerManager.WakeLock wakeLock;

    public RemoteManager(Context context, String merchantApiToken, String merchantApiSecret, RemoteCallback callback)
    {
        this.merchantApiToken = merchantApiToken;
        this.merchantApiSecret = merchantApiSecret;
        this.taskQueue = new Stack();
        this.state = ConnectionState.DISCONNECTED;

        HttpParams params = new BasicHttpParams();
        // connect directly, without any default proxy
        params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(ConnRouteParams.NO_HOST));
        // Both the connect and the read timeout are 15 seconds; exceeding either reaches
        // handleError as a timeout.
        HttpConnectionParams.setConnectionTimeout(params, 15000);
        HttpConnectionParams.setSoTimeout(params, 15000);

        this.httpClient = new RemoteHttpClient(params);
        this.callback = callback;
        this.context = context;
    }

    public ConnectionState getCurrentState()
    {
        return state;
    }

    public void stop()
    {
        state = ConnectionState.DISCONNECTED;

        taskQueue.clear();

        if(currentTask != null)
        {
            AppLogger.log("RemoteManager", "active task canceled");
            currentTask.cancel(true);
            // Set after cancel so that a task already past its request skips its error and success
            // callbacks.
            cancelled = true;
        }

        currentTask = null;

        // Clearing the shared URL forces the next login or scan to repeat the load-balancer
        // lookup.
        serverUrl = "";

        if(wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
    }

    /**
     * Keeps the screen on while a scan is uploaded and read; stop() lets it go.
     */
    @SuppressWarnings("deprecation")
    public void preventScreenLock()
    {
        if(wakeLock == null)
            wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "netswipe:scan");
        if(!wakeLock.isHeld())
            wakeLock.acquire();
    }

    private void startLoadBalancerTask()
    {
        state = ConnectionState.LOAD_BALANCER_CALL_PENDING;
        cancelled = false;
        currentTask = new LoadBalancerTask(this);
        currentTask.execute(new Void[0]);
    }

    public void startLoginTask()
    {
        if(serverUrl.equals(""))
        {
            // If a lookup is already pending, the login only joins the queue, behind anything
            // queued earlier.
            if(state != ConnectionState.LOAD_BALANCER_CALL_PENDING)
                startLoadBalancerTask();
            taskQueue.add(new ClientLoginTask(this));
        } else
        {
            cancelled = false;
            currentTask = new ClientLoginTask(this);
            currentTask.execute(new Void[0]);
        }
    }

    public void startOcrScanTask(byte image[], Location location, String sessionId, ArrayList supportedCardTypes)
    {

        // Overwritten on every call, so a scan still waiting in the queue uses the image, location
        // and session of the latest call.
        this.image = image;
        this.location = location;
        this.supportedCardTypes = supportedCardTypes;
        this.sessionId = sessionId;

        // runs at once when the server is known and no load balancer or login call is under way
        if(!serverUrl.equals("") && state != ConnectionState.LOAD_BALANCER_CALL_PENDING && state != ConnectionState.CLIENT_LOGIN_CALL_PENDING){
            cancelled = false;
            currentTask = new OcrScanTask(this);
            currentTask.execute(new Void[0]);
        } else
        {
            // When the server is known but a lookup or login is pending, the scan waits in the
            // queue and the pending task starts it on success.
            if(serverUrl.equals("") && state != ConnectionState.LOAD_BALANCER_CALL_PENDING)
                startLoadBalancerTask();
            taskQueue.add(new OcrScanTask(this));
        }
    }

    final void handleError(Exception e)
    {
        e.printStackTrace();

        // stop() runs first, cancelling the failing task itself and clearing the queue, so no
        // queued task runs after an error.
        stop();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected())
        {
            // a connection or an answer that takes too long
            if(e instanceof ConnectTimeoutException || e instanceof java.net.SocketTimeoutException){
                callback.onTimeout();
            }
            // httpclient 4.5 refuses with a plain ConnectException, of which HttpHostConnectException is one
            else if(e instanceof java.net.ConnectException){
                callback.onConnectionRefused();
            }
            else if(String.valueOf(e.getMessage()).contains("Bad credentials")){
                callback.onBadCredentials();
            }
            else{
                callback.onServerError();
            }
        } else{
            // Without a connected active network every failure is reported as offline, whatever
            // its type.
            callback.onOffline();
        }
    }
}
