/*
 * A mutable pair used by the request classes, where first holds a status or error text and second
 * a parsed payload. equals and hashCode compare both fields by value.
 */
package com.baidu.platformsdk.protocol;

public class ProtocolResult<F, S> {

	public F first;
	public S second;

	public ProtocolResult(F f, S s) {
		first = f;
		second = s;
	}

	// Regular Method
	// ==========================================================

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof ProtocolResult)) {
			return false;
		}
		ProtocolResult<F, S> o2 = null;
		try {
			o2 = (ProtocolResult<F, S>) obj;
		} catch (final ClassCastException e) {
			return false;
		}
		// Both fields must be non-null here and in hashCode, since methods are called on them
		// directly.
		return first.equals(o2.first) && second.equals(o2.second);
	}

	@Override
	public int hashCode() {
		int hash = 17; // prime

		// For example, a first hash of 1 and a second hash of 2 give (17 * 31 + 1) * 31 + 2 =
		// 16,366.
		hash = hash * 31 + first.hashCode();
		hash = hash * 31 + second.hashCode();

		return hash;
	}

	// Factory Method
	// ==========================================================

	public static <A, B> ProtocolResult<A, B> of(A a, B b) {
		return new ProtocolResult<A, B>(a, b);
	}
}
