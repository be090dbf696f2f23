package com.bravotro.app.Login;

import java.io.Serializable;

/**
 * Extra "ParamsDataIntent" of VerifyActivity and of its result: the countdown ("mm" or "mm:ss"),
 * the mobile number, the SHA-1 hex of the SMS code (ResultCode.getCode()) and whether the screen
 * closed as verified.
 */
public class VerifyParams implements Serializable {
    private String countdownTime;
    private String mobile;
    private String verificationCode;
    private boolean verified;

    public VerifyParams(String countdownTime, String mobile, String verificationCode) {
        this.countdownTime = countdownTime;
        this.mobile = mobile;
        this.verificationCode = verificationCode;
    }

    public String getCountdownTime() {
        return countdownTime;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }
}
