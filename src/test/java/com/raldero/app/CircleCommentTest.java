/*
 * Tests posting comments through the comment dialog of a circle's detail screen. An empty text is
 * refused with a toast, and a text comment replaces the empty placeholder adapter. A picture from
 * the gallery picker or from the camera is attached before sending, and the comment saved on the
 * server then holds a link under the server's uploads path. Each picture is fetched from the stub
 * server and written to disk, so the app has a real image file to send. After each send the test
 * waits for the list to reload and reads the comment just below the single header.
 */
package com.raldero.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.previewlibrary.GPreviewActivity;
import com.raldero.app.activity.CircleInfoActivity;
import com.raldero.app.adapter.CircleCommentEmptyAdapter;
import com.raldero.app.bean.CircleComment;
import com.zalratec.ChoosePicsActivity;
import com.zalratec.ImageItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static com.raldero.app.CircleInfoTest.assertShows;
import static com.raldero.app.CircleInfoTest.openDetail;
import static com.raldero.app.CircleListTest.circleTab;
import static com.raldero.app.CircleListTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CircleCommentTest extends AppTestCase {

    /** The detail of circle 26 (comments 63 to 65), with its comment dialog open. */
    private CircleInfoActivity info;
    /**
     * The detail's comment list has one header, so comment counts are checked as 1 + n.
     */
    private ListView comments;
    /**
     * Taken from ShadowDialog right after the click, so no other dialog may open in between.
     */
    private Dialog input;

    /**
     * Opens circle 26, the first row of 大圈圈, once its comments have loaded, and shows the comment
     * dialog.
     */
    private void openCommentDialog() {
        info = openDetail(this, circleTab(this, signIn())[0], 0);
        comments = info.findViewById(R.id.listview);
        info.findViewById(R.id.tv_bottom_comment).performClick();
        input = ShadowDialog.getLatestDialog();
        assertTrue(input.isShowing());
    }

    /**
     * Checking the text and uploading happen in the app after this returns, so callers wait for a
     * toast or a reload.
     */
    private void send(String text) {
        ((EditText) input.findViewById(R.id.et_comment)).setText(text);
        input.findViewById(R.id.tv_send).performClick();
    }

    /**
     * Position 1 is the first comment under the header, and the tests read it as the one just
     * sent.
     */
    private CircleComment newest() {
        return (CircleComment) comments.getItemAtPosition(1);
    }

    /** Writes a picture served by the stub server (200 x 200) to a file. */
    private void writePicture(File file) throws IOException {
        // Uses a fresh OkHttpClient outside the app, and try-with-resources closes the response
        // once its bytes are written.
        Request get = new Request.Builder().url(server.url() + "/img/circle/1_1.png").build();
        try (Response response = new OkHttpClient().newCall(get).execute()) {
            Files.write(file.toPath(), response.body().bytes());
        }
    }

    @Test
    public void anEmptyCommentIsRefusedAndATextCommentReplacesTheEmptyRow() {
        ListView list = circleTab(this, signIn())[0];
        // circle 22, after the advertisment in third place, has no comments
        row(this, list, 3).findViewById(R.id.ll_body).performClick();
        // The detail is started by the activity that hosts the list, so its intent is read from
        // the list's context.
        info = follow((Activity) list.getContext(), CircleInfoActivity.class);
        comments = info.findViewById(R.id.listview);
        TextView title = info.findViewById(R.id.tv_title);
        // Waits on the title because the detail loads its data from the server after it opens.
        waitFor("the detail", () -> "推荐几本适合三岁宝宝的绘本".equals(title.getText().toString()));
        // With no comments, the adapter wrapped under the header adapter is the empty-row adapter.
        assertTrue(((HeaderViewListAdapter) comments.getAdapter()).getWrappedAdapter() instanceof CircleCommentEmptyAdapter);
        info.findViewById(R.id.tv_bottom_comment).performClick();
        input = ShadowDialog.getLatestDialog();
        send("");
        waitForToast("请输入评论内容");
        // A refused send leaves the dialog open for another try.
        assertTrue(input.isShowing());

        send("第一次自己吃饭真棒");
        // The count is 1 + 1 both with the empty row and with one comment, so the item type is
        // checked as well to tell the two apart.
        waitFor("the reload", () -> comments.getCount() == 1 + 1 && comments.getItemAtPosition(1) instanceof CircleComment);
        assertFalse(input.isShowing());
        assertEquals("第一次自己吃饭真棒", newest().getContent());
        // No picture was attached, so the comment's picture field holds an empty string.
        assertEquals("", newest().getPicture());
    }

    @Test
    public void aPictureFromTheGalleryOrTheCameraIsUploadedFirst() throws IOException {
        openCommentDialog();
        // the gallery picker (com.zalratec) returns its selection as an id-to-item map
        input.findViewById(R.id.iv_comment_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_photos).performClick();
        // The picker is started for a result, and its intent is kept so the result can be handed
        // back below.
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(ChoosePicsActivity.class.getName(), pick.getComponent().getClassName());
        // The num extra asks the picker for one picture.
        assertEquals(1, pick.getIntExtra("num", 0));
        ImageItem item = new ImageItem();
        item.imageId = "7";
        item.imagePath = new File(info.getCacheDir(), "gallery.png").getPath();
        // Writes a real image to the path the item names, so the app has an actual file there to
        // send.
        writePicture(new File(item.imagePath));
        HashMap<String, ImageItem> datas = new HashMap<>();
        datas.put(item.imageId, item);
        // Delivers the selection under the datas extra, keyed by image id, after which the dialog
        // shows the chosen picture.
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("datas", datas));
        assertTrue(input.findViewById(R.id.pic_image).isShown());
        // with a picture the text is checked before any upload
        ShadowToast.reset();
        send("");
        waitForToast("请输入评论内容");
        send("相册里的照片");
        // Circle 26 has three seeded comments, so the list reaches 1 header + 4 rows once the new
        // comment is saved and the list reloads.
        waitFor("the reload", () -> comments.getCount() == 1 + 4);
        assertEquals("相册里的照片", newest().getContent());
        // The saved picture is a link on the stub server under its uploads path, not the local
        // file.
        assertTrue(newest().getPicture().startsWith(server.url() + "/uploads/"));

        // the camera (as on a phone with its storage mounted) writes to the file it is given
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The test keeps clicking inside the same input dialog, so the detail is expected to show
        // that dialog again.
        info.findViewById(R.id.tv_bottom_comment).performClick();
        input.findViewById(R.id.iv_comment_picture).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_camera).performClick();
        // The camera intent carries the output file URI in EXTRA_OUTPUT; the test writes the
        // picture there and returns RESULT_OK with no data.
        Intent capture = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        writePicture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(capture, Activity.RESULT_OK, null);
        send("刚拍的照片");
        // Five comments now sit under the header.
        waitFor("the reload", () -> comments.getCount() == 1 + 5);
        assertEquals("刚拍的照片", newest().getContent());
        assertTrue(newest().getPicture().startsWith(server.url() + "/uploads/"));
        // a comment's picture opens the preview
        row(this, comments, 1).findViewById(R.id.iv_pic).performClick();
        // A single picture shows no i/n counter, so the expected place is empty.
        assertShows(this, follow(info, GPreviewActivity.class), newest().getPicture(), "");
    }
}
