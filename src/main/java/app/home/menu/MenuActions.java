/*
 * Row actions that MenuAdapter calls, one per tap, chosen by the row's key.
 */
package app.home.menu;

public interface MenuActions {
    void openUserProfile();
    void openCards();
    void toggleFingerprint();
    void openAboutPage();
}
