package com.garvalin.app.shellpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.EncryptUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.HttpClient;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.vo.LoginRequest;
import com.garvalin.app.shellpark.vo.LoginResponse;

import gateway.Gateway;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/**
 * Base of the app's tests: the gateway stand-in on a free loopback port with shellpark.gateway
 * pointing at it, a logged-out session, and helpers to wait for network callbacks.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected Gateway gateway;

    @Before
    public void startGateway() {
        gateway = Gateway.start(0);
        System.setProperty("shellpark.gateway", "http://127.0.0.1:" + gateway.port());
        UserSession.getInstance().setLoginResponse(null);
        UserSession.getInstance().setPending(false);
    }

    @After
    public void stopGateway() {
        awaitReplies();   // no answer of this test's may reach the next one
        gateway.stop();
    }

    /** Runs the main looper until the condition holds (network callbacks arrive on okhttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    /** Waits until okhttp has handed every reply on to the main looper, then runs them. */
    protected static void awaitReplies() {
        try {
            Field client = HttpClient.class.getDeclaredField("client");
            client.setAccessible(true);
            Dispatcher calls = ((OkHttpClient) client.get(HttpClient.getInstance())).dispatcher();
            waitFor(() -> calls.runningCallsCount() == 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, null);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type) : Robolectric.buildActivity(type, intent);
        T activity = controller.setup().get();
        idle();
        return activity;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    protected static String toast() {
        CharSequence text = ShadowToast.getTextOfLatestToast();
        return text == null ? null : text.toString();
    }

    /** The activity that the given one started last, or null. */
    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Waits until the activity has started another one; that one's intent. */
    protected static Intent awaitStarted(Activity from) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        return next[0];
    }

    /** The class name of the activity that the given one started next (waits for it). */
    protected static String started(Activity from) {
        return awaitStarted(from).getComponent().getClassName();
    }

    /** Waits for the activity to start one (passing over the launcher's permission requests) and starts it. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null && next[0].getComponent() != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return start(type, next[0]);
    }

    /** The message of the dialog showing now, or null. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tips = dialog != null && dialog.isShowing() ? (TextView) dialog.findViewById(R.id.dialog_tips_tv) : null;
        return tips == null ? null : tips.getText().toString();
    }

    /** Whether a dialog of this type shows now. */
    protected static boolean showing(Class<? extends Dialog> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Presses the confirm button of the latest dialog. */
    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_confirm_btn).performClick();
        idle();
    }

    /** Which item of a selector (the first: selected) shows now. */
    protected static int shownItem(Drawable selector) {
        StateListDrawable items = (StateListDrawable) selector;
        return items.findStateDrawableIndex(items.getState());
    }

    /** Logs a user in through ParkApi.login, as the login screen does, and keeps the answer in the session. */
    protected static void login(String phone, String password) {
        LoginRequest request = new LoginRequest();
        request.phoneNum = phone;
        request.password = EncryptUtils.encode(password, "UTF-8");
        Reply<LoginResponse> reply = new Reply<LoginResponse>() {
        };
        ParkApi.login(request, reply);
        UserSession.getInstance().setLoginResponse(reply.await());
    }

    /** Keeps the gateway's successful answer; new Reply<T>() {} keeps T for the parser. */
    protected static class Reply<T> extends HttpCallback<T> {
        private ResponseResult result;
        private T data;

        @Override
        protected void onResponseSuccess(Response response, ResponseResult result, T data) {
            this.data = data;
            this.result = result;
        }

        @Override
        protected void onResponseFailure(int code) {
        }

        @Override
        protected void onFailure(IOException e) {
        }

        /** Waits for the answer; its data. */
        public T await() {
            waitFor(() -> result != null);
            return data;
        }
    }
}
