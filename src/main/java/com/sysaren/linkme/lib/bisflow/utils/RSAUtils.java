/*
 * Provides RSA encryption and decryption with PKCS#1 padding, along with key construction and hex
 * conversion helpers. encryptByPublicKey(String, String) parses a Base64 X.509 key and returns a
 * single Base64 ciphertext. The modulus/exponent and RSAPublicKey forms work differently: they cut
 * the text into chunks that each fit one block and join the encrypted blocks as uppercase hex.
 * decryptByPrivateKey reverses that hex form: ASCII_To_BCD turns the hex text back into bytes,
 * splitArray cuts them into modulus-sized blocks, and the decrypted blocks are concatenated.
 * Several wrappers catch every exception and return an empty string or null instead.
 */
package com.sysaren.linkme.lib.bisflow.utils;

import android.util.Base64;

import com.sysaren.linkme.lib.bisflow.config.AppUrlConfig;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/***
 *         RSA
 */
public class RSAUtils {

    /**
     * Only encryptByPublicKey(String, String) uses this encoding to turn plaintext into bytes; the
     * hex encrypt and decrypt paths use the platform default charset through getBytes() and new
     * String().
     */
    private static String charsetName = "utf-8";

    /**
     * Packs pairs of hex characters into single bytes, high nibble first, so "1A2F" becomes {0x1A,
     * 0x2F}. Only the first asc_len bytes of ascii are read.
     */
    public static byte[] ASCII_To_BCD(byte[] ascii, int asc_len) {
        byte[] bcd = new byte[asc_len / 2];
        int j = 0;
        for (int i = 0; i < (asc_len + 1) / 2; i++) {
            bcd[i] = asc_to_bcd(ascii[j++]);
            // The digit already stored moves to the high nibble and the next digit is added as the
            // low nibble; for "1A", 1 << 4 plus 10 gives 26, which is 0x1A. The j >= asc_len guard
            // puts 0 in the low nibble when no second digit remains.
            bcd[i] = (byte) (((j >= asc_len) ? 0x00 : asc_to_bcd(ascii[j++])) + (bcd[i] << 4));
        }
        return bcd;
    }

    /**
     * Maps one hex digit character of either case to its value from 0 to 15, so 'c' gives 12. Any
     * other character falls through to asc - 48, the same arithmetic as for a decimal digit, and
     * yields a value outside 0 to 15 without raising an error.
     */
    public static byte asc_to_bcd(byte asc) {
        byte bcd;

        if ((asc >= '0') && (asc <= '9'))
            bcd = (byte) (asc - '0');
        else if ((asc >= 'A') && (asc <= 'F'))
            bcd = (byte) (asc - 'A' + 10);
        else if ((asc >= 'a') && (asc <= 'f'))
            bcd = (byte) (asc - 'a' + 10);
        else
            bcd = (byte) (asc - 48);
        return bcd;
    }


    /**
     * Does the reverse of ASCII_To_BCD: each byte becomes two uppercase hex digits, high nibble
     * first. The byte 0x3F becomes "3F", and the output is always twice as long as the input.
     */
    public static String bcd2Str(byte[] bytes) {
        char temp[] = new char[bytes.length * 2], val;
        for (int i = 0; i < bytes.length; i++) {
            val = (char) (((bytes[i] & 0xf0) >> 4) & 0x0f);
            // Nibble values 10 to 15 map to 'A' to 'F'; for example, 11 + 'A' - 10 gives 'B'.
            temp[i * 2] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
            val = (char) (bytes[i] & 0x0f);
            temp[i * 2 + 1] = (char) (val > 9 ? val + 'A' - 10 : val + '0');
        }
        return new String(temp);
    }

