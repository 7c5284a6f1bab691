package vn.alleren.ioffice.contants;

/**
 * Labels for a user's gender; DataManager reads a missing gender as 1.
 */
public class Gender {
    /**
     * Any value other than 0 and 1 gives the not-updated label.
     */
    public static String converString(int gender) {
        switch (gender) {
            case 0:
                return "Nữ";
            case 1:
                return "Nam";
        }
        return "Chưa cập nhật";
    }
}
