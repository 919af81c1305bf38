// Stand-in for the ad SDK's loaded creative: a plain placeholder instead of a network ad. A banner
// is a coloured view put into its container; a full-screen or rewarded ad is a full-screen dialog
// over the order's activity that takes window focus while it "plays" for PLAY_MILLIS, then goes.
// The listener hears start, completion (rewarded ads) and close; AdRecorder counts clicks and
// rewards.
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrero.ads.AdCache;
import com.calrero.ads.AdListener;
import com.calrero.ads.AdRecorder;
import com.calrero.ads.Style;
import com.calrero.ads.Validatable;

public class AdSourceCache implements Validatable {

    public static final long PLAY_MILLIS = 3000L;

    public final String sourceKey;
    private final AdOrder order;
    private AdCache cache;
    private AdListener listener;
    private Dialog screen;
    private boolean shown;
    private boolean closed;

    public AdSourceCache(String sourceKey, AdOrder order) {
        this.sourceKey = sourceKey;
        this.order = order;
    }

    public void attach(AdCache cache) {
        this.cache = cache;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isValid() {
        return !closed;
    }

    /** Its one creative is spent once shown. */
    public boolean isEmpty() {
        return shown;
    }

    public String getName() {
        return "placeholder " + sourceKey;
    }

    public void render(ViewGroup container, int index) {
        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        container.addView(placeholder(container.getContext(), "AD", 0xFF1E88E5), index,
                new ViewGroup.LayoutParams(match, match));
    }

    public void show() {
        shown = true;
        Style style = cache.getStyle();
        if (style == Style.banner) {
            return;
        }
        boolean rewarded = style == Style.reward_video;
        screen = new Dialog(order.getActivity(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        String text = rewarded ? "VIDEO AD" : "AD";
        screen.setContentView(placeholder(screen.getContext(), text, 0xFF6A1B9A));
        screen.setCancelable(false);
        screen.show();
        if (listener != null) {
            listener.onStart(cache);
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (rewarded && !closed) {
                AdRecorder.getInstance(screen.getContext()).addStyleReward(style, order);
                if (listener != null) {
                    listener.onComplete(cache, new AdResult());
                    listener.onAdReward(cache, new AdReward());
                }
            }
            cache.close();
        }, PLAY_MILLIS);
    }

    public void close() {
        if (closed) {
            return;
        }
        closed = true;
        if (screen != null) {
            screen.dismiss();
        }
        if (listener != null) {
            listener.onClose(cache);
            listener.onAdClosed(cache);
        }
    }

    private View placeholder(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(24);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v ->
                AdRecorder.getInstance(context).addStyleClick(cache.getStyle(), order));
        return view;
    }
}
