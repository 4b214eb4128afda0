/*
 * Starts the app as a home screen would, through the package's launcher intent, and prints the
 * first screen as text. It prints the title and activity class, then every visible text view found
 * by walking the view tree depth first.
 */
package garbevan.ggn.com.trackerggnmember;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start, as a phone's launcher does it, under Robolectric: mvn -q test -Dtest=Launcher */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails here if the manifest names no launcher activity, since the intent is then null, or
        // if the class is not an Activity.
        Class<? extends Activity> main = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, intent).setup().get();
        System.out.println(activity.getTitle() + " (" + main.getSimpleName() + ")");
        show(activity.getWindow().getDecorView());
    }

    static void show(View view) {
        // isShown() is false when this view or an ancestor is hidden, yet children are still
        // walked. An EditText is a TextView, so inputs print too, with their hint in brackets.
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": " + text.getText() + (text.getHint() != null ? " [" + text.getHint() + "]" : ""));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) show(((ViewGroup) view).getChildAt(i));
    }
}
