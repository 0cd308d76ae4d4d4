/*
 * Robolectric tests for the stylist's works management and personal introduction screens. Each
 * screen is reached by logging in, opening the main screen's me tab and tapping an entry. Each
 * test acts through taps, typing and dialogs, then checks both the screen and the records exposed
 * as staff and server.data, so the server side is verified as well as the view. Photo flows go
 * through the select dialog: takePicture answers the camera or album request with a PNG written on
 * the spot, and cameraAcrossRecreation first rebuilds the screen from its saved state.
 * grantPictures runs before a picture button is tapped wherever the request is expected to start.
 */
package com.elritia.hairdress.design.works;

import static com.elritia.hairdress.design.works.HairStyleTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.personalcenter.aty.DisplayImageFullActivity;
import com.elritia.hairdress.design.personalcenter.aty.introduce.EditPersonIntroductActivity;
import com.elritia.hairdress.design.personalcenter.aty.introduce.IntroductPersonalActivity;
import com.elritia.hairdress.design.personalcenter.aty.product.ProductManageActivity;
import com.elritia.hairdress.design.personalcenter.aty.product.PublishWorksActivity;
import com.elritia.hairdress.server.ServerData.Img;
import com.elritia.hairdress.server.ServerData.Work;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Works (作品管理) and the introduction (个人介绍), both opened from the me tab, with their picture flows. */
public class WorksTest extends AppTestBase {

    /**
     * Opens the screens with the same taps a user makes; the activity returned is the one the
     * entry tap started, which callers then check by type.
     */
    private Activity fromMeTab(int entry) {
        loggedIn();
        Activity main = start(MainDesignActivity.class);
        click(main, R.id.tv_tabMine);
        click(main, entry);
        return next();
    }

    /**
     * Counts what the adapter holds, not what is laid out on screen, so rows below the visible
     * part of the grid still count.
     */
    private static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /** Writes a small one-colour PNG, as a camera or the album would leave it. */
    private static File image(File file, int color) throws Exception {
        // The camera's output path can point into a folder that does not exist yet, so the parents
        // are created first.
        file.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // Closing the stream before returning makes sure the whole PNG is on disk before the app
        // reads it.
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Picks 拍照 (1) or 从手机相册选择 (2) in the select dialog and answers the started request with a new image. */
    private void takePicture(Activity screen, int choice, int color) throws Exception {
        ((TextView) dialog().findViewById(choice == 1 ? R.id.tv_select1 : R.id.tv_select2)).performClick();
        // Lets the click's work run so that the started request can be taken with nextIntent.
        idle();
        Intent request = nextIntent();
        Intent answer = null;
        // For the camera, the result carries no data: the app reads the file it named in
        // EXTRA_OUTPUT. For that reason the test writes the image there itself and leaves answer
        // null.
        if (choice == 1) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // fileprovider .../meifa/... -> SD/meifa/...
            // The Uri's path is joined under the SD root, so a path like /meifa/a.jpg becomes
            // SD/meifa/a.jpg.
            image(new File(Tools.getSDPath(), out.getPath()), color);
        } else {
            assertEquals(Intent.ACTION_PICK, request.getAction());
            // The album answers with a file Uri in the cache folder. Putting the colour in the
            // name gives each colour its own file.
            answer = new Intent().setData(Uri.fromFile(image(new File(app().getCacheDir(), "album" + color + ".png"), color)));
        }
        // The result is matched to the request, so the screen's own result handling runs just as
        // it would for a real reply.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, answer);
        idle();
    }

    private void grantPictures() {
        // Without mounted storage and these three grants, the app's picture paths could stop at a
        // check before any request is started.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void worksGridIsPagedAndACoverOpensThatPictureFull() {
        Activity works = fromMeTab(R.id.linear_zpgl);
        assertTrue(works instanceof ProductManageActivity);
        RecyclerView grid = works.findViewById(R.id.recycler_productManage);
        // The first load shows one page of 10. Loading more brings the remaining 3 of the 13
        // works, for 13 rows in all.
        waitFor(() -> count(works, R.id.recycler_productManage) == 10);
        assertEquals(staff.works.get(1).name, text(row(grid, 1), R.id.tv_hairStyle));
        HairStyleTest.loadMore(grid, works.findViewById(R.id.xRefreshLayout));
        waitFor(() -> count(works, R.id.recycler_productManage) == 13);
        assertEquals(staff.works.get(12).name, text(row(grid, 12), R.id.tv_hairStyle));

        // Row 11 came from the second page. Seeing index 11 in the pager shows that the photo list
        // spans every page loaded so far.
        row(grid, 11).findViewById(R.id.img_work).performClick();
        Activity full = next();
        assertTrue(full instanceof DisplayImageFullActivity);
        assertEquals(11, ((ViewPager) full.findViewById(R.id.vp_photos)).getCurrentItem());
        // Only the end of the string is compared, since the photo entries may carry a prefix
        // before the server path.
        assertTrue(full.getIntent().getStringArrayListExtra("photos").get(11).endsWith(staff.works.get(11).cover));
    }

