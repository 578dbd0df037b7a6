/*
 * Declares encryption and decryption of data, for byte arrays and for strings.
 */
package com.lanmelix.core.security;

public interface ISecureUtility {

  byte[] encrypt(byte[] bytes);

  byte[] decrypt(byte[] bytes);

  String encrypt(String text);

  String decrypt(String text);
}
