/*
 * Converts bytes to uppercase hexadecimal, two digits per byte with the high nibble first, and
 * back.
 */
package mellano.uamsimpl.shared.utils;

/**
 * Hexadecimal encoding of bytes.
 */
public class Base16 {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	public static String encode(byte[] data) {
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			// The mask drops sign extension: byte -1 shifted right is still -1, masked it is 15,
			// so that byte encodes as "FF".
			out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
			out[2 * i + 1] = DIGITS[data[i] & 0xF];
		}
		return new String(out);
	}

	/**
	 * @throws IllegalArgumentException when the text is not hexadecimal of even length
	 */
	public static byte[] decode(String data) {
		if (data.length() % 2 != 0)
			throw new IllegalArgumentException("Odd length of hexadecimal data");
		byte[] out = new byte[data.length() / 2];
		for (int i = 0; i < out.length; i++) {
			// Character.digit accepts both cases, so "ff" decodes like "FF", and returns -1 for
			// any other character.
			int hi = Character.digit(data.charAt(2 * i), 16);
			int lo = Character.digit(data.charAt(2 * i + 1), 16);
			if (hi < 0 || lo < 0)
				throw new IllegalArgumentException("Illegal hexadecimal data: " + data);
			out[i] = (byte) ((hi << 4) | lo);
		}
		return out;
	}
}
