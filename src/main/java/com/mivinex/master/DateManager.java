/*
 * Keeps a game clock in whole seconds that follows time fetched through the SDK bridge and moves
 * it forward by one on each tick. Replies come in through onTimeResponse, are filtered by
 * checkServerTime and applied by setServerTime. setServerTime also works out the offline gap on
 * the first sync and calls Player.onNewDay when the next local midnight is reached, and it tracks
 * the next Monday as well. The last applied time lives in TimeData, which SaveCodec encodes into
 * the SoleData preferences. It is written by tick about every ten seconds, or at once when a day
 * or week boundary passes. load must run before the first setServerTime so the reset targets
 * exist.
 */
package com.mivinex.master;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.ui.SaveCodec;
import com.ui.UiUtils;

import java.util.Calendar;

public class DateManager {
private final Player player; //父节点
private final  Preferences prefs;
    //服务器时间
    private TimeData data;

    //最后一次记录的时间
    private long lastTime;
    //离线时间
    private int offlineSeconds;
    private int saveCountdown = 10;//10秒一保存

    //服务器时间,秒
    private long serverTime = 0;
    //下一次午夜时间
    private long nextDayTime;
    private long secondsToDayReset;
    private long nextWeekTime;
    private long secondsToWeekReset;
    //客户端是否有变化
    private boolean dirty;
    /**
     * Drives the retry backoff; only retryRequest resets it.
     */
    private int requestCount;



    public DateManager(Player player) {
        this.player = player;
        //记录数据
        prefs = Gdx.app.getPreferences("SoleData");
        data = new TimeData();
    }
    /**
     * A zero lastLoginTime falls back to the device clock here. The reset targets come from the
     * stored time, so a boundary that passed while offline fires on the first sync.
     */
    public void load() {
        data.load();

        if(data.lastLoginTime==0)
        {
            data.lastLoginTime = System.currentTimeMillis()/1000;
        }

        lastTime = data.recordedTime;

        nextDayTime = getDayStart(data.recordedTime, 0);
        nextWeekTime = getWeekStart(data.recordedTime, 0);
    }
    /**
     * With requestCount 3 this gives 1.4 + 0.15*9 = 2.75 s; at 13 it is 26.75 s, and from 14 on it
     * is capped at 30.
     */
    public float getRetryInterval(){
        //随请求次数的平方增长，最多30秒
        float  interval = 1.4f + 0.15f * requestCount * requestCount;
        return interval > 30 ? 30 : interval;
    }
    /**
     * Sends one request at once, then schedules the named repeating task that sendTimeRequest
     * keeps re-arming.
     */
    public void requestServerTime(){

        prepareTimeRequest();
        if(serverTime==0){
           player.ticker.schedule(1.4f,this::sendTimeRequest, "sendGetTimeRequest", -1);
        }else {
           player.ticker.schedule(45f,this::sendTimeRequest, "sendGetTimeRequest", -1);//45秒校验一次时间
        }
    }
    /**
     * Each run picks the next delay again, so backoff applies until a valid time arrives and 45 s
     * applies after that.
     */
    private void sendTimeRequest(){
        prepareTimeRequest();
        if(serverTime==0){
            player.ticker.reschedule("sendGetTimeRequest",getRetryInterval());
        }else {
            player.ticker.reschedule("sendGetTimeRequest",45f);//45秒校验一次时间
        }
    }
    void prepareTimeRequest(){
        requestCount ++;
        
        if(UiUtils.loggingEnabled){
            UiUtils.logDebug("DateManager", "requestTime:" +requestCount+", interval:"+getRetryInterval());
        }
        player.context.sdkBridge.requestServerTime();
    }

    /**
     * Values below the floor are dropped. Values earlier than the current clock are dropped once
     * synced, so the clock never moves backward; an equal value is still applied.
     */
    void checkServerTime(long newTime){
        if(newTime < 1555100000L)
        {
            return;
        }
        if(serverTime == 0 || serverTime <= newTime){//时间合法
            setServerTime(newTime);
        }
    }
    /**
     * Player calls this once per second. saveCountdown falls even while nothing is dirty, so the
     * first dirty tick after ten quiet ones saves at once.
     */
    public void tick() {
        //模拟时间
        if(serverTime!=0) {
            data.count += 1;
            setServerTime(serverTime + 1);
        }
        saveCountdown --;
        if(dirty){
            if(saveCountdown<=0) {
                saveCountdown = 10;
                flushData();
            }
        }
    }

    /**
     * data.save only stages the string in prefs; prefs.flush is what writes it out.
     */
    public void flushData() {
        //标记为已保存
        lastTime = data.recordedTime;
        //独立的数据，只有时间
        data.save();
        prefs.flush();
        dirty = false;
        saveCountdown = 10;

    }

