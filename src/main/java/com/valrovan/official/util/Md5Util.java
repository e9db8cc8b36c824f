/*
 * Computes lowercase hexadecimal MD5 digests of strings, byte arrays and files, and checks a file
 * against an expected digest. Every overload feeds one shared MessageDigest created at class load,
 * so each takes the shared lock first and releases it in finally. Calling digest() returns the
 * hash and also resets the digest, so the next caller starts from an empty state. On failure each
 * overload prints the stack trace and returns null.
 */
package com.valrovan.official.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.locks.ReentrantLock;

public class Md5Util {
    /**
     * If MD5 is unavailable this stays null; the NullPointerException that follows inside each
     * overload is caught and the call returns null.
     */
    private static MessageDigest md5 = null;
    static {
        try {
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-fair lock guarding md5; lockInterruptibly lets an interrupted waiting thread fall into
     * the catch without holding the lock, which is why unlock first checks isHeldByCurrentThread.
     */
    private static ReentrantLock reentrantLock = new ReentrantLock(false);

    /**
     * 获取字符串的Md5值
     */
    public static String getMd5(String content) {
        if (null == content) {
            return null;
        }
        String md5Str = null;
        try {
            reentrantLock.lockInterruptibly();
            // Encoding explicitly as UTF-8 makes the digest independent of the platform's default
            // charset.
            md5.update(content.getBytes("UTF-8"));
            md5Str = bufferToHex(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reentrantLock.isHeldByCurrentThread()) {
                    reentrantLock.unlock();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5Str;
    }

    /**
     * 获取byte[]的Md5值
     */
    public static String getMd5(byte[] datas) {
        if (null == datas) {
            return null;
        }
        String md5Str = null;
        try {
            reentrantLock.lockInterruptibly();
            md5.update(datas);
            md5Str = bufferToHex(md5.digest());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (reentrantLock.isHeldByCurrentThread()) {
                    reentrantLock.unlock();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return md5Str;
    }

    /**
     * 获取文件的Md5值
     */
    public static String getMd5(File file) {
        try {
            reentrantLock.lockInterruptibly();
            try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r")) {
                // Reads in chunks of 10 * 1024 * 1024 = 10485760 bytes, so a large file never has
                // to fit in memory at once.
                byte[] buff = new byte[10 * 1024 * 1024];
                int len = 0;
                while ((len = randomAccessFile.read(buff)) != -1) {
                    md5.update(buff, 0, len);
                }
                // digest() also resets md5 for the next call; this return runs before finally
                // releases the lock.
                return bufferToHex(md5.digest());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Chunks fed before a read error must not reach the next digest.
            if (md5 != null && reentrantLock.isHeldByCurrentThread()) {
                md5.reset();
            }
        } finally {
            try {
                if (reentrantLock.isHeldByCurrentThread()) {
                    reentrantLock.unlock();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 校验文件的md5值
     */
    public static boolean checkMd5(File file, String expectedMd5) {
        if (null == expectedMd5) {
            return false;
        }
        // getMd5 returns null on failure and equalsIgnoreCase(null) is false, so an unreadable
        // file never matches; case is ignored because bufferToHex emits lowercase.
        return expectedMd5.equalsIgnoreCase(getMd5(file));
    }

    private static String bufferToHex(byte[] bytes) {
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Each byte is masked to 0..255; values below 16 give one hex digit and get a leading
            // zero, so 0x0a becomes "0a" and a 16-byte digest always becomes 32 characters.
            if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                stringbuffer.append("0").append(Integer.toHexString(0xFF & bytes[i]));
            } else {
                stringbuffer.append(Integer.toHexString(0xFF & bytes[i]));
            }
        }
        return stringbuffer.toString().toLowerCase();
    }
}
