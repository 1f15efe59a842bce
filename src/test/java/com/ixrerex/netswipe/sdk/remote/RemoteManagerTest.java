/*
 * Checks that each way a login can fail reaches its own RemoteCallback method, by pointing
 * RemoteManager.loadBalancerUrl at a different endpoint before each login. The callback appends
 * one word per failure to calls and ignores the scan-progress methods, so the final assertion
 * checks both which callbacks ran and in what order. login waits through ScanSessionTest.waitFor
 * until calls grows, so each case must produce at least one callback before the next case starts.
 */
package com.ixrerex.netswipe.sdk.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.ixrerex.netswipe.backoffice.BackOfficeServer;
import com.ixrerex.netswipe.sdk.ScanSessionTest;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.BackofficeResult;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import org.apache.http.params.HttpConnectionParams;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * How RemoteManager maps a failed login, or another failure, onto its callback.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteManagerTest {
  final StringBuilder calls = new StringBuilder();

  final RemoteCallback callback = new RemoteCallback() {
    public void onOffline() { calls.append("offline "); }
    public void onTimeout() { calls.append("timeout "); }
    public void onConnectionRefused() { calls.append("refused "); }
    public void onBadCredentials() { calls.append("bad-credentials "); }
    public void onServerError() { calls.append("server-error "); }
    public void onPollProgress(int n, BackofficeResult result, NetswipeCardInformation card, String ref, boolean expiry) { }
    public void onOcrSuccess(NetswipeCardInformation card, String ref, boolean expiry) { }
    public void onRequestReference(String ref) { }
    public void onEmptyStatus() { }
  };

  void login(String secret, int soTimeout) throws Exception {
    RemoteManager manager = new RemoteManager(RuntimeEnvironment.getApplication(), "token", secret, callback);
    // Sets the socket read timeout, in milliseconds, on the manager's HTTP client. At 300 the
    // silent-server case times out in well under a second.
    HttpConnectionParams.setSoTimeout(manager.httpClient.getParams(), soTimeout);
    // The length is taken before the login, so the wait ends on this login's callback and not on
    // an earlier one's.
    final int before = calls.length();
    manager.startLoginTask();
    ScanSessionTest.waitFor(() -> calls.length() > before);
  }

  @Test
  public void loginFailuresReachTheirCallbacks() throws Exception {
    BackOfficeServer backOffice = new BackOfficeServer("token", "secret");
    RemoteManager.loadBalancerUrl = backOffice.start();
    // A wrong secret against a working server is expected to give "bad-credentials".
    login("wrong", 15000);
    backOffice.stop();

    // Binding to port 0 and closing at once leaves a port nothing listens on, so the connection is
    // refused: "refused" is expected.
    ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    closed.close();
    RemoteManager.loadBalancerUrl = "http://localhost:" + closed.getLocalPort() + "/loadbalancer";
    login("secret", 15000);

    // This socket listens but never accepts or answers. The connection completes through the
    // backlog, no reply ever comes, and the 300 ms read timeout fires: "timeout" is expected.
    try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      RemoteManager.loadBalancerUrl = "http://localhost:" + silent.getLocalPort() + "/loadbalancer";
      login("secret", 300);
    }
    // a failure that carries no message
    new RemoteManager(RuntimeEnvironment.getApplication(), "token", "secret", callback).handleError(new IOException());

    ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    // With no active network the login is expected to report "offline", even though the URL points
    // at the refused port again. The offline check therefore has to come before any connection
    // attempt.
    shadowOf(connectivity).setActiveNetworkInfo(null);
    RemoteManager.loadBalancerUrl = "http://localhost:" + closed.getLocalPort() + "/loadbalancer";
    login("secret", 15000);

    // The expected order is the order of the five cases above, one word each.
    assertEquals("bad-credentials refused timeout server-error offline ", calls.toString());
  }
}
