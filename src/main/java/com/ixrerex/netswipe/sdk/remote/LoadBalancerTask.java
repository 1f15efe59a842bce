/*
 * Asks a load balancer which server to use and stores the answer in RemoteManager's static
 * serverUrl, which the login and scan tasks build their URLs from. The reply must start with
 * "redirect="; anything else, or a failed request, goes to handleError unless the manager or task
 * was cancelled. After success the oldest queued task is executed, in the same way ClientLoginTask
 * chains its follow-up.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;
import com.ixrerex.netswipe.sdk.util.text.StringDecoder;

class LoadBalancerTask extends AsyncTask
{

    final RemoteManager manager;

    LoadBalancerTask(RemoteManager manager)
    {
        this.manager = manager;
    }

    protected Boolean fetchServerUrl(Void params[])
    {
        try
        {
            // A null or empty static loadBalancerUrl is replaced by a built-in default, which then
            // stays set for later calls and for other managers.
            if(RemoteManager.loadBalancerUrl ==null || RemoteManager.loadBalancerUrl.equals("")){

                RemoteManager.loadBalancerUrl = StringDecoder.decode(new byte[]{},8881437810645211438L);
            }

            HttpResponse response = manager.httpClient.execute(new HttpGet(RemoteManager.loadBalancerUrl));
            String body = EntityUtils.toString(response.getEntity());
            AppLogger.log("RemoteManager", "LOAD_BALANCER_CALL got response: "+body);
            if(body.startsWith("redirect=")){

                RemoteManager.serverUrl = body.substring(9);
                // insert "-http" in front of the first dot of the redirect host
                RemoteManager.serverUrl = new StringBuffer(RemoteManager.serverUrl).insert(RemoteManager.serverUrl.indexOf("."), "-http").toString();
                manager.state = ConnectionState.LOAD_BALANCER_CALL_FINISHED;
            } else
            {
                throw new Exception("Could not parse loadbalancer response");
            }
        }

        catch(Exception exception){
            exception.printStackTrace();
            if(!manager.cancelled && !isCancelled())
                manager.handleError(exception);

            return false;
        }
        return true;
    }

    protected void handleResult(Boolean result){
        if(result != null && result && !manager.taskQueue.isEmpty()){

            manager.cancelled = false;
            manager.currentTask = (AsyncTask)manager.taskQueue.remove(0);
            manager.currentTask.execute(new Void[0]);
        }
    }

    protected void onPostExecute(Object result)
    {
        handleResult((Boolean)result);
    }

    protected Object doInBackground(Object params[])
    {
        return fetchServerUrl((Void[])params);
    }
}
