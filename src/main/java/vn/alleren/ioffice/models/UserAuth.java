/*
 * A plain holder with setters for the account's user id, account id and preferred username.
 * Nothing is computed here, and any field left unset stays null, so readers must check each
 * getter.
 */
package vn.alleren.ioffice.models;

/**
 * The signed-in account as the sign-in server's userinfo describes it.
 */
public class UserAuth {
    private String userId;
    private String accountId;
    private String preferredUsername;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPreferredUsername() {
        return preferredUsername;
    }

    public void setPreferredUsername(String preferredUsername) {
        this.preferredUsername = preferredUsername;
    }
}
