/*
 * Collects report payloads, wraps each with shared header fields, and POSTs them as JSON from a
 * fixed pool of five threads. init must run first: it picks the endpoint, fills the HTTP headers
 * sent with every post, and stores the fields merged into each payload's "c" section. report
 * builds the payload and hands it to sendReport, whose background task calls postReport. A post
 * that throws or gets a status outside 2xx and 4xx is appended to pendingReports, and the first
 * such failure starts a single RetryTask thread that re-posts the queue's head every ten seconds
 * until it is accepted or rejected.
 */
package com.baidu.vr.phoenix.report;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ReportManager {
    /**
     * Five core and five maximum threads with an unbounded queue, so posts beyond five in flight
     * wait instead of being refused; the zero keep-alive only concerns threads above the core
     * count, and there are none.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(5, 5,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    private static final ReportManager instance = new ReportManager();
    /**
     * Static, and set under the instance monitor in postReport; once true it stays true, so at
     * most one retry thread is started.
     */
    private static boolean retryStarted = false;
    /**
     * Taken only by sends made with sync true; report always passes false.
     */
    private final Object lock = new Object();
    /**
     * FIFO of failed payloads, guarded by synchronized on this ReportManager: postReport appends,
     * RetryTask reads index 0 and removes it once the server answers 2xx or 4xx.
     */
    private final ArrayList<Map<String, Object>> pendingReports = new ArrayList<>();
    /**
     * Set on the first init call and never cleared, so later init calls return at once.
     */
    private boolean initialized = false;
    private Map<String, Object> commonHeaders;
    /**
     * Copied into the "c" map of every payload; the caller's map is kept as given, not copied.
     */
    private Map<String, Object> commonFields;
    private String reportUrl;
    private Context context;
    private Thread retryThread;

    private ReportManager() {
    }

    public static ReportManager getInstance() {
        return instance;
    }

    /**
     * Returns the cip field of a public city lookup reply, or an empty string when the request
     * fails or no JSON object can be cut out of the reply.
     */
    private static String fetchCityIp() {
        StringBuilder sb = new StringBuilder();
        String singleCityInfo;
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://pv.sohu.com/cityjson");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setUseCaches(false);

            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) { // 获取服务器的相应码为 200
                InputStream inputStream = conn.getInputStream();

                // The reply is read as gb2312 text line by line, each line stored with a trailing
                // newline.
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "gb2312"));
                while ((singleCityInfo = br.readLine()) != null) {
                    sb.append(singleCityInfo).append("\n");
                }
                inputStream.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closes the answer's stream when reading it threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        try {
            String answer = sb.toString();
            // Keeps the text from the first '{' through the last '}', e.g. a reply of the form var
            // x = {...}; leaves just {...}. With no brace indexOf gives -1, substring throws and
            // the catch returns an empty string; a missing cip field also yields an empty string
            // through optString.
            return new JSONObject(answer.substring(answer.indexOf('{'), answer.lastIndexOf('}') + 1)).optString("cip");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Fills commonHeaders key by key: a non-null value in extraHeaders wins, otherwise a default
     * comes from the manifest metadata, DeviceInfo or the platform. extraHeaders must not be null,
     * since every branch calls get on it.
     */
    private void buildCommonHeaders(Map<String, Object> extraHeaders) {
        Bundle meta_data = DeviceInfo.getMetaData(context);
        // The cip timer writes it while posting threads read it.
        commonHeaders = new ConcurrentHashMap<>();
        if (extraHeaders.get("soft_id") != null) {
            commonHeaders.put(
                    "soft_id",
                    extraHeaders.get("soft_id"));
        } else {
            // -1 is the default when the metadata holds no integer soft_id; in that case no
            // soft_id header is sent.
            int soft_id = meta_data.getInt("soft_id", -1);
            if (soft_id == -1) {
                Log.e("ReporterInterior",
                        String.format("common header soft_id value get error:soft_id"));
            } else {
                commonHeaders.put("soft_id", soft_id);
                Log.e("ReporterInterior",
                        String.format(
                                "common header REPORT_HEADER_SOFT_ID value get from manifests:soft_id"));
            }
        }
        if (extraHeaders.get("cid") != null) {
            commonHeaders
                    .put("cid",
                            extraHeaders.get("cid"));
        } else {
            String cid = DeviceInfo.getDeviceId(context);
            commonHeaders.put("cid", cid);
            Log.e("ReporterInterior", String.format(
                    "common header REPORT_HEADER_DEVICE_ID value:cid"));
        }
        if (extraHeaders.get("cversion") != null) {
            commonHeaders
                    .put("cversion",
                            extraHeaders.get("cversion"));
        } else {
            String cversion = DeviceInfo.getCVersion(context);
            commonHeaders.put("cversion", cversion);
            Log.e("ReporterInterior",
                    String.format(
                            "common header REPORT_HEADER_CVERSION_ID value get from manifests:cversion"));
        }
        if (extraHeaders.get("cip") != null) {
            commonHeaders.put("cip",
                    extraHeaders.get("cip"));
        }else {
            // With no cip supplied, a one-shot timer looks it up 15 seconds later on its own
            // thread, so posts sent before then carry no cip header.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        String ip_result = ReportManager.fetchCityIp();
                        commonHeaders.put(
                                "cip",
                                ip_result);
                    } catch (Exception e) {
                        Log.e("ReporterInterior",
                                String.format(
                                        "common header value get error:cip"));
                    }
                    // Its one task done, the timer's thread ends.
                    timer.cancel();
                }
            }, 15000);
        }
        if (extraHeaders.get("os_type") != null) {
            commonHeaders.put("os_type",
                    extraHeaders.get("os_type"));
        } else {
            commonHeaders.put("os_type", "android");
        }
        if (extraHeaders.get("os_version") != null) {
            commonHeaders.put("os_version",
                    extraHeaders.get("os_version"));
        } else {
            // The default os_version is the platform API level as an integer, e.g. 29.
            int version = Build.VERSION.SDK_INT;
            commonHeaders.put("os_version", version);
        }
        if (extraHeaders.get("custom_id") != null) {
            commonHeaders.put(
                    "custom_id",
                    extraHeaders.get("custom_id"));
        } else {
            String custom_id = meta_data.getString("custom_id", "");
            if (custom_id == "") {
                Log.e("ReporterInterior",
                        String.format("common header REPORT_HEADER_CUSTOM_ID value get error:soft_id"));
            } else {
                commonHeaders.put("custom_id", custom_id);
                Log.e("ReporterInterior",
                        String.format("common header soft_id REPORT_HEADER_CUSTOM_ID value get from manifests:custom_id"));
            }
        }
        if (extraHeaders.get("supply_id") != null) {
            commonHeaders.put(
                    "supply_id",
                    extraHeaders.get("supply_id"));
        } else {
            // As with soft_id, a missing supply_id reads as -1 and leaves the header out.
            int supply_id = meta_data.getInt("supply_id", -1);
            if (supply_id == -1) {
                Log.e("ReporterInterior",
                        String.format("common header soft_id value get error:soft_id"));
            } else {
                commonHeaders.put("supply_id", supply_id);
                Log.e("ReporterInterior",
                        String.format("common header soft_id value get from manifests:supply_id"));
            }
        }

        // Sent with every post, value 1.
        commonHeaders.put("X-report-level", 1);

    }

    private void setCommonFields(Map<String, Object> headers) {
        commonFields = headers;
    }

    /**
     * Builds {"c": header, "d": data}, where header is a copy of commonFields plus send_ts
     * (current epoch millis) and cmd_id, and data is a shallow copy of the caller's map. send_ts
     * and cmd_id are put after the copy, so they override same-named keys in commonFields.
     * commonFields must be non-null, which init provides.
     */
    private Map<String, Object> buildPayload(int cmdId, Map<String, Object> data) {

        Log.d("ReporterInterior", String.format("[Report-data] cmdid=%d, data=%s", cmdId, data.toString()));
        Map<String, Object> header = new HashMap<>();
        header.putAll(commonFields);
        header.put("send_ts", System.currentTimeMillis());
        header.put("cmd_id", cmdId);
        Map<String, Object> new_data = new HashMap<>();
        new_data.putAll(data);
        Map<String, Object> all = new HashMap<>();
        all.put("c", header);
        all.put("d", new_data);
        Log.d("ReporterInterior", "[Report-all] data=" + all.toString());
        return all;
    }

    /**
     * Runs postReport on the shared executor. With sync true the post holds lock and wakes any
     * thread waiting on lock once it finishes.
     */
    private void sendReport(final Map<String, Object> data, final boolean sync) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (sync) {
                    synchronized (lock) {
                        postReport(data);
                        lock.notifyAll();
                    }
                } else {
                    postReport(data);
                }
                return null;
            }
        }.executeOnExecutor(executor);
    }

    /**
     * Concatenates length random digits, each 0 to 9.
     */
    private String randomNonce(int length) {
        String nonce = "";
        for (int i = 0; i < length; i++) {
            // Math.random() lies in [0, 1), so the product truncates to a digit 0 through 9; e.g.
            // 0.734 gives 7.
            long digit = (long) (Math.random() * 10);
            nonce += digit;
        }
        return nonce;
    }

    /**
     * A report that throws, or whose status is neither 2xx (sent) nor 4xx (rejected for good, so
     * dropped), is queued for retry. Exceptions other than IOException leave responseCode at 0, so
     * those are queued too.
     */
    private void postReport(Map<String, Object> data) {
        HttpURLConnection connection = null;
        int responseCode = 0;
        boolean exceptionHappend = false;
        try {
            URL url = new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("Content-Type", "application/json");

            // Each common header is sent as its value's toString, e.g. os_version 29 becomes "29";
            // the nonce header goes out only when commonHeaders exists.
            if (commonHeaders != null) {
                for (Map.Entry<String, Object> entry : commonHeaders.entrySet()) {
                    connection.addRequestProperty(entry.getKey(), entry.getValue().toString());
                }

                // The nonce is the send time in millis, a dot and eight random digits, e.g.
                // <millis>.04821937.
                connection.addRequestProperty("X-report-nouce", System.currentTimeMillis()
                        + "." + randomNonce(8));
            }


            connection.connect();
            // JSONObject wraps nested maps, so "c" and "d" become nested JSON objects in the body.
            JSONObject jo = new JSONObject(data);
            OutputStreamWriter out = new OutputStreamWriter(connection.getOutputStream());
            out.write(jo.toString());
            out.flush();
            out.close();

            responseCode = connection.getResponseCode();
        } catch (IOException e) {
            exceptionHappend = true;
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();

        }
        Log.d("ReporterInterior", "responseCode = " + responseCode);
        // && binds tighter than ||: e.g. 200 and 404 leave the queue untouched, while 500, 302, or
        // 0 left by a non-IO exception are queued.
        if (exceptionHappend || responseCode / 100 != 2 && responseCode / 100 != 4) {
            if (connection != null) {
                connection.disconnect();
            }
            // Same monitor as RetryTask's synchronized(ReportManager.this), so appends and head
            // reads never interleave.
            synchronized (this) {
                pendingReports.add(data);

                if (retryStarted == false) {
                    retryThread = new Thread(new RetryTask());
                    retryThread.start();
                    retryStarted = true;
                }
            }
        } else {
            // On success or rejection the stream is closed first.
            if (connection != null) {
                try {
                    connection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }
        }
    }

    /**
     * Only the first call takes effect; debug selects the internal endpoint. extra must be
     * non-null because buildCommonHeaders reads it, and commonFields is stored after the headers
     * are built.
     */
    public void init(Context context, boolean debug, Map<String, Object> extra, Map<String, Object> commonFields) {
        if (initialized) {
            return;
        }
        initialized = true;
        this.context = context;
        reportUrl = "https://vr-data.example/report";
        if (debug == true) {
            reportUrl = "http://vr-data-int.example/report";
        }
        Log.d("ReporterInterior", "init mReportUrl: " + reportUrl);
        buildCommonHeaders(extra);
        setCommonFields(commonFields);
    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds the payload on the caller's thread, so send_ts is the time of this call, then posts
     * in the background; nothing about success or failure returns to the caller.
     */
    public void report(int cmdid, Map<String, Object> data) {
        Map<String, Object> payload = buildPayload(cmdid, data);
        sendReport(payload, false);
    }

    /**
     * Endless loop over pendingReports: an empty queue sleeps ten seconds; otherwise the head is
     * posted with the same headers and status rules as postReport. On 2xx or 4xx the head is
     * removed and the next one is tried at once; on any other outcome it stays at the head and is
     * retried after ten seconds, so later items wait behind it.
     */
    class RetryTask implements Runnable {
        void waitBeforeRetry() {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // An interrupt only cuts the pause short; the loop carries on.
                e.printStackTrace();
            }
        }

        @Override
        public void run() {
            while (true) {
                Map<String, Object> data = null;

                synchronized (ReportManager.this) {
                    if (pendingReports.isEmpty() == false) {
                        // Only peeks: the item stays queued until the server answers, so a failed
                        // attempt loses nothing.
                        data = pendingReports.get(0);
                    }
                }

                if (data == null) {
                    waitBeforeRetry();
                    continue;
                }

                HttpURLConnection connection = null;
                int responseCode = 0;
                boolean exceptionHappend = false;

                try {
                    URL url = new URL(reportUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setUseCaches(false);
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestProperty("Content-Type", "application/json");

                    if (commonHeaders != null) {
                        for (Map.Entry<String, Object> entry : commonHeaders
                                .entrySet()) {
                            connection.addRequestProperty(entry.getKey(), entry
                                    .getValue().toString());
                        }

                        connection.addRequestProperty("X-report-nouce", System
                                .currentTimeMillis()
                                + "."
                                + randomNonce(8));
                    }

                    connection.connect();
                    JSONObject jo = new JSONObject(data);
                    OutputStreamWriter out = new OutputStreamWriter(connection
                            .getOutputStream());
                    out.write(jo.toString());
                    out.flush();
                    out.close();

                    responseCode = connection.getResponseCode();
                } catch (IOException e) {
                    exceptionHappend = true;
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same classification as postReport: e.g. 201 or 400 removes the head, 503 or 0
                // keeps it for another attempt.
                if (exceptionHappend || responseCode / 100 != 2 && responseCode / 100 != 4) {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    waitBeforeRetry();
                } else {
                    if (connection != null) {
                        try {
                            connection.getInputStream().close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        connection.disconnect();
                    }
                    synchronized (ReportManager.this) {
                        // Only appends happen while the head is being sent, so the first element
                        // equal to data is still that head.
                        pendingReports.remove(data);
                    }
                }
            }
        }
    }
}
