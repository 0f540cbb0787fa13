/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.sina.lib.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    //MD5加密
    public static String md5(String str) {


        //生成一个MD5加密计算摘要
        MessageDigest md = null;
        // getBytes uses the platform default charset, so non-ASCII text hashes according to that
        // charset.
        byte[] strs = str.getBytes();
        try {
            md = MessageDigest.getInstance("MD5");
            //计算md5函数
            md.update(strs);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        byte[] digest = md.digest();
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // toHexString drops leading zeros, so a byte like 0x0a becomes "0a" only through the
            // added "0".
            if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                buf.append("0").append(Integer.toHexString(0xFF & digest[i]));
            } else {
                buf.append(Integer.toHexString(0xFF & digest[i]));
            }
        }

        return buf.toString();
    }
}
