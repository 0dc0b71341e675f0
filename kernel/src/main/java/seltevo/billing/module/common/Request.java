/*
 * Collects form fields for one call to the billing server and posts them as a URL-encoded form to
 * a server address shared by all requests. setServer must run before send, and each send adds the
 * stored user and password to a copy of the fields. The reply is parsed as an XML document; any
 * exception while connecting, writing, reading or parsing becomes a locally built document whose
 * data element has status error.
 */
package seltevo.billing.module.common;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.common.XMLUtils;

/**
 * Form fields of one executer call. A null value is left out, so the server uses its default.
 */
public class Request {
    /**
     * Shared by every Request in the process; setServer overwrites them for all later sends.
     */
    private static String url, user, pswd;
    /**
     * Insertion-ordered, so fields go out in the order first set; setting a name again replaces
     * its value in place.
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    public static void setServer(String url, String user, String pswd) {
        Request.url = url;
        Request.user = user;
        Request.pswd = pswd;
    }

    public static String getUrl() {
        return url;
    }

    public void setModule(String module) {
        setAttribute("module", module);
    }

    public void setAction(String action) {
        setAttribute("action", action);
    }

    public void setModuleID(int mid) {
        setAttribute("mid", mid);
    }

    public void setModuleId(int mid) {
        setModuleID(mid);
    }

    public void setContractID(int cid) {
        setAttribute("cid", cid);
    }

    public void setPageIndex(int index) {
        setAttribute("pageIndex", index);
    }

    public void setPageSize(int size) {
        setAttribute("pageSize", size);
    }

    public void setPeriod(String date1, String date2) {
        setAttribute("date1", date1);
        setAttribute("date2", date2);
    }

    /**
     * Stores String.valueOf of the value, so an int 5 is sent as "5"; a null removes a field set
     * earlier.
     */
    public void setAttribute(String name, Object value) {
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, String.valueOf(value));
        }
    }

    /**
     * Posts the fields with the shell's user and password and parses the reply. A failed call comes
     * back as an error reply, so callers check it like any other.
     */
    public Document send() {
        // Works on a copy so the credentials never land in params and the same request can be sent
        // again.
        Map<String, String> form = new LinkedHashMap<>(params);
        // Put after the fields, user and pswd replace any fields of those names set on the
        // request.
        form.put("user", user);
        form.put("pswd", pswd);
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : form.entrySet()) {
            // Leaves out credentials that setServer did not supply.
            if (e.getValue() == null) continue;
            // The separator goes only between pairs: fields a=1 and b=2 give the body a=1&b=2.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8)).append('=')
                .append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
        }
        try {
            // A null url makes this throw, and the catch turns that into an error reply.
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // HttpURLConnection throws here on an HTTP error status, so such replies also become
            // the error document.
            try (InputStream in = con.getInputStream()) {
                return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
            }
        } catch (Exception e) {
            // The text carries the exception's toString, so the user sees its class and message.
            Document doc = XMLUtils.newDocument();
            Element data = doc.createElement("data");
            data.setAttribute("status", "error");
            data.setTextContent("Нет ответа сервера: " + e);
            doc.appendChild(data);
            return doc;
        }
    }
}
