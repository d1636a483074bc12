package com.bridetra.platform.single.net;

/**
 * A request sent by sendPostRequest; its body is encrypted with the secondary key.
 */
public class PostRequest extends NetRequest {
}