    void setServerTime(long newTime){

        // A record still at its default has never been synced, so the baseline becomes newTime and
        // the offline gap comes out as 0.
        if(data.recordedTime == 1555100000L){
            lastTime = newTime;
        }
        boolean needFlush = false;
        long oldServerTime = serverTime;
        if(oldServerTime==0){
            // With lastTime 1000 and newTime 4600, offlineSeconds is 3600.
            offlineSeconds = (int)(newTime-lastTime);//计算离线时间
            UiUtils.logDebug("设置离线时间",offlineSeconds);
        }
        if(data.lastLoginTime==0){
            data.lastLoginTime = data.recordedTime;//记录第一次登录时间
        }
        // serverTime must be updated before onNewDay and updateWeekReset, because both read it to
        // find the next target.
        serverTime = newTime;
        //初始化时间
        data.recordedTime = newTime;
        dirty = true;
        
        player.setOnlineTime(newTime);
        secondsToDayReset = nextDayTime - newTime;
        secondsToWeekReset = nextWeekTime - newTime;
        // After a gap of several days this fires once. For example, with a target of Tuesday 00:00
        // and newTime on Thursday at 10:00, the next target becomes Friday 00:00.
        if (newTime >= nextDayTime) {//24点
            onNewDay();
            needFlush = true;
        }
        if (newTime >= nextWeekTime) {
            updateWeekReset();
            needFlush = true;
        }
        //需要保存数据
        if(needFlush){
            flushData();
        }

    }
    private void updateWeekReset() {
        nextWeekTime = getWeekStart(serverTime, 0);
        secondsToWeekReset = nextWeekTime - serverTime;
    }
    private void onNewDay() {

        if(UiUtils.loggingEnabled){
            UiUtils.logDebug("DateManager","onNewDay");
        }
        nextDayTime = getDayStart(serverTime, 0);
        secondsToDayReset = nextDayTime - serverTime;
        player.onNewDay();
    }
    /**
     * Returns the next local 00:00 strictly after time, with hourOfDay used as the hour. At
     * 15:00, today's 00:00 is not after time, so 86400 is added. Because a fixed 86400 is added, a
     * day with a clock shift is off by that shift.
     */
    private long getDayStart(long time, int hourOfDay){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time*1000l);
        //下一次时间
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        //所有时间凌晨刷新
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);

        long next = calendar.getTimeInMillis()/1000;
        if(time >= next){
            next += 60*60*24;
        }
        return next;
    }
    /**
     * Returns the next local Monday at hourOfDay strictly after time. On Wednesday at 15:00, day
     * is 4 and 5 days are added to that day's 00:00, giving Monday. On Monday at 10:00, Monday
     * 00:00 is not after time, so 7 more days are added.
     */
    private long getWeekStart(long time, int hourOfDay){
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time*1000l);
        //下一次时间
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        //所有时间凌晨刷新
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        //(1=sunday,2=monday...7=saturday)

        long next = calendar.getTimeInMillis()/1000;
        if(day==1){
            next += 60*60*24;
        }
        else if(day!=2){
            next += (7-day+2)*60*60*24;
        }


        if(time >= next){
            next += 60*60*24*7;
        }
        return next;
    }


    /**
     * Drops any pending attempt and resets the backoff, so a fresh request goes out at once.
     */
    public void retryRequest() {

        player.ticker.cancel("sendGetTimeRequest");//清理现有的尝试
        requestCount = 0;
        requestServerTime();
    }
    /**
     * time is in milliseconds, and 0 marks a failed request. That state stops tick from advancing
     * the clock and makes the next valid reply count as a first sync again.
     */
    public void onTimeResponse(long time) {
        if (time == 0) {
            serverTime = 0;
            player.setOnlineTime(0);
            if(UiUtils.loggingEnabled){
                UiUtils.logDebug("DateManager", "requestTime failed");
            }
            return;
        }
        if(UiUtils.loggingEnabled){
            UiUtils.logDebug("DateManager", "requestTime ok:"+time);
        }
        checkServerTime(time/1000);
    }
     public void onPause() {
     }
     class TimeData{
        long recordedTime = 1555100000;//起始时间
        long lastLoginTime = 0;
        int count = 0;
        long extraTime = 0;
         /**
          * The stored value is four comma-separated fields. A decoded string with fewer fields or
          * a non-numeric field makes this throw.
          */
         void load() {

             String content = prefs.getString("data", "1555100000,0,0,0");
             String str = SaveCodec.decode(content);
             String[] splits = str.split(",");
             recordedTime = Long.parseLong(splits[0]);
             lastLoginTime = Long.parseLong(splits[1]);
             count = Integer.parseInt(splits[2]);
             extraTime = Long.parseLong(splits[3]);
         }
         void save() {

             String content = recordedTime+","+lastLoginTime+","+count+","+extraTime;
             String str = SaveCodec.encode(content);
             prefs.putString("data", str);
         }
     }


}
