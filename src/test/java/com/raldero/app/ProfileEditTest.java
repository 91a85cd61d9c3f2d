/*
 * Robolectric tests of the profile editor opened from the Mine tab, covering the nickname, an
 * avatar taken from the gallery or the camera and then cut, and the region wheels, followed by
 * saving. Each test drives the screens through ProfileTest's helpers. Every click idles the main
 * looper. forResult opens a screen that was started for a result, and returnResult hands that
 * screen's result back. drag moves a wheel by whole items. After the save finishes the editor, the
 * results are checked on the editor, on HomeActivity and in DataCenter's user.
 */
package com.raldero.app;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.base.DataCenter;
import com.base.view.wheelview.WheelView;
import com.raldero.app.activity.HomeActivity;
import com.raldero.app.activity.UserEditActivity;
import com.zalratec.ChoosePicsActivity;
import com.zalratec.ImageItem;
import com.zalratec.cut.PicCutActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileEditTest extends ProfileTest {

    @Test
    public void editedProfileIsSavedAndShownOnTheMineTab() throws Exception {
        // Puts one 60×40 photo in the Camera album before the app reads its album cache, so it
        // becomes the first cell of the picker's grid below.
        photo("Camera", 60, 40);
        HomeActivity home = mineTab();
        UserEditActivity edit = editProfile(home);
        EditText nickname = edit.findViewById(R.id.et_nickname);
        // The saved nickname shows first, and submitting an empty one gives the toast asking for a
        // user name before a new name is typed.
        assertEquals("小宝妈妈", nickname.getText().toString());
        nickname.setText("");
        click(edit, R.id.tv_submit);
        waitForToast("请输入用户名");
        nickname.setText("豆豆妈妈");

        // The avatar dialog's gallery entry starts the picker for a result. Ticking the first
        // cell's hollow button selects the only photo, and confirming returns it to the editor,
        // which then starts the cut screen for a result.
        click(edit, R.id.ll_avatar);
        clickInDialog(R.id.tv_photos);
        ChoosePicsActivity chooser = forResult(edit, ChoosePicsActivity.class);
        GridView grid = chooser.findViewById(R.id.activity_photo_choose_gv);
        click(grid.getChildAt(0).findViewById(R.id.button_photo_hollow2));
        click(chooser, R.id.activity_choose_pic_confirm);
        returnResult(edit, chooser);
        PicCutActivity cut = forResult(edit, PicCutActivity.class);
        click(cut, R.id.cut_finish_btn);
        // The cut result carries the saved image's path in its "image" extra. The 60×40 photo
        // comes back as a 250×250 square, so the cut enlarges as well as crops.
        Bitmap square = BitmapFactory.decodeFile(shadowOf(cut).getResultIntent().getStringExtra("image"));
        assertEquals(250, square.getWidth());
        assertEquals(250, square.getHeight());
        returnResult(edit, cut);

        click(edit, R.id.ll_location);
        Dialog regions = locationDialog();
        // One item on from the saved province is 上海市. whenFilled then waits for its districts and
        // moves the district wheel to item 1, which is 徐汇区.
        drag(regions.findViewById(R.id.wv_province), 1);
        whenFilled(regions.findViewById(R.id.wv_district), "上海市's districts");
        clickInDialog(R.id.ll_dialog_time_ok);
        // The location text joins province, city and district with spaces.
        assertEquals("上海市 上海市 徐汇区", text(edit, R.id.tv_location));

        click(edit, R.id.tv_submit);
        // Submitting finishes the editor once the save is done, and only then are Home's nickname,
        // the stored address and the uploaded avatar URL checked.
        waitFor("the profile saved", edit::isFinishing);
        assertEquals("豆豆妈妈", text(home, R.id.tv_nickname));
        assertEquals("上海市 上海市 徐汇区", DataCenter.user.getUser().getAddr_zh_name());
        assertTrue(DataCenter.user.getUser().getAvatar().startsWith(server.url() + "/uploads/"));
        ImageView avatar = home.findViewById(R.id.riv_avatar);
        // Home's avatar is polled until it is a bitmap in PHOTO_COLOUR, the single colour
        // writePhoto fills every photo with, so the avatar shown is the new photo.
        waitFor("the new avatar", () -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(10, 10) == PHOTO_COLOUR);
    }

    @Test
    public void cameraPhotoIsCutAndUploadedForTheAvatar() throws Exception {
        UserEditActivity edit = editProfile(mineTab());
        // The camera path is run with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a capture that is given up writes no file: nothing to cut
        click(edit, R.id.ll_avatar);
        clickInDialog(R.id.tv_camera);
        IntentForResult capture = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        // After the cancel, the next started screen is still the capture intent, not the cut
        // screen.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(edit).getNextStartedActivity().getAction());

        click(edit, R.id.ll_avatar);
        clickInDialog(R.id.tv_camera);
        capture = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The app names its output file in EXTRA_OUTPUT. The test writes a 1000×1000 photo there
        // and returns RESULT_OK with no data, so the app must find the photo by that path.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()), 1000, 1000);
        shadowOf(edit).receiveResult(capture.intent, Activity.RESULT_OK, null);
        PicCutActivity cut = forResult(edit, PicCutActivity.class);
        // The cut screen is handed an ImageItem whose imagePath is exactly that output file.
        assertEquals(output.getPath(), ((ImageItem) cut.getIntent().getSerializableExtra("image")).imagePath);
        // a large square photo is cut from a copy read at half its size
        assertEquals(500, ((BitmapDrawable) ((ImageView) cut.findViewById(R.id.civ)).getDrawable()).getBitmap().getWidth());
        click(cut, R.id.cut_finish_btn);
        returnResult(edit, cut);
        click(edit, R.id.tv_submit);
        waitFor("the profile saved", edit::isFinishing);
        assertTrue(DataCenter.user.getUser().getAvatar().startsWith(server.url() + "/uploads/"));
        // Only the avatar changed, so the nickname is still the saved one.
        assertEquals("小宝妈妈", DataCenter.user.getUser().getNickname());
    }

    @Test
    public void provinceWithCachedCitiesShowsTheDistrictsOfItsFirstCity() {
        UserEditActivity edit = editProfile(mineTab());
        String saved = text(edit, R.id.tv_location);
        tapRegionWithNoProvinces(edit);

        // Cancelling the dialog, and then confirming it untouched, must close it and leave the
        // location text as it was.
        click(edit, R.id.ll_location);
        locationDialog();
        clickInDialog(R.id.ll_dialog_time_cancel);
        click(edit, R.id.ll_location);
        Dialog regions = locationDialog();
        clickInDialog(R.id.ll_dialog_time_ok);
        assertFalse(regions.isShowing());
        assertEquals(saved, text(edit, R.id.tv_location));

        click(edit, R.id.ll_location);
        regions = locationDialog();
        WheelView province = regions.findViewById(R.id.wv_province);
        WheelView district = regions.findViewById(R.id.wv_district);
        // 广东省 is passed on to 浙江省 before its cities arrive: they are only kept
        drag(province, 2);
        drag(province, 1);
        whenFilled(district, "杭州市's districts");
        // From 浙江省 (the saved province +3), one item back is 广东省 (+2). Its cities arrived while it
        // was passed over, so its districts are those of its first city, 广州市.
        drag(province, -1);
        whenFilled(district, "广州市's districts");
        clickInDialog(R.id.ll_dialog_time_ok);
        // 广州市 is the first city, and 越秀区 is district item 1, which whenFilled moved to.
        assertEquals("广东省 广州市 越秀区", text(edit, R.id.tv_location));
    }

    /** The location dialog, once the saved region has been looked up in its wheels. */
    private Dialog locationDialog() {
        // The dialog counts as ready only when it is showing, has a district wheel, and that wheel
        // stands at item 3, where the saved region's district lies.
        waitFor("the saved region", () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            WheelView district = dialog.findViewById(R.id.wv_district);
            return dialog.isShowing() && district != null && district.getCurrentItem() == 3;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Drags the wheel on by one item as soon as it has items. */
    private void whenFilled(WheelView wheel, String what) {
        // Each poll drags again, so a drag made before the items arrive is simply repeated, and
        // polling stops as soon as the wheel rests on item 1.
        waitFor(what, () -> {
            drag(wheel, 1);
            return wheel.getCurrentItem() == 1;
        });
    }
}
