/*
 * Listens on the shared RxBus for AutoRecChargeOffEvent and tells the attached RecordView to stop
 * recording. The constructor attaches the view before subscribing, so getView() already returns
 * the view when an event arrives, and events are delivered on the Android main thread.
 */
package app.presenter;

import app.rx.EventObserver;
import app.rx.RxBus;
import app.view.contract.RecordView;
import app.view.contract.RecorderPresenter;
import com.zalredor.drivingrecorder.base.BasePresenter;
import com.zalredor.drivingrecorder.rx.event.AutoRecChargeOffEvent;

public class ChargeOffPresenter extends BasePresenter<RecordView> implements RecorderPresenter {

  public ChargeOffPresenter(RecordView recordView) {
    attachView(recordView);
    registerChargeOffListener();
  }

  /**
   * Each call adds one more subscription, so calling this again after construction makes every
   * event call onStopRec once per subscription.
   */
  public final void registerChargeOffListener(){
    RxBus.getDefault()
        .toFlowable(AutoRecChargeOffEvent.class)
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(new EventObserver<AutoRecChargeOffEvent>() {
          @Override public void onSubscribed(org.reactivestreams.Subscription s) {
             addSubscription(s);
          }

          @Override public void onEvent(AutoRecChargeOffEvent autoRecChargeOffEvent) {
            //通知停止录制
            getView().onStopRec();
          }
        });
  }
}
