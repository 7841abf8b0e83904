package com.garrerio.bluetooth.le.cloud.net;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

/**
 * Tools for cryptography issues.
 *
 */
public class Crypto
{
	static String GARRERIO_CHECKSUM_KEY = "abcd1234efgh5678";

	/**
	 *
	 * @param psw the plain password.
	 * @return An MD5-hashed password.
	 */
	public static String hashPassword(String psw)
	{
		return md5(psw);
	}

	//Uses apache MD5 library to hash the input as a hex string
	static String md5(String input)
	{
		return new String(Hex.encodeHex(DigestUtils.md5(input)));
	}
	
	/**
	 * 
	 * @param service the service name.
	 * @param key the key appended after the checksum key: the login e-mail, or the profile id.
	 * @return MD5 hash of the two arguments joined with the checksum key.
	 */
	public static String garreRioCheckSum(String service, String key)
	{			
		return md5(service + "_" + GARRERIO_CHECKSUM_KEY + "_" + key);
	}

}
