/*
 * Plain mutable holder of user details, with public fields and no methods; unset strings stay null
 * and numbers zero.
 */
package com.tencent.mbox.cp;

public class UserInfo {

    public String userId;
    public String userName;
    public int level;
    public int experience;
    public int coins;
    public int score;
    public int rank;
    public int gender;
    public int age;
    public int vipLevel;
    public String nickName;
    public String avatarUrl;
    public int status;
    /**
     * Separate counters that nothing here ties to score, rank or experience.
     */
    public int win;
    public int lost;
}
