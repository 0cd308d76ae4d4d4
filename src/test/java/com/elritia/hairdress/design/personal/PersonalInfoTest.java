/*
 * Drives the stylist's "me" tab and the screens it leads to through Robolectric against the test
 * server, then checks both the UI and the server-side staff record. The openMeTab helper logs in,
 * opens the main screen, stores it in main and keeps the tab's fragment view in me. Most tests
 * then call openInfo, which needs me to be set already. Results of finished screens are handed
 * back by hand through returnTo, because the tests never return to a previous activity on their
 * own. Avatar tests also stand in for the camera or album by writing a small JPEG where the app
 * expects one.
 */
package com.elritia.hairdress.design.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elritia.hairdress.design.AppTestBase;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.commtool.Tools;
import com.elritia.hairdress.design.login.aty.LoginAty;
import com.elritia.hairdress.design.main.aty.MainDesignActivity;
import com.elritia.hairdress.design.main.aty.MessageActivity;
import com.elritia.hairdress.design.order.fragment.PersonInfoFragment;
import com.elritia.hairdress.design.personalcenter.aty.ChangeNickNameActivity;
import com.elritia.hairdress.design.personalcenter.aty.PersonalInfoActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.IncomeOfMyActivity;
import com.elritia.hairdress.design.personalcenter.aty.income.RecommendRewardAty;
import com.elritia.hairdress.design.personalcenter.aty.introduce.IntroductPersonalActivity;
import com.elritia.hairdress.design.personalcenter.aty.myevaluate.EvaluteOfMyActivity;
import com.elritia.hairdress.design.personalcenter.aty.product.ProductManageActivity;
import com.elritia.hairdress.design.personalcenter.aty.receiveevaluate.ReceiveEvaluteActivity;
import com.elritia.hairdress.design.personalcenter.aty.service.ServiceItemsActivity;
import com.elritia.hairdress.design.personalcenter.aty.setting.BaseSettingActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The me tab, the personal info screen (avatar, sex) and the nickname screen. */
public class PersonalInfoTest extends AppTestBase {

    /**
     * Set by openMeTab; openInfo and returnTo take it as the host that receives the personal info
     * screen's result.
     */
    private MainDesignActivity main;
    /**
     * Root view of the me tab's fragment; stays null if no fragment is found.
     */
    private View me;

