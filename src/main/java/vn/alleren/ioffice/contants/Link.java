/*
 * Builds each server address by appending a path to SERVER. It also holds fixed client ids, flow
 * keys and a page size that other code uses.
 */
package vn.alleren.ioffice.contants;

/**
 * Server addresses and fixed ids. Every address starts from the system property "ioffice.server",
 * read once when this class loads.
 */
public class Link {
    public static final String SERVER = System.getProperty("ioffice.server", "http://127.0.0.1:8080");

    public static final String API = SERVER + "/";
    public static final String AUTH_SERVER = SERVER + "/";
    public static final String ISSUER = SERVER + "/auth/realms/digo";
    public static final String CLIENT_ID = "ioffice-mobile";
    public static final String REDIRECT_URI = "vn.alleren.ioffice:/oauth2redirect";
    /**
     * Ends with a slash because ApiClient uses it as a Retrofit base URL, and Retrofit requires
     * base URLs to end in one.
     */
    public static final String IOC = SERVER + "/ioc/";

    public static final String APP_CODE = "ioffice";
    public static final String DEPLOYMENT_ID = "ioffice-mobile";
    public static final int MAX_ITEM = 10;

    public static final String TAG_NHOM_ID = "tag-nhom";
    public static final String TAG_LOAI_TT_DH = "cat-loai-tt-dh";

    public static final String VB_DEN = "flow-den";
    public static final String VB_DI = "flow-di";
    public static final String VB_NB = "flow-nb";

    public static final String LISTEN_SOCIAL_MEDIA = SERVER + "/web/lang-nghe-mang-xa-hoi";
    public static final String XLPA = SERVER + "/web/xu-ly-phan-anh";
    public static final String XL1CUA = SERVER + "/web/xu-ly-ho-so-mot-cua";

    /**
     * Joins the id as given, without encoding; for id "abc" the result is SERVER +
     * "/web/qua-trinh-xu-ly/abc".
     */
    public static String getQuaTrinhXuLy(String documentForwardingId) {
        return SERVER + "/web/qua-trinh-xu-ly/" + documentForwardingId;
    }

    /**
     * Concatenation does not check for null, so a null id gives a path ending in "null".
     */
    public static String getAvatarLink(String id) {
        return SERVER + "/fi/avatar/" + id;
    }

    public static String getLinkFile(String id) {
        return SERVER + "/fi/file/" + id;
    }
}
