/*
 * Covers the profile screen reached from Mine's header: replacing the avatar through the picture
 * selector with a square crop, changing the nickname within its limits, and changing the mobile
 * number with one code sent to the old number and one to the new. The avatar and nickname tests
 * check the change on the profile and, after leaving and coming back, on the Mine tab. The mobile
 * test ends by logging in with the new number. The two negative tests check each message in the
 * order the screens check them, and that the stored preference is unchanged afterwards.
 */
package cn.selbelor.hongtaiyang.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ImageView;
import android.widget.TextView;

import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;

import cn.selbelor.hongtaiyang.R;
import cn.selbelor.hongtaiyang.activity.MainActivity;
import cn.selbelor.hongtaiyang.activity.login.RegistProtocolActivity;
import cn.selbelor.hongtaiyang.utils.SpUtils;

/** The profile reached from Mine's header: avatar, nickname and mobile number. */
public class EditPersonInfoActivityTest extends AccountTestBase {

    /**
     * Opens the profile by tapping Mine's header row and returns the screen that starts.
     */
    private static EditPersonInfoActivity profile(MainActivity main) {
        click(main, R.id.ll_edit_avater);
        return next();
    }

    private static String wrong(String code) {
        // Returns a six-digit code that differs from the real one: 000000, or 111111 when the real
        // code is 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void aNewAvatarIsCroppedUploadedAndShownOnMine() {
        newUser("13711100301", PWD);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = mine();
        EditPersonInfoActivity profile = profile(main);
        ossReady();
        tapToPick(profile.findViewById(R.id.ll_change_avatar));
        // The selector's shared config records what the avatar tap asked for: cropping on, with an
        // aspect ratio of 1 to 1.
        PictureSelectionConfig asked = PictureSelectionConfig.getInstance();
        assertTrue(asked.enableCrop);
        assertEquals(1, asked.aspect_ratio_x);
        assertEquals(1, asked.aspect_ratio_y);
        // The picked photo is 120 by 90 and carries a cut path to a 90 by 90 image, as the
        // selector returns after cropping.
        LocalMedia photo = photo("me.png", 120, 90);
        photo.setCut(true);
        photo.setCutPath(photo("me-cut.png", 90, 90).getPath());    // the 1:1 crop of it
        pick(profile, photo);
        waitForToast("修改成功");

        homeAndBackToMine(main);
        ImageView avatar = main.findViewById(R.id.iv_avater);
        waitFor("the new avatar", () -> showsPhoto(avatar));
        // The stored avatar address starts with the URL from the oss.url system property, so the
        // address saved is the uploaded one.
        assertTrue(pref("ava").startsWith(System.getProperty("oss.url")));
    }

    @Test
    public void theNicknameIsChangedOnTheProfileAndOnMine() {
        newUser("13711100302", PWD);
        MainActivity main = mine();
        EditPersonInfoActivity profile = profile(main);
        // A new user's default nickname ends with the last four digits of the number, 0302 here.
        assertEquals("用户0302", text(profile, R.id.tv_nickname));
        click(profile, R.id.ll_nickname);
        EditNicknameActivity edit = next();
        assertEquals("用户0302", text(edit, R.id.et_nickname));
        // Spaces around the name are trimmed before it is saved and shown.
        type(edit, R.id.et_nickname, " 小明 ");
        click(edit, R.id.tv_commit);
        waitForToast("修改成功");
        // returnResult hands the edit screen's result to the profile, which updates its label from
        // it.
        returnResult(profile, edit);
        assertEquals("小明", text(profile, R.id.tv_nickname));

        homeAndBackToMine(main);
        waitFor("the nickname on Mine", () -> text(main, R.id.tv_nickname).equals("小明"));
    }

