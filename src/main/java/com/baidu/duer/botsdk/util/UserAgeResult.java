/*
 * Holds the JSON reply of the user-age request: status, message, log id and a nested data object
 * whose fields fastjson maps from snake_case keys. Both toString methods exist for logging.
 */
package com.baidu.duer.botsdk.util;

import com.alibaba.fastjson.annotation.JSONField;

public class UserAgeResult {
    public int status;
    public String msg;
    public String logid;
    public UserAgeInfo data;

    @Override
    public String toString() {
        return "UserAgeResult{" +
                "status=" + status +
                ", msg='" + msg + '\'' +
                ", logid='" + logid + '\'' +
                ", data=" + data +
                '}';
    }

    public static class UserAgeInfo {

        /**
         * is_auth and age_group stay as raw strings and are never parsed here.
         */
        @JSONField(name = "is_auth")
        public String isAuth;

        @JSONField(name = "age_group")
        public String ageGroup;

        @Override
        public String toString() {
            return "UserAgeInfo{" +
                    "isAuth='" + isAuth + '\'' +
                    ", ageGroup='" + ageGroup + '\'' +
                    '}';
        }
    }
}
