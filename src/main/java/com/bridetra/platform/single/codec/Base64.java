/*
 * Converts bytes to standard Base64 text using A–Z, a–z, 0–9, '+', '/' and '=' padding, and back
 * again. Two static initializers build a 64-entry encode table and a 128-entry decode table. The
 * decode table maps each alphabet character to its 6-bit value and every other ASCII code to -1.
 * decode first removes spaces, tabs, CR and LF in place, then returns null for lengths that are
 * not a multiple of four, characters outside the alphabet or malformed padding. Null input gives
 * null in both directions, and empty input gives an empty string or an empty array.
 */
package com.bridetra.platform.single.codec;

public final class Base64 {
	private final static int ASCII_LIMIT = 0x80;

	private final static int ENCODE_TABLE_SIZE = 64;

	private final static int BITS_PER_GROUP = 24;
	private final static int BYTE_BITS = 8;
	
	private final static int TWO_BYTE_BITS = 16;
	private final static int NIBBLE_BITS = 4;
	private final static int SIGN_BIT_MASK = -128;

	private final static char PAD_CHAR = '=';

	private final static boolean UNUSED_FLAG = false;

	/**
	 * Filled with 0xFF first, which as a signed byte is -1, the value isBase64Char treats as
	 * outside the alphabet.
	 */
	private final static byte[] DECODE_TABLE = new byte[ASCII_LIMIT];

	static {
		int i;

		for(i = 0; i < ASCII_LIMIT; i++)
			DECODE_TABLE[i] = (byte) 0xFF;

		// Letters and digits map to their alphabet positions, for example 'c' to 2 + 26 = 28 and
		// '7' to 7 + 52 = 59.
		for(i = 'Z'; i >= 'A'; i--)
			DECODE_TABLE[i] = (byte)(i - 'A');
		for(i = 'z'; i >= 'a'; i--)
			DECODE_TABLE[i] = (byte)(i - 'a' + 26);
		for(i = '9'; i >= '0'; i--)
			DECODE_TABLE[i] = (byte)(i - '0' + 52);

		DECODE_TABLE['+'] = 62;
		DECODE_TABLE['/'] = 63;
	}

	/**
	 * Inverse of DECODE_TABLE: index 28 holds 'c' and index 59 holds '7'.
	 */
	private final static char[] ENCODE_TABLE = new char[ENCODE_TABLE_SIZE];

