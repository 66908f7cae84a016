/*
 * Collects analytics log records as JSON, wraps each in a product header envelope and posts them
 * to a log collection endpoint from a two-thread scheduled pool. Callers pass raw JSON through
 * reportBigdataPoint, which parses it off the caller's thread and dispatches on log_name.
 * Exceptions, client events and guide events go out at once as one-element arrays, while any other
 * name is buffered and sent in batches. The report* helpers build fixed events on the UI thread
 * and stamp them with time and UUID fields first. Each post tries the first endpoint, retries on
 * failure, and writes the body to the error log if both attempts fail.
 */
package com.melnovo.morning.lib.bigdata;

import android.app.Activity;
import android.content.Context;

import com.melnovo.morning.MainGameActivity;
import com.melnovo.morning.lib.utils.GameLog;
import com.melnovo.morning.lib.utils.GameUtil;
import com.melnovo.morning.lib.utils.HttpUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class DataRecordDrainModel {
    /**
     * Endpoints tried in order: index 0 first, index 1 on the retry; init can overwrite both
     * entries.
     */
    private static String[] bigdataDomainArr = new String[] {
            "http://log2-bigdata.example/fj",
            "http://log1-bigdata.example/fj"};
    public static String gameVerCode = "";

    private static int maxBuffNum = 10;  //留10条日志再一次性发送
    /**
     * Unwrapped envelopes waiting for a batch post; only touched inside the synchronized
     * sendBigdataRequestBuff, which both the event path and the periodic flush go through.
     */
    private static ArrayList<StringBuffer> bigdataBufList = new ArrayList<>();
    /**
     * Runs event dispatch, every HTTP post and the periodic flush; with two threads a slow post
     * does not hold up the next dispatch.
     */
    private static ScheduledExecutorService bigdataPool = Executors.newScheduledThreadPool(2);
    /**
     * Set under openScheduledThreadPool's lock so the periodic flush is scheduled only once for
     * the process.
     */
    private static volatile boolean isOpenScheduledThread = false;

    /**
     * Fills in timing and identity fields only when the caller has not set them, so values
     * supplied in the event survive. client_time copies whatever log_time holds, caller-set or
     * freshly formatted. Exceptions from the JSON calls are swallowed, which can leave the record
     * partly stamped.
     */
    private static void addTheSameVal(JSONObject logVal) {
        try {
            Date thisDate= new Date();
            if (!logVal.has("log_time")) {
                SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                logVal.put("log_time", simpleDateFormat.format(thisDate));
            }
            if (!logVal.has("log_millis")) {
                logVal.put("log_millis", thisDate.getTime());
            }
            if (!logVal.has("client_time")) {
                logVal.put("client_time", logVal.get("log_time"));
            }
            if (!logVal.has("log_uuid")) {
                logVal.put("log_uuid", UUID.randomUUID().toString());
            }
        }
        catch(Exception e1){
        }
    }

    /**
     * Builds one envelope: a headers object naming the product and a body holding the event JSON
     * as a quoted string, not as a nested object. With isSingle it is wrapped in brackets so it
     * can be posted alone; batched entries are left unwrapped for sendBigdataRequestBuff to join.
     * For product P and event {"a":1} with isSingle the result is
     * [{"headers":{"product":"P"},"body":"{\"a\":1}"}], plus any filled-in keys inside the body.
     */
    private static StringBuffer getBigdataSpliceBuffer(Context context,String[] keyList,JSONObject logVal,boolean isSingle) {
        StringBuffer strBuff = new StringBuffer(64);
        long lenBuff = keyList.length;
        if (isSingle)
            strBuff.append("[");
        strBuff.append("{\"headers\":{\"product\":\"");
        strBuff.append(BigdataVOModel.bigdataProduct);
        strBuff.append("\"},\"body\":");
        for (int i = 0; i < lenBuff; i ++) {
            String tempKey = keyList[i];
            // Only keys the event lacks are looked up, so a caller can override any default; a
            // failed lookup just leaves the key out.
            if (!logVal.has(tempKey)) {
                try{
                    logVal.put(tempKey,BigdataVOModel.getDatoForKey(context,tempKey));
                }
                catch(Exception e1){
                }
            }
        }
        // Serialised after the missing keys are added, so the body includes them.
        strBuff.append(JSONObject.quote(logVal.toString()));
        strBuff.append("}");
        if (isSingle)
            strBuff.append("]");
        return strBuff;
    }

    /**
     * Only the manifest value "0" redirects both endpoints to one fixed local address; any other
     * value, or none, keeps the defaults. Posts read the array when they run, so only posts made
     * after this call see the change.
     */
    public static void init(Context context) {
        String bigTypeStr = GameUtil.getManifestMeta(context,"USE_BIGDATA_TYPE");
        if (bigTypeStr!=null && bigTypeStr.equals("0")) {
            for (int i = 0;i < bigdataDomainArr.length;i ++)
                bigdataDomainArr[i] = "http://192.168.10.218/flume";
        }
    }

    /**
     * Synchronized together with the flag check so two threads buffering their first batched event
     * at the same moment still schedule one task.
     */
    private static synchronized void openScheduledThreadPool() {
        if (isOpenScheduledThread)
            return;
        isOpenScheduledThread = true;
        // First flush after 1 second, then every 3 seconds, sending whatever is buffered even if
        // the batch is not full.
        bigdataPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Passing null adds nothing and flushes the current list; ticks while the main
                // activity is not yet set do nothing.
                if (MainGameActivity.mainActivity != null)
                    sendBigdataRequestBuff(MainGameActivity.mainActivity,null);
            }
        }, 1, 3, TimeUnit.SECONDS);
    }

    /**
     * Hands parsing and dispatch to the pool so the caller never waits on JSON or the network. A
     * record without log_name, or text that is not JSON, throws inside the task and is only
     * printed.
     */
    private static void recordEventResult(final Context context,final String jsonData) {
        try {
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject logVal = new JSONObject(jsonData);
                        String logNameStr = logVal.getString("log_name");
                        switch(logNameStr) {
                            case "exception":  //出现异常
                                requestErrorMsgResult(context,logVal);
                                break;
                            case "client_event":  //事件埋点
                                requestOtherEventResult(context,logVal);
                                break;
                            case "client_guide":
                                requestViewGuideEvent(context,logVal);
                                break;
                            // Every unlisted log_name is treated as a view event; the periodic
                            // flush is started before buffering so a partly filled buffer is still
                            // sent later.
                            default:
                                openScheduledThreadPool();
                                requestViewEventResult(context,logVal);
                                break;
                        }
                    }
                    catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
        catch(Exception e2) {
            e2.printStackTrace();
        }
    }
    /**
     * Sends the open_app event alone through sendAppActiveRequest, which also records in shared
     * preferences that activation has been reported.
     */
    private static void recordOpenAppEventResult(final Context context) {
        try {
            JSONObject logVal = new JSONObject();
            logVal.put("event_type","open_app");
            logVal.put("log_name","client_event_open");
            addTheSameVal(logVal);
            StringBuffer strBuff = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataOpenAppEventKeys,logVal,true);
            sendAppActiveRequest(context,strBuff);
        }
        catch(Exception e){
        }
    }

    /**
     * Public entry for events already in JSON form; addTheSameVal is not called on this path, so
     * any time or UUID fields come only from the JSON or from the key-list defaults.
     */
    public static void reportBigdataPoint(final Context context,String jsonData) {
        recordEventResult(context,jsonData);
    }

    public static void reportEngineInit(final Context context) {
        // The cast requires an Activity; any other Context throws ClassCastException here, before
        // anything is queued. The event is built on the UI thread and the post itself goes to the
        // pool.
        Activity tempActivity = (Activity)context;
        tempActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject logVal = new JSONObject();
                    logVal.put("event_type","engine_init");
                    logVal.put("log_name","client_event");
                    addTheSameVal(logVal);
                    requestOtherEventResult(context,logVal);
                }
                catch(Exception e) {
                }
            }
        });
    }

    public static void reportOpenApp(final Context context) {
        Activity tempActivity = (Activity)context;
        tempActivity.runOnUiThread(new Runnable() {
            public void run() {
                recordOpenAppEventResult(context);
            }
        });
    }

    public static void reportSdkInitCompleted(final Context context,final int statusVal) {
        Activity tempActivity = (Activity)context;
        tempActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject logVal = new JSONObject();
                    logVal.put("event_type","sdk_init_completed");
                    logVal.put("log_name","client_event");
                    logVal.put("status",statusVal);
                    addTheSameVal(logVal);
                    requestOtherEventResult(context,logVal);
                }
                catch(Exception e) {
                }
            }
        });
    }

    public static void reportSdkInitStart(final Context context) {
        Activity tempActivity = (Activity)context;
        tempActivity.runOnUiThread(new Runnable() {
            public void run() {
                try {
                    JSONObject logVal = new JSONObject();
                    logVal.put("event_type","sdk_init_start");
                    logVal.put("log_name","client_event");
                    addTheSameVal(logVal);
                    requestOtherEventResult(context,logVal);
                }
                catch(Exception e) {
                }
            }
        });
    }

    /**
     * Exceptions, client events and guide events differ only in which key list fills defaults; all
     * three are posted at once as single-element arrays.
     */
    private static void requestErrorMsgResult(Context context,JSONObject logVal) {
        StringBuffer strBuff = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataErrorMsgKeys,logVal,true);
        sendBigdataRequest(context,strBuff);
    }

    //事件埋点
    private static void requestOtherEventResult(Context context,JSONObject logVal) {
        StringBuffer strBuff = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataOtherEventKeys,logVal,true);
        sendBigdataRequest(context,strBuff);
    }

    /**
     * The only batched route: the envelope is built unwrapped and handed to the buffer instead of
     * being posted.
     */
    private static void requestViewEventResult(Context context,JSONObject logVal) {
        StringBuffer strBuff = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataViewEventKeys,logVal,false);
        sendBigdataRequestBuff(context,strBuff);
    }

    private static void requestViewGuideEvent(Context context,JSONObject logVal) {
        StringBuffer strBuff = getBigdataSpliceBuffer(context,BigdataVOModel.bigdataViewGuideEventKeys,logVal,true);
        sendBigdataRequest(context,strBuff);
    }

    /**
     * Posts like sendBigdataRequest, but also keeps an activeApp flag in shared preferences that
     * goes from 0 to 1 after the first post that succeeds on either endpoint and stays set
     * afterwards.
     */
    private static void sendAppActiveRequest(final Context context,final StringBuffer postParam) {
        try {
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean isFirstLog = true;
                    HttpUtils tempHttp = new HttpUtils();
                    // Read on the pool thread before posting, so isFirstLog only decides whether
                    // the flag is written, not whether the event is sent.
                    if (GameUtil.getIntegerValueFromSharedPrefs(context,"activeApp") != 0)
                        isFirstLog = false;
                    // A null or empty first endpoint skips the post entirely, without trying the
                    // second one.
                    String domain = bigdataDomainArr[0];
                    if (domain != null && domain.length() > 0)
                    {
                        try {
                            // The current time in milliseconds is appended as the sbtimestamp
                            // query parameter, so each request URL differs.
                            String param = String.format("%s?sbtimestamp=%d",domain,System.currentTimeMillis());
                            tempHttp.doPost(param,postParam,2);
                            if (isFirstLog)
                                GameUtil.setIntegerValueToSharedPrefs(context,"activeApp",1);
                        }
                        catch(Exception e1) {
                            GameLog.logError("启动激活失败，切换到ip再次尝试：" + e1.toString());
                            e1.printStackTrace();
                            try {
                                // Retry on the second endpoint, falling back to the first if the
                                // second is empty; the same postParam buffer is reused unchanged.
                                if (bigdataDomainArr.length > 0)
                                    domain = bigdataDomainArr[1];
                                if (domain.isEmpty() == true && bigdataDomainArr.length > 0)
                                    domain = bigdataDomainArr[0];
                                String param = String.format("%s?sbtimestamp=%d",domain,System.currentTimeMillis());
                                String respStr = tempHttp.doPost(param,postParam,2);
                                GameLog.logInfo("切换到ip启动成功：" + respStr);
                                if (isFirstLog)
                                    GameUtil.setIntegerValueToSharedPrefs(context,"activeApp",1);
                            }
                            catch(Exception e2) {
                                // Both attempts failed: the body and the first error are kept in
                                // the local error log.
                                GameUtil.writeErrorLog(context,postParam.toString(),e1.toString());
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        catch(Exception e3) {
            // Reached only when the pool refuses the task, for example after shutdown; the error
            // is logged with an empty body.
            GameLog.logError("启动激活失败：" + e3.toString());
            GameUtil.writeErrorLog(context,"",e3.toString());
        }
    }

    /**
     * Posts one prepared body on a pool thread with the same two-endpoint retry as
     * sendAppActiveRequest, logging the body locally if both attempts fail.
     */
    private static void sendBigdataRequest(final Context context,final StringBuffer postParam) {
        try {
            bigdataPool.execute(new Runnable() {
                @Override
                public void run() {
                    HttpUtils tempHttp = new HttpUtils();
                    String domain = bigdataDomainArr[0];
                    if (domain != null && domain.length() > 0)
                    {
                        try {
                            String param = String.format("%s?sbtimestamp=%d",domain,System.currentTimeMillis());
                            tempHttp.doPost(param,postParam,2);
                        }
                        catch(Exception e1) {
                            e1.printStackTrace();
                            try {
                                if (bigdataDomainArr.length > 0)
                                    domain = bigdataDomainArr[1];
                                if (domain.isEmpty() == true && bigdataDomainArr.length > 0)
                                    domain = bigdataDomainArr[0];
                                String param = String.format("%s?sbtimestamp=%d",domain,System.currentTimeMillis());
                                String respStr = tempHttp.doPost(param,postParam,2);
                                GameLog.logInfo("切换到ip启动成功：" + respStr);
                            }
                            catch(Exception e2) {
                                GameUtil.writeErrorLog(context,postParam.toString(),e1.toString());
                                e2.printStackTrace();
                            }
                        }
                    }
                }
            });
        }
        catch(Exception e1) {
            GameLog.logError("发送日志数据到大数据错误：" + e1.toString());
            GameUtil.writeErrorLog(context,"",e1.toString());
        }
    }

    /**
     * Synchronized so buffering and flushing from the event task and the periodic task never
     * interleave on the shared list. A non-null buffer is added and the call returns until the
     * list exceeds maxBuffNum; null skips the add and flushes whatever is there.
     */
    synchronized public static void sendBigdataRequestBuff(final Context context,StringBuffer strBuff) {
        if (strBuff != null) {
            bigdataBufList.add(strBuff);
            // With maxBuffNum at 10, the 11th add is the first to pass this check, so a full batch
            // sent this way holds 11 entries.
            if (bigdataBufList.size() <= maxBuffNum)
                return;
        }
        // An empty list sends nothing, so idle timer ticks make no request.
        int size = bigdataBufList.size();
        if (size > 0) {
            StringBuffer buff = new StringBuffer(64);
            buff.append("[");
            for (int i = 0; i < size; i ++) {
                buff.append(bigdataBufList.get(i));
                if (i < size - 1)
                    buff.append(",");
            }
            // Cleared before the post is queued; the joined copy in buff is what gets sent, so new
            // entries start a fresh batch. Entries A, B, C are sent as [A,B,C].
            bigdataBufList.clear();
            buff.append("]");
            sendBigdataRequest(context, buff);
        }
    }

    /**
     * Sets the product name read by every envelope built afterwards, together with the public
     * version code field.
     */
    public static void setBigdataVOData(String product,String verCode) {
        BigdataVOModel.bigdataProduct = product;
        gameVerCode = verCode;
    }
}
