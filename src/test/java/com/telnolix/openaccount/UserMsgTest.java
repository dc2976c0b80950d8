/*
 * Tests the my-info screen, UserMsgActivity, reached either from the user center or built
 * directly, against a local BackendServer with a logged-in user who has a real name. setUp
 * registers a content provider under the media authority that answers with whatever path
 * galleryPath holds at that moment, so the test steers each gallery pick by setting that field
 * before it delivers a result for PICKED. A photo source works only after answers has installed an
 * app for its intent. choose opens the chooser dialog and taps a source, and receiveResult then
 * hands the pick back as that app would. Uploads run off the main thread, so outcomes reported
 * later are awaited, while outcomes reported at once are asserted directly.
 */
package com.telnolix.openaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TabHost;

import com.jalrovex.core.AppConfig;
import com.telnolix.openaccount.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * My info: phone, name, risk rating from the assessment page, and a new photo shrunk and uploaded.
 * Native graphics make the real JPEG the backend checks; on Java 17 they need the test JVM started
 * with --add-opens=java.base/java.io=ALL-UNNAMED.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserMsgTest {

    /**
     * Any content URI under the media authority reaches the provider registered in setUp; this one
     * is only the data the pick result carries.
     */
    private static final String PICKED = "content://media/external/images/media/7";
    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = TestBackend.start();
    private BackendServer.User user;
    private UserMsgActivity msg;
    private String galleryPath;
    /**
     * Holds the last cursor the provider returned, so the test can check that the screen closed
     * it.
     */
    private Cursor answered;

    @Before
    public void setUp() throws Exception {
        user = TestBackend.logIn(server, "13800000031", "abc123");
        user.realName = "王五";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The gallery's media store answers the picked photo's file path.
        ContentProvider media = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                // A null path gives an empty cursor, the case where the gallery knows no file for
                // the pick.
                if (galleryPath != null) c.addRow(new Object[]{galleryPath});
                return answered = c;
            }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        ProviderInfo info = new ProviderInfo();
        info.authority = "media";
        // attachInfo binds the provider to the app context and runs its onCreate before it is
        // registered with the shadow resolver.
        media.attachInfo(app, info);
        ShadowContentResolver.registerProviderInternal("media", media);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void infoRiskAndGalleryPhoto() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentUserCenter center = (FragmentUserCenter) main.getSupportFragmentManager().findFragmentById(R.id.fragment_usercenter);
        // Waits for the first profile answer, which sets the photo URL that the info row passes
        // on.
        TestBackend.await(() -> !center.photoUrl.isEmpty());
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        center.photoView.getRootView().findViewById(R.id.usercenter_info).performClick();
        // Building the screen from the intent the info row started gives it the same extras a real
        // launch would.
        msg = Robolectric.buildActivity(UserMsgActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("13800000031", text(R.id.usercenter_set_phone));
        assertEquals("王五", text(R.id.usercenter_set_realname));
        assertEquals("未评估", text(R.id.usercenter_fengkong_state));

        // The assessment page reports its rating to the app, which shows it here.
        msg.findViewById(R.id.usercenter_fengkong).performClick();
        Intent web = shadowOf(msg).getNextStartedActivity();
        assertEquals("风险承受能力评估", web.getStringExtra("WEBPAGE_TITLE"));
        // The assessment page URL must carry the user's appId.
        assertTrue(web.getStringExtra("WEBPAGE_URL").contains("appId=" + user.appId));
        // The callback runs on the main thread here. Idling the looper afterwards lets the
        // reported rating reach the open info screen; code 2 is the rating WebTest shows as the
        // same text.
        Robolectric.buildActivity(WebActivity.class, web).setup().get().htmlCallBack(0, "2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("稳健型", text(R.id.usercenter_fengkong_state));

        // A 1200x900 photo from the gallery: shrunk to a square JPEG of at most 200 KB, shown, uploaded.
        File big = image("big.png", 1200, 900);
        // Seeded random pixels barely compress, so the source is sure to exceed the 200 KB limit
        // and the shrinking step has to act.
        assertTrue(big.length() > 200 * 1024);
        galleryPath = big.getPath();
        // Without an app for a pick intent the screen only shows a toast, as photoChecks shows, so
        // an app is installed first.
        answers(new Intent(Intent.ACTION_PICK).setType("image/*"));
        Intent pick = choose(R.id.choose_photo_pic);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The result's data is the content URI, which the screen resolves to a file path through
        // the registered provider.
        shadowOf(msg).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED)));
        TestBackend.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        File thumb = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo365_thumbnail.jpg");
        // The shrunk copy sits in the public DCIM folder beside the camera file. It must be at
        // most 200 KB and square, though the source was 4:3.
        assertTrue(thumb.length() <= 200 * 1024);
        BufferedImage sent = ImageIO.read(thumb);
        assertEquals(sent.getWidth(), sent.getHeight());
        assertNotNull(((ImageView) msg.findViewById(R.id.usercenter_photo)).getDrawable());
        // The server stores the upload under a .jpg icon path, which the center's reload then
        // turns into its photo URL.
        assertTrue(user.icon.endsWith(".jpg"));
        // The user center reloads and shows the new photo.
        TestBackend.await(() -> center.photoUrl.equals(server.getBaseUrl() + user.icon));
    }

    /** The camera's photo, and the checks: no SD card, no app, too big, not an image. */
    @Test
    public void photoChecks() throws Exception {
        // Built without an intent, since this test never goes through the user center.
        msg = Robolectric.buildActivity(UserMsgActivity.class).setup().get();
        // With storage removed, the camera source shows its SD-card toast and starts nothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        choose(R.id.choose_photo_camero);
        assertEquals("无法访问SD卡", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // With storage mounted but no app installed, each source reports that it found no app and
        // starts nothing.
        choose(R.id.choose_photo_camero);
        assertEquals("手机中未安装拍照应用.", ShadowToast.getTextOfLatestToast());
        choose(R.id.choose_photo_pic);
        assertEquals("手机中未安装相册应用", ShadowToast.getTextOfLatestToast());

        // The camera writes its photo to DCIM/photo365.jpg.
        answers(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        File shot = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "photo365.jpg");
        Intent capture = choose(R.id.choose_photo_camero);
        // The photo is written after the capture intent starts and before the result is delivered,
        // as a camera would. The screen reads this fixed path, so the result can carry null data.
        ImageIO.write(ImageIO.read(image("small.png", 120, 120)), "jpg", shot);
        shadowOf(msg).receiveResult(capture, Activity.RESULT_OK, null);
        TestBackend.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.icon.endsWith(".jpg"));

        answers(new Intent(Intent.ACTION_PICK).setType("image/*"));
        File huge = new File(app.getCacheDir(), "huge.jpg");
        try (RandomAccessFile f = new RandomAccessFile(huge, "rw")) {
            // setLength makes a file one byte over 5 MiB without writing any content. The size
            // check runs at once, so no wait is needed.
            f.setLength(5 * 1024 * 1024 + 1);
        }
        galleryPath = huge.getPath();
        shadowOf(msg).receiveResult(choose(R.id.choose_photo_pic), Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED)));
        assertEquals("图片尺寸不能超过5M", ShadowToast.getTextOfLatestToast());
        File text = new File(app.getCacheDir(), "note.jpg");
        // A small file with a .jpg name but text content passes the size check. It is refused
        // later, off the main thread, as an unsupported format.
        java.nio.file.Files.write(text.toPath(), "not a picture".getBytes());
        galleryPath = text.getPath();
        shadowOf(msg).receiveResult(choose(R.id.choose_photo_pic), Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED)));
        TestBackend.await(() -> "图片格式不支持".equals(ShadowToast.getTextOfLatestToast()));

        // A large file that is no picture, and a photo whose shrunk copy can't be written: both fail with a message.
        String failed = app.getString(R.string.friendly_error_toast);
        // The same file grown to 300 KB of zero bytes, past the 200 KB the shrinking targets, ends
        // in the friendly error toast instead of the format message.
        java.nio.file.Files.write(text.toPath(), new byte[300 * 1024]);
        shadowOf(msg).receiveResult(choose(R.id.choose_photo_pic), Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED)));
        TestBackend.await(() -> ShadowToast.getTextOfLatestToast().startsWith(failed));
        galleryPath = image("big.png", 1200, 900).getPath();
        File thumb = new File(shot.getParentFile(), "photo365_thumbnail.jpg");
        // mkdir returns false when anything already exists at the path, so a thumbnail left by an
        // earlier upload is deleted first. The directory then blocks the writing of the shrunk
        // copy.
        thumb.delete();
        assertTrue(thumb.mkdir());
        // The previous case left the same friendly toast as the latest one; resetting makes the
        // wait below see only a toast from this pick.
        ShadowToast.reset();
        shadowOf(msg).receiveResult(choose(R.id.choose_photo_pic), Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED)));
        TestBackend.await(() -> ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast().startsWith(failed));
        // The gallery knows no file for the pick.
        galleryPath = null;
        shadowOf(msg).receiveResult(choose(R.id.choose_photo_pic), Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED)));
        // With no row to read, the screen shows its toast at once, and it must still close the
        // cursor it got.
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        assertTrue(answered.isClosed());
    }

    /** Opens the photo chooser, taps one source and returns the intent it started. */
    private Intent choose(int source) {
        // The change-photo view opens a dialog, and the source button is looked up in the latest
        // dialog. The method returns null when the source started nothing.
        msg.findViewById(R.id.usercenter_changephote).performClick();
        ShadowDialog.getLatestDialog().findViewById(source).performClick();
        return shadowOf(msg).getNextStartedActivity();
    }

    /** Installs an app that answers the intent. */
    private void answers(Intent intent) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.photos";
        info.activityInfo.name = "com.example.photos.Pick";
        // Resolve info is registered per intent, so the camera and gallery intents each need their
        // own call. Without the call, a test sees the no-app toasts.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A noisy PNG, so that it does not pack small. */
    private File image(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // A fixed seed gives the same pixels on each run. At 1200x900, random RGB pixels are about
        // 3.2 MB raw, and PNG cannot pack them much.
        Random r = new Random(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, r.nextInt());
            }
        }
        File f = new File(app.getCacheDir(), name);
        ImageIO.write(img, "png", f);
        return f;
    }

    private String text(int id) {
        return MoneyJobs.text(msg, id);
    }
}