	static {
		int i, p;

		for(i = 0, p = 0; i <= 25; i++)
			ENCODE_TABLE[p++] = (char)('A' + i);
		for(i = 0, p = 26; i <= 25; i++)
			ENCODE_TABLE[p++] = (char)('a' + i);
		for(i = 0, p = 52; i <= 9; i++)
			ENCODE_TABLE[p++] = (char)('0' + i);

		ENCODE_TABLE[62] = '+';
		ENCODE_TABLE[63] = '/';
	}
	private static boolean isBase64Char(char c) {
		boolean result = true;
		// The range test comes first so DECODE_TABLE is never indexed at 128 or above; '=' maps to
		// -1 and so fails here.
		if((c >= ASCII_LIMIT) || (DECODE_TABLE[c] == -1)) {
			result = false;
		}
		return result;
	}
	public static String encode(byte[] byteArrayToEncode) {
		String result = null;

		if(byteArrayToEncode == null) {
			result = null;
		} else {

			// For 5 input bytes there are 40 bits, one full 24-bit group and a 16-bit remainder,
			// giving 8 output characters.
			int totalBits = (byteArrayToEncode.length * BYTE_BITS);
			if(totalBits == 0) {
				result = "";
			} else {
				int remainderBits = totalBits % BITS_PER_GROUP;
				int numberOfGroups = totalBits / BITS_PER_GROUP;

				// four output characters for every started 24-bit group
				int numberOfChars = (remainderBits != 0 ? numberOfGroups + 1 : numberOfGroups) * 4;

				char[] encodedCharArray = new char[numberOfChars];
				byte byte0;
				byte byte1;
				byte byte2;
				byte byte3;
				byte byte4;
				byte byte5;
				int encodedIndex = 0;
				int index = 0;
				// Each full group of three bytes becomes four 6-bit indexes; for "Man" (77, 97,
				// 110) they are 19, 22, 5 and 46, giving "TWFu".
				for(int groupIndex = 0; groupIndex < numberOfGroups; groupIndex++) {
					byte0 = byteArrayToEncode[index++];
					byte1 = byteArrayToEncode[index++];
					byte2 = byteArrayToEncode[index++];

					// byte3 keeps the low nibble of the second byte for the third character, and
					// byte4 keeps the low two bits of the first byte for the second character.
					byte3 = (byte)(byte1 & 0x0F);
					byte4 = (byte)(byte0 & 0x03);

					// shift right and clear the sign-extended high bits of negative bytes
					byte5 = (byte)((byte0 & ~0x7F) == 0 ? (byte0 >> 0x02) : ((byte0 >> 0x02) ^ 0xC0));
					// The same correction applies with a mask sized to the shift: for byte1 = 0x80
					// (-128), -128 >> 4 is -8, and XOR with 0xF0 leaves 8 in the low byte, equal
					// to an unsigned shift by four.
					byte subChunk2 = (byte)((byte1 & ~0x7F) == 0 ? (byte1 >> 0x04) : ((byte1 >> 0x04) ^ 0xF0));
					byte subChunk3 = (byte)((byte2 & ~0x7F) == 0 ? (byte2 >> 0x06) : ((byte2 >> 0x06) ^ 0xFC));

					encodedCharArray[encodedIndex++] = ENCODE_TABLE[byte5];

					encodedCharArray[encodedIndex++] = ENCODE_TABLE[(byte4 << 0x04) | subChunk2];
					encodedCharArray[encodedIndex++] = ENCODE_TABLE[(byte3 << 0x02) | subChunk3];
					// The low six bits of the third byte form the fourth character.
					encodedCharArray[encodedIndex++] = ENCODE_TABLE[(byte2 & 0x3F)];
				}


				// One leftover byte gives two characters and "==", so 77 alone encodes as indexes
				// 19 and 16, "TQ=="; two leftover bytes give three characters and a single '='.
				if(remainderBits == BYTE_BITS) {
					byte0 = byteArrayToEncode[index++];
					byte4 = (byte)(byte0 & 0x03);

					byte5 = (byte)((byte0 & ~0x7F) == 0 ? (byte0 >> 0x02) : ((byte0 >> 0x02) ^ 0xC0));

					encodedCharArray[encodedIndex++] = ENCODE_TABLE[byte5];
					// The first byte's low two bits move to the top of the 6-bit index, and the
					// bits below are zero.
					encodedCharArray[encodedIndex++] = ENCODE_TABLE[byte4 << 0x04];
					encodedCharArray[encodedIndex++] = PAD_CHAR;
					encodedCharArray[encodedIndex++] = PAD_CHAR;
				} else if(remainderBits == TWO_BYTE_BITS) {
					byte0 = byteArrayToEncode[index++];
					byte1 = byteArrayToEncode[index++];
					byte3 = (byte)(byte1 & 0x0F);
					byte4 = (byte)(byte0 & 0x03);

					byte5 = (byte)((byte0 & ~0x7F) == 0 ? (byte0 >> 0x02) : ((byte0 >> 0x02) ^ 0xC0));
					byte subChunk2 = (byte)((byte1 & ~0x7F) == 0 ? (byte1 >> 0x04) : ((byte1 >> 0x04) ^ 0xF0));

					encodedCharArray[encodedIndex++] = ENCODE_TABLE[byte5];
					encodedCharArray[encodedIndex++] = ENCODE_TABLE[subChunk2 | (byte4 << 0x04)];
					// The second byte's low nibble fills the top four bits of the third index,
					// with two zero bits below.
					encodedCharArray[encodedIndex++] = ENCODE_TABLE[byte3 << 0x02];
					encodedCharArray[encodedIndex++] = PAD_CHAR;
				}

				result = new String(encodedCharArray);
			}
		}

		return result;
	}

	
	public static byte[] decode(String stringToDecode) {
		byte[] result;
		if(stringToDecode == null) {
			result = null;
		} else {
			char[] intArray = stringToDecode.toCharArray();
			// stripWhitespace compacts the array in place, so only the first numberOfChars entries
			// are used from here on.
			int numberOfChars = stripWhitespace(intArray);

			// Length is checked after stripping, so "TW Fu" decodes but "TWF" returns null.
			if((numberOfChars % 4) != 0) {
				result = null;
			} else {
				int numberOfQuadruple = numberOfChars / 4;

				// An empty or whitespace-only string yields an empty array.
				if(numberOfQuadruple == 0) {
					result = new byte[0];
				} else {

					byte position1;
					byte position2;
					byte position3;
					byte position4;

					char char1;
					char char2;
					char char3;
					char char4;

					// Sized for full groups; a padded final group is copied into a shorter array
					// instead.
					byte[] decodedByteArray = new byte[numberOfQuadruple * (BITS_PER_GROUP / BYTE_BITS)];
					int quadruple = 0;
					int charPointer = 0;
					int baseBytePointer = 0;
					// All but the last quadruple must be four alphabet characters, since '=' fails
					// isBase64Char; anything else ends decoding with null.
					for(; quadruple < (numberOfQuadruple - 1); quadruple++) {
						char1 = intArray[charPointer++];
						char2 = intArray[charPointer++];
						char3 = intArray[charPointer++];
						char4 = intArray[charPointer++];

						if(!isBase64Char(char1) || !isBase64Char(char2) || !isBase64Char(char3) || !isBase64Char(char4)) {
							return null;
						} else {
							position1 = DECODE_TABLE[char1];
							position2 = DECODE_TABLE[char2];
							position3 = DECODE_TABLE[char3];
							position4 = DECODE_TABLE[char4];

							// The four 6-bit values are non-negative, so the right shifts need no
							// sign handling; values 19, 22, 5 and 46 rebuild 77, 97 and 110, while
							// the cast drops bits shifted above the byte.
							decodedByteArray[baseBytePointer++] = (byte)((position1 << 2) | (position2 >> 4));
							decodedByteArray[baseBytePointer++] = (byte)(((position2 & 0x0F) << 4) | (position3 >> 2 & 0x0F));
							decodedByteArray[baseBytePointer++] = (byte)((position3 << 6) | position4);
						}
					}

					// The last quadruple is read separately because only it may end in padding.
					char1 = intArray[charPointer++];
					char2 = intArray[charPointer++];
					if(!isBase64Char(char1) || !isBase64Char(char2)) {
						result = null;
					} else {
						position1 = DECODE_TABLE[char1];
						position2 = DECODE_TABLE[char2];

						char3 = intArray[charPointer++];
						char4 = intArray[charPointer++];

						if(!isBase64Char(char3) || !isBase64Char(char4)) {
							// "xx==" carries one byte, and the unused low four bits of the second
							// value must be zero; "TQ==" gives 19 and 16, 16 & 0x0F is 0, and (19
							// << 2) | (16 >> 4) = 77.
							if(isPadding(char3) && isPadding(char4)) {			
								if((position2 & 0x0F) != 0) {
									return null;
								} else {
									// After the loop, quadruple equals the number of full groups
									// and baseBytePointer equals quadruple * 3, the index of the
									// byte added here.
									result = new byte[quadruple * (BITS_PER_GROUP / BYTE_BITS) + 1];
									System.arraycopy(decodedByteArray, 0, result, 0, quadruple * (BITS_PER_GROUP / BYTE_BITS));
									result[baseBytePointer] = (byte)(position1 << 0x02 | (position2 >> 0x04));
								}
							} else if(!isPadding(char3) && isPadding(char4)) {
								if(!isBase64Char(char3)) {
									return null;
								}
								position3 = DECODE_TABLE[char3];
								if((position3 & 0x03) != 0) {
									result = null;
								} else {
									result = new byte[quadruple * (BITS_PER_GROUP / BYTE_BITS) + 2];
									System.arraycopy(decodedByteArray, 0, result, 0, quadruple * (BITS_PER_GROUP / BYTE_BITS));
									result[baseBytePointer++] = (byte)(position1 << 0x02 | (position2 >> 0x04));
									result[baseBytePointer] = (byte)(((position2 & 0x0F) << 0x04) | (position3 >> 2 & 0x0F));
								}
							} else {
								// Any other padding shape, such as '=' followed by a non-padding
								// character, gives null.
								result = null;
							}
						} else {
							// Without padding the full buffer is complete and is returned as it
							// is.
							position3 = DECODE_TABLE[char3];
							position4 = DECODE_TABLE[char4];
							decodedByteArray[baseBytePointer++] = (byte)((position1 << 2) | (position2 >> 4));
							decodedByteArray[baseBytePointer++] = (byte)(((position2 & 0x0F) << 4) | (position3 >> 2 & 0x0F));
							decodedByteArray[baseBytePointer++] = (byte)(position4 | (position3 << 6));

							result = decodedByteArray;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Shifts each kept character down over the removed ones and returns the count kept; a null
	 * array counts as zero.
	 */
	private static int stripWhitespace(char[] data) {
		int result;
		if(data == null) {
			result = 0;
		} else {
			int newSize = 0;
			int len = data.length;
			for(int i = 0; i < len; i++) {
				if(!isWhitespace(data[i])) {
					data[newSize++] = data[i];
				}
			}
			result = newSize;
		}
		return result;
	}

	/**
	 * Only these four characters are removed; any other control character stays and then fails the
	 * alphabet check.
	 */
	private static boolean isWhitespace(char c) {
		return (c == ' ' || c == '\r' || c == '\n' || c == '\t');
	}

	private static boolean isPadding(char c) {
		return (c == '=');
	}

}
