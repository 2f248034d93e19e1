/*
 * Edits the signed-in user's profile. On start it fetches fresh account data with the session
 * token, stores it and fills the nickname, sex, birthday and avatar rows. Nickname, avatar and sex
 * are changed in child screens whose results come back through onActivityResult, while the
 * birthday is picked in place. On leaving, the shown nickname, sex and birthday are compared with
 * the session; if any differ, a dialog offers to send them in one modify request or discard them.
 * A token-expired reply opens a dialog whose confirm logs the user out.
 */
package com.garvalin.app.shellpark.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.TimePickerView;
import com.bigkoo.pickerview.listener.OnDismissListener;
import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.CityPicker;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.libcommon.util.SpUtils;
import com.garvalin.app.libcommon.util.ToastUtils;
import com.garvalin.app.libhttp.HttpCallback;
import com.garvalin.app.libhttp.model.ResponseResult;
import com.garvalin.app.libimage.ImageLoaderHelper;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.api.ParkApi;
import com.garvalin.app.shellpark.api.UserSession;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog0;
import com.garvalin.app.shellpark.dialog.ShellParkNormalDialog1;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.LoginResponse;
import com.garvalin.app.shellpark.vo.ModifyUserInfoRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Response;

public class ShellParkPersonalInfoActivity extends ShellParkNormalBaseActivity implements ShellParkNormalDialog1.DialogButtonClickListener {
    private static final String TAG = ShellParkPersonalInfoActivity.class.getSimpleName();

    private RoundedImageView avatarView;

    private TextView nickNameTv;
    private TextView sexTv;
    private TextView birthdayTv;
    private TimePickerView pickerView;
    private ClickHandler clickListener = new ClickHandler();
    private DateSelectListener dateSelectListener = new DateSelectListener();
    private PickerDismissListener pickerDismissListener = new PickerDismissListener();

    /**
     * Formats picked birthdays as a four-digit year, two-digit month and two-digit day joined by
     * hyphens. This same text is compared with the session birthday and sent on save.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * True while the birthday picker is closed. The birthday row click clears it and the picker's
     * dismiss listener sets it again, so a back press can close an open picker instead of
     * prompting to save.
     */
    private boolean pickerDismissed = true;

