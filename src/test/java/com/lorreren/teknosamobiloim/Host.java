package com.lorreren.teknosamobiloim;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lorreren.teknosamobiloim.activities.LoginActivity;
import com.sun.net.httpserver.SimpleFileServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;

/**
 * The host's part for the tests and the start: serves stubs/site, the stand-in for the config server and
 * the login site, on this machine at the port that pom.xml's teknosamobiloim.baseUrl and its config name
 */
public class Host {
    public static final String LOGIN_URL = "http://localhost:8765/Login.html";
    private static boolean serving;

    public static synchronized void serve() {
        if (!serving)
            SimpleFileServer.createFileServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8765),
                    Path.of("stubs/site").toAbsolutePath(), SimpleFileServer.OutputLevel.NONE).start();
        serving = true;
    }

    /** Starts the login screen and waits until it has the config and has loaded its login page. */
    public static LoginActivity startLogin(Intent intent) throws InterruptedException {
        serve();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        WebView webView = login.findViewById(R.id.webView);
        for (int i = 0; i < 500 && shadowOf(webView).getLastLoadedUrl() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return login;
    }

    public static String dialog() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }
}
