// Stand-in for the MBox SDK class ResponseInfo: only the result code and the message of an answer
// from the stand-in MBoxClient, nothing from a server.
package com.tencent.mbox.cp;

/**
 * Result of one MBoxClient request: a result code (0 = success) and a message.
 */
public class ResponseInfo {

    private int result;
    private String message;

    public ResponseInfo(int result, String message) {
        this.result = result;
        this.message = message;
    }

    /** The result code; 0 means success. */
    public int a() {
        return result;
    }

    /** The message that goes with the result. */
    public String a_2() {
        return message;
    }
}
