// The start: Robolectric stands in for the phone. It runs the stand-in servers, opens the
// manifest's launcher activity as a launcher would, starts each activity the app asks for, runs
// the main looper until the Home tab shows its first page of news, and prints the text on screen.
// Run it with: mvn -q test -Dtest=AppStart
package standin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandIn.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity current = run(launch);
        for (int i = 0; i < 300 && !newsShown(current.getWindow().getDecorView()); i++) {
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null) {
                current = run(next);
            }
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("---- " + current.getClass().getSimpleName());
        print(current.getWindow().getDecorView());
    }

    /** Starts the activity that the intent names, as the system would. */
    private static Activity run(Intent intent) throws Exception {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    private static boolean newsShown(View view) {
        if (view instanceof ListView && view.isShown()) {
            return ((ListView) view).getCount() > ((ListView) view).getHeaderViewsCount() + ((ListView) view).getFooterViewsCount();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (newsShown(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void print(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
