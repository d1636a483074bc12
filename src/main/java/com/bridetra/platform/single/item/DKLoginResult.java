/*
 * Adds a single String, bduid, to what BaseResponse carries, with a plain getter and setter.
 * toString shows only this field, and a null value prints as 'null'.
 */
package com.bridetra.platform.single.item;

import com.bridetra.platform.single.net.response.BaseResponse;

import java.io.Serializable;

public class DKLoginResult extends BaseResponse implements Serializable {

    private String bduid;
    public String getBduid() {
        return bduid;
    }
    public void setBduid(String bduid) {
        this.bduid = bduid;
    }
    @Override
    public String toString() {
        return "DKLoginResult{" +
                "bduid='" + bduid + '\'' +
                '}';
    }
    
    
}
