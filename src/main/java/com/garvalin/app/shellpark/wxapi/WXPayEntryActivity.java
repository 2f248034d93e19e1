/*
 * Turns a WeChat Pay callback into the pay-result screen and decides where its finish button
 * leads. onCreate builds the WeChat API with the app id from UserSession and passes the launch
 * intent to it, and onNewIntent does the same for later intents. Either path can call back onResp,
 * which fills the inherited views and records the outcome in paySuccess. onFinishClicked then
 * reads that flag together with the order type held in UserSession.
 */
package com.garvalin.app.shellpark.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.garvalin.app.libcommon.util.ActivityUtils;
import com.garvalin.app.libcommon.util.Logger;
import com.garvalin.app.shellpark.R;
import com.garvalin.app.shellpark.activity.ShellParkMyMonthlyCardActivity;
import com.garvalin.app.shellpark.activity.ShellParkNewMainActivity;
import com.garvalin.app.shellpark.activity.ShellParkPayResultActivity;
import com.garvalin.app.shellpark.api.UserSession;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Receives the WeChat Pay result and shows it on the inherited pay-result screen, then routes the
 * finish button by payment outcome and order type.
 */
public class WXPayEntryActivity extends ShellParkPayResultActivity implements IWXAPIEventHandler{
	
    private static final String TAG = WXPayEntryActivity.class.getSimpleName();
    
    private IWXAPI api;
    /**
     * Written only by onResp and read by onFinishClicked, so a click before any response is routed
     * as a failure.
     */
    private boolean paySuccess = false;
    
    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The API must exist before handleIntent runs here, and onNewIntent reuses this same
        // instance.
        api = WXAPIFactory.createWXAPI(this, UserSession.getInstance().getWxAppId(), true);
        api.handleIntent(getIntent(), this);
    }

    @Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is reused with a fresh intent, this dispatches again, so onResp can
        // run more than once and overwrite the screen and flag.
        api.handleIntent(intent, this);
    }
    
    @Override
	protected void onDestroy(){
    	super.onDestroy();
    }

    @Override
    public void onReq(BaseReq req) {
        Logger.debug(TAG, "onReq()");
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.debug(TAG, "onResp() type = " + resp.getType());
        Logger.debug(TAG, "onResp() code = " + resp.errCode);
        
        
        // Only code 0 counts as success; -2 and every other code take identical failure branches,
        // hiding the amount and offering re-payment.
        switch (resp.errCode){
        	case -2:
        		amountText.setVisibility(View.GONE);
		    	resultText.setText(R.string.pp_pay_failure);
		    	resultIcon.setBackgroundResource(R.drawable.shellpark_icon_pay_fail);
		    	finishButton.setText(R.string.pp_re_payment);
		    	paySuccess = false;
		    	break;
        	case 0 :
        		// The amount comes from UserSession, not from the response object.
        		amountText.setText(UserSession.getInstance().getPayAmount());
		    	resultText.setText(R.string.pp_pay_success);
		    	resultIcon.setBackgroundResource(R.drawable.shellpark_pay_success);
        		finishButton.setText(R.string.pp_finish);
        		paySuccess = true;
        		break;
        	default:
        		amountText.setVisibility(View.GONE);
		    	resultText.setText(R.string.pp_pay_failure);
		    	resultIcon.setBackgroundResource(R.drawable.shellpark_icon_pay_fail);
		    	finishButton.setText(R.string.pp_re_payment);
		    	paySuccess = false;
        		break;
        }
    }

    @Override
    protected void onFinishClicked () {
    	// The order type is read at click time, so it reflects the session's value then rather
    	// than when the response arrived.
    	int orderType = UserSession.getInstance().getOrderType();
    		
		// Order types other than 1 or 2 start no page here, whatever the outcome.
		if ( paySuccess )
		{
			//based on order type to navigate to each page

    		if ( orderType == 1){
    			ActivityUtils.startActivityClearTop(this, ShellParkMyMonthlyCardActivity.class);
    		}
    		else if ( orderType == 2){
    			ActivityUtils.startActivityClearTop(this, ShellParkNewMainActivity.class);
    		}

		}
		else
		{
			// After a failure, both order types return to the main page.
			if ( orderType == 1){
				ActivityUtils.startActivityClearTop(this, ShellParkNewMainActivity.class);
			}
			else if ( orderType == 2){
				ActivityUtils.startActivityClearTop(this, ShellParkNewMainActivity.class);
			}

		}
	}
}
