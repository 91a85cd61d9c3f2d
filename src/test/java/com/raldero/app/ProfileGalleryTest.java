/*
 * Robolectric test of the photo picker opened from the editor's avatar dialog, covering the album
 * list, a selection capped at one photo, and the large-photo view. Photos are put in the fake
 * gallery with ProfileTest.photo, which keeps rows newest first, before the Mine tab is opened.
 */
package com.raldero.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldero.app.activity.UserEditActivity;
import com.zalratec.BigPhotoAcitivity;
import com.zalratec.ChoosePicsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ProfileGalleryTest extends ProfileTest {

    @Test
    public void pickerShowsTheAlbumsCapsTheSelectionAndShowsItBig() throws Exception {
        photo("Camera", 40, 30);
        photo("WeiXin", 20, 20);
        // Gallery rows are newest first, so in the Camera album this 1000×1000 photo is grid cell
        // 0 and the 40×30 one is cell 1.
        photo("Camera", 1000, 1000);
        UserEditActivity edit = editProfile(mineTab());
        click(edit, R.id.ll_avatar);
        clickInDialog(R.id.tv_photos);
        ChoosePicsActivity chooser = forResult(edit, ChoosePicsActivity.class);
        GridView grid = chooser.findViewById(R.id.activity_photo_choose_gv);
        assertEquals(3, grid.getCount());

        click(chooser, R.id.activity_choose_pic_alow);
        ListView albums = chooser.findViewById(R.id.pic_lists_lv);
        // The album list has three rows for two albums, and row 1 is Camera.
        assertEquals(3, albums.getCount());
        click(albums.getChildAt(1));
        assertEquals("Camera", text(chooser, R.id.tv_choose_pics_bucket_title));
        assertEquals(2, grid.getCount());

        click(grid.getChildAt(0).findViewById(R.id.button_photo_hollow2));
        assertEquals("1/1", text(chooser, R.id.activity_choose_pic_upload_count));
        // A tick past the limit only raises a toast, and the count stays at 1/1.
        click(grid.getChildAt(1).findViewById(R.id.button_photo_hollow2));
        waitForToast("选中照片数量已达上限");
        assertEquals("1/1", text(chooser, R.id.activity_choose_pic_upload_count));

        click(grid.getChildAt(0).findViewById(R.id.image2));
        BigPhotoAcitivity big = forResult(chooser, BigPhotoAcitivity.class);
        assertEquals(View.VISIBLE, big.findViewById(R.id.choose_iv).getVisibility());
        // the large square photo is read at no more than the screen's width
        ViewGroup pages = big.findViewById(R.id.vp);
        for (int i = 0; i < pages.getChildCount(); i++) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) pages.getChildAt(i)).getDrawable()).getBitmap();
            assertTrue(shown.getWidth() <= big.getResources().getDisplayMetrics().widthPixels);
        }
        click(big, R.id.activity_choose_bigphoto_back);
        click(grid.getChildAt(1).findViewById(R.id.image2));
        big = forResult(chooser, BigPhotoAcitivity.class);
        // The big view of an unselected photo hides the tick, and choosing it while the limit is
        // reached gives a toast naming the one-photo cap.
        assertEquals(View.GONE, big.findViewById(R.id.choose_iv).getVisibility());
        click(big, R.id.choose);
        waitForToast("最多选择1张照片");
    }
}
