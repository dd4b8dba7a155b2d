/*
 * Plain mutable holder of one player's details, with no methods or checks, so unset strings stay
 * null and numbers zero.
 */
package com.tencent.mbox.cp;

public class PlayerInfo {

    public String playerId;
    public String playerName;
    public int seatIndex;
    public int score;
    public int rank;
    public int level;
    public int status;
    public String country;
    public String avatarUrl;
    public int sex;
    public String dataKey;
    public String dataValue;
}
