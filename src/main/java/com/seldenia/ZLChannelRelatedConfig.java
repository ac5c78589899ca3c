/*
 * Resolves per-package channel settings for crash reporting and BI log upload. A static two-level
 * map is filled once when the class loads. Its outer key is one of the config-name constants, and
 * its inner key is an application package name, with a "default" entry as the fallback.
 * getConfigStringValue is the only reader, and it uses the Context solely to get the running
 * package name.
 */
package com.seldenia;

import android.content.Context;

import java.util.HashMap;

public class ZLChannelRelatedConfig {
    /**
     * Outer-map keys. Callers pass one of these constants as config_name to getConfigStringValue,
     * and any other string yields null.
     */
    public static final String BuglyAppId = "BuglyAppId";
    public static final String BiLogUrl = "BiLogUrl";
    public static final String BiLogUrlBak = "BiLogUrlBak";

    /*
        以键值对的格式存储了渠道相关配置，key为包名，value为配置项对应的值，
        如果没有找到包名对应的值，就使用default字段对应的值
     */
    @SuppressWarnings("serial")
    private static HashMap<String, HashMap<String, String>> AndroidConfig = new HashMap<String, HashMap<String, String>>() {
        {
            // Each inner map is built with double-brace initialization, an anonymous HashMap
            // subclass filled by its instance initializer. Several package keys share the same
            // value.
            this.put(BuglyAppId, new HashMap<String, String>(){
                {
                    this.put("default", "<BUGLY_APP_ID_DEFAULT>");
                    this.put("com.gamedreamer.hk.ql", "<BUGLY_APP_ID_HK_TW>");
                    this.put("com.gamedreamer.tw.ql", "<BUGLY_APP_ID_HK_TW>");
                    this.put("com.ujoy.ql", "<BUGLY_APP_ID_CN>");
                    this.put("com.ujoy.rog", "<BUGLY_APP_ID_EN>");
                    this.put("com.gmthai.honor", "<BUGLY_APP_ID_TH>");
                    this.put("com.efunkr.ql.google", "<BUGLY_APP_ID_KR>");
                    this.put("com.efunkr.ql.one", "<BUGLY_APP_ID_KR>");
                    this.put("com.zloong.eu.it", "<BUGLY_APP_ID_EU>");
                }
            });
            
            this.put(BiLogUrl, new HashMap<String, String>(){
                {
                    // Primary upload endpoints. The BiLogUrlBak map below holds the secondary
                    // endpoint for each of the same package keys, and the activity passes the pair
                    // together to the BI log initializer.
                    this.put("default", "http://bilog-default.example/clientBiLog");
                    this.put("com.gamedreamer.hk.ql", "http://bilog-hk-tw.example/clientBiLog");
                    this.put("com.gamedreamer.tw.ql", "http://bilog-hk-tw.example/clientBiLog");
                    this.put("com.ujoy.ql", "http://bilog-cn.example/clientBiLog");
                    this.put("com.ujoy.rog", "http://bilog-en.example/clientBiLog");
                    this.put("com.gmthai.honor", "http://bilog-th.example/clientBiLog");
                    this.put("com.efunkr.ql.google", "http://bilog-kr.example/clientBiLog");
                    this.put("com.efunkr.ql.one", "http://bilog-kr.example/clientBiLog");
                    this.put("com.zloong.eu.it", "http://bilog-eu.example/clientBiLog");
                }
            });
            
            this.put(BiLogUrlBak, new HashMap<String, String>(){
                {
                    this.put("default", "http://203.0.113.1/clientBiLog");
                    this.put("com.gamedreamer.hk.ql", "http://203.0.113.2/clientBiLog");
                    this.put("com.gamedreamer.tw.ql", "http://203.0.113.2/clientBiLog");
                    this.put("com.ujoy.ql", "http://203.0.113.3/clientBiLog");
                    this.put("com.ujoy.rog", "http://203.0.113.4/clientBiLog");
                    this.put("com.gmthai.honor", "http://203.0.113.5/clientBiLog");
                    this.put("com.efunkr.ql.google", "http://203.0.113.6/clientBiLog");
                    this.put("com.efunkr.ql.one", "http://203.0.113.6/clientBiLog");
                    this.put("com.zloong.eu.it", "http://203.0.113.7/clientBiLog");
                }
            });
        }
    };

    /**
     * Returns null when context is null or config_name is not an outer key. Otherwise it looks up
     * the running package name and falls back to "default". For example, an app whose package is
     * not listed receives the "default" value of the requested config.
     */
    public static String getConfigStringValue(Context context, String config_name) {
        if (context == null || !AndroidConfig.containsKey(config_name)) {
            return null;
        }

        HashMap<String, String> tmpConfigItem = AndroidConfig.get(config_name);
        String pkgName = context.getPackageName();
        // The explicit containsKey check means a listed package always takes its own entry, and
        // only unlisted packages fall through to "default".
        return tmpConfigItem.containsKey(pkgName)? 
            tmpConfigItem.get(pkgName) : tmpConfigItem.get("default");
    }
}
