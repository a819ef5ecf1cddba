/*
 * Bundles a member card, its account and an operation record with a numeric id and a message into
 * one serializable object. The getters and setters only read and replace fields, with no checks or
 * links between them.
 */
package com.lordedex.hwas.entity;

import java.io.Serializable;

public class AccountOperateInfo implements Serializable {
    /**
     * Plain int, so it reads as 0 until setId is called.
     */
    private int id;

    private String msg;

    private MemberCard card;  // 会员卡

    private MemberCardAccount account;  // 账户信息

    private MemberCardOperate operate;  // 操作相关信息

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public MemberCard getCard() {
        return card;
    }

    public void setCard(MemberCard card) {
        this.card = card;
    }

    public MemberCardAccount getAccount() {
        return account;
    }

    public void setAccount(MemberCardAccount account) {
        this.account = account;
    }

    public MemberCardOperate getOperate() {
        return operate;
    }

    public void setOperate(MemberCardOperate operate) {
        this.operate = operate;
    }
}