    @Test
    public void publishAWorkWithAnAlbumPhotoAndItHeadsTheGrid() throws Exception {
        Activity works = fromMeTab(R.id.linear_zpgl);
        waitFor(() -> count(works, R.id.recycler_productManage) == 10);
        click(works, R.id.tv_publish);
        Activity publish = next();
        assertTrue(publish instanceof PublishWorksActivity);
        grantPictures();
        click(publish, R.id.img_getPic);
        // Choice 2 is the album; the red PNG becomes the work's picture.
        takePicture(publish, 2, Color.RED);
        // The picture frame becomes visible only once the picked image has been taken in.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.frl_img).getVisibility());
        type(publish, R.id.edt_content, "夏日清爽短发");
        click(publish, R.id.tv_publish);
        waitFor(() -> "上传成功".equals(toast()));

        finishInto(publish, works);
        RecyclerView grid = works.findViewById(R.id.recycler_productManage);
        // The new work must come back first in the grid after returning. The stored list also
        // holds it at index 0.
        waitFor(() -> "夏日清爽短发".equals(text(row(grid, 0), R.id.tv_hairStyle)));
        Work w = staff.works.get(0);
        assertEquals("夏日清爽短发", w.name);
        // The cover must be a path the server received as an upload, not a path on the device.
        assertTrue(server.data.images.containsKey(w.cover));
    }

    @Test
    public void editSelectAndDeleteWorks() {
        Activity works = fromMeTab(R.id.linear_zpgl);
        RecyclerView grid = works.findViewById(R.id.recycler_productManage);
        waitFor(() -> count(works, R.id.recycler_productManage) == 10);
        // The ids are taken before any deletion, because deleting rows changes which work sits at
        // each position.
        List<String> gone = List.of(staff.works.get(0).id, staff.works.get(2).id);
        click(works, R.id.tv_right);
        assertEquals("确定", text(works, R.id.tv_right));
        // Deleting 2 before 0 keeps the second target in place. If 0 went first, the old row 2
        // would move to position 1.
        for (int i : new int[]{2, 0}) {
            row(grid, i).findViewById(R.id.img_delete).performClick();
            idle();
            dialog().findViewById(R.id.tv_sure).performClick();
            idle();
        }
        // The grid drops from 10 to 8 while still in edit mode. The server list is checked only
        // after the second tap on the right button.
        assertEquals(8, count(works, R.id.recycler_productManage));
        click(works, R.id.tv_right);
        waitFor(() -> "图片编辑成功".equals(toast()));
        assertEquals("编辑", text(works, R.id.tv_right));
        // The 13 works minus the 2 deleted leave 11.
        assertEquals(11, staff.works.size());
        for (Work w : staff.works) assertFalse(gone.contains(w.id));
    }

    @Test
    public void publishNeedsACaptionAndAPhoto() {
        Activity works = fromMeTab(R.id.linear_zpgl);
        click(works, R.id.tv_publish);
        Activity publish = next();
        click(publish, R.id.tv_publish);
        // This is read without waiting, so the caption check happens before any request. The
        // caption is checked before the photo.
        assertEquals("请填写内容", toast());
        type(publish, R.id.edt_content, "没有图片");
        click(publish, R.id.tv_publish);
        assertEquals("请添加要发布的的作品图片", toast());
        assertFalse(publish.isFinishing());
        // Neither refused tap adds a work, so the count stays at 13.
        assertEquals(13, staff.works.size());
    }

    @Test
    public void introductionShowsTextAndPhotosAndEditSavesTheChange() throws Exception {
        Activity intro = fromMeTab(R.id.linear_grjs);
        assertTrue(intro instanceof IntroductPersonalActivity);
        waitFor(() -> staff.introduction.equals(text(intro, R.id.tv_introduct)));
        assertEquals(2, count(intro, R.id.recycler_photo));
        // The second photo is kept because row 0, the first photo, is deleted later; afterwards
        // the kept one should lead the list.
        String kept = staff.introImgs.get(1).filepath;

        click(intro, R.id.tv_edit);
        Activity edit = next();
        assertTrue(edit instanceof EditPersonIntroductActivity);
        assertEquals(staff.introduction, text(edit, R.id.edt_info));
        grantPictures();
        click(edit, R.id.tv_addPhoto);
        takePicture(edit, 2, Color.GREEN);
        // The album photo makes 2 seed photos plus 1; the camera photo below makes 4. Deleting row
        // 0 then leaves 3.
        waitFor(() -> count(edit, R.id.recycler_photo) == 3);
        click(edit, R.id.tv_addPhoto);
        takePicture(edit, 1, Color.BLUE);
        waitFor(() -> count(edit, R.id.recycler_photo) == 4);
        row(edit.findViewById(R.id.recycler_photo), 0).findViewById(R.id.img_del).performClick();
        idle();
        dialog().findViewById(R.id.tv_sure).performClick();
        idle();
        assertEquals(3, count(edit, R.id.recycler_photo));
        type(edit, R.id.edt_info, "专注短发设计十年");
        click(edit, R.id.tv_right);
        waitFor(() -> "设置成功".equals(toast()));

        finishInto(edit, intro);
        waitFor(() -> "专注短发设计十年".equals(text(intro, R.id.tv_introduct)));
        assertEquals(3, count(intro, R.id.recycler_photo));
        List<String> paths = new ArrayList<>();
        for (Img i : staff.introImgs) paths.add(i.filepath);
        // The list after saving is the kept seed photo first, then the two new photos in the order
        // they were added.
        assertEquals(kept, paths.get(0));
        // Each new photo must have been uploaded under the introduction path and stored by the
        // server, not saved as a device path.
        assertTrue(paths.get(1).startsWith("/upload/introduction/") && server.data.images.containsKey(paths.get(1)));
        assertTrue(paths.get(2).startsWith("/upload/introduction/") && server.data.images.containsKey(paths.get(2)));
    }

