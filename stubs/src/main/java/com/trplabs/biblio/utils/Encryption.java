package com.trplabs.biblio.utils;

/**
 * Stand-in for the sign-in library's decryption: it decodes nothing and always refuses.
 */
public class Encryption {
	public static byte[] decryptBytes(byte[] encrypted, byte[] key) {
		throw new UnsupportedOperationException("The sign-in library is a stand-in here and decrypts nothing");
	}
}
