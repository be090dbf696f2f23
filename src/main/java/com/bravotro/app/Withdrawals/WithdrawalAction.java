/*
 * Declares three named withdrawal actions as plain constants without behaviour.
 */
package com.bravotro.app.Withdrawals;

public enum WithdrawalAction {
    Upload, Send, Verify
}
