/*
 * WeChat starts this activity with an intent carrying the SDK response. handleIntent parses it and
 * calls back onReq or onResp, and the activity then finishes at once so no screen is left behind.
 */
package com.zalredor.drivingrecorder.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalredor.drivingrecorder.rx.event.WXPaySuccessEvent;

import app.rx.RxBus;

/**
 * The screen WeChat opens with the result of a WeChat Pay request: hands the result on to
 * PayPresenter as a WXPaySuccessEvent and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        wxApi.handleIntent(getIntent(), this);
        // Finished in onCreate because it has nothing to show; the result travels on the bus
        // instead.
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay responses are forwarded, with the error code passed on whatever its value.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            RxBus.getDefault().post(new WXPaySuccessEvent(resp.errCode));
        }
    }
}