    private ModifyCallback modifyCallback = new ModifyCallback();
    private ShellParkNormalDialog0.OnDialogBtnClickListener dialogListener = new SaveDialogListener();
    private ShellParkNormalDialog0 saveDialog;
    private LoginCallback loginCallback = new LoginCallback();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_personal_info);
        // The views must be bound before the refresh request, since its callback writes the
        // fetched values into them.
        initViews();
        requestUserInfo();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_personal_info_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    @Override
    public void onBackPressed() {
        // With unsaved changes, a back press first closes an open picker; only a press with the
        // picker closed shows the save dialog. Without changes the screen closes normally.
        if (hasInfoChanged()) {
            if (pickerDismissed) {
                showSaveDialog();
            } else {
                pickerView.dismiss();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    public void onDialogConfirmButtonClick(int id) {
        // 0x9999 is the id LoginCallback gives the token-expired dialog, so only that dialog's
        // confirm logs out.
        if (id == 0x9999) {
            AccountUtils.logout(this);
        }
    }

    /**
     * Compares the session's nickname, birthday and sex with the trimmed text of the three rows.
     * The saved sex code goes through sexText first, so a stored "0" matches the shown male label.
     * The avatar is not compared. TextUtils.equals treats null and "" as different, so a null
     * session value against an empty row counts as a change.
     */
    private boolean hasInfoChanged() {
        UserSession session = UserSession.getInstance();
        String savedNickName = session.getNickName();
        String savedBirthday = session.getBirthday();
        String savedSex = sexText(session.getSex());
        String shownNickName = nickNameTv.getText().toString().trim();
        String shownBirthday = birthdayTv.getText().toString().trim();
        String shownSex = sexTv.getText().toString().trim();
        Logger.debug(TAG, "nickName:" + savedNickName + "----" + shownNickName);
        Logger.debug(TAG, "birthday:" + savedBirthday + "----" + shownBirthday);
        Logger.debug(TAG, "sex:" + shownSex + "----" + shownSex);
        return !(TextUtils.equals(savedNickName, shownNickName) && TextUtils.equals(savedBirthday, shownBirthday) && TextUtils.equals(savedSex,
                shownSex));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled, so a cancelled child screen leaves the rows as they
        // were. The request codes match the ones ClickHandler starts each child screen with.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 4098: // 头像
                        // 回来的时候刷新头像
                        if (data != null) {
                            // The extra holds an image URL that Glide loads into the avatar view;
                            // a missing URL shows the parse-failure dialog instead.
                            String avatarUrl = data.getStringExtra("head_image.jpg");
                            if (avatarUrl != null) {
                                Glide.with(this)
                                   .load(avatarUrl)
                                   .into(avatarView);
                            } else {
                                showErrorDialog(getResources().getString(R.string.pp_json_parse_failure));
                            }
                        }
                        break;
                    case 4097: // 昵称
                        if (data != null) {
                            String nickName = data.getStringExtra("nick_name");
                            // The new nickname only updates the row; it reaches the server when
                            // the save dialog is confirmed.
                            nickNameTv.setText(nickName);
                        }
                        break;
                    case 4099: // 性别
                        if (data != null) {
                            // The returned int is used as a string resource id, and the resolved
                            // label is the text SaveDialogListener later maps back to a code.
                            int key = data.getIntExtra("key_sex", 0);
                            String sex = getString(key);
                            sexTv.setText(sex);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * The text shown for a sex code: "0" 男, "1" 女 (the save maps them back), any other value as is.
     */
    private String sexText(String code) {
        return "0".equals(code) ? getString(R.string.pp_male) : "1".equals(code) ? getString(R.string.pp_female) : code;
    }

    private void showSaveDialog() {
        if (saveDialog == null) {
            saveDialog = new ShellParkNormalDialog0(this);
            saveDialog.setTextId(R.string.pp_save_user_info_tips, R.string.pp_confirm0, R.string.pp_cancel);
            saveDialog.setDialogListener(dialogListener);
        }

        saveDialog.show();
    }

    /**
     * Asks the server for current account data rather than showing only the cached session;
     * LoginCallback fills the rows when it answers.
     */
    private void requestUserInfo() {
        String token = UserSession.getInstance()
                                  .getToken();
        ParkApi.refreshUserInfo(token, loginCallback);
    }

    /**
     * Without a login response in the session, the nickname row shows a please-login prompt and
     * the other two rows are cleared. The avatar is only loaded when a URL is present.
     */
    private void fillUserInfo() {
        UserSession userSession = UserSession.getInstance();
        String nickName = userSession.getNickName();
        String imageUrl = userSession.getHeadUrl();
        String sex = userSession.getSex();
        String birthday = userSession.getBirthday();
        if (userSession.getLoginResponse() != null) {
            nickNameTv.setText(nickName);
            sexTv.setText(sexText(sex));
            birthdayTv.setText(birthday);
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageLoaderHelper.getInstance().displayImage(avatarView, imageUrl);
            }
        } else {
            nickNameTv.setText(R.string.pp_please_login);
            sexTv.setText("");
            birthdayTv.setText("");
        }
    }

    private void initViews() {
        findViewById(R.id.personal_info_head_portrait_btn).setOnClickListener(clickListener); // 头像
        findViewById(R.id.personal_info_nickname_btn).setOnClickListener(clickListener); // 昵称
        findViewById(R.id.personal_info_sex_btn).setOnClickListener(clickListener); // 性别
        findViewById(R.id.personal_info_date_of_birth_btn).setOnClickListener(clickListener); // 出生年月
        findViewById(R.id.personal_info_address_btn).setOnClickListener(clickListener); // 常用地址

        // 初始化日期选择控件
        pickerView = CityPicker.createDatePicker(this, dateSelectListener);

        avatarView = (RoundedImageView) findViewById(R.id.personal_info_head_portrait_iv);
        nickNameTv = (TextView) findViewById(R.id.personal_info_nickname_tv);
        sexTv = (TextView) findViewById(R.id.personal_info_sex_tv);
        birthdayTv = (TextView) findViewById(R.id.personal_info_date_of_birth_tv);

        // Registered so pickerDismissed is restored however the picker closes.
        pickerView.setOnDismissListener(pickerDismissListener);
    }

    /**
     * Handles the profile refresh. Code 0 saves the response as JSON in SharedPreferences under
     * "login_info", puts it in the session and refills the rows, which makes it the baseline
     * hasInfoChanged compares against. Code 40002 opens the re-login dialog with id 0x9999. Any
     * other code shows the server's description.
     */
    private class LoginCallback extends HttpCallback<LoginResponse> {
        @Override
        protected void onResponseSuccess(Response call, ResponseResult response, LoginResponse loginResponse) {
            if (response != null) {
                int respCode = response.respCode;
                if (respCode == 0) {
                    SpUtils.putString(ShellParkPersonalInfoActivity.this, getPackageName(), "login_info", JSON.toJSONString
                            (loginResponse));
                    UserSession.getInstance()
                               .setLoginResponse(loginResponse);
                    fillUserInfo();
                } else if (respCode == 40002) {
                    showDialogWithButtons(0x9999, getString(R.string.pp_invalid_token_re_login),
                            ShellParkPersonalInfoActivity.this);
                } else {
                    String respDesc = response.respDesc;
                    showErrorDialog(respDesc);
                }
            } else {
                showErrorDialog(getString(R.string.pp_return_data_null));
            }
        }

        @Override
        protected void onResponseFailure(int code) {
            Logger.debug(TAG, "onResponseFailure() httpResponseCode =  " + code);
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
        }

        @Override
        protected void onFailure(IOException e) {
            Logger.debug(TAG, "onFailure() " + e.getMessage());
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onParseError(Exception e) {
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }
    }

    private class DateSelectListener implements TimePickerView.OnTimeSelectListener {

        @Override
        public void onTimeSelect(Date date) {
            // Only the row text changes; hasInfoChanged then sees the picked date as an edit, and
            // it is sent on save.
            birthdayTv.setText(dateFormat.format(date));
        }
    }

    /**
     * Each row click starts its child screen with the request code onActivityResult expects: 4098
     * for the avatar, 4097 for the nickname and 4099 for sex.
     */
    private class ClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.personal_info_head_portrait_btn: // 头像
                    ActivityUtils.startActivityForResult(4098,
                            ShellParkPersonalInfoActivity.this, ShellParkHeadPortraitActivity.class);
                    break;
                // The current nickname is passed under "nick_name", the same key the child
                // screen's result is read from.
                case R.id.personal_info_nickname_btn: // 昵称
                    // 跳转到修改昵称的页面
                    ActivityUtils.startActivityForResultWithExtra(4097, ShellParkPersonalInfoActivity.this,
                            ShellParkNickNameActivity.class, "nick_name", nickNameTv.getText().toString());
                    break;
                case R.id.personal_info_sex_btn: // 性别
                    ActivityUtils.startActivityForResult(4099, ShellParkPersonalInfoActivity.this,
                            ShellParkSelectSexActivity.class);
                    break;
                case R.id.personal_info_date_of_birth_btn: // 出生年月日
                    // Cleared before showing, so a back press while the picker is open dismisses
                    // it rather than prompting to save.
                    pickerDismissed = false;
                    pickerView.show();
                    break;
                case R.id.personal_info_address_btn: // 常用地址
                    // The address list is opened without a request code, so nothing returns to
                    // this screen from it.
                    ActivityUtils.startActivity(ShellParkPersonalInfoActivity.this, ShellParkCommonAddressListActivity.class);
                    break;
            }
        }
    }

    private class PickerDismissListener implements OnDismissListener {
        @Override
        public void onDismiss(Object o) {
            Logger.debug(TAG, "onDismiss()");
            pickerDismissed = true;
        }
    }

    /**
     * Answers the save request made by SaveDialogListener, and each path first hides the loading
     * indicator shown there. Code 0 toasts success and closes the screen; any other code shows the
     * server's description and keeps the edits on screen.
     */
    private class ModifyCallback extends HttpCallback<Object> {
        @Override
        protected void onFailure(IOException e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_network_bad));
        }

        @Override
        protected void onResponseFailure(int code) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_data_error, String.valueOf(code)));
        }

        @Override
        protected void onParseError(Exception e) {
            dismissLoading();
            showErrorDialog(getString(R.string.pp_json_parse_failure));
        }

        @Override
        protected void onResponseSuccess(Response call, ResponseResult response, Object result) {
            dismissLoading();
            if (response.respCode == 0) {
                ToastUtils.showToast(ShellParkPersonalInfoActivity.this, getString(R.string.pp_success));
                finish();
            } else {
                showErrorDialog(response.respDesc);
            }
        }
    }

    private class SaveDialogListener implements ShellParkNormalDialog0.OnDialogBtnClickListener {

        @Override
        public void onConfirmBtnClick() {
            saveDialog.dismiss();
            // Only non-empty rows are filled in, so blank rows are left out of the request. The
            // sex label maps back to "0" for 男 and "1" for 女; any other label leaves sex unset.
            // The birthday is trimmed and the nickname is not.
            ModifyUserInfoRequest request = new ModifyUserInfoRequest();
            String nickname = nickNameTv.getText().toString();
            if (!TextUtils.isEmpty(nickname)) {
                request.nickName = nickname;
            }
            String sex = sexTv.getText().toString();
            if (!TextUtils.isEmpty(sex)) {
                switch (sex) {
                    case "男":
                        request.sex = "0";
                        break;
                    case "女":
                        request.sex = "1";
                        break;
                }
            }
            if (!TextUtils.isEmpty(birthdayTv.getText()
                                             .toString()
                                             .trim())) {
                request.userBirthday = birthdayTv.getText()
                                                 .toString()
                                                 .trim();
            }
            // The loading indicator stays up until ModifyCallback answers.
            showLoading();
            ParkApi.modifyUserInfo(UserSession.getInstance()
                                              .getToken(), request, modifyCallback);
        }

        @Override
        public void onCancelBtnClick() {
            // Cancelling discards the edits and closes the screen without any request.
            finish();
        }
    }
}
