package com.raldero.app;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.base.AppBus;
import com.base.DataCenter;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.NewUserActivity;
import com.raldero.app.activity.UserEditActivity;
import com.raldero.app.events.RefreshUserInfoEvent;
import com.squareup.otto.Subscribe;
import com.zalratec.AlbumHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the profile tests share: the Mine tab, clicks, wheels, results and the phone's gallery. */
public abstract class ProfileTest extends AppTestCase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void emptyGallery() {
        Gallery.photos.clear();
    }

    /** Signs in, lets Home's own loads (user, exam types) arrive, passes the guide and shows the Mine tab. */
    protected HomeActivity mineTab() {
        HomeActivity home = refreshed(this::signIn);
        waitFor("the exam types", () -> DataCenter.examArray.size() == 2);
        click(follow(home, NewUserActivity.class), R.id.tv_start);
        click(home, R.id.rl_home_mine);
        return home;
    }

    /** The profile editor, opened from the Mine tab. */
    protected UserEditActivity editProfile(HomeActivity home) {
        click(home, R.id.ll_info);
        return follow(home, UserEditActivity.class);
    }

    /** Takes the step, then waits for the user refresh that it leads to. */
    protected <T> T refreshed(Supplier<T> step) {
        boolean[] refreshed = {false};
        Object listener = new Object() {
            @Subscribe
            public void refreshed(RefreshUserInfoEvent event) {
                refreshed[0] = true;
            }
        };
        AppBus.getInstance().register(listener);
        try {
            T result = step.get();
            waitFor("the user refreshed", () -> refreshed[0]);
            return result;
        } finally {
            AppBus.getInstance().unregister(listener);
        }
    }

    protected void click(Activity screen, int id) {
        click(screen.findViewById(id));
    }

    protected Void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return null;
    }

    /** Clicks the view of the latest dialog that shows this text. */
    protected void clickText(String text) {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        click(found.get(0));
    }

    protected void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void clickInDialog(int id) {
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Drags the wheel by whole items (positive: to later items) and lets go, as a finger would. */
    protected void drag(View wheel, int items) {
        int dy = -items * wheel.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 100 + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /** Opens the screen that {@code from} started for a result last. */
    protected <T extends Activity> T forResult(Activity from, Class<T> type) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return open(type, started.intent);
    }

    /** Hands what the finished screen {@code to} set as its result back to {@code from}. */
    protected void returnResult(Activity from, Activity to) {
        assertTrue(to.isFinishing());
        shadowOf(from).receiveResult(to.getIntent(), shadowOf(to).getResultCode(), shadowOf(to).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes a small photo file and adds it to the phone's gallery in the given album. */
    protected void photo(String album, int width, int height) throws IOException {
        File file = tmp.newFile();
        writePhoto(file, width, height);
        if (Gallery.photos.isEmpty()) {
            Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // the app's album cache is read when its process starts, after the photos were taken
        AlbumHelper.getHelper().init(RuntimeEnvironment.getApplication());
        AlbumHelper.getHelper().getImagesBucketList(true);
    }

    protected static final int PHOTO_COLOUR = 0xff3366cc;

    /** Writes a small one-colour PNG photo, as a camera would. */
    protected static void writePhoto(File file, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(PHOTO_COLOUR);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** MediaStore's images table as a phone's gallery holds it: one row per photo file, newest first. */
    public static class Gallery extends ContentProvider {
        static final List<ContentValues> photos = new ArrayList<>();

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            values.put(MediaStore.Images.Media._ID, photos.size() + 1);
            photos.add(0, values);
            return Uri.withAppendedPath(uri, values.getAsString(MediaStore.Images.Media._ID));
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues photo : uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? photos : new ArrayList<ContentValues>()) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = photo.get(projection[i]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
