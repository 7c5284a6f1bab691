/*
 * Holds the user name and password sent as the body of getTokenIOC. A field-based serializer such
 * as Gson would emit them under the keys UserName and Password.
 */
package vn.alleren.ioffice.service;

public class DataBody {
    private String UserName;
    private String Password;

    public DataBody(String userName, String password) {
        UserName = userName;
        Password = password;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }
}
