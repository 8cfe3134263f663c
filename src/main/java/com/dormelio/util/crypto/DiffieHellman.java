package com.dormelio.util.crypto;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Diffie-Hellman key agreement over the 2048-bit MODP group of RFC 3526 (generator 2). Each side
 * sends its challenge (its public value, Base64) and takes the other's as the response; both then
 * derive the same key for each path as HMAC-SHA256(shared secret, path).
 */
public class DiffieHellman
{
	/** The group prime, RFC 3526 group 14 */
	private static final BigInteger P = new BigInteger(
			"FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
			+ "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
			+ "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
			+ "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
			+ "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
			+ "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);

	/** The group generator */
	private static final BigInteger G = BigInteger.valueOf(2);

	/** Bytes of a public value */
	private static final int VALUE_LENGTH = 256;

	/** This side's secret exponent */
	private final BigInteger secret;

	/** This side's challenge */
	private final String challenge;

	/** The shared secret, once the response is set */
	private byte[] shared = null;

	/**
	 * Creates this side's key pair.
	 */
	public DiffieHellman()
	{
		secret = new BigInteger(256, new SecureRandom()).setBit(255);
		challenge = Base64.getEncoder().encodeToString(toBytes(G.modPow(secret, P)));
	}

	/**
	 * Returns the length of a challenge (and of a response).
	 *
	 * @return the number of characters
	 */
	public static int getChallengeLength()
	{
		return (VALUE_LENGTH + 2) / 3 * 4;
	}

	/**
	 * Returns the length of a key from {@link #getKey(String)}.
	 *
	 * @return the number of bytes
	 */
	public static int getKeyLength()
	{
		return 32;
	}

	/**
	 * Returns this side's challenge, to send to the other side.
	 *
	 * @return the challenge
	 */
	public String getChallenge()
	{
		return challenge;
	}

	/**
	 * Takes the other side's challenge and agrees the shared secret.
	 *
	 * @param response the other side's challenge
	 * @throws IllegalArgumentException if it is not a valid public value
	 */
	public void setResponse(String response)
	{
		BigInteger peer = new BigInteger(1, Base64.getDecoder().decode(response.trim()));
		if (peer.compareTo(BigInteger.ONE) <= 0 || peer.compareTo(P.subtract(BigInteger.ONE)) >= 0)
			throw new IllegalArgumentException("Invalid Diffie-Hellman response");
		shared = toBytes(peer.modPow(secret, P));
	}

	/**
	 * Returns the key for a path, derived from the shared secret.
	 *
	 * @param path the path
	 * @return the key, {@link #getKeyLength()} bytes
	 * @throws IllegalStateException if no response was set
	 */
	public byte[] getKey(String path)
	{
		if (shared == null)
			throw new IllegalStateException("No Diffie-Hellman response yet");
		try
		{
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(shared, "HmacSHA256"));
			return mac.doFinal(path.getBytes(StandardCharsets.UTF_8));
		}
		catch (GeneralSecurityException ex)
		{
			throw new IllegalStateException(ex);
		}
	}

	/**
	 * Tells whether a key is the one for a path.
	 *
	 * @param key the key received
	 * @param path the path
	 * @return true if it matches; false also when no response was set
	 */
	public boolean checkKey(byte[] key, String path)
	{
		return shared != null && MessageDigest.isEqual(getKey(path), key);
	}

	/**
	 * Returns a group value as exactly {@link #VALUE_LENGTH} bytes, big-endian.
	 */
	private static byte[] toBytes(BigInteger value)
	{
		byte[] raw = value.toByteArray();
		byte[] out = new byte[VALUE_LENGTH];
		int n = Math.min(raw.length, VALUE_LENGTH);
		System.arraycopy(raw, raw.length - n, out, VALUE_LENGTH - n, n);
		return out;
	}
}
