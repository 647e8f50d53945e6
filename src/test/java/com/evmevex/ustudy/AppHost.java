package com.evmevex.ustudy;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evmevex.ustudy.global.Constants;
import com.evmevex.ustudy.global.audio.AudioService;
import com.evmevex.ustudy.model.books.ChangeBooksInfo;
import com.evmevex.ustudy.server.StubServer;
import com.evmevex.ustudy.ui.home.activity.MainActivity;
import com.evmevex.ustudy.ui.home.adapter.HomeBookGridAdapter;
import com.evmevex.ustudy.ui.login.activtity.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.file.Paths;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Host set-up that a device gives the app and Robolectric does not, and the steps that every job's
 * test takes: the backend stand-in, the app's own AudioService for bindService, clip lengths, the
 * microphone, permissions; logging in through LoginActivity and following the screens the app starts.
 */
public final class AppHost {
    public static final String STUDENT = "320102201501010011";
    public static final String STUDENT_PASSWORD = "123456";
    public static final String TEACHER = "320102198001010022";
    public static final String TEACHER_PASSWORD = "654321";

    private AppHost() {
    }

    /** Call from each test's @Before: Robolectric gives every test a fresh app. */
    public static void setUp() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                Robolectric.setupService(AudioService.class).onBind(new Intent(app, AudioService.class)));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        microphone(true);
    }

    /** Feeds the microphone a 440 Hz tone (a voice) or silence (a miss). */
    public static void microphone(boolean voice) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                for (int i = 0; i < size; i++, sample++) {
                    buffer[offset + i] = voice ? (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0)) : 0;
                }
                return size;
            }

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean isBlocking) {
                short[] shorts = new short[size / 2];
                readInShortArray(shorts, 0, shorts.length, isBlocking);
                for (int i = 0; i < shorts.length; i++) {
                    buffer[offset + 2 * i] = (byte) shorts[i];
                    buffer[offset + 2 * i + 1] = (byte) (shorts[i] >> 8);
                }
                return shorts.length * 2;
            }
        });
    }

    /** Keeps frames from moving the test clock past a recording window, as a device's clock does not jump. */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Starts the app's launcher screen, logs in with the ID number and password, and opens MainActivity. */
    public static MainActivity logIn(String idNumber, String password) throws InterruptedException {
        return next(tapLogIn(idNumber, password), MainActivity.class);
    }

    /** Fills in the login screen and taps 登录; the main screen is not built yet. */
    public static LoginActivity tapLogIn(String idNumber, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(idNumber);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(true);
        click(login.findViewById(R.id.btn_login));
        return login;
    }

    public static MainActivity logInStudent() throws InterruptedException {
        return logIn(STUDENT, STUDENT_PASSWORD);
    }

    /** Makes the book of that name the current one, as a tap on its cover in the home tab's book grid does. */
    public static void chooseBook(MainActivity main, String name) throws InterruptedException {
        TextView current = main.findViewById(R.id.tv_student_current_book_name);
        RecyclerView books = main.findViewById(R.id.rv_books);
        assertTrue(waitFor(() -> books.getChildCount() > 0));
        if (!name.contentEquals(current.getText())) {
            // the grid shows covers only: the book's cover is found by the book's name
            List<ChangeBooksInfo.Book> data = ((HomeBookGridAdapter) books.getAdapter()).getData();
            int position = 0;
            while (!name.equals(data.get(position).name)) position++;
            click(books.getLayoutManager().findViewByPosition(position));
            assertTrue(waitFor(() -> name.contentEquals(current.getText())));
        }
    }

    /** Taps a view; the app drops a tap within a second of the previous one (CommonTools.isFastClick1000). */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(1000);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** Idles the main thread (answers come back on RxJava io threads) until the condition holds, ten seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** The intent of the next screen that the activity starts, waiting for network answers. */
    public static Intent nextIntent(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull(from.getClass().getSimpleName() + " started no screen", next[0]);
        return next[0];
    }

    /** Builds the next screen from the intent that the app started; it must be of the given class. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) throws InterruptedException {
        Intent intent = nextIntent(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(expected, intent).setup().get();
        idle();
        return activity;
    }

    /** Hands the result of a screen that finished to the screen (or its fragment) that started it for one. */
    public static void back(Activity to, Activity finished) {
        org.junit.Assert.assertTrue(finished.getClass().getSimpleName() + " did not finish", finished.isFinishing());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idle();
    }

    /**
     * Keeps the external files folder that the app's Constants took when first used in this JVM, as
     * a device keeps its storage; Robolectric gives each test a new one (FileProvider needs them to match).
     */
    public static void keepStorage() {
        String root = Constants.ROOT_FILE_PATH;
        ShadowEnvironment.setExternalStoragePublicDirectory(Paths.get(root.substring(0, root.indexOf("/Android/data/"))));
    }

    /** Lets the app's clock run for that long, as a device's does: frames lay out new views, delayed posts run. */
    public static void elapse(long millis) {
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /**
     * What a device's fresh process gives and one test JVM does not: utilcode points at this test's app (not the
     * first test's), and the EventBus holds none of the earlier tests' screens.
     */
    public static void freshProcess() throws ReflectiveOperationException {
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication());
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }
}
