package mellano.uamsimpl.shared.utils;

import java.util.Base64;

import mellano.uams.UamsIllegalArgumentException;

/**
 * Base64 in one line, without the line breaks of RFC 2045 and without the '=' padding (the
 * encoded values travel in "k=v;" property strings); decoding skips white space.
 */
public class NonRFCBase64 {

	public static String encode(byte[] data) {
		return Base64.getEncoder().withoutPadding().encodeToString(data);
	}

	public static byte[] decode(String data) throws UamsIllegalArgumentException {
		try {
			return Base64.getDecoder().decode(data.replaceAll("\\s", ""));
		}
		catch (IllegalArgumentException e) {
			throw new UamsIllegalArgumentException("Illegal base64 data: " + e.getMessage());
		}
	}
}
