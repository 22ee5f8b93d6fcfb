// Stand-in for PersistentCookieJar's persistor: keeps cookies as JSON in the SharedPreferences
// file "CookiePersistence", one entry per cookie.
package com.franmontiel.persistentcookiejar.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.Cookie;

public class SharedPrefsCookiePersistor {
    private final SharedPreferences prefs;

    public SharedPrefsCookiePersistor(Context context) {
        // The file name matches the library, but the library stores hex-encoded serialized
        // cookies, not JSON, so its entries fail to parse and are skipped in loadAll.
        prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE);
    }

    public List<Cookie> loadAll() {
        List<Cookie> cookies = new ArrayList<>();
        for (Object value : prefs.getAll().values()) {
            try {
                JSONObject o = new JSONObject((String) value);
                Cookie.Builder b = new Cookie.Builder()
                        .name(o.getString("name"))
                        .value(o.getString("value"))
                        .expiresAt(o.getLong("expiresAt"))
                        .path(o.getString("path"));
                if (o.getBoolean("hostOnly")) b.hostOnlyDomain(o.getString("domain"));
                else b.domain(o.getString("domain"));
                if (o.getBoolean("secure")) b.secure();
                if (o.getBoolean("httpOnly")) b.httpOnly();
                cookies.add(b.build());
            } catch (JSONException | RuntimeException e) {
                // an unreadable entry is skipped
            }
        }
        return cookies;
    }

    public void saveAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie c : cookies) {
            try {
                JSONObject o = new JSONObject()
                        .put("name", c.name())
                        .put("value", c.value())
                        .put("expiresAt", c.expiresAt())
                        .put("domain", c.domain())
                        .put("path", c.path())
                        .put("secure", c.secure())
                        .put("httpOnly", c.httpOnly())
                        .put("hostOnly", c.hostOnly());
                // The key also holds the host-only flag, which the library's cookie key leaves
                // out.
                editor.putString(SetCookieCache.key(c), o.toString());
            } catch (JSONException e) {
                // cannot happen for these plain values
            }
        }
        editor.apply();
    }

    public void removeAll(Collection<Cookie> cookies) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Cookie c : cookies) {
            editor.remove(SetCookieCache.key(c));
        }
        editor.apply();
    }
}
