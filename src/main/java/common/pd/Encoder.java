package common.pd;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/**
 * MD5 hashes and Base64 coding. Base64 is written on one line, so a file
 * travels as one protocol line.
 */
public class Encoder {

	/**
	 * Get the MD5 hash of a text (UTF-8).
	 * 
	 * @param text The text.
	 * @return 32 lower-case hex digits.
	 */
	public static String getMD5Hash(String text) {
		return getMD5Hash(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Get the MD5 hash of some bytes.
	 * 
	 * @param data The bytes.
	 * @return 32 lower-case hex digits.
	 */
	public static String getMD5Hash(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			// Signum 1 keeps the digest non-negative, and %032x pads leading zeros. A digest whose
			// first byte is 0x00 would otherwise give only 30 digits.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this is not expected in practice.
			throw new IllegalStateException("MD5 not available", e);
		}
	}

	/**
	 * Encode bytes to Base64 without line breaks.
	 * 
	 * @param data The bytes.
	 * @return The Base64 text as ASCII bytes.
	 * @throws UnsupportedEncodingException Never with the standard charsets.
	 */
	public static byte[] base64Encode(byte[] data) throws UnsupportedEncodingException {
		// The basic encoder adds no line breaks, unlike the MIME encoder.
		return Base64.getEncoder().encode(data);
	}

	/**
	 * Decode a Base64 text.
	 * 
	 * @param base64 The Base64 text.
	 * @return The decoded bytes.
	 * @throws UnsupportedEncodingException If the text is not valid Base64.
	 */
	public static byte[] base64Decode(String base64) throws UnsupportedEncodingException {
		try {
			// The basic decoder rejects line breaks and any character outside the alphabet, so the
			// text must be one line.
			return Base64.getDecoder().decode(base64);
		} catch (IllegalArgumentException e) {
			throw new UnsupportedEncodingException("Not valid Base64: " + e.getMessage());
		}
	}
}
