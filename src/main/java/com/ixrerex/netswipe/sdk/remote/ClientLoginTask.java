/*
 * Runs the merchant login as a background HTTP call for RemoteManager and, on success, starts the
 * next queued task. doInBackground posts the API token and secret as a UTF-8 form to a URL built
 * around the shared server URL. It treats any non-empty status in the JSON reply as a failure and
 * passes that failure to RemoteManager.handleError. onPostExecute then executes the oldest entry
 * of the manager's task queue, so a scan queued behind the login runs only after the login has
 * succeeded.
 */
package com.ixrerex.netswipe.sdk.remote;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;
import com.ixrerex.netswipe.sdk.util.text.StringDecoder;

class ClientLoginTask extends AsyncTask
{

    final RemoteManager manager;

    ClientLoginTask(RemoteManager manager)
    {
        this.manager = manager;
    }

    protected Boolean requestLogin(Void params[])
    {
        // Set on the worker thread before the request; while it reads CLIENT_LOGIN_CALL_PENDING,
        // startOcrScanTask queues a scan instead of running it.
        manager.state = ConnectionState.CLIENT_LOGIN_CALL_PENDING;
        try
        {

            String url = StringDecoder.decode(new byte[]{}, -2501886002573854064L) + manager.serverUrl + StringDecoder.decode(new byte[]{}, -6928093625250480096L);
            HttpPost post = new HttpPost(url);
            List list = new ArrayList();
            list.add(new BasicNameValuePair("merchantApiToken", manager.merchantApiToken));
            list.add(new BasicNameValuePair("merchantApiSecret", manager.merchantApiSecret));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(list, "UTF-8");
            post.setEntity(formEntity);
            HttpResponse response = manager.httpClient.execute(post);
            String body = EntityUtils.toString(response.getEntity());
            JSONObject json = new JSONObject(body);
            String status = json.getString("status");
            AppLogger.log("RemoteManager", "CLIENT_LOGIN_CALL got response: " + status);
            // An empty status means success. Any other value throws with the reply's errorMsg, and
            // a reply without errorMsg makes getString throw, so both cases end in the catch
            // block.
            if(!status.equals(""))
            {
                String errorMsg = json.getString("errorMsg");
                throw new Exception(errorMsg);
            }
            manager.state = ConnectionState.CLIENT_LOGIN_CALL_FINISHED;
            return true;
        }
        catch(Exception exception)
        {
            // A failure after stop() or cancel() returns false without calling handleError, so no
            // error callback fires for a call that was already cancelled.
            if(manager.cancelled || isCancelled())
                return false;
            else
            {
                manager.handleError(exception);
                return false;
            }
        }
    }

    protected void handleResult(Boolean result)
    {
        // remove(0) takes the oldest element of the Stack, so queued tasks run in the order they
        // were added; a false or null result leaves the queue untouched.
        if(result != null && result && !manager.taskQueue.isEmpty())
        {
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
        return requestLogin((Void[])params);
    }
}
