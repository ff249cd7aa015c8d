package rogo.iot.module.platformmultios;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import rogo.iot.module.platform.callback.RequestCallback;

/**
 * What the tests share: starting the platform as the module core does, and reading what comes back.
 */
class TestBoard {
    static MultiOsIoTPlatform start(boolean isTestMode) {
        MultiOsIoTPlatform.pathApp = "target/";
        MultiOsIoTPlatformBase[] started = new MultiOsIoTPlatformBase[1];
        new MultiOsIoTPlatform(isTestMode, platform -> started[0] = platform);
        return (MultiOsIoTPlatform) started[0];
    }

    static String json(Object value) {
        return new Gson().toJson(value);
    }

    /** Joins what arrives until it holds length bytes; serial and TCP reads may come in pieces. */
    static String receive(BlockingQueue<byte[]> queue, int length) throws InterruptedException {
        StringBuilder text = new StringBuilder();
        while (text.length() < length) {
            byte[] piece = queue.poll(10, TimeUnit.SECONDS);
            if (piece == null) break;
            text.append(new String(piece));
        }
        return text.toString();
    }

    /** Records each call as "success JSON" or "failure CODE MESSAGE". */
    static class Calls<T> implements RequestCallback<T> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(T result) {
            calls.add("success " + json(result));
        }

        @Override
        public void onFailure(int errorCode, String message) {
            calls.add("failure " + errorCode + " " + message);
        }
    }
}
