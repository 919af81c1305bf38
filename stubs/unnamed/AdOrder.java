// Stand-in for the ad SDK's ad order, the request for one ad of a style: it holds the request's
// values and loads at once, as the placeholder creative needs no network.
package unnamed;

import android.app.Activity;

import com.calrero.ads.AdCallback;
import com.calrero.ads.AdLog;
import com.calrero.ads.Style;

public class AdOrder {

    private static int lastId;

    private final int id = ++lastId;
    private final Style style;
    private int position;
    private String appCode;
    private Activity activity;
    private int uploadPage;
    private int uploadAction;
    private int page;
    private int index;

    public AdOrder(Style style) {
        this.style = style;
    }

    public int getId() {
        return id;
    }

    public Style getStyle() {
        return style;
    }

    public int getPosition() {
        return position;
    }

    public int getIndex() {
        return index;
    }

    public Activity getActivity() {
        return activity;
    }

    public AdOrder setPosition(int position) {
        this.position = position;
        return this;
    }

    public AdOrder setAppCode(String appCode) {
        this.appCode = appCode;
        return this;
    }

    public AdOrder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public AdOrder setUploadPage(int uploadPage) {
        this.uploadPage = uploadPage;
        return this;
    }

    public AdOrder setUploadAction(int uploadAction) {
        this.uploadAction = uploadAction;
        return this;
    }

    public AdOrder setPage(int page) {
        this.page = page;
        return this;
    }

    public AdOrder setOrder(int index) {
        this.index = index;
        return this;
    }

    public void load(AdCallback callback) {
        AdLog.log("load " + style + " for " + appCode + " at position " + position + " page " + page
                + " (" + uploadPage + "/" + uploadAction + ")");
        callback.onLoaded(new AdSource(style), new AdSourceCache(style.getName(), this));
    }

    public void close() {
        AdLog.log("order " + id + " closed");
    }
}
