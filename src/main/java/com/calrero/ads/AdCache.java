/*
 * Wraps one loaded ad source for an ad slot and tracks whether it may still be shown. init
 * attaches the source cache, stamps the load time, computes an expiry from the per-key TTL and
 * starts the inner timer. isValid later checks the expired flag, that deadline and the source's
 * own validity, in that order. show reports to the slot, laps the timer, displays the source and
 * may expire the cache depending on remote config, while close expires it and closes the source.
 * The order getters and load delegate to the slot's AdOrder.
 */
package com.calrero.ads;

import android.app.Activity;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.calrero.fwk.utils.DebugLog;
import com.calrero.fwk.utils.TimeUtils;

import unnamed.AdOrder;
import unnamed.AdSlot;
import unnamed.AdSource;
import unnamed.AdSourceCache;
import unnamed.AppConfig;
import unnamed.CacheControl;
import unnamed.CacheTtl;

public class AdCache {
    /**
     * 缓存包含的广告源,一个缓存只包含一个广告源
     */
    private AdSourceCache cacheSource;

    /**
     * 是否失效 在关闭广告或者展示广告时失效
     */
    private boolean expired;

    private boolean flag;

    private AdSlot slot;

    private AdSource adSource;

    /**
     * 广告位置
     */
    private int position;

    /**
     * Holds epoch-millis marks for this cache; init starts it and each show laps it.
     */
    private CacheTimer timer = new CacheTimer();

    private long loadedAt;

    /**
     * Deadline on the same clock as loadedAt: elapsedRealtime, or epoch millis when
     * AppConfig.useSystemTime is set.
     */
    private long expiresAt;


    public AdCache(AdSlot slot) {
        this.slot = slot;
    }


    /**
     * Reads the cache_ctrl entry; when it is absent the result is true, so a shown ad is expired
     * by default.
     */
    private boolean shouldInvalidateOnShow() {
        CacheControl cacheControl = AppConfig.getInstance().get("cache_ctrl",
                CacheControl.class);
        boolean result = false;
        if (cacheControl != null) {
            result = cacheControl.shouldInvalidate();
        } else {
            // 未配置时默认强制无效处理
            DebugLog.d("AdsAPI", "未配置展示缓存无效处理业务ID，默认强制无效处理");
            result = true;
        }
        DebugLog.d("AdsAPI", "展示缓存无效处理=" + result);
        return result;

    }

    /**
     * Returns -1 when the slot has no order, and likewise in getSlotId and getOrderIndex.
     */
    public int getOrderId() {
        AdOrder order = getOrder();
        return order != null ? order.getId() : -1;
    }

    public AdSourceCache getCacheSource() {
        return cacheSource;
    }

    public int getPosition() {
        return this.position;
    }

    public boolean isFlag() {
        return flag;
    }

    public void destroy() {
        close();
    }

    public Style getStyle() {
        if (adSource == null) {
            return Style.unknown;
        }
        return adSource.getStyle();
    }

    /**
     * Returns 0 before init; otherwise millis since the last show lap, or since the last stop if
     * no show happened.
     */
    public long getElapsedSinceLap() {

        if (this.cacheSource == null) {
            return 0l;
        }
        return this.timer.elapsedSinceLap();
    }

    public boolean show() {
        // Without an attached source nothing is reported and the caller gets false.
        if (this.cacheSource == null) {
            return false;
        }

        AdLog.log("展示:" + getStyle());

        this.slot.reportShow();
        // The slot is marked and the timer lapped before the source displays, so the lap time is
        // the moment of showing.
        markShown();
        this.cacheSource.show();
        if (this.shouldInvalidateOnShow()) {
            markExpired();
        }

        return true;
    }


    /**
     * Returns the order's position, which is separate from the position field set by init.
     */
    public int getSlotId() {
        AdOrder order = this.getOrder();
        return order != null ? order.getPosition() : -1;
    }

    public void close() {
        // With no source attached this returns without setting expired.
        if (this.cacheSource == null) {
            return;
        }
        this.expired = true;
        AdLog.log("关闭:" + this.getStyle());
        this.cacheSource.close();
    }

    public void markShown() {
        this.slot.markShown();
        this.timer.lap();
    }

    /**
     * Calls timer.stop, so every call moves the stop mark that the elapsed queries fall back to
     * before any lap.
     */
    public long getElapsedSinceStop() {
        if (this.cacheSource == null) {
            return 0l;
        }
        return this.timer.stop();
    }

    /**
     * Closes the slot's order, not this cache's source.
     */
    public void closeSlot() {
        if (this.slot != null && this.slot.getOrder() != null) {
            this.slot.getOrder().close();
        }
    }


