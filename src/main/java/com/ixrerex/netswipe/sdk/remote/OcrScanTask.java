/*
 * Uploads one card image for OCR and reports the outcome through the manager's RemoteCallback. The
 * first POST is a multipart form carrying device details, credentials, the session id, a fixed set
 * of OCR tuning values and the image bytes, all read from fields that startOcrScanTask set on the
 * manager. An OCR_SUCCESS reply goes to onOcrSuccess at once. An OCR_ERROR reply switches to
 * polling a second URL with the returned requestReference until the backoffice result is no longer
 * PENDING. The class has no onPostExecute, so nothing further is taken from the task queue when it
 * ends.
 */
package com.ixrerex.netswipe.sdk.remote;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

import android.os.AsyncTask;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.BackofficeResult;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.ocr.BuildInfo;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;
import com.ixrerex.netswipe.sdk.util.text.StringDecoder;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

class OcrScanTask extends AsyncTask
{

    final RemoteManager manager;

    OcrScanTask(RemoteManager manager)
    {
        this.manager = manager;
    }

    protected Boolean requestOcrScan(Void params[])
    {
        // Marks the scan as running before the upload; handleError later resets the state to
        // DISCONNECTED through stop().
        manager.state = ConnectionState.INITIATE_OCR_SCAN_CALL_PENDING;
        try
        {

            String scanUrl = StringDecoder.decode(new byte[]{}, -2501886002573854064L) + manager.serverUrl + StringDecoder.decode(new byte[]{}, 7121953110498230557L);
            HttpPost post = new HttpPost(scanUrl);
            MultipartEntity multipartentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            JSONObject deviceDetail = new JSONObject();
            deviceDetail.put("sdk-platform", "Android");
            deviceDetail.put("sdk-version", BuildInfo.SDK_BUILD_VERSION);
            deviceDetail.put("manufacturer", android.os.Build.MANUFACTURER);
            deviceDetail.put("model", android.os.Build.MODEL);
            deviceDetail.put("software-version", android.os.Build.VERSION.RELEASE);
            deviceDetail.put("software-build-number",android.os.Build.DISPLAY);
            deviceDetail.put("kernel-version", System.getProperty("os.version"));
            deviceDetail.put("cpuCount",LibLoader.getCpuCount(manager.context));
            deviceDetail.put("cpuFamily",LibLoader.getCpuFamily(manager.context));
            deviceDetail.put("cpuFeatures",LibLoader.getCpuFeatures(manager.context));

            // Without a location the coordinates are sent as the string "0" rather than a number,
            // so the JSON type of these fields depends on this branch.
            if(manager.location != null)
            {
                deviceDetail.put("latitude", manager.location.getLatitude());
                deviceDetail.put("longitude", manager.location.getLongitude());
            } else
            {
                deviceDetail.put("latitude", "0");
                deviceDetail.put("longitude", "0");
            }
            multipartentity.addPart("mobileDeviceDetail", new StringBody(deviceDetail.toString()));
            multipartentity.addPart("merchantApiToken", new StringBody(manager.merchantApiToken));
            multipartentity.addPart("merchantApiSecret",  new StringBody(manager.merchantApiSecret));
            multipartentity.addPart("digitalFingerprint", new StringBody(LibLoader.getDeviceId(manager.context)));
            // The manager's sessionId starts as the empty string, but startOcrScanTask overwrites
            // it with whatever its caller passes.
            multipartentity.addPart("sessionId",  new StringBody(manager.sessionId));
            multipartentity.addPart("requestVersion",  new StringBody("2"));
            // Fixed ROI margins, line and corner thresholds and detection switches are sent with
            // every request, as one JSON string in the mobileOcrRequest part.
            JSONObject ocrRequest = new JSONObject();
            ocrRequest.put("roi_left_margin", 0.0675);
            ocrRequest.put("roi_right_margin", 0.0675);
            ocrRequest.put("roi_top_margin", 0.138);
            ocrRequest.put("roi_bottom_margin", 0.138);
            ocrRequest.put("roi_horizontal_deviation", 0.06);
            ocrRequest.put("roi_vertical_deviation", 0.08);
            ocrRequest.put("ldp_top_line_weight_threshold", 90.00000000000000);
            ocrRequest.put("ldp_bottom_line_weight_threshold", 90.00000000000000);
            ocrRequest.put("ldp_left_line_weight_threshold", 54.00000000000000);
            ocrRequest.put("ldp_right_line_weight_threshold", 54.00000000000000);
            ocrRequest.put("lines_hard_threshold", 3.2500000000000000);
            ocrRequest.put("lines_soft_threshold", 3.2500000000000000);
            ocrRequest.put("lines_alpha", 0.8500000000000000);
            ocrRequest.put("corners_hard_threshold", 1.5000000000000000);
            ocrRequest.put("corners_soft_threshold", 1.5000000000000000);
            ocrRequest.put("corners_alpha", 0.2000000000000000);
            ocrRequest.put("frame_time_base_distance", 0.0400000000000000);
            ocrRequest.put("focus_score_hard_threshold", 150);
            ocrRequest.put("run_logo_detection", 0);
            ocrRequest.put("run_corner_detection", 0);
            ocrRequest.put("ocrBuildNumber",BuildInfo.OCR_BUILD_VERSION);
            multipartentity.addPart("mobileOcrRequest", new StringBody(ocrRequest.toString()));
            // The image bytes go in a binary part with the file name "image"; they are the array
            // stored by the latest startOcrScanTask call.
            multipartentity.addPart("mobileOCRImage", new ByteArrayBody(manager.image, "image"));
            post.setEntity(multipartentity);
            HttpResponse response = manager.httpClient.execute(post);
            String body = EntityUtils.toString(response.getEntity());
            JSONObject scanResult = new JSONObject(body);
            String status = scanResult.getString("status");
            AppLogger.log("RemoteManager", "INITIATE_OCR_SCAN_CALL got response: " + status);
            // As in the login call, only an empty status counts as accepted. ERROR is reported
            // with its errorText and any other status with its own value, both through the catch
            // block.
            if(!status.equals(""))
            {
                if(status.equals("ERROR"))
                {
                    String errorText = scanResult.optString("errorText", "");
                    throw new Exception(errorText);
                } else
                {
                    throw new Exception("requestStatus: " + status);
                }
            }
            String ocrStatus = scanResult.getString("ocrStatus");
            String requestReference = scanResult.getString("requestReference");
            // optString with a null fallback makes absent fields null instead of throwing;
            // hasExpiry is true only when both month and year were returned.
            String cardNumber = scanResult.optString("cardNumber", null);
            String expiryMonth = scanResult.optString("cardExpiryMonth", null);
            String expiryYear = scanResult.optString("cardExpiryYear", null);
            boolean hasExpiry = expiryMonth != null && expiryYear != null;
            // The reference reaches the callback before the OCR status is examined, so the caller
            // has it in every branch below, including the unknown-status error.
            manager.callback.onRequestReference(requestReference);
            AppLogger.log("RemoteManager", "OCR_STATUS got response: " + ocrStatus);
            if(ocrStatus.equals("OCR_SUCCESS"))
            {
                NetswipeCardInformation netswipeCardInformation = new NetswipeCardInformation(manager.supportedCardTypes);
                netswipeCardInformation.setCardNumber(cardNumber);
                if(hasExpiry)
                {
                    netswipeCardInformation.setExpiryDateMonth(expiryMonth);
                    netswipeCardInformation.setExpiryDateYear(expiryYear);
                }
                manager.state = ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED;
                // The state is set to finished even when the scan was cancelled, but the success
                // callback is withheld after stop() or cancel().
                if(!manager.cancelled && !isCancelled())
                    manager.callback.onOcrSuccess(netswipeCardInformation, requestReference, hasExpiry);
                return true;
            }
            // An empty ocrStatus ends the task with true after calling only onEmptyStatus; the
            // state stays at INITIATE_OCR_SCAN_CALL_PENDING.
            if(ocrStatus.equals(""))
            {
                manager.callback.onEmptyStatus();
                return true;
            }
            if(!ocrStatus.equals("OCR_ERROR"))
                throw new Exception("unknown ocrStatus: " + ocrStatus);
            // Only OCR_ERROR reaches this point; the result is then fetched by polling with the
            // credentials and the requestReference returned above.
            manager.state = ConnectionState.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING;
            String pollUrl = StringDecoder.decode(new byte[]{}, -2501886002573854064L) + manager.serverUrl + StringDecoder.decode(new byte[]{}, -977007590278458498L);
            // This one request object is built here and executed again on each pass of the loop.
            HttpPost pollPost = new HttpPost(pollUrl);
            List list = new ArrayList();
            list.add(new BasicNameValuePair("merchantApiToken", manager.merchantApiToken));
            list.add(new BasicNameValuePair("merchantApiSecret", manager.merchantApiSecret));
            list.add(new BasicNameValuePair("requestReference", requestReference));
            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(list, "UTF-8");
            pollPost.setEntity(formEntity);
            BackofficeResult backofficeresult = BackofficeResult.PENDING;
            // A single card object is filled in when a poll returns OK and is passed to every
            // onPollProgress call, so earlier calls see it still empty.
            NetswipeCardInformation polledCardInformation = new NetswipeCardInformation(manager.supportedCardTypes);
            // poll the backoffice at most once per second while the result is pending
            while(backofficeresult == BackofficeResult.PENDING)
            {
                long startTime = System.currentTimeMillis();
                HttpResponse pollResponse = manager.httpClient.execute(pollPost);
                String pollBody = EntityUtils.toString(pollResponse.getEntity());
                JSONObject pollResult = new JSONObject(pollBody);
                long elapsed;
                String requestStatus;
                // A TIMEOUT status ends polling without reading httpOcrRequestStatus. Otherwise an
                // empty request status means the card data is ready, and unrecognised values map
                // to UNKNOWN, which also ends the loop.
                if(pollResult.getString("status").equals("TIMEOUT"))
                {
                    backofficeresult = BackofficeResult.TIMEOUT;
                } else{
                    requestStatus = pollResult.getString("httpOcrRequestStatus");
                    if(requestStatus.equals("")){
                        polledCardInformation.setCardNumber(pollResult.getString("cardNumber"));
                        if(hasExpiry)
                        {
                            polledCardInformation.setExpiryDateMonth(pollResult.optString("cardExpiryMonth", null));
                            polledCardInformation.setExpiryDateYear(pollResult.optString("cardExpiryYear", null));
                        }
                        backofficeresult = BackofficeResult.OK;
                    }
                    else if(requestStatus.equals("NOT_READABLE")){
                        backofficeresult = BackofficeResult.NOT_READABLE;
                    } else if(requestStatus.equals("PENDING")){
                        backofficeresult = BackofficeResult.PENDING;
                    } else{
                        backofficeresult = BackofficeResult.UNKNOWN;
                    }
                }

                // Checked after each response, so a cancelled scan stops before the next progress
                // callback or sleep.
                if(manager.cancelled || isCancelled())
                    return false;
                // nrOfProgressEvents is read with getInt, so a reply lacking it throws and is
                // handled as an error after the poll result was already decided.
                manager.callback.onPollProgress(pollResult.getInt("nrOfProgressEvents"), backofficeresult, polledCardInformation, requestReference, hasExpiry);
                if(backofficeresult == BackofficeResult.PENDING){

                    // The one-second spacing counts from before the request: a poll that took 300
                    // ms is followed by a 700 ms sleep, and one that took 1000 ms or more by none.
                    elapsed = System.currentTimeMillis() - startTime;
                    if(elapsed < 1000L)
                        Thread.sleep(1000L - elapsed);
                }
            }
            return true;

        } catch(InterruptedException interruptedexception)
        {
            return false;
        } catch(Exception exception)
        {
            if(manager.cancelled || isCancelled())
                return false;
            else
                manager.handleError(exception);
        }
        return false;
    }

    protected Object doInBackground(Object params[])
    {
        return requestOcrScan((Void[])params);
    }
}
