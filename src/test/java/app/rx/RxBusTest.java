package app.rx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import app.presenter.ChargeOffPresenter;
import app.view.contract.RecordView;

import com.zalredor.drivingrecorder.rx.event.AutoRecChargeOffEvent;
import com.zalredor.drivingrecorder.rx.event.LoginChangeEvent;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public class RxBusTest extends com.zalredor.drivingrecorder.AppTestCase {

    @Test
    public void postedEventReachesOnlySubscribersOfItsType() {
        List<Object> logins = new ArrayList<>();
        RxBus.getDefault().toFlowable(LoginChangeEvent.class).subscribe(new EventObserver<LoginChangeEvent>() {
            @Override
            public void onEvent(LoginChangeEvent event) {
                logins.add(event);
            }
        });
        RxBus.getDefault().post(new AutoRecChargeOffEvent());
        RxBus.getInstance().post(new LoginChangeEvent(false));
        assertEquals(1, logins.size());
    }

    @Test
    public void chargeOffEventStopsTheRecorderUntilDetached() {
        int[] stops = {0};
        RecordView view = (RecordView) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{RecordView.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onStopRec")) {
                        stops[0]++;
                    }
                    return null;
                });
        ChargeOffPresenter presenter = new ChargeOffPresenter(view);
        RxBus.getDefault().post(new AutoRecChargeOffEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, stops[0]);

        presenter.detachView();
        RxBus.getDefault().post(new AutoRecChargeOffEvent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(stops[0] == 1);
    }
}