    /**
     * Checks run as expired flag, then deadline, then source; loaded at 10000 with a TTL of 30000
     * gives expiresAt 40000, so now 39999 passes and 40000 fails.
     */
    public boolean isValid() {
        boolean valid = !this.expired;
        if (valid) {
            long now = SystemClock.elapsedRealtime();
            // Must choose the same clock as init, or now and expiresAt are not comparable.
            if (AppConfig.getInstance().useSystemTime()) {
                now = System.currentTimeMillis();
            }

            valid = (now < this.expiresAt);
            DebugLog.d("AdsCache", "\u5f53\u524d\u65f6\u95f4=" + now + ", \u7f13\u5b58["
                    + cacheSource.sourceKey + "]\u6709\u6548\u65f6\u95f4="
                    + this.expiresAt + ", \u6709\u6548\u6027=" + valid);
        }
        if (valid) {
            // Reached only when the cache is neither expired nor past its deadline.
            valid = cacheSource.isValid();
            DebugLog.d("AdsCache", "\u5e7f\u544a\u6e90\u7f13\u5b58\u6709\u6548\u6027:"
                    + valid);
        }
        return valid;
    }

    public void startTimer() {
        this.timer.start();
    }

    public boolean isSourceEmpty() {
        return this.cacheSource == null || this.cacheSource.isEmpty();
    }

    public AdOrder getOrder() {
        return slot.getOrder();
    }

    public long getElapsedSinceEvent() {
        if (this.cacheSource == null) {
            return 0l;
        }
        return this.timer.elapsedSinceEvent();
    }

    public String getSourceName() {
        return this.cacheSource == null ? "" : this.cacheSource.getName();
    }

    public int getOrderIndex() {
        AdOrder order = this.getOrder();
        return order != null ? order.getIndex() : -1;
    }

    public boolean isExpired() {
        return this.expired;
    }

    public AdSlot getSlot() {
        return slot;
    }


    /**
     * Requires a non-null cache, because attach is called on it directly.
     */
    public void init(AdSource adSource,AdSourceCache cache, int position) {
        this.adSource = adSource;
        this.position = position;
        this.cacheSource = cache;

        this.cacheSource.attach(this);

        this.loadedAt = SystemClock.elapsedRealtime();
        if (AppConfig.getInstance().useSystemTime()) {
            this.loadedAt = System.currentTimeMillis();
        }
        long ttl = CacheTtl.getTtl(cache.sourceKey);

        // For example, loadedAt 10000 and a TTL of 30000 give an expiresAt of 40000.
        this.expiresAt = this.loadedAt + ttl;
        // Catching logging failures such as date formatting errors keeps them from skipping
        // startTimer below.
        try {
            DebugLog.d(
                    "AdsCache",
                    "缓存["
                            + cacheSource.sourceKey
                            + "]有效时间到"
                            + (AppConfig.getInstance().useSystemTime() ? TimeUtils
                            .format(TimeUtils
                                    .toDate(this.expiresAt))
                            : this.expiresAt));
        } catch (Exception e) {
            DebugLog.d("AdsCache", e.getMessage());
        }

        startTimer();
    }


    public void load(Activity context, int position,String AppCode, int uploadPage,
                     final int uploadAction, final int page, final int order,  AdCallback callback){

        // Requires the slot to have an order; each setter's return feeds the next call, and the
        // configured order then loads with the callback.
        this.getOrder().setPosition(position).setAppCode(AppCode).setActivity(context).setUploadPage(uploadPage).setUploadAction(uploadAction).setPage(page).setOrder(order).load(callback);
    }


    public void renderInto(ViewGroup container, int index) {
        if (cacheSource == null) {
            return;
        }
        cacheSource.render(container, index);
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public void markExpired() {
        this.expired = true;
    }

    /**
     * Millis since the last show lap, or since the last stop if none; 0 before init.
     */
    public long getElapsedSinceCreate() {
        if (this.cacheSource == null) {
            return 0l;
        }
        return this.timer.elapsedSincePause();
    }

    /**
     * A lapMark above 0 is how the elapsed queries tell whether any show lap has happened.
     */
    public class CacheTimer {
        long startMark;
        long lapMark;
        long pauseMark;
        long stopMark;
        long eventMark;
        long pauseTime ;

        long lap() {
            this.lapMark = System.currentTimeMillis();
            return this.lapMark - this.startMark;
        }

        long elapsedSinceLap() {
            this.eventMark = System.currentTimeMillis();
            // If neither lap nor stop has run, both marks are 0 and the result is the raw current
            // time.
            if (this.lapMark > 0) {
                return this.eventMark - this.lapMark;
            }
            return this.eventMark - this.stopMark;
        }

          /**
           * Same result as elapsedSinceLap, but records the current time in pauseTime.
           */
          long elapsedSincePause(){
              this.pauseTime = System.currentTimeMillis();
              if (this.lapMark > 0) {
                  return this.pauseTime - this.lapMark;
              }
              return this.pauseTime - this.stopMark;
        }

        long stop() {
            this.stopMark = System.currentTimeMillis();
            return this.stopMark - this.startMark;
        }

        /**
         * Same result again, recording the current time in pauseMark instead.
         */
        long elapsedSinceEvent() {
            this.pauseMark = System.currentTimeMillis();
            if (this.lapMark > 0) {
                return this.pauseMark - this.lapMark;
            }
            return this.pauseMark - this.stopMark;
        }

        void start() {
            this.startMark = System.currentTimeMillis();
        }

        CacheTimer() {
        }
    }
}
