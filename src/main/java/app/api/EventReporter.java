/*
 * Builds a positional list of device, network, app and user values for one numbered event and
 * posts it through the queue owned by ApiClient, so ApiClient.initQueue must have run. Device id,
 * model string and client id are computed once when the class loads. The rest is read on every
 * call, and caller-supplied values are appended after the fixed fields.
 */
package app.api;

import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.valtetor.cloud.game.MicroApp;

import app.userinfo.UserInfoStore;

import common.base.util.CommonUtils;
import lib.android.utils.common.StringUtils;
import lib.app.AppContext;

import e.c.a.b.a;
import lib.android.utils.common.Logger;
import lib.android.utils.common.Prefs;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

public class EventReporter {
    // 上报参数
    public final static String deviceId;
    public final static String deviceModel;
    public final static String clientId;

    static {
        // Whitespace is removed from the model only: manufacturer M with model " X 1 " gives
        // "M-X1".
        deviceModel = String.format("%s-%s", Build.MANUFACTURER, Build.MODEL == null ? "" : Build.MODEL.trim().replaceAll("\\s*", ""));
        deviceId = CommonUtils.Tools.getDeviceId();
        clientId = a.b();
    }

    public static void reportEvent(int event, String... values) {
        List parameters = new ArrayList();
        // Each add fixes a value's position in the list, so the order of these calls defines the
        // payload layout; event 7 becomes "C7".
        parameters.add(String.format("C%d", event));
        parameters.add(deviceId);
        parameters.add("Android");
        parameters.add(Build.VERSION.RELEASE);
        parameters.add(deviceModel);
        String ipAddress = "";
        try {
            List ipList = new LinkedList();
            for (Enumeration<NetworkInterface> intfs = NetworkInterface.getNetworkInterfaces(); intfs.hasMoreElements(); ) {
                NetworkInterface intf = intfs.nextElement();
                if (intf.isUp() && !intf.isLoopback()) {
                    for (Enumeration<InetAddress> addrs = intf.getInetAddresses(); addrs.hasMoreElements(); ) {
                        // Each address is pushed to the front, so the list ends up in reverse of
                        // enumeration order and the address found last is checked first.
                        ipList.add(0, addrs.nextElement());
                    }
                }
            }

            for (Object ipObj: ipList) {
                InetAddress addr = (InetAddress) ipObj;
                if (!addr.isLoopbackAddress()) {
                    String sAddr = addr.getHostAddress();
                    // Addresses containing a colon are IPv6 and are skipped; the first IPv4 one
                    // wins, and ipAddress stays empty if none is found or enumeration throws.
                    if (sAddr.indexOf(':') < 0) {
                        ipAddress = sAddr;
                        break;
                    }
                }
            }

        } catch (SocketException e) {
            e.printStackTrace();
        }
        parameters.add(ipAddress);

        String imei1 = Prefs.getByName("device_info").getString("imei1");
        // A stored value is preferred; when it is empty, a.a is called with 0 here and with 1 for
        // the second value.
        parameters.add(StringUtils.isEmpty(imei1) ? a.a(AppContext.get(), 0) : imei1);

        String imei2 = Prefs.getByName("device_info").getString("imei2");
        parameters.add(StringUtils.isEmpty(imei2) ? a.a(AppContext.get(), 1) : imei2);

        parameters.add(CommonUtils.Tools.getAndroidId());

        String oaId = Prefs.getByName("device_info").getString("oaid");
        parameters.add(oaId);

        parameters.add(MicroApp.instance.installId);
        parameters.add(clientId);
        parameters.add(a.d());
        parameters.add(a.c() + "");
        parameters.add(UserInfoStore.INSTANCE.getAccount());
        parameters.add(UserInfoStore.INSTANCE.getBid());
        parameters.add(MicroApp.instance.sessionId);
        // Rooted devices report "1" and all others "2".
        parameters.add(CommonUtils.Tools.isRooted() ? "1" : "2");
        parameters.add("22");
        parameters.add("gmc1");
        parameters.add("com.netease.sky");
        parameters.addAll(Arrays.asList(values));

        ApiClient apiClient = ApiClient.getInstance();
        Logger.debug("--reportEvent ---> " + event + " ; https://report.example/rpt2");
        Request<String> request = new ReportRequest(apiClient, Request.Method.POST, "https://report.example/rpt2",
                new ReportResponseListener(apiClient, event), new ReportErrorListener(apiClient), parameters);
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1.0F));
        RequestQueue requestQueue = apiClient.requestQueue;
        if (requestQueue == null) {
            throw new NullPointerException("request queue can`t be null");
        }
        requestQueue.add(request);
    }

    /**
     * Forwards unchanged to reportEvent.
     */
    public static void report(int event, String... values) {
        reportEvent(event, values);
    }
}
