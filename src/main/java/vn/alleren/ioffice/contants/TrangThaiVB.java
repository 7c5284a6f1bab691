package vn.alleren.ioffice.contants;

/**
 * Labels for a document's processing status; the values match the status spinner's positions.
 */
public class TrangThaiVB {
    /**
     * Takes values 1 to 3. Anything else, including 0, gives an empty label.
     */
    public static String converString(int status) {
        switch (status) {
            case 1:
                return "Chờ nhận xử lý";
            case 2:
                return "Chờ xử lý";
            case 3:
                return "Đã xử lý";
        }
        return "";
    }
}
