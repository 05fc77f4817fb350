package cn.privatix.jwydt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the stand-in servers, waiting on the main looper, reading the screen. */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void servers() {
        StandIn.start();
        StandIn.requests.clear();
    }

    /**
     * Lets the work that the test started end, so that none of it reaches the stand-in or Glide in
     * the next test, and drops Glide's singleton, which would outlive the test's application.
     */
    @After
    public void settle() throws Exception {
        waitForQuiet();
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
    }

    /** Runs the main looper until the background work that the app started has ended, twice in a row. */
    protected static void waitForQuiet() throws Exception {
        int[] calm = {0};
        waitFor(() -> (calm[0] = quiet() ? calm[0] + 1 : 0) > 1);
    }

    /** True when each thread that the app started (in the test's group, not a daemon) has ended or idles in a pool. */
    private static boolean quiet() {
        Thread self = Thread.currentThread();
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            Thread t = e.getKey();
            if (t != self && !t.isDaemon() && t.getThreadGroup() == self.getThreadGroup()
                    && !Arrays.toString(e.getValue()).contains("ThreadPoolExecutor.getTask")) {
                return false;
            }
        }
        return true;
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Clicks the view and runs what it posts to the main looper. */
    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts of the shown text views under view. */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.isShown() && view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private NetworkInfo online;

    /** Takes the active network away, or gives it back. */
    protected void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (!on) {
            online = cm.getActiveNetworkInfo();
        }
        shadowOf(cm).setActiveNetworkInfo(on ? online : null);
    }

    /** Scrolls the list to its last row and lets it come to rest, as a finger would. */
    protected static void scrollToEnd(AbsListView list) throws Exception {
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A handler on the main looper that keeps the obj of the message that a runnable, run on its own thread, posts to it. */
    protected static class Box extends Handler {
        public Object obj;
        public boolean got;

        public Box() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            obj = msg.obj;
            got = Looper.myLooper() == getLooper();
        }

        public Object take(Runnable runnable) throws Exception {
            got = false;
            new Thread(runnable).start();
            waitFor(() -> got);
            return obj;
        }
    }
}
