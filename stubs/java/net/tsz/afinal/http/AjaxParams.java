// Stand-in for afinal's request parameters (afinal is not served): text values and files, kept in
// the order they are put; FinalHttp sends them as a form, or multipart when a file is among them.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class AjaxParams {
    protected final Map<String, String> urlParams = new LinkedHashMap<String, String>();
    protected final Map<String, Object> fileParams = new LinkedHashMap<String, Object>();

    public AjaxParams() { }

    public AjaxParams(Map<String, String> source) {
        for (Map.Entry<String, String> e : source.entrySet()) put(e.getKey(), e.getValue());
    }

    /** A null key or value is left out. */
    public void put(String key, String value) {
        if (key != null && value != null) urlParams.put(key, value);
    }

    public void put(String key, File file) throws FileNotFoundException {
        if (!file.isFile()) throw new FileNotFoundException(file.getPath());
        fileParams.put(key, file);
    }

    public void put(String key, InputStream stream) {
        if (key != null && stream != null) fileParams.put(key, stream);
    }

    public void remove(String key) {
        urlParams.remove(key);
        fileParams.remove(key);
    }

    public Map<String, String> getUrlParams() { return urlParams; }

    public Map<String, Object> getFileParams() { return fileParams; }

    public String getParamString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : urlParams.entrySet()) {
            if (sb.length() > 0) sb.append('&');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getParamString());
        for (String k : fileParams.keySet()) sb.append(sb.length() > 0 ? "&" : "").append(k).append("=FILE");
        return sb.toString();
    }
}
