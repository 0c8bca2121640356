package com.galnovik.toolkit.toolkit.net;

import android.os.Handler;
import android.os.Looper;

import com.galnovik.toolkit.toolkit.json.JsonInfoMap;
import com.galnovik.toolkit.toolkit.json.Property;
import com.galnovik.toolkit.toolkit.net.http.AjaxCallBack;
import com.galnovik.toolkit.toolkit.net.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a GET or a form POST on a background thread, decodes the JSON reply into a new instance
 * of the model class and calls the callback on the main thread.
 */
public class JsonHttp {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 20000;

    // Shared, because every request builds its own JsonHttp.
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public JsonHttp() {
    }

    public <T> void getJson(String url, Class<T> clazz, AjaxCallBack<T> callBack) {
        send(url, null, clazz, callBack);
    }

    /**
     * A null params sends an empty form.
     */
    public <T> void postJson(String url, AjaxParams params, Class<T> clazz, AjaxCallBack<T> callBack) {
        send(url, params != null ? params : new AjaxParams(), clazz, callBack);
    }

    /**
     * params null means GET. A non-2xx status or a network error gives onFailure with the status
     * (0 when there is none); a reply that is not a JSON object gives onFailure too, so onSuccess
     * never sees null.
     */
    private <T> void send(final String url, final AjaxParams params, final Class<T> clazz,
                          final AjaxCallBack<T> callBack) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setConnectTimeout(CONNECT_TIMEOUT);
                        conn.setReadTimeout(READ_TIMEOUT);
                        if (params != null) {
                            byte[] form = params.getParamString().getBytes("UTF-8");
                            conn.setRequestMethod("POST");
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type",
                                    "application/x-www-form-urlencoded; charset=UTF-8");
                            conn.setFixedLengthStreamingMode(form.length);
                            OutputStream out = conn.getOutputStream();
                            try {
                                out.write(form);
                            } finally {
                                out.close();
                            }
                        }
                        code = conn.getResponseCode();
                        if (code < 200 || code > 299) {
                            String msg = conn.getResponseMessage();
                            fail(callBack, new IOException("HTTP " + code), code,
                                    "HTTP " + code + (msg != null ? " " + msg : ""));
                            return;
                        }
                        body = read(conn.getInputStream());
                    } finally {
                        conn.disconnect();
                    }
                } catch (SocketTimeoutException e) {
                    fail(callBack, e, code, "网络连接超时");
                    return;
                } catch (Exception e) {
                    fail(callBack, e, code, "网络连接失败"
                            + (e.getMessage() != null ? ": " + e.getMessage() : ""));
                    return;
                }

                // Some servers start the reply with a UTF-8 byte order mark.
                if (body.startsWith("\uFEFF")) body = body.substring(1);
                T model;
                try {
                    model = decode(new JSONObject(body.trim()), clazz);
                } catch (Exception e) {
                    fail(callBack, e, code, "数据解析错误");
                    return;
                }
                succeed(callBack, model);
            }
        });
    }

    private static <T> void succeed(final AjaxCallBack<T> callBack, final T model) {
        if (callBack == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess(model);
            }
        });
    }

    private static void fail(final AjaxCallBack<?> callBack, final Throwable t, final int code,
                             final String msg) {
        if (callBack == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(t, code, msg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Fills a new clazz from json. Only @NetJsonFiled fields are set, and a key that is missing or
     * null leaves its field as the constructor left it (or sets defaultValue when one is given).
     * int takes a number or a numeric string, String takes any value as text, a list takes an
     * array of objects and a plain object field takes an object, each decoded by these rules.
     */
    static <T> T decode(JSONObject json, Class<T> clazz) throws Exception {
        T model = clazz.newInstance();
        JsonInfoMap infoMap;
        // JsonInfoMap caches in a plain HashMap, and several threads decode at once.
        synchronized (JsonInfoMap.class) {
            infoMap = JsonInfoMap.get(clazz);
        }
        for (Property p : infoMap.propertyMap.values()) {
            Object value = json.opt(p.getJsonName());
            if (value == null || value == JSONObject.NULL) {
                if (p.getDefaultValue().length() == 0) continue;
                value = p.getDefaultValue();
            }
            Class<?> type = p.getType();
            Class<?> itemClass = p.getItemClass();
            if (type == String.class) {
                p.setValue(model, value.toString());
            } else if (type == int.class || type == Integer.class) {
                Integer number = toInt(value);
                if (number != null) p.setValue(model, number);
            } else if (List.class.isAssignableFrom(type)) {
                if (value instanceof JSONArray && itemClass != null) {
                    p.setValue(model, decodeList((JSONArray) value, itemClass));
                }
            } else if (value instanceof JSONObject && itemClass != null) {
                p.setValue(model, decode((JSONObject) value, itemClass));
            }
        }
        return model;
    }

    /**
     * Elements that are not objects are skipped.
     */
    private static ArrayList<Object> decodeList(JSONArray array, Class<?> itemClass) throws Exception {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item instanceof JSONObject) {
                list.add(decode((JSONObject) item, itemClass));
            }
        }
        return list;
    }

    /**
     * Null when the value is not a number, e.g. "" or "abc".
     */
    private static Integer toInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        if (value instanceof Boolean) return ((Boolean) value) ? 1 : 0;
        String text = value.toString().trim();
        try {
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return null;
            }
        }
    }
}
