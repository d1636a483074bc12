/*
 * Plain holder for a session encryption key and IV. The setters keep the given arrays without
 * copying, and ProtocolContext treats a null SessionKeys as meaning no session.
 */
package com.baidu.platformsdk.protocol;

public class SessionKeys {
	private byte[] sessionKey;
    private byte[] sessionIv;

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    public byte[] getSessionIv() {
        return sessionIv;
    }

    public void setSessionIv(byte[] sessionIv) {
        this.sessionIv = sessionIv;
    }

}
