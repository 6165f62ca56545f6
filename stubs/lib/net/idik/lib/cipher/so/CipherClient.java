// Stand-in for cipher.so's CipherClient, which keeps the app's template-server addresses hidden in
// native code (not served here). It hides nothing and decodes nothing: every address is built from
// the system property "template.server" (default http://127.0.0.1:8080), under paths of this
// stand-in's own choosing. "1" gives a category's first-page URL; "2" gives the prefix that the
// callers extend with "?page=N" (all2) or "&page=N" (the categories, so it carries a query string).
package net.idik.lib.cipher.so;

public class CipherClient {
    /** The setting naming the template server. */
    public static final String SERVER_PROPERTY = "template.server";

    private static String templates() {
        return System.getProperty(SERVER_PROPERTY, "http://127.0.0.1:8080") + "/templates";
    }

    private static String category(String name) {
        return templates() + "?category=" + name;
    }

    public static String all1() {
        return templates() + "?page=1";
    }

    public static String all2() {
        return templates();
    }

    public static String love1() {
        return category("love") + "&page=1";
    }

    public static String love2() {
        return category("love");
    }

    public static String greeting1() {
        return category("greeting") + "&page=1";
    }

    public static String greeting2() {
        return category("greeting");
    }

    public static String music1() {
        return category("music") + "&page=1";
    }

    public static String music2() {
        return category("music");
    }

    public static String lyrical1() {
        return category("lyrical") + "&page=1";
    }

    public static String lyrical2() {
        return category("lyrical");
    }

    public static String festival1() {
        return category("festival") + "&page=1";
    }

    public static String festival2() {
        return category("festival");
    }

    public static String cool1() {
        return category("cool") + "&page=1";
    }

    public static String cool2() {
        return category("cool");
    }
}
