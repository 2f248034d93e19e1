/*
 * Sends requests through HttpClient.post and records which HttpCallback hook fires, in a list that
 * every Recorder shares. The first test uses the login path, and the second uses a local
 * HttpServer that returns a bad status or unreadable data and is then stopped. await blocks until
 * one outcome exists and removes it. Each post is therefore followed by exactly one await, so
 * outcomes are never matched to the wrong request.
 */
package com.garvalin.app.libhttp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.garvalin.app.libcommon.util.EncryptUtils;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.libhttp.sign.RequestSigner;
import com.garvalin.app.shellpark.AppTest;
import com.garvalin.app.shellpark.vo.LoginRequest;
import com.garvalin.app.shellpark.vo.LoginResponse;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/** The HTTP layer against the gateway stand-in, and the outcomes HttpCallback reports. */
public class HttpCallbackTest extends AppTest {

    private static final String LOGIN = "/core/app/public/userLogin.do";

    private final List<Object> outcomes = new ArrayList<>();

    private class Recorder<T> extends HttpCallback<T> {
        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, T data) {
            // A success with respCode 0 records the parsed data, and any other code records the
            // Integer code itself, so a refused login shows up as its number.
            outcomes.add(result.respCode == 0 ? data : result.respCode);
        }

        @Override
        protected void onResponseFailure(int httpResponseCode) {
            outcomes.add("http " + httpResponseCode);
        }

        @Override
        protected void onFailure(IOException e) {
            outcomes.add(e);
        }

        @Override
        protected void onParseError(Exception e) {
            outcomes.add("parse");
        }
    }

    private Object login(String password) {
        LoginRequest request = new LoginRequest();
        request.phoneNum = "13800138000";
        request.password = EncryptUtils.encode(password, "UTF-8");
        String json = JSON.toJSONString(RequestSigner.buildParams(request, LOGIN, "", "1.1.1", "1"));
        // The empty anonymous subclass keeps LoginResponse as a type argument at run time, so the
        // callback can parse data into that class.
        HttpClient.getInstance().post("https://gateway.service.example" + LOGIN, json, new Recorder<LoginResponse>() {
        });
        return await();
    }

    private Object await() {
        // waitFor idles the main looper so that queued callbacks run. remove(0) takes the oldest
        // outcome and leaves the list empty for the next call.
        waitFor(() -> !outcomes.isEmpty());
        return outcomes.remove(0);
    }

    @Test
    public void loginRoundTripGivesATokenOrTheWrongPasswordCode() {
        Object good = login("123456");
        assertTrue(good instanceof LoginResponse);
        assertNotNull(((LoginResponse) good).token);

        // With the wrong password the call still succeeds at HTTP level; the refusal comes back as
        // respCode 30009.
        assertEquals(30009, login("654321"));
    }

    @Test
    public void httpStatusUnreadableDataAndNoServerReachTheirOwnCallbacks() throws IOException {
        // Port 0 lets the system pick a free loopback port, which is read back later through
        // getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/status", exchange -> {
            // A length of -1 sends the 500 status with no body, which must reach
            // onResponseFailure.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.createContext("/garbage", exchange -> {
            // The envelope itself parses with resp_code 0, but data is a string rather than an
            // object, so converting it into LoginResponse fails and onParseError fires.
            byte[] body = "{\"resp_code\":0,\"data\":\"not json\"}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            HttpClient.getInstance().post(base + "/status", "{}", new Recorder<LoginResponse>() {
            });
            assertEquals("http 500", await());

            HttpClient.getInstance().post(base + "/garbage", "{}", new Recorder<LoginResponse>() {
            });
            assertEquals("parse", await());
        } finally {
            // Stopping the server in finally releases the port even when an assertion above fails.
            server.stop(0);
        }

        // Nothing listens on that port any more, so the post fails while connecting and onFailure
        // receives the IOException.
        HttpClient.getInstance().post(base + "/status", "{}", new Recorder<LoginResponse>() {
        });
        assertTrue(await() instanceof IOException);
    }
}
