/*
 * Builds request URLs in two styles. Static helpers start from a base URL, append model, action
 * and fixed hospital, OS-type and version values, then add key/value pairs taken two at a time
 * from varargs, either as query pairs or as path segments. An instance instead collects parameters
 * through put and renders them with getUrl or getUrl2. Version data comes from the XXApp
 * singleton.
 */
package com.galnovik.toolkit.toolkit.net;

import com.galnovik.physician.assistants.XXApp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UrlFactory {

    /**
     * Read once when the class loads, from the app.rooturl system property with a fixed fallback,
     * so later property changes are not seen.
     */
    public static final String RootUrl = System.getProperty("app.rooturl", "http://app.clinic.example/admin.php");

    String rootUrl;
    /**
     * ConcurrentHashMap rejects null keys and values and does not keep insertion order, so the
     * order of parameters in the rendered URL is not fixed.
     */
    protected ConcurrentHashMap<String, String> urlParams;

    public UrlFactory(String rootUrl) {
        this.rootUrl = rootUrl;
        urlParams = new ConcurrentHashMap<String, String>();
    }

    public void put(String key, String value) {
        // Null keys or values are dropped quietly, and a repeated key replaces the earlier value.
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public static String GetUrl(String netUrl, String model, String action,
                                String... args) {

        String url = netUrl;

        // "1" selects RootUrl; any other value is used as the base as given.
        if (url.equals("1")) {
            url = UrlFactory.RootUrl;
        }

        // The query starts with "?" and every pair adds "&", e.g. GetUrl("1", "User", "login",
        // "name", "a b") gives RootUrl + "/User/login/nowhospital/34688?&name=a+b".
        url = url + "/" + model + "/" + action + "/nowhospital/34688" + "?";

        if (args != null && args.length > 0) {

            // An odd argument count drops the last argument, so five args give two pairs. Keys are
            // used as given and values are UTF-8 encoded.
            int count = args.length / 2;

            for (int i = 0; i < count; i++) {
                String argvalue;
                try {
                    if (i < count - 1) {
                        argvalue = URLEncoder.encode(args[i * 2 + 1], "UTF-8");
                        url = url + "&" + args[i * 2] + "=" + argvalue;
                    } else {
                        argvalue = URLEncoder.encode(args[i * 2 + 1], "UTF-8");
                        url = url + "&" + args[i * 2] + "=" + argvalue;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    // Stops at the first encoding failure and returns the pairs built so far;
                    // UTF-8 is a required charset, so this path is not expected to run.
                    break;
                }
            }
        }
        return url;
    }

    public static String GetTargetUrl(String model, String action,
                                      String... args) {
        String url = UrlFactory.RootUrl;

        // The query already holds nowhospital, ostype and version, so added pairs follow "&", e.g.
        // args "id", "7" end the URL with "&id=7".
        url = url + "/" + model + "/" + action + "?nowhospital=" + "34688" + "&ostype=" + 1 + "&version=" + XXApp.getInstance().GetVersion();

        if (args != null && args.length > 0) {

            int count = args.length / 2;

            for (int i = 0; i < count; i++) {
                String argvalue;
                try {
                    if (i < count - 1) {
                        argvalue = URLEncoder.encode(args[i * 2 + 1], "UTF-8");
                        url = url + "&" + args[i * 2] + "=" + argvalue;
                    } else {
                        argvalue = URLEncoder.encode(args[i * 2 + 1], "UTF-8");
                        url = url + "&" + args[i * 2] + "=" + argvalue;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return url;
    }

    public static String GetTargetUrl2(String model, String... args) {
        String url = UrlFactory.RootUrl;

        // Pairs become path segments here: GetTargetUrl2("Doctor", "id", "7") gives RootUrl +
        // "/Data/Doctor/nowhospital/34688/ostype/1/version/" + version + "/id/7".
        url = url + "/Data/" + model + "/nowhospital/" + "34688" + "/" + "ostype/" + 1 + "/version/" + XXApp.getInstance().GetVersion();

        if (args != null && args.length > 0) {

            int count = args.length / 2;

            for (int i = 0; i < count; i++) {
                String argvalue;
                try {
                    if (i < count - 1) {
                        argvalue = URLEncoder.encode(args[i * 2 + 1], "UTF-8");
                        url = url + "/" + args[i * 2] + "/" + argvalue;

                    } else {
                        argvalue = URLEncoder.encode(args[i * 2 + 1], "UTF-8");
                        url = url + "/" + args[i * 2] + "/" + argvalue;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return url;
    }

    public static String GetTargetUrl3(String... args) {
        String url = UrlFactory.RootUrl;

        // Fixed UpdateUserPhoto endpoint without the nowhospital segment, with pairs following as
        // /key/value segments.
        url = url + "/Data/UpdateUserPhoto" + "/" + "ostype/" + 1 + "/version/" + XXApp.getInstance().GetVersion();

        if (args != null && args.length > 0) {

            int count = args.length / 2;

            for (int i = 0; i < count; i++) {
                String argvalue;
                try {
                    if (i < count - 1) {
                        argvalue = URLEncoder.encode(args[i * 2 + 1], "UTF-8");
                        url = url + "/" + args[i * 2] + "/" + argvalue;

                    } else {
                        argvalue = URLEncoder.encode(args[i * 2 + 1], "UTF-8");
                        url = url + "/" + args[i * 2] + "/" + argvalue;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
        return url;
    }


    public static String PostUrl(String netUrl, String model, String action,
                                 String... args) {

        String url = netUrl;

        if (url.equals("1")) {
            url = UrlFactory.RootUrl;
        }

        // Model and action are added as bare query tokens, not key=value pairs, and the values
        // added below are not URL-encoded.
        url = url + "?" + model + "&" + action;
        if (args != null && args.length > 0) {

            int count = args.length / 2;

            for (int i = 0; i < count; i++) {
                String argvalue = "";
                if (i < count - 1) {
                    argvalue = args[i * 2 + 1];
                    url = url + "&" + args[i * 2] + "=" + argvalue;
                } else {
                    // 最后一项前附加格式与版本参数
                    url = url + messageFormat();
                    argvalue = args[i * 2 + 1];
                    url = url + "&" + args[i * 2] + "=" + argvalue;
                }
            }
        }
        return url;
    }

    public static String messageFormat() {
        String url = "&";
        url = url + "messageFormat=json";
        // The version code gets ".0" appended, so a code of 12 yields "v=12.0".
        url = url + "&v=" + XXApp.getInstance().GetVersionCode() + ".0";
        return url;
    }

    public String getUrl() {
        StringBuilder result = new StringBuilder();
        result.append(rootUrl);
        // "?" is added only when parameters exist, and index puts "&" between pairs but not before
        // the first.
        if (urlParams.size() != 0)
            result.append("?");
        int index = 0;
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (index != 0) {
                result.append("&");
            }
            index++;
            result.append(entry.getKey());
            result.append("=");
            // The one-argument encode uses the platform default charset.
            result.append(URLEncoder.encode(entry.getValue()));
        }
        return result.toString();
    }

    public String getUrl2() {
        StringBuilder result = new StringBuilder();
        result.append(rootUrl);
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            result.append(entry.getKey());
            result.append("/");
            result.append(URLEncoder.encode(entry.getValue()));
            result.append("/nowhospital/34688");
        }
        return result.toString();
    }

}
