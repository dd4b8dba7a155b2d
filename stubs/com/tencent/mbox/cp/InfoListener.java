// Stand-in for the MBox SDK interface InfoListener: the game's side of the callbacks that the
// stand-in MBoxClient sends (the real SDK answered from Tencent's servers).
package com.tencent.mbox.cp;

/**
 * Receives the answer to each MBoxClient request: the request's callback code and its result.
 */
public interface InfoListener {

    void a(int opCode, ResponseInfo response);
}