    @Test
    public void introductionAllowsFivePhotosAndNeedsText() {
        // Adds 3 photos to the 2 already there, reaching the limit of 5.
        for (int i = 3; i <= 5; i++) staff.introImgs.add(new Img("i" + i, "/seed/intro/" + i + ".png"));
        String before = staff.introduction;
        Activity intro = fromMeTab(R.id.linear_grjs);
        waitFor(() -> count(intro, R.id.recycler_photo) == 5);
        click(intro, R.id.tv_edit);
        Activity edit = next();
        click(edit, R.id.tv_addPhoto);
        // At 5 photos, tapping add only shows the limit toast, checked right away.
        assertEquals("图片不可超过5张", toast());
        // Two spaces must count as no text, so the app has to trim before its emptiness check.
        type(edit, R.id.edt_info, "  ");
        click(edit, R.id.tv_right);
        assertEquals("请输入个人介绍内容", toast());
        assertFalse(edit.isFinishing());
        // The refused save leaves the stored introduction as it was.
        assertEquals(before, staff.introduction);
    }

    /** Picks 拍照; while the camera runs the screen is destroyed and made again from its saved state, and the new one gets the photo. */
    private Activity cameraAcrossRecreation(Activity screen, int color) throws Exception {
        ((TextView) dialog().findViewById(R.id.tv_select1)).performClick();
        idle();
        Intent request = nextIntent();
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The file is written before the screen is rebuilt, as a camera would have finished
        // writing it.
        image(new File(Tools.getSDPath(), out.getPath()), color);
        Bundle state = new Bundle();
        // onSaveInstanceState is protected, so it is called by reflection to capture exactly what
        // the screen saves.
        Method save = Activity.class.getDeclaredMethod("onSaveInstanceState", Bundle.class);
        save.setAccessible(true);
        save.invoke(screen, state);
        // The new instance gets the same intent and the saved bundle, so only what the screen
        // saved carries over to it.
        Activity again = Robolectric.buildActivity(screen.getClass(), screen.getIntent()).setup(state).get();
        // The result reaches the new instance with no data. It can find the photo only through the
        // output path it restored from the bundle.
        shadowOf(again).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        return again;
    }

    @Test
    public void introductionCameraPhotoArrivesAfterTheEditorWasRecreated() throws Exception {
        Activity intro = fromMeTab(R.id.linear_grjs);
        waitFor(() -> count(intro, R.id.recycler_photo) == 2);
        click(intro, R.id.tv_edit);
        Activity edit = next();
        grantPictures();
        click(edit, R.id.tv_addPhoto);
        Activity again = cameraAcrossRecreation(edit, Color.BLUE);
        // The 2 seed photos plus the camera photo make 3, counted on the rebuilt editor.
        waitFor(() -> count(again, R.id.recycler_photo) == 3);
    }

    @Test
    public void publishCameraNeedsBothPermissionsAndItsPhotoSurvivesRecreation() throws Exception {
        Activity works = fromMeTab(R.id.linear_zpgl);
        click(works, R.id.tv_publish);
        Activity publish = next();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only storage is granted, so taking a picture still needs the camera permission.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(publish, R.id.img_getPic);
        ((TextView) dialog().findViewById(R.id.tv_select1)).performClick();
        idle();
        nextIntent();   // the permission request
        ShadowActivity.PermissionsRequest asked = shadowOf(publish).getLastRequestedPermission();
        // The grant results line up with requestedPermissions by position: the first is granted
        // and the second is denied.
        publish.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        idle();
        // With one permission denied, no camera request may start.
        assertNull(nextIntent());

        grantPictures();
        click(publish, R.id.img_getPic);
        Activity again = cameraAcrossRecreation(publish, Color.BLUE);
        // The photo taken across the rebuild must show in the rebuilt publish screen's picture
        // frame.
        assertEquals(View.VISIBLE, again.findViewById(R.id.frl_img).getVisibility());
    }
}
