/*
 * Holds a menu row's key, which drives tap dispatch, and its displayed title.
 */
package app.home.menu;

public class MenuItem {

    public MenuItem(String key, String title, String subTitle) {
        this.key = key;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    private String title;
    private String key;
}
