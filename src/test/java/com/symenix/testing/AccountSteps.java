package com.symenix.testing;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;

import com.melvoto.android.core.bll.AuthManager;
import com.melvoto.android.core.db.DatabaseManager;
import com.melvoto.android.core.interfaces.OperationListener;
import com.symenix.android.base.sal.auth.NewUser;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Steps the account tests share: running the main looper while the backend answers, and accounts
 * made or signed in through AuthManager as the app's screens do.
 */
public final class AccountSteps {
    private AccountSteps() {
    }

    /** Runs the main looper (Volley answers, posted work) until done holds, for at most 10 s. */
    public static void settleUntil(BooleanSupplier done) throws InterruptedException {
        // Each pass moves the looper clock 100 ms and sleeps 50 ms of real time, so Volley's
        // threads can deliver. At most 200 passes: 10 s real, 20 s of looper time.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Runs work that became due on the last pass, including anything the answer itself posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for about the given time, for work with nothing to wait on. */
    public static void settle(int millis) throws InterruptedException {
        // For example, 1000 gives 20 passes: 1 s real and 2 s of looper time. Under 50, no pass
        // runs and only the final idle does.
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The app's database helper is a static that outlives a test in Robolectric's sandbox (and the
     * backend's user ids start again at 1001): drop it so this test's app opens a database of its own.
     */
    public static void freshDatabase() throws ReflectiveOperationException {
        Field helper = DatabaseManager.class.getDeclaredField("mDbHelper");
        helper.setAccessible(true);
        // Closing first keeps the old helper's database from staying open once the static no
        // longer refers to it.
        if (helper.get(null) != null) {
            ((SQLiteOpenHelper) helper.get(null)).close();
        }
        helper.set(null, null);
    }

    /** Creates an e-mail account on the backend (as the sign-up form does), then signs out again. */
    public static void register(String email, String password, String dateOfBirth) throws InterruptedException {
        NewUser user = new NewUser();
        // This is the same auth source signIn passes as its first argument.
        user.authSrc = 65536;
        user.email = email;
        user.password = password;
        user.firstName = "Casey";
        user.dateOfBirth = dateOfBirth;
        Result result = new Result();
        AuthManager.Instance.createUser(user, result);
        result.await();
        // Leaves no session behind, so the steps that follow start signed out.
        AuthManager.Instance.logoutUserInternal();
    }

    /** Signs in with the e-mail account; returns the error code (0 on success). */
    public static int signIn(String email, String password) throws InterruptedException {
        Result result = new Result();
        AuthManager.Instance.loginUser(65536, email, password, result);
        return result.await();
    }

    /**
     * Returns the listener's error code, as signIn does.
     */
    public static int signInAnonymously() throws InterruptedException {
        Result result = new Result();
        AuthManager.Instance.loginAnonymousUser(result);
        return result.await();
    }

    /** An operation's outcome, waited for on the main looper. */
    public static final class Result implements OperationListener {
        /**
         * Null means no answer has come yet; await waits for it to be set.
         */
        public Integer code;
        public String message;

        @Override
        public void onOperationComplete(int errorCode, String errorMsg) {
            code = errorCode;
            message = errorMsg;
        }

        public int await() throws InterruptedException {
            // If no answer comes within the 10 s, code stays null and the unboxing on return
            // throws NullPointerException.
            settleUntil(() -> code != null);
            return code;
        }
    }
}
