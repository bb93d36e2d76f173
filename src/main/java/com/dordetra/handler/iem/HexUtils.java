package com.dordetra.handler.iem;

/**
 * Provide convenience operations to handle hexadecimal numbers.
 *
 */
public final class HexUtils {

	/**
	 * Decodes a string of HEX digits (ASCII) into bytes. The content of data is
	 * parsed from index 0 to '2 * len'; the offset is not used. Example: Input
	 * data = 'F010' -> result = { 0xF0, 0x10 }
	 * 
	 *
	 * @param data
	 *            A buffer with input data to parse
	 * @param offset
	 *            Not used
	 * @param len
	 *            Number of bytes to return (e.g. an IV has 16 bytes and thus
	 *            the length of <code>data</code> should be 32 bytes)
	 * @return A buffer which will contain the decoded bytes. This is never
	 *         <code>null</code>.
	 */
	public static byte[] hexDecode(final byte[] data, final int offset,
			final int len) {
		// Reads data[0] to data[2 * len - 1]. Shorter data throws ArrayIndexOutOfBoundsException,
		// and len 0 returns an empty array.
		final byte[] hex = new byte[len];
		for (int i = 0; i < len; i++) {
			hex[i] = combineNibbles(data[(i << 1)],
					data[(i << 1) + 1]);
		}
		return hex;
	}

	/**
	 * Combine the high and low nibble of a ASCII represented
	 * hexadecimal number.
	 * 
	 *
	 * @param hi
	 *            high nibble
	 * @param lo
	 *            low nibble
	 * @return combined nibbles
	 */
	public static byte combineNibbles(final byte hi, final byte lo) {
		// Example: '3' and 'c' give 0x3C. The shifted high nibble is cut to 8 bits before the low
		// nibble is OR-ed in.
		return (byte) ((byte) (hexNibble(hi) << 4) | hexNibble(lo));
	}

	/**
	 * Convert ASCII hexadecimal digit to byte. Allowed codes are:
	 * 
	 *
	 * <ul>
	 * <li>upper case letters (A-F)
	 * <li>lower case letters (a-f)
	 * <li>Digits (0-9)
	 * </ul>
	 * 
	 * @param b
	 *            byte representation including ASCII codes
	 * @return byte representation
	 */
	private static byte hexNibble(final byte b) {
		if ('0' <= b && b <= '9') {
			return (byte) (b & 0x0F);
		} else if ('A' <= b && b <= 'F') {
			// 'A' is 0x41, and adding 9 gives 0x4A, whose low nibble is 0xA. The same holds for
			// 'a' (0x61 to 0x6A).
			return (byte) ((b + 9) & 0x0F);
		} else if ('a' <= b && b <= 'f') {
			return (byte) ((b + 9) & 0x0F);
		} else {
			// Any other byte, including whitespace or a sign, is rejected.
			throw new RuntimeException(
					"No ASCII representation of an hexadecimal number");
		}
	}

	/**
	 * Reads the 8 ASCII characters at index 2 to 9; from and datalength are not used.
	 */
	public static String toAsciiString(final byte[] bytes, final int from,
			final int datalength/* byteCount */) {
		StringBuilder sb = new StringBuilder();
		// Input shorter than 10 bytes throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 8; i++) {
			sb.append((char) (bytes[i + 2]));
		}
		return sb.toString();
	}

}