    @Test
    public void aNicknameIsNeitherEmptyNorLongerThanTheBackendAllows() {
        newUser("13711100303", PWD);
        EditNicknameActivity edit = start(EditNicknameActivity.class);
        type(edit, R.id.et_nickname, "   ");
        // A nickname of only spaces counts as empty.
        clickFor(edit, R.id.tv_commit, "请输入昵称");
        // Twenty-one characters, one more than the limit the message states.
        type(edit, R.id.et_nickname, "一二三四五六七八九十一二三四五六七八九十一");
        clickFor(edit, R.id.tv_commit, "昵称为1-20个字符");
        // The screen stays open and the stored nickname keeps its default, so neither refused
        // value was saved.
        assertFalse(edit.isFinishing());
        assertEquals("用户0303", pref("nickName"));
    }

    @Test
    public void theMobileIsChangedWithACodeForEachNumber() {
        newUser("13711100304", PWD);
        MainActivity main = mine();
        EditPersonInfoActivity profile = profile(main);
        // The mobile is shown with its middle four digits masked.
        assertEquals("137****0304", text(profile, R.id.tv_mobile));
        click(profile, R.id.ll_fix_mobile);
        FixMobileActivity fix = next();
        assertEquals("137****0304", text(fix, R.id.tv_mobile));
        TextView protocol = fix.findViewById(R.id.tv_protocol);
        ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
        // Clicking the first clickable span in the protocol line opens the agreement screen.
        RegistProtocolActivity agreement = next();
        assertEquals("更换手机号协议", text(agreement, R.id.tv_title));

        // Each number has its own code: the old number's code is requested and typed before the
        // new number is entered and its code requested.
        getCode(fix, R.id.tv_get_old_code);
        type(fix, R.id.et_old_code, smsCode("13711100304"));
        type(fix, R.id.et_new_mobile, "13711100305");
        getCode(fix, R.id.tv_get_new_code);
        type(fix, R.id.et_new_code, smsCode("13711100305"));
        click(fix, R.id.tv_commit);
        waitForToast("手机号修改成功");
        returnResult(profile, fix);
        assertEquals("137****0305", text(profile, R.id.tv_mobile));

        // Clearing the stored data logs the app out; logging in with the new number and the same
        // password shows the backend took the change.
        SpUtils.clearData(app());
        login("13711100305", PWD);
    }

    @Test
    public void changingTheMobileChecksTheNewNumberAndBothCodes() {
        newUser("13711100306", PWD);
        FixMobileActivity fix = start(FixMobileActivity.class);
        // The steps follow the order the screen checks: new number empty, a ten-digit number, a
        // number already registered, old code not requested, new code not requested, old code
        // empty, new code empty, then a wrong old code and a wrong new code, each failing with the
        // same message.
        clickFor(fix, R.id.tv_commit, "请输入手机号");
        type(fix, R.id.et_new_mobile, "1371110030");
        clickFor(fix, R.id.tv_get_new_code, "请输入正确的手机号");
        type(fix, R.id.et_new_mobile, "13711100306");                 // his own: registered already
        clickFor(fix, R.id.tv_get_new_code, "该手机号已注册");
        type(fix, R.id.et_new_mobile, "13711100307");
        clickFor(fix, R.id.tv_commit, "请先获取手机验证码");
        getCode(fix, R.id.tv_get_old_code);
        clickFor(fix, R.id.tv_commit, "请先获取新手机号验证码");
        getCode(fix, R.id.tv_get_new_code);
        clickFor(fix, R.id.tv_commit, "请输入手机验证码");
        type(fix, R.id.et_old_code, wrong(smsCode("13711100306")));
        clickFor(fix, R.id.tv_commit, "请输入新手机号验证码");
        type(fix, R.id.et_new_code, smsCode("13711100307"));
        clickFor(fix, R.id.tv_commit, "验证码错误");
        type(fix, R.id.et_old_code, smsCode("13711100306"));
        type(fix, R.id.et_new_code, wrong(smsCode("13711100307")));
        clickFor(fix, R.id.tv_commit, "验证码错误");
        // Neither wrong code changed anything: the screen is still open and the stored mobile is
        // the old one.
        assertFalse(fix.isFinishing());
        assertEquals("13711100306", pref("mobile"));
    }
}
