/*
 * Encrypts and decrypts strings with AES in CBC mode, exchanging ciphertext as Base64. When the
 * secret is exactly 36 characters long, both directions go to Ycoder instead. On the AES path the
 * secret is read as Base64 missing one trailing "=". keyHelper decodes it into key bytes, and
 * ivHelper copies the first 16 of those bytes as the IV. Encryption and decryption therefore
 * rebuild the same key and IV from the secret alone and share no state.
 */
package com.yc.secret;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AES {

    /**
     * CBC needs a 16-byte IV, and PKCS5 padding grows the plaintext to the next multiple of 16
     * bytes: the 29-byte sample text becomes 32 cipher bytes, and a 32-byte text becomes 48.
     */
    private static final String ALGORITHM = "AES/CBC/PKCS5Padding";

    private static final String AES = "AES";

    /**
     * AES加密
     * 
     * @param originalWord 待加密的明文，例如：{"name":"hhh", "addr":"dife"}
     * @param secret 加密密钥；长度为36时改用DES加密
     * @return 加密后的密文，例如：UJr4e1ILiWcF5Gnns3X1UR5wTBNPJz1ZpWGY5eQM7InmKPQdkmBIOZSTG37SL3
     * 	       L0z0plX8Y3JdCXwljkPyD81Qr9e6YagY+KUMQhM3v2Eml0MsMMO+XEcC9mr6raGscl17i0RL0FRAPq
     *         D0vwSZGMHg==
     */
    public static String AES_encoding(String originalWord, String secret) throws Exception {
      String base_64_aes;
    	if(secret.length()==36) {//a 36-character (GUID-like) secret is handled with DES through Ycoder
    		base_64_aes = Ycoder.str_encode(originalWord, secret);
    	}else {
          // AES_decoding repeats this same key and IV derivation, so both sides must be given the
          // identical secret string.
          byte[] key = keyHelper(secret);
          byte[] iv = ivHelper(key);
          SecretKeySpec keySpec = new SecretKeySpec(key, AES);
          Cipher secret_cipher = Cipher.getInstance(ALGORITHM);//Use ALGORITHM as AES encode
          secret_cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
          // The plaintext is taken as UTF-8 bytes, matching the UTF-8 decoding in AES_decoding.
          byte[] encData = secret_cipher.doFinal(originalWord.getBytes("UTF-8"));
          base_64_aes = Base64.encodeBase64String(encData);
    	}
    	return base_64_aes;
    }

    /**
     * AES解密
     * 
     * @param originalWord 加密后的密文，例如：UJr4e1ILiWcF5Gnns3X1UR5wTBNPJz1ZpWGY5eQM7InmKPQdkmBIOZSTG37
     *               SL3L0z0plX8Y3JdCXwljkPyD81Qr9e6YagY+KUMQhM3v2Eml0MsMMO+XEcC9mr6raGscl17i0
     *               RL0FRAPqD0vwSZGMHg==
     * @param secret 加密密钥；长度为36时改用DES解密
     * @return 解密后的明文，例如：{"name":"hhh", "addr":"dife"}
     */
    public static String AES_decoding(String originalWord, String secret) throws Exception {
        String de_obj;
    	if(secret.length()==36) {//a 36-character (GUID-like) secret is handled with DES through Ycoder
    		de_obj = Ycoder.str_decode(originalWord, secret);
    	}else {
        byte[] key = keyHelper(secret);
        byte[] iv = ivHelper(key);
        SecretKeySpec keySpec = new SecretKeySpec(key, AES);
        Cipher cipher = Cipher.getInstance(ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(iv));
        // The Base64 text is decoded before decryption; doFinal throws when the recovered padding
        // is invalid, which is the usual outcome of a wrong key.
        byte[] decData = cipher.doFinal(Base64.decodeBase64(originalWord.getBytes()));
        de_obj = new String(decData, "UTF-8");
     }
      return de_obj;
    }

    /**
     * 加密密钥处理函数，获得有效的密钥，需要注意的是BASE64解密后的字节长度要为32 b
     * 
     * @param EncodingAESKey Base64编码后的长度为43的加密密钥
     * @return 解码后的密钥字节
     */
    private static byte[] keyHelper(String EncodingAESKey) {
        String add_equl = EncodingAESKey + "=";//长度为43，补一个=,使长度变为44，正好为Base64解码所需长度
        // The decoded length sets the AES key size: 44 Base64 characters with one "=" give 32
        // bytes, which is AES-256. A result other than 16, 24 or 32 bytes makes Cipher.init throw.
        return Base64.decodeBase64(add_equl.getBytes());
    }

    /**
     * 默认向量处理函数，取密钥的前16个字节作为向量
     * 
     * @param key 密钥字节
     * @return 16字节的向量
     */
    private static byte[] ivHelper(final byte[] key) {
        // A key shorter than 16 bytes makes this loop throw ArrayIndexOutOfBoundsException.
        final byte[] iv = new byte[16];
        for (int i = 0; i < 16; i++) {
            iv[i] = key[i];
        }
        return iv;
    }

    public static void main(String args[]) throws Exception {
        System.out.println("TEST BEGIN");
        String EncodingAESKey = "YOUR_ENCODING_AES_KEY";//需为长度43的Base64密钥
        String srcStr = "{\"name\":\"hhh\", \"addr\":\"dife\"}";
        System.out.println("加密明文：" + srcStr);
        String encbt = AES_encoding(srcStr, EncodingAESKey);
        System.out.println("加密后密文：" + encbt);
        long startTime = System.currentTimeMillis();//计算解密用时
        // Decrypts a fixed ciphertext rather than encbt, so the check passes only if that text was
        // made under the same key; the measured time includes cipher setup.
        String decbt = AES_decoding("UJr4e1IOdAgK2Ifym1D0TU0yTHNVNk0HlCCM1mQO4WxcNBYvkxUCPLAIE88GY6L8o3bcU1V4XfDExkcnRzC00Jx9h8RaeQ+OWZSpK8v8Rmc8EnMTL+VToY6ex5fvZdkk17i9XG1JJLXfD5htTKUVQk==", EncodingAESKey);
        long decodeTime = System.currentTimeMillis() - startTime;
        System.out.println("解密明文：" + decbt);
        System.out.println(decodeTime);
        if (srcStr.equals(decbt)) {
            System.out.println("TEST PASS");
        } else {
            System.out.println("TEST NO PASS");
        }
    }
}