    /**
     * Must run before openInfo or any lookup in me.
     */
    private void openMeTab() {
        loggedIn();
        main = start(MainDesignActivity.class);
        click(main, R.id.tv_tabMine);
        // Searches every attached fragment, because the tab's fragment is reached only through the
        // fragment manager.
        for (Object f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonInfoFragment) me = ((PersonInfoFragment) f).getView();
        }
        // Waits until the stylist's name from the server is shown, so every later assertion sees
        // loaded profile data rather than the empty layout.
        waitFor(() -> staff.realname.equals(text(me, R.id.tv_name)));
    }

    /** Opens the personal info screen from the avatar on the me tab. */
    private PersonalInfoActivity openInfo() {
        me.findViewById(R.id.img_icon).performClick();
        // Runs the posted click work so that next() finds the started activity.
        idle();
        PersonalInfoActivity info = (PersonalInfoActivity) next();
        // Waits for the server's profile data before returning, as openMeTab does.
        waitFor(() -> staff.realname.equals(text(info, R.id.tv_nickName)));
        return info;
    }

    /** Hands the result of the finished activity back to the one that started it. */
    private void returnTo(Activity host, Activity done) {
        // Fails fast if the screen has not finished, since only a finished screen has a result
        // worth delivering.
        assertTrue(done.isFinishing());
        // Delivers the finished screen's result code and intent to the host's onActivityResult, as
        // the system would when the screen closes.
        shadowOf(host).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        idle();
    }

    /** The address that Glide was last asked to show in the image view. */
    private static String glideModel(View image) {
        // The view's tag is expected to hold Glide's current request; a view with no tag fails
        // here with a NullPointerException.
        Object request = image.getTag();
        try {
            // getDeclaredField looks only at the request's own class, not its superclasses, so a
            // request type without a field named model becomes an AssertionError.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return String.valueOf(model.get(request));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Throws if the file cannot be written; callers use it to stand in for a photo from the camera
     * or album.
     */
    private static void writeImage(File file) throws Exception {
        // The result of mkdirs is ignored, because the folder may already exist.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40×40 bitmap stored as JPEG at quality 90 is enough for the app to decode
            // and upload.
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @Test
    public void meTabShowsTheStylistAndEachEntryOpensItsScreen() {
        openMeTab();
        assertEquals("美发师", text(me, R.id.tv_profession));
        assertEquals("首席造型师", text(me, R.id.tv_position));
        assertEquals("http://pic.example/seed/portrait/staff.png", glideModel(me.findViewById(R.id.img_icon)));
        // the avatar shown is the server's picture (the setting reaches Glide), not the placeholder
        ImageView avatar = me.findViewById(R.id.img_icon);
        // Compares against the placeholder resource: once Glide's load finishes, the drawable no
        // longer comes from R.mipmap.mr_tx.
        waitFor(() -> shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.mipmap.mr_tx);

        // Paired by index with screens below; both arrays must keep the same order and length.
        int[] ids = {R.id.linear_zpgl, R.id.linear_fwxm, R.id.linear_grjs, R.id.linear_wdsr, R.id.linear_sdpj,
                R.id.linear_wdpj, R.id.linear_sz, R.id.linear_tjyj, R.id.img_icon};
        Class<?>[] screens = {ProductManageActivity.class, ServiceItemsActivity.class, IntroductPersonalActivity.class,
                IncomeOfMyActivity.class, ReceiveEvaluteActivity.class, EvaluteOfMyActivity.class,
                BaseSettingActivity.class, RecommendRewardAty.class, PersonalInfoActivity.class};
        // nextIntent takes each started intent off the queue, so every click is checked against
        // only its own intent.
        for (int i = 0; i < ids.length; i++) {
            me.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), nextIntent().getComponent().getClassName());
        }
        // This entry is checked on its own because the test also needs the started activity itself
        // to read its title.
        me.findViewById(R.id.linear_sdly).performClick();
        Activity messages = next();
        assertTrue(messages instanceof MessageActivity);
        assertEquals("消息通知", text(messages, R.id.tv_title));
    }

    @Test
    public void newAvatarFromTheCameraIsUploadedSetAndShownOnTheMeTab() throws Exception {
        openMeTab();
        PersonalInfoActivity info = openInfo();
        // With mounted storage and both permissions already granted, the camera intent starts at
        // once, without a permission request.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(info, R.id.linear_icon);
        dialog().findViewById(R.id.tv_select1).performClick();
        idle();

        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names the output file in EXTRA_OUTPUT; the test writes the "photo" under the
        // same name in the app's folder, as a real camera would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(Tools.getSDPath() + "/meifa/info", output.getLastPathSegment());
        writeImage(photo);
        // Null data matches a camera that has written to EXTRA_OUTPUT; the app must read the photo
        // from the file.
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> "头像修改成功".equals(toast()));
        // The upload gives the staff record a new server path, and the picture bytes are stored
        // under that path.
        assertTrue(staff.portrait.startsWith("/upload/avatar/"));
        assertNotNull(server.data.images.get(staff.portrait));
        assertEquals("http://pic.example" + staff.portrait, glideModel(info.findViewById(R.id.img_icon)));

        // Going back must finish the info screen, and its result lets the me tab reload the new
        // avatar.
        click(info, R.id.img_back);
        returnTo(main, info);
        waitFor(() -> ("http://pic.example" + staff.portrait).equals(glideModel(me.findViewById(R.id.img_icon))));
    }

    @Test
    public void cameraNeedsBothPermissionsAndItsPhotoOutlivesTheScreensRecreation() throws Exception {
        loggedIn();
        // Starts the info screen directly, not from the me tab, because the test needs its
        // ActivityController in order to recreate it.
        ActivityController<PersonalInfoActivity> c = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
        waitFor(() -> staff.realname.equals(text(c.get(), R.id.tv_nickName)));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only storage is granted, so choosing the camera must first ask for permissions.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(c.get(), R.id.linear_icon);
        dialog().findViewById(R.id.tv_select1).performClick();
        idle();
        shadowOf(c.get()).getNextStartedActivityForResult(); // the permission request itself
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        // Request code 1 with storage granted and camera denied must not start the camera.
        c.get().onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(c.get()).getNextStartedActivityForResult());

        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        // Once both results are granted under the same code, the camera intent is started.
        c.get().onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent camera = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeImage(new File(Tools.getSDPath() + "/meifa/info", output.getLastPathSegment()));
        // the system recreates the screen while the camera is in front
        c.recreate();
        // After recreate, c.get() returns the new activity instance; the result below goes to that
        // instance, so the photo path it expects must survive the recreation.
        idle();
        shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> "头像修改成功".equals(toast()));
        assertTrue(server.data.images.containsKey(staff.portrait));
    }

    @Test
    public void avatarFromTheAlbumAsksForStorageFirst() throws Exception {
        openMeTab();
        PersonalInfoActivity info = openInfo();
        click(info, R.id.linear_icon);
        // The second choice in the dialog is the album, which asks for read storage before
        // starting anything.
        dialog().findViewById(R.id.tv_select2).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(info).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(info).getNextStartedActivityForResult(); // the permission request itself

        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Request code 2 with the permission granted must start the album pick.
        info.onRequestPermissionsResult(2, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picture = new File(app().getCacheDir(), "album.jpg");
        writeImage(picture);
        // The album result carries the chosen picture as a file URI in the result data, unlike the
        // camera, which returns null data.
        shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> "头像修改成功".equals(toast()));
        assertTrue(server.data.images.containsKey(staff.portrait));
    }

    @Test
    public void sexChanges() {
        openMeTab();
        PersonalInfoActivity info = openInfo();
        // The seeded stylist's sex is shown before the change; the first option in the dialog
        // switches it.
        assertEquals("女", text(info, R.id.tv_sex));
        click(info, R.id.linear_sex);
        dialog().findViewById(R.id.tv_select1).performClick();
        waitFor(() -> "修改性别成功".equals(toast()));
        assertEquals("男", text(info, R.id.tv_sex));
        // The server stores the new sex as "1".
        assertEquals("1", staff.gender);
    }

    @Test
    public void newNicknameIsSavedAndShownOnInfoAndMeTab() {
        openMeTab();
        PersonalInfoActivity info = openInfo();
        click(info, R.id.linear_name);
        ChangeNickNameActivity nick = (ChangeNickNameActivity) next();
        assertEquals("林晓", text(nick, R.id.edt_nickName));
        // Clearing the field and confirming must show a toast and leave the screen open, since an
        // empty nickname is refused.
        click(nick, R.id.img_del);
        click(nick, R.id.tv_sure);
        assertEquals("请填写昵称", toast());
        assertFalse(nick.isFinishing());

        type(nick, R.id.edt_nickName, "晓晓");
        click(nick, R.id.tv_sure);
        waitFor(() -> "修改昵称成功".equals(toast()));
        // The server record changes before the screen closes; the two returnTo calls then pass the
        // change back through info to the me tab.
        assertEquals("晓晓", staff.realname);
        returnTo(info, nick);
        assertEquals("晓晓", text(info, R.id.tv_nickName));
        click(info, R.id.img_back);
        returnTo(main, info);
        waitFor(() -> "晓晓".equals(text(me, R.id.tv_name)));
    }

    @Test
    public void expiredLoginOnPersonalInfoLeadsToTheLoginScreen() {
        openMeTab();
        // Locks server.data, as other tests do, while removing every token, so the next request
        // fails as an expired login.
        synchronized (server.data) {
            server.data.tokens.clear();
        }
        me.findViewById(R.id.img_icon).performClick();
        PersonalInfoActivity info = (PersonalInfoActivity) next();
        // The dialog may not exist or may not be showing yet when the failed response arrives, so
        // all three conditions are polled.
        waitFor(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_message) != null);
        assertEquals("个人登录信息已过期，请重新登入", ((TextView) dialog().findViewById(R.id.tv_message)).getText().toString());
        dialog().findViewById(R.id.tv_sure).performClick();
        // Confirming the dialog closes the info screen and opens the login screen.
        assertTrue(info.isFinishing());
        assertTrue(next() instanceof LoginAty);
    }
}
