package com.fenlevia.fmartandroid;

import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cloud.CloudServer;
import io.synevia.sdk.fog.helper.Configuration;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: starts the stubs/ cloud server and runs the main looper while the app's requests to it
 * are under way.
 */
public final class Cloud {
    private static final AtomicInteger PHONES = new AtomicInteger();

    private Cloud() {
    }

    public static void start() {
        CloudServer.start();
    }

    /** Runs the main looper (and its clock) until done holds, or fails after about 10 s. */
    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        fail("timed out waiting for " + what);
    }

    /** Advances the main looper's clock, running what falls due. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A phone number no other test has used on this server. */
    public static String newPhone() {
        return String.format("139%04d%04d", (int) (System.nanoTime() / 1000 % 10000), PHONES.incrementAndGet());
    }

    /** The newest SMS code the server "sent" to the phone (its outbox stands for the phone's inbox). */
    public static String smsCode(String phone) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(Configuration.BASE_URL + "/sms?account=" + phone).openConnection();
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                String body = s.useDelimiter("\\A").next();
                return com.alibaba.fastjson.JSON.parseObject(body).getString("message");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
