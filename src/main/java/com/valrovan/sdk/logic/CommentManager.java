/*
 * Reads a channel marker appended to the end of the installed APK file and exposes whether it was
 * found and the text it carries. The constructor does all the work. It checks the trailing "@ln"
 * tag and reads the length byte before it. It then loads the whole block, checks its framing and
 * total-length byte, and copies out the content. Any mismatch or exception leaves the comment
 * invalid and the content empty.
 */
package com.valrovan.sdk.logic;

import android.content.Context;

import com.valrovan.sdk.util.AndroidUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/************************************************************ 
 * Description: 
 * APK渠道商注释解析类
 ************************************************************/
public class CommentManager {
    
    private static final String TAG = "CommentManager";
    
    /**
     * Set true only after the tag, the total length and both braces check out; every early return
     * and the catch leave it false.
     */
    private boolean mCommentValid = false;
    
    private String mRealComment = "";
    
    public final static String COMMENT_TAG = "@ln";
    
    private static CommentManager sInstance;
    
    /**
     * The first call reads the APK; later calls return the same result whatever context they pass.
     */
    public static CommentManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CommentManager(context);
        }
        return sInstance;
    }
    
    private CommentManager(Context context) {
        RandomAccessFile randomAccessFile = null;
        try {

            if (AndroidUtil.getSourceDir(context) == null) {
                return;
            }

            File apk = new File(AndroidUtil.getSourceDir(context));
            randomAccessFile = new RandomAccessFile(apk, "r");

            byte[] valrovanTag = new byte[COMMENT_TAG.length()];
            // A file shorter than the tag gives a negative seek offset, which throws and is caught
            // below as invalid.
            randomAccessFile.seek(randomAccessFile.length() - COMMENT_TAG.length());
            randomAccessFile.readFully(valrovanTag);
            String valrovanTagStr = new String(valrovanTag);
            if (!COMMENT_TAG.equals(valrovanTagStr)) {
                mCommentValid = false;
                return;
            }

            // 读取紧靠在末尾"@ln"前的字节，为注释内容的长度
            randomAccessFile.seek(randomAccessFile.length() - COMMENT_TAG.length() - 1);
            // readByte is signed, so a length of 128 or more comes back negative, the array
            // allocation throws, and the comment ends up invalid.
            int commentLength = randomAccessFile.readByte();

            // 读取完整的leniu注释信息
            byte[] completeComment = new byte[COMMENT_TAG.length() + 2 + commentLength + 2 + COMMENT_TAG.length()];
            // The block holds a zero byte, "@ln", "{", the content, "}", the length byte and
            // "@ln", so for content "abc" it is 13 bytes read from the end of the file.
            randomAccessFile.seek(randomAccessFile.length() - completeComment.length);
            randomAccessFile.readFully(completeComment);

            // 读取完整注释信息之前的字节，为完整注释信息的长度
            randomAccessFile.seek(randomAccessFile.length() - completeComment.length - 2);
            // This byte sits two before the block, with one unread byte between; for the "abc"
            // example it must read 13.
            int commentTotalLength = randomAccessFile.readByte();

            if (!checkCommentFormat(completeComment, commentTotalLength)) {
                mCommentValid = false;
                return;
            }

            mRealComment = readRealComment(completeComment, commentLength);
            mCommentValid = true;
        } catch (Exception e) {
            e.printStackTrace();
            mCommentValid = false;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public boolean isValid() {
        return mCommentValid;
    }

    public String getCommentContent() {
        return mRealComment;
    }

    private boolean checkCommentFormat(byte[] completeComment, int commentTotalLength) {
        if (completeComment.length != commentTotalLength) {
            return false;
        }
        if (completeComment[0] != (byte) 0 || completeComment[1] != (byte) '@'
                || completeComment[2] != (byte) 'l' || completeComment[3] != (byte) 'n'
                || completeComment[4] != (byte) '{') {
            return false;
        }
        if (completeComment[completeComment.length - COMMENT_TAG.length() - 2] != (byte) '}') {
            return false;
        }
        return true;
    }

    private String readRealComment(byte[] completeComment, int commentLength) {
        byte[] realCommentBytes = new byte[commentLength];
        // Content starts at offset 5, after the zero byte, tag and opening brace, and is decoded
        // with the platform default charset.
        System.arraycopy(completeComment, COMMENT_TAG.length() + 2, realCommentBytes, 0,
                commentLength);
        return new String(realCommentBytes);
    }
    
    
    
}
