package com.renroto.tools;

/**
 * The old save file's format: each character XORed with the key's characters in turn, so a second
 * call with the same key gives the text back.
 */
public class XOREncryption {

    public static String encryptDecrypt(String key, String text) {
        StringBuilder output = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            // The key repeats: with a key of length 3, character 4 uses key character 1. An empty
            // key throws ArithmeticException.
            output.append((char) (text.charAt(i) ^ key.charAt(i % key.length())));
        }
        return output.toString();
    }
}
