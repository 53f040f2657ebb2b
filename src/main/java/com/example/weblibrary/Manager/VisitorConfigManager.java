/*
 * Builds one visitor's details as an ordered key-value map, starting with the SDK argument and
 * visitor id, and posts them to the server as a form when apply is called. The chat screen reads
 * the same map and passes it to the page.
 */
package com.example.weblibrary.Manager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import core.AppState;
import web.HttpRequestTask;
import web.LoginService;

/**
 * A visitor's details for one SDK argument; apply() sends them to the chat server.
 */
public final class VisitorConfigManager {
    public final Map<String, String> params = new LinkedHashMap<>();

    public VisitorConfigManager(String arg, String visitorId) {
        params.put("arg", arg);
        params.put("visitorId", visitorId);
    }

    private VisitorConfigManager set(String key, String value) {
        // A null value is stored as an empty string, so apply sends the key with nothing after
        // '='.
        params.put(key, value == null ? "" : value);
        return this;
    }

    /** The name shown for this visitor in the service's customer list. */
    public VisitorConfigManager setCustomName(String name) {
        return set("customName", name);
    }

    public VisitorConfigManager setPhone(String phone) {
        return set("phone", phone);
    }

    public VisitorConfigManager setEmail(String email) {
        return set("email", email);
    }

    public VisitorConfigManager setQq(String qq) {
        return set("qq", qq);
    }

    public VisitorConfigManager setWechat(String wechat) {
        return set("wechat", wechat);
    }

    public VisitorConfigManager setNotes(String notes) {
        return set("notes", notes);
    }

    public VisitorConfigManager setCompany(String company) {
        return set("company", company);
    }

    public VisitorConfigManager setAddress(String address) {
        return set("address", address);
    }

    /** The visitor's id in the app's own customer system. */
    public VisitorConfigManager setCustomId(String customId) {
        return set("customId", customId);
    }

    public VisitorConfigManager setCustomInfo(String customInfo) {
        return set("customInfo", customInfo);
    }

    /**
     * One POST on the login service's thread, with no callback: HttpRequestTask logs the status.
     */
    public void apply() {
        StringBuilder body = new StringBuilder("action=SdkVisitorInfo&app_key=YOUR_APP_KEY");
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Only values are URL-encoded, keys go in as they are: arg "a b" and visitorId
                // "v1" add &arg=a+b&visitorId=v1.
                body.append('&').append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        LoginService service = LoginService.Holder.INSTANCE;
        // The request runs on the login service's executor, so apply returns before it is sent.
        service.executor.execute(new HttpRequestTask(service.connector, AppState.serverUrl, body.toString(), null));
    }
}
