// Stand-in for the ad SDK's ad slot: it holds the order an ad is loaded for, reports a show to
// analytics (a log line) and counts it in AdRecorder.
package unnamed;

import com.calrero.ads.AdLog;
import com.calrero.ads.AdRecorder;
import com.calrero.fwk.utils.AppContext;

public class AdSlot {

    private final AdOrder order;

    public AdSlot(AdOrder order) {
        this.order = order;
    }

    public AdOrder getOrder() {
        return order;
    }

    public void reportShow() {
        AdLog.log("report show: order " + order.getId() + " at position " + order.getPosition());
    }

    public void markShown() {
        AdRecorder.getInstance(AppContext.get()).addStyleShow(order.getStyle(), order);
    }
}
