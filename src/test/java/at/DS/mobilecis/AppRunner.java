package at.DS.mobilecis;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cisstub.CisServer;

/**
 * Plays the host's part for the tests and the start: starts the campus stand-in, launches the
 * app's activities the way Android does (the launcher intent, activities started on top, the one
 * below resumed when the top one finishes) and waits until the app's background work is done.
 */
class AppRunner {
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    AppRunner() throws Exception {
        CisServer.start();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Launches what the manifest's launcher intent names and settles. */
    Activity launch() throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context().getPackageName());
        main.setClassName(context(), context().getPackageManager().resolveActivity(main, 0).activityInfo.name);
        push(main);
        settle();
        return top();
    }

    Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    private void push(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
        ActivityController<? extends Activity> next = Robolectric.buildActivity(type, intent).setup();
        if (!stack.isEmpty()) stack.get(stack.size() - 1).stop();
        stack.add(next);
    }

    /** Follows activity starts and finishes of the app until nothing changes. */
    private boolean follow() throws Exception {
        Activity top = top();
        if (top.isFinishing() && stack.size() > 1) {
            stack.remove(stack.size() - 1).pause().stop().destroy();
            stack.get(stack.size() - 1).restart().resume();
            return true;
        }
        Intent next = shadowOf(top).getNextStartedActivity();
        if (next != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(context().getPackageName())) {
            push(next);
            return true;
        }
        return false;
    }

    /** Runs the main looper and waits for the app's threads until all is quiet. */
    void settle() throws Exception {
        int quiet = 0;
        for (int i = 0; i < 1200 && quiet < 4; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = follow() || appThreadBusy();
            quiet = busy ? 0 : quiet + 1;
            Thread.sleep(25);
        }
    }

    private static boolean appThreadBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) continue;
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("at.DS.mobilecis.")) return true;
            }
        }
        return false;
    }

    /** The texts a user sees: the top activity's and the open dialog's. */
    List<String> visibleTexts() {
        List<String> texts = new ArrayList<>();
        collect(top().getWindow().getDecorView(), texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == top()) collect(dialog.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
