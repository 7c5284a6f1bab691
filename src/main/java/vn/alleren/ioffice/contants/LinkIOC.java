/*
 * Builds IOC report page links under SERVER's /web/ioc/ path, each with the token given at
 * construction appended as a query parameter.
 */
package vn.alleren.ioffice.contants;

/**
 * IOC report pages; each link carries the IOC token it was built with.
 */
public class LinkIOC {
    private static final String REPORT = Link.SERVER + "/web/ioc/";

    /**
     * Final, so a new LinkIOC is needed whenever the token changes.
     */
    private final String token;

    public LinkIOC(String token) {
        this.token = token;
    }

    private String report(String name) {
        // The token is appended unencoded; for name "y-te" and token t the result is REPORT +
        // "y-te?token=t".
        return REPORT + name + "?token=" + token;
    }

    public String getHanhChinhCong() {
        return report("hanh-chinh-cong");
    }

    public String getVbDieuHanh() {
        return report("van-ban-dieu-hanh");
    }

    public String getyTe() {
        return report("y-te");
    }

    public String getGiaoDuc() {
        return report("giao-duc");
    }

    public String getKTXH() {
        return report("kinh-te-xa-hoi");
    }

    public String getHanhChinhCongTrongNgay() {
        return report("bc-trong-ngay/hanh-chinh-cong");
    }

    public String getDuongDayNong() {
        return report("bc-trong-ngay/duong-day-nong");
    }

    public String getDichCovid() {
        return report("bc-trong-ngay/dich-covid");
    }
}
