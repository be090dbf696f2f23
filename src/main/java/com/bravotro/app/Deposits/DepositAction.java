/*
 * Fixed set of three deposit action values, declared as Upload, Send, Verify.
 */
package com.bravotro.app.Deposits;

public enum DepositAction {
    Upload,
    Send,
    Verify
}
