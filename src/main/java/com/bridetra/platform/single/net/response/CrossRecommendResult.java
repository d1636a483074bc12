/*
 * Wraps a single DKCrossRecommendData payload on top of the base reply fields.
 */
package com.bridetra.platform.single.net.response;

import com.bridetra.platform.single.item.DKCrossRecommendData;

import java.io.Serializable;

public class CrossRecommendResult extends BaseResponse implements Serializable {
    
    private DKCrossRecommendData data;

    public DKCrossRecommendData getData() {
        return data;
    }

    public void setData(DKCrossRecommendData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Reads mErrorCode, mErrorString, mAccepTime and mTag straight from BaseResponse, so those
        // fields must stay visible to subclasses.
        return "CrossRecommendResult [data=" + data + ", mErrorCode="
                + mErrorCode + ", mErrorString=" + mErrorString
                + ", mAccepTime=" + mAccepTime + ", mTag=" + mTag + "]";
    }

    
}