    /**
     * @param text
     * @param keyModulus
     * @param keyExponent
     * @return is empty if exception
     */
    public static String decryptByPrivateKey(String text, String keyModulus, String keyExponent) {
        // modulus and exponent are decimal strings parsed by getPrivateKey; the result stays empty
        // if anything in the chain throws.
        String result = "";
        try {
            result = decryptByPrivateKey(text, getPrivateKey(keyModulus, keyExponent));
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * @param text
     * @param key
     * @return is empty if exception
     */
    public static String decryptByPrivateKey(String text, RSAPrivateKey key) {
        String result = "";
        try {
            // This must be the same transformation the hex encryptor uses, so that the PKCS#1
            // padding it added is stripped here.
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            // Every ciphertext block is exactly the modulus length in bytes: 128 for a 1024-bit
            // key, which is 256 hex characters of input.
            int block = key.getModulus().bitLength() / 8;
            // text is expected to be the uppercase hex produced by encryptByPublicKey(String,
            // RSAPublicKey), so its bytes are plain ASCII digits.
            byte[] hexBytes = text.getBytes();
            byte[] cipherBytes = ASCII_To_BCD(hexBytes, hexBytes.length);
            byte[][] arrays = splitArray(cipherBytes, block);
            for (byte[] b : arrays) {
                // Each block decrypts to one plaintext chunk; the chunks are decoded with the
                // default charset and appended in the order the encryptor produced them.
                result += new String(cipher.doFinal(b));
            }
        } catch (Exception e) {
            // Any failure discards the chunks already decrypted, so the caller never receives a
            // partial string.
            result = "";
        }
        return result;
    }

    /**
     * Uses the application's configured public key, which must be a Base64 X.509 key as
     * getPublicKey(String) expects. The output is Base64, not the hex format that
     * decryptByPrivateKey reads.
     */
    public static String encrypt(String data) {
        return RSAUtils.encryptByPublicKey(data, AppUrlConfig.getRsaPublicKey());
    }

    /**
     * Encrypts the whole UTF-8 input in one doFinal call, so data must fit in one block: the
     * modulus bytes minus 11 for PKCS#1 padding. Anything that throws is logged and yields an
     * empty string.
     */
    public static String encryptByPublicKey(String data, String publicKey) {
        String result = "";

        try {
            PublicKey publicKey2 = getPublicKey(publicKey);
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            byte[] inputByte = data.getBytes(charsetName);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey2);
            // NO_WRAP keeps the Base64 output on a single line with no newline characters.
            result = Base64.encodeToString(cipher.doFinal(inputByte), Base64.NO_WRAP);
        } catch (Exception e) {
            DLog.e("encryptByPublicKey Exception ", e);
        }
        return result;
    }

    /**
     * @param text
     * @param keyModulus
     * @param keyExponent
     * @return is empty if exception
     */
    public static String encryptByPublicKey(String text, String keyModulus, String keyExponent) {
        String result = "";
        try {
            // modulus and exponent are decimal strings; this returns the uppercase hex ciphertext
            // from the RSAPublicKey overload, or an empty string if anything throws.
            result = encryptByPublicKey(text, getPublicKey(keyModulus, keyExponent));
        } catch (Exception e) {
        }
        return result;
    }



    /**
     * @param text
     * @param key
     * @return String
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws BadPaddingException
     * @throws IllegalBlockSizeException
     * @throws NoSuchPaddingException
     */
    public static String encryptByPublicKey(String text, RSAPublicKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Cuts the plaintext into chunks that each fit one PKCS#1 block, encrypts every chunk on
        // its own and concatenates the ciphertexts as uppercase hex. Exceptions reach the caller.
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS#1 v1.5 padding takes 11 bytes, so a 1024-bit key with a 128-byte modulus allows 117
        // plaintext bytes per block.
        int block = key.getModulus().bitLength() / 8 - 11;
        // Text with multi-byte characters is cut into a third as many characters, so that each
        // chunk's bytes still fit the block.
        String[] strings = splitString(text, text.getBytes().length == text.length() ? block : block / 3);
        String result = "";
        for (String s : strings) {
            byte[] bs = cipher.doFinal(s.getBytes());
            // Each ciphertext block is modulus-length and becomes twice that many hex characters,
            // so decryptByPrivateKey can re-split the hex at fixed boundaries.
            result += bcd2Str(bs);
        }
        return result;
    }

    /***
     * Generates an RSA key pair (1024bit)
     *
     * @return Map
     * @throws NoSuchAlgorithmException
     */
    public static HashMap<String, Object> getKeys() throws NoSuchAlgorithmException {
        // Returns a fresh key pair stored under "public" (RSAPublicKey) and "private"
        // (RSAPrivateKey); callers must cast the map values back.
        HashMap<String, Object> map = new HashMap<String, Object>();
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance("RSA");
        // 1024 bits gives a 128-byte modulus, which means 117-byte plaintext chunks and 256 hex
        // characters per ciphertext block in the hex format.
        keyPairGen.initialize(1024);
        KeyPair keyPair = keyPairGen.generateKeyPair();
        RSAPublicKey publicKey = (RSAPublicKey) keyPair.getPublic();
        RSAPrivateKey privateKey = (RSAPrivateKey) keyPair.getPrivate();
        map.put("public", publicKey);
        map.put("private", privateKey);
        return map;
    }

    /***
     *
     * @param key
     * @return PrivateKey
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PrivateKey getPrivateKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Decodes Base64 of a PKCS#8 DER private key; invalid key bytes throw
        // InvalidKeySpecException to the caller instead of being swallowed.
        byte[] keyBytes;
        keyBytes = Base64.decode(key, Base64.DEFAULT);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PrivateKey privateKey = keyFactory.generatePrivate(keySpec);
        return privateKey;
    }

    /***
     *
     *
     * @param modulus
     * @param exponent
     * @return RSAPrivateKey
     */
    public static RSAPrivateKey getPrivateKey(String modulus, String exponent) {
        // Builds a private key from decimal modulus and private exponent strings; a non-numeric
        // string or any other failure leaves key null.
        RSAPrivateKey key = null;
        try {
            BigInteger bigIntModulus = new BigInteger(modulus);
            BigInteger bigIntPrivateExponent = new BigInteger(exponent);
            RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(bigIntModulus, bigIntPrivateExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = (RSAPrivateKey) keyFactory.generatePrivate(keySpec);
        } catch (Exception e) {
        }
        return key;
    }

    /***
     *
     * @param key
     * @return PublicKey
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    public static PublicKey getPublicKey(String key) throws NoSuchAlgorithmException, InvalidKeySpecException {
        // Decodes Base64 of an X.509 DER public key. encryptByPublicKey(String, String), and
        // through it encrypt, get their key from here.
        byte[] keyBytes;
        keyBytes = Base64.decode(key, Base64.NO_PADDING | Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey = keyFactory.generatePublic(keySpec);
        return publicKey;
    }

    /***
     *
     *
     * @param modulus
     * @param exponent
     *
     * @return RSAPublicKey
     */
    public static RSAPublicKey getPublicKey(String modulus, String exponent) {
        // Follows the same pattern as the decimal private-key builder, using the public exponent;
        // any failure leaves key null.
        RSAPublicKey key = null;
        try {
            BigInteger bigIntModulus = new BigInteger(modulus);
            BigInteger bigIntPrivateExponent = new BigInteger(exponent);
            RSAPublicKeySpec keySpec = new RSAPublicKeySpec(bigIntModulus, bigIntPrivateExponent);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            key = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (Exception e) {
        }
        return key;
    }

    /**
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws IllegalBlockSizeException
     * @throws BadPaddingException
     * @throws NoSuchPaddingException
     */
    public static void main(String[] args) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Round-trips "123456789" through the hex format with freshly generated keys rebuilt from
        // decimal strings, printing both the ciphertext and the decrypted text to stderr.
        HashMap<String, Object> map = getKeys();
        RSAPublicKey publicKey = (RSAPublicKey) map.get("public");
        RSAPrivateKey privateKey = (RSAPrivateKey) map.get("private");
        String publicKeyModulus = publicKey.getModulus().toString();
        String publicKeyExponent = publicKey.getPublicExponent().toString();

        String privateKeyExponent = privateKey.getPrivateExponent().toString();

        // rebuild both keys from the shared modulus and their exponents
        RSAPublicKey pubKey = getPublicKey(publicKeyModulus, publicKeyExponent);
        RSAPrivateKey priKey = getPrivateKey(publicKeyModulus, privateKeyExponent);

        String encryptStr = encryptByPublicKey("123456789", pubKey);
        System.err.println(encryptStr);
        String decryptStr = decryptByPrivateKey(encryptStr, priKey);
        System.err.println(decryptStr);
    }

    /**
     * Returns size random decimal digits drawn from SecureRandom, for example size 6 might give
     * "048213". Leading zeros are kept, and size 0 gives an empty string.
     */
    public static String nonce(int size) {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(size);
        for (int i = 0; i < size; i++)
            sb.append(random.nextInt(10));
        return sb.toString();
    }

    /**
     * @param source,blocksize
     * @return byte[][]
     */
    public static byte[][] splitArray(byte[] source, int blocksize) {
        // Cuts source into blocksize-byte pieces in order. When the length is not a multiple of
        // blocksize, the final piece is still blocksize bytes long with a zero tail: 10 bytes with
        // blocksize 4 give pieces of 4, 4 and 2 data bytes plus 2 zeros. An empty source gives an
        // empty array, and a blocksize of 0 throws ArithmeticException.
        byte[][] result = null;
        int rest;// remainder length
        int initlen = source.length / blocksize;// number of full blocks
        rest = source.length % blocksize;
        if (rest != 0) {
            // there is a remainder
            result = new byte[initlen + 1][];
            for (int i = 0; i < initlen + 1; i++) {
                byte[] nomaldata = new byte[blocksize];
                // Inside this branch rest is always nonzero, so only the index test decides.
                if (i == initlen && rest != 0) {
                    // last time,and there is surplusness
                    System.arraycopy(source, i * blocksize, nomaldata, 0, rest);
                } else {
                    System.arraycopy(source, i * blocksize, nomaldata, 0, blocksize);
                }
                result[i] = nomaldata;
            }
        } else {
            result = new byte[initlen][];
            for (int i = 0; i < initlen; i++) {
                byte[] nomaldata = new byte[blocksize];
                System.arraycopy(source, i * blocksize, nomaldata, 0, blocksize);
                result[i] = nomaldata;
            }
        }
        return result;
    }

    /**
     * @param source,blocksize
     * @return String[]
     */
    public static String[] splitString(String source, int blocksize) {
        // Chunks by char count like splitArray, but the last piece is just the remainder with no
        // padding: "abcdefg" with blocksize 3 gives "abc", "def" and "g". An empty source gives an
        // empty array, which makes the hex encryptor return "".
        String[] result = null;
        int rest;// remainder length
        int initlen = source.length() / blocksize;// number of full blocks
        rest = source.length() % blocksize;
        if (rest != 0) {
            // there is a remainder
            result = new String[initlen + 1];
            for (int i = 0; i < initlen + 1; i++) {
                if (i == initlen && rest != 0) {
                    // last time,and there is surplusness
                    result[i] = source.substring(i * blocksize, i * blocksize + rest);
                } else {
                    result[i] = source.substring(i * blocksize, i * blocksize + blocksize);
                }
            }
        } else {
            result = new String[initlen];
            for (int i = 0; i < initlen; i++) {
                result[i] = source.substring(i * blocksize, i * blocksize + blocksize);
            }

        }
        return result;
    }

}
