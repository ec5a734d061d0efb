package teldemex.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;
import standin.host.Host;
import standin.host.HostRunner;
import teldemex.app.background.GlobalContent;
import teldemex.app.background.user.UserAction;

/**
 * Runs the app in Robolectric against the stand-in server. Its API answers over HTTPS on the JDK's
 * own TLS, which Conscrypt, Robolectric's default first security provider, breaks: so it is OFF.
 */
@RunWith(HostRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1000000));

    @BeforeClass
    public static void startServer() throws IOException {
        StandInServer.ensureStarted();
    }

    /**
     * The app's lists live in static fields, which outlast one test's application. So does
     * Picasso's instance, whose dispatcher can lose queued work when Robolectric empties the
     * loopers between tests, and with it a picture's load: each test gets a new one.
     */
    @Before
    public void resetAppState() throws ReflectiveOperationException, IOException {
        Host.settle();
        network(true);
        Field picasso = Picasso.class.getDeclaredField("singleton");
        picasso.setAccessible(true);
        picasso.set(null, null);
        GlobalContent.clearWelfare();
        GlobalContent.lstAccount.clear();
        GlobalContent.isAccountFlush = false;
        GlobalContent.lstFriend.clear();
    }

    /** A phone number no other test uses. */
    protected static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet());
    }

    /** A request made straight to the server, as another phone would; answers the body. */
    protected static String post(String path, String cookie, String... form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.service-host.example/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) {
            c.setRequestProperty("Cookie", "LOGGED_USER=" + cookie);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        lastCookie = c.getHeaderField("Set-Cookie");
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String lastCookie;

    /** The newest SMS code the server sent to the phone. */
    protected static String smsCode(String phone) throws IOException {
        return stub("smsOutbox?cellphone=" + phone).trim();
    }

    /** A request to the stand-in server's own pages (/Stub/...); answers the body. */
    protected static String stub(String page) throws IOException {
        try (InputStream in = new URL("http://www.service-host.example/Stub/" + page).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Lets the app's requests to its API fail as on a dropped network, or reach it again. */
    protected static void network(boolean up) throws IOException {
        stub(up ? "apiUp" : "apiDown");
    }

    /** Waits until the screen has told of the network and closed its progress dialog. */
    protected static void awaitNetworkFailShown(String what) {
        Host.await(what, 10, () -> "你的网络状态似乎不佳".equals(ShadowToast.getTextOfLatestToast()) && !progressShown());
    }

    protected static boolean progressShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
    }

    /** The uid of the user newUser made last. */
    protected static String lastUid;

    /** Registers a user through the server; answers its session cookie after a login. */
    protected static String newUser(String phone, String password) throws IOException {
        post("Api/Oauth/sentSmsCode", null, "cellphone", phone);
        post("Api/Oauth/localRegister", null, "cellphone", phone, "password", password, "msg_code", smsCode(phone));
        String body = post("Api/Oauth/localLogin", null, "cellphone", phone, "password", password);
        assertTrue(body, body.contains("\"code\":\"200\""));
        lastUid = body.replaceAll(".*\"uid\":\"([0-9]+)\".*", "$1");
        return lastCookie.split(";")[0].split("=")[1];
    }

    /** Logs the app in with its own UserAction.login. */
    protected static void appLogin(String phone, String password) {
        UserAction.login(RuntimeEnvironment.getApplication(), phone, password, new UserAction.UserLoginResponse() {
            @Override
            public void onLoginSucceed() {
            }

            @Override
            public void onLoginFail(String msg) {
                throw new AssertionError(msg);
            }

            @Override
            public void onNetworkFail() {
                throw new AssertionError("network");
            }
        });
        assertTrue(GlobalContent.userInfo.bLogin);
    }

    /** A new user who has scanned the code, then logged in to the app; answers the phone. */
    protected static String loggedInUserWhoScanned(String qrcode) throws IOException {
        String phone = newPhone();
        post("Api/User/scanBenefits", newUser(phone, "secret1"), "qrcode", qrcode);
        appLogin(phone, "secret1");
        return phone;
    }

    /** A new user of the app, logged in; answers the phone. Password "secret1". */
    protected static String loggedInUser() throws IOException {
        String phone = newPhone();
        newUser(phone, "secret1");
        appLogin(phone, "secret1");
        return phone;
    }

    protected static Dialog latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Every text shown in the latest dialog, joined by newlines. */
    protected static String dialogText() {
        StringBuilder text = new StringBuilder();
        for (TextView tv : views(latestDialog().getWindow().getDecorView(), TextView.class)) {
            text.append(tv.getText()).append('\n');
        }
        return text.toString();
    }

    /** Presses the latest dialog's button that shows the text. */
    protected static void pressDialogButton(String text) {
        for (Button b : views(latestDialog().getWindow().getDecorView(), Button.class)) {
            if (b.getText().toString().equals(text)) {
                b.performClick();
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no button " + text + " in: " + dialogText());
    }

    protected static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** Clicks the view and lets the app work. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        Host.settle();
    }

    /** The activity the app started next, not started yet. */
    protected static Intent nextStarted() {
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity was started", next);
        return next;
    }
}
