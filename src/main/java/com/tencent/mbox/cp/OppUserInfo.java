/*
 * Plain mutable data holder with public fields and no methods; unset strings stay null and numbers
 * zero.
 */
package com.tencent.mbox.cp;

public class OppUserInfo {

    public String openId;
    public String nickName;
    public int rank;
    public int score;
    public int level;
    public int seatIndex;
    public String avatarUrl;
    public String dataKey;
    public String dataValue;
    public String country;
}
