/*
 * Maps a priority from 1 to 4 to its label; any other value, including 0, gives an empty string.
 */
package vn.alleren.ioffice.contants;

/**
 * Labels for a document's priority.
 */
public class DoKhan {
    public static String converString(int priority) {
        switch (priority) {
            case 1:
                return "Thường";
            case 2:
                return "Khẩn";
            case 3:
                return "Thượng khẩn";
            case 4:
                return "Hỏa tốc";
        }
        return "";
    }
}
