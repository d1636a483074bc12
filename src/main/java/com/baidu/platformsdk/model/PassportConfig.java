/*
 * Holds an application id, its key and a template value, with value equality in which null and the
 * empty string count as the same.
 */
package com.baidu.platformsdk.model;

import android.text.TextUtils;

public class PassportConfig {

    // 应用id。
    private String appId;
    
    // 与应用id对应的应用秘钥。
    private String appKey;
    
    // 业务模板(tpl)。
    private String tpl;
    
    public String getAppId() {
        return appId;
    }
    
    public void setAppId(String appId) {
        this.appId = appId;
    }
    
    public String getAppKey() {
        return appKey;
    }
    
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
    
    public String getTpl() {
        return tpl;
    }
    
    public void setTpl(String tpl) {
        this.tpl = tpl;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        
        // Subclass instances pass this check, so equality depends only on the three string fields.
        if (!(obj instanceof PassportConfig)) {
            return false;
        }
        
        PassportConfig right = (PassportConfig) obj;
        
        // All three fields must match under the null-or-empty rule, in any order of checks.
        if (!equalsNullable(appId, right.appId)) return false;
        if (!equalsNullable(appKey, right.appKey)) return false;
        if (!equalsNullable(tpl, right.tpl)) return false;
        
        return true;
    }

    /**
     * Both null or empty gives true; both non-empty compares by value. For example, null against
     * "" gives true, while "" against "a" gives false.
     */
    private static boolean equalsNullable(String left, String right) {
        if (TextUtils.isEmpty(left) && TextUtils.isEmpty(right)) {
            return true;
        } else if (!TextUtils.isEmpty(left) && !TextUtils.isEmpty(right)) {
            return left.equals(right);
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        return new StringBuilder().append("baidu passport {")
            .append("appID:").append(appId)
            .append(", appKey:").append(appKey)
            .append(", tpl:").append(tpl)
            .append("}")
            .toString();
    }
    
    @Override
    public int hashCode() {
        // Null hashes to 0, which is also the hash of "", so configs that are equal because one
        // holds null and the other holds "" still get equal hash codes.
        int result = appId == null ? 0 : appId.hashCode();
        result = 31 * result + (appKey == null ? 0 : appKey.hashCode());
        return 31 * result + (tpl == null ? 0 : tpl.hashCode());
    }
}
