/*
 * Calls RequestManager.startRequest against the AppServer and against a bare JDK HttpServer,
 * checking which of the listener's three callbacks runs. The request helper records the callback
 * as a string in result and keeps any success map in data. It then settles AppHost so the reply
 * arrives before result is read. The base URL comes from the system property
 * RequestManager.BASE_URL_PROPERTY, which the last steps point at the plain server. A separate
 * test pins down CommonUtil.getIntFromObject's conversions.
 */
package com.plugin.huanxin.pag.Net;

import com.daltator.kbmapp.doctor.AppHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import appserver.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    private AppServer server;
    private String result;
    private Map<String, Object> data;

    @Before
    public void setUp() throws Exception {
        server = AppHost.startServer();
        RequestManager.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String request(String path, Map<String, String> params) throws InterruptedException {
        // Reset first, so a request whose callback never runs returns null rather than the
        // previous answer.
        result = null;
        RequestManager.startRequest(path, params, false, new OnVolleyDataHandleListener() {
            @Override
            public void onDataHandleSuccess(Map<String, Object> dataMap) {
                result = "success " + dataMap;
                data = dataMap;
            }

            @Override
            public void onDataHandleFailed(String errorCode, String errorMsg) {
                result = "failed " + errorCode + " " + errorMsg;
            }

            @Override
            public void onDataHandleExtra(String extraStr) {
                result = "extra " + extraStr;
            }
        });
        AppHost.settle();
        return result;
    }

    @SuppressWarnings("unchecked")
    @Test
    public void answersReachTheirBranches() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", "16");
        params.put("token", "doctor-token-16");
        params.put("uid", "101");
        // A successful answer's data arrives as nested Java collections: the prescription rows are
        // HashMaps, and pic_url is an ArrayList.
        assertTrue(request("/doctor/api/GetPrescriptionList", params).startsWith("success {prescriptions=[{"));
        Map<String, Object> row = ((List<Map<String, Object>>) data.get("prescriptions")).get(0);
        assertTrue(row instanceof HashMap && row.get("pic_url") instanceof ArrayList);

        params.put("token", "someone-else");
        // A token that does not belong to the uid makes the server answer code 1001. Its message
        // is passed through to onDataHandleFailed.
        assertEquals("failed 1001 登录信息已失效，请重新登录", request("/doctor/api/GetPrescriptionList", params));
        // A PNG body is not JSON, so the failure callback runs with code -1.
        assertTrue(request("/pic/avatar.png", params).startsWith("failed -1 "));

        // Port 0 lets the system choose a free port, read back with getAddress().getPort().
        HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        plain.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // data is a plain string, not an object, which routes the answer to
                // onDataHandleExtra.
                byte[] body = "{\"code\":0,\"data\":\"已收到\"}".getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            }
        });
        plain.start();
        System.setProperty(RequestManager.BASE_URL_PROPERTY, "http://127.0.0.1:" + plain.getAddress().getPort());
        assertEquals("extra 已收到", request("/any", params));
        plain.stop(0);
        // After stop(0) nothing listens on that port, so the same address now fails with -1.
        System.setProperty(RequestManager.BASE_URL_PROPERTY, "http://127.0.0.1:" + plain.getAddress().getPort());
        assertTrue(request("/any", params).startsWith("failed -1 "));
    }

    @Test
    public void intFromObject() {
        // Doubles are truncated (2.9 gives 2) and strings are trimmed (" 34 " gives 34). Decimal
        // text ("3.5"), other text, null and booleans all give 0.
        assertEquals(12, CommonUtil.getIntFromObject(12));
        assertEquals(2, CommonUtil.getIntFromObject(2.9));
        assertEquals(34, CommonUtil.getIntFromObject(" 34 "));
        assertEquals(0, CommonUtil.getIntFromObject("3.5"));
        assertEquals(0, CommonUtil.getIntFromObject("abc"));
        assertEquals(0, CommonUtil.getIntFromObject(null));
        assertEquals(0, CommonUtil.getIntFromObject(true));
    }
}
