/*
 * Adds no members of its own; an instance carries only what BaseResponse defines.
 */
package com.bridetra.platform.single.net.response;

public class AcceptTimeResponse extends BaseResponse {
}
