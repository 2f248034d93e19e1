/*
 * Shows the verification result for one car: its plate, a status label, and the front and back
 * images. All of these come from intent extras, which the static start helper writes under the
 * same keys readIntent reads. The status label's text comes from AccountUtils. Its background, and
 * whether the re-verify button shows, depend on whether the status is one of the two failure
 * values. Pressing re-verify closes this screen and opens the car verification screen with the
 * same plate and car id.
 */
package com.garvalin.app.shellpark.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libimage.ImageLoaderHelper;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.util.AccountUtils;
import com.garvalin.app.shellpark.vo.CarInfo;

public class ShellParkVerificationDetailActivity extends ShellParkNormalBaseActivity {

    private static final String TAG = ShellParkVerificationDetailActivity.class.getSimpleName();

    /**
     * Defaults to -1 when the intent has no auth_status, which falls into the default branch of
     * the switch in initViews.
     */
    private int authStatus;
    private String frontImageUrl;
    private String backImageUrl;

    private ImageView frontImageView;
    private ImageView backImageView;

    private TextView statusView;
    private TextView carNumView;
    private View reVerifyButton;

    /**
     * carId is not shown on screen; it is only passed on to the verification screen on re-verify.
     */
    private String carId;
    private String carNum;
    private ClickListener clickListener;

    public ShellParkVerificationDetailActivity() {
        clickListener = new ClickListener();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleText(R.string.pp_verification_detail);


        readIntent(getIntent());

        initViews();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_shellpark_verification_detail_content;
    }

    @Override
    protected boolean isOverscrollLayout() {
        return true;
    }

    private void readIntent(Intent intent) {
        authStatus = intent.getIntExtra("auth_status", -1);
        frontImageUrl = intent.getStringExtra("front_image_url");
        backImageUrl = intent.getStringExtra("back_image_url");
        carNum = intent.getStringExtra("car_num");
        carId = intent.getStringExtra("car_id");
    }

    private void initViews() {
        frontImageView = (ImageView) findViewById(R.id.verification_detail_front_iv);
        backImageView = (ImageView) findViewById(R.id.verification_detail_behind_iv);
        statusView = (TextView) findViewById(R.id.shellpark_verification_detail_status_tv);
        reVerifyButton = findViewById(R.id.verification_detail_re_verify_btn);
        reVerifyButton.setOnClickListener(clickListener);

        // The label text is looked up from the status code, while the background is chosen
        // separately in the switch below.
        statusView.setText(AccountUtils.getCertificationStatusResId(authStatus));

        ImageLoaderHelper imageLoaderHelper = ImageLoaderHelper.getInstance();
        // Each URL is null if its extra was missing; what ImageLoaderHelper shows in that case is
        // decided there.
        imageLoaderHelper.displayImage(frontImageView, frontImageUrl);
        imageLoaderHelper.displayImage(backImageView, backImageUrl);


        carNumView = (TextView) findViewById(R.id.car_verification_plate_num_tv);
        carNumView.setText(carNum);

        // Only CERTIFIED_FAILURE and REDEEM_FAILURE get the red background and a visible re-verify
        // button. Every other status, including the -1 default, gets blue and hides the button.
        switch (authStatus) {
            case CarInfo.CERTIFIED_FAILURE:
            case CarInfo.REDEEM_FAILURE:
                statusView.setBackgroundResource(R.drawable.pp_small_red_solid_bg);
                reVerifyButton.setVisibility(View.VISIBLE);
                break;

            default:
                statusView.setBackgroundResource(R.drawable.pp_small_blue_solid_bg);
                reVerifyButton.setVisibility(View.GONE);
                break;
        }


    }



    /**
     * Writes the five extras under exactly the keys readIntent reads, so opening the screen
     * through this helper keeps the two in step.
     */
    public static void start(Context context,String carId ,String carNum,int authStatus,String frontImageUrl,String backImageUrl){
        Intent intent=new Intent();
        intent.setClass(context,ShellParkVerificationDetailActivity.class);
        intent.putExtra("auth_status", authStatus);
        intent.putExtra("front_image_url", frontImageUrl);
        intent.putExtra("back_image_url", backImageUrl);
        intent.putExtra("car_id",carId);
        intent.putExtra("car_num",carNum);
        context.startActivity(intent);
    }

    private class ClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            int id = v.getId();
            // Finishing first takes this screen off the back stack, so leaving the verification
            // screen does not return here. The intent is still built and started afterwards,
            // because finish only marks the activity to close.
            if (id == R.id.verification_detail_re_verify_btn) {
                //车辆认证未通过

                finish();

                Intent intent = new Intent();
                intent.setClass(ShellParkVerificationDetailActivity.this, ShellParkCarVerificationActivity.class);
                intent.putExtra("car_num", carNum);
                intent.putExtra("car_id", carId);

                ActivityUtils.startActivity(ShellParkVerificationDetailActivity.this, intent);


            }
        }
    }
}
