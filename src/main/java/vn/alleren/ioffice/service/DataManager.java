/*
 * Holds shared session state and turns raw JSON response text into model objects. Callers read and
 * write its public fields directly: the token, the current user, agency and user caches, the
 * chosen day and navigation leftovers. Every load and parse method takes a response body string
 * and catches JSONException itself. When parsing fails, a method falls back to null, false or the
 * entries parsed so far. updateToken clears the per-user state when the token changes. listUser
 * grows through updateListUser and addUser and is searched by the find methods.
 */
package vn.alleren.ioffice.service;

import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.alleren.ioffice.executive.ExeResponeModel;
import vn.alleren.ioffice.executive.ExecutiveType;
import vn.alleren.ioffice.models.AgencyModel;
import vn.alleren.ioffice.models.MyDay;
import vn.alleren.ioffice.models.MyItem;
import vn.alleren.ioffice.models.ResponseConfig;
import vn.alleren.ioffice.models.UserAuth;
import vn.alleren.ioffice.models.UserModel;
import vn.alleren.ioffice.schedule.ScheduleResponse;

public class DataManager {

    /**
     * Empty until updateToken is called. updateToken compares against this value, so any non-empty
     * first token counts as a change and triggers the reset there.
     */
    public String token = "";

    /**
     * Starts as an empty UserModel, but updateToken sets it to null on every token change, so
     * readers must handle null until a user is loaded again.
     */
    public UserModel curUser = new UserModel();

    /**
     * Replaced through setCurUserAuth. loadUserAuth can return null, so passing its result
     * straight in can leave this field null.
     */
    private UserAuth curUserAuth = new UserAuth();

    private ResponseConfig config = new ResponseConfig();

    /**
     * updateToken clears this list together with listDonVi. The other lists survive a token
     * change.
     */
    public List<AgencyModel> rootAgencyList = new ArrayList<>();

    public AgencyModel curSelectedAgency = new AgencyModel();

    /**
     * Cache of known users, searched by findAvatarId, findPhoneNumber and findUserId.
     * updateListUser and addUser append only ids not yet present.
     */
    public List<UserModel> listUser = new ArrayList<>();

    public List<AgencyModel> listDonVi = new ArrayList<>();

    public List<AgencyModel> listNhomNguoi = new ArrayList<>();

    /**
     * Holds id and fullname pairs of the kind parseDataLeader_Config and
     * parseDataFullname_Experience return.
     */
    public List<MyItem> listLanhDao = new ArrayList<>();

    public List<ExecutiveType> listExeType = new ArrayList<>();

    public String action_back = "";

    public JsonArray arr_data_back = new JsonArray();

    public List<String> listHistorySearch = new ArrayList<>();

    public MyDay dayChoose;

    public DataManager() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so a DataManager created on 15 March stores month 2 and
        // day 15. DAY_OF_WEEK counts Sunday as 1, and WEEK_OF_YEAR follows the default locale's
        // week rules.
        dayChoose = new MyDay(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.WEEK_OF_YEAR), cal.get(Calendar.DAY_OF_WEEK));
    }

    public ResponseConfig getConfig() {
        return config;
    }

    public void setConfig(ResponseConfig config) {
        this.config = config;
    }

    public void setCurUserAuth(UserAuth curUserAuth) {
        this.curUserAuth = curUserAuth;
    }

    public UserAuth getCurUserAuth() {
        return curUserAuth;
    }

    /**
     * Only a different token resets state; passing the same string again leaves curUser and the
     * agency lists untouched. A null argument throws NullPointerException because equals is called
     * on it.
     */
    public void updateToken(String new_token) {
        if (!new_token.equals(token)) {
            token = new_token;
            // Set to null rather than to a new UserModel, so code reading curUser after a token
            // change sees null until a user is loaded for the new token.
            curUser = null;
            rootAgencyList.clear();
            listDonVi.clear();
        }
    }

    /**
     * Parses a userinfo body. Missing or JSON-null keys fall back to empty strings. A UserAuth is
     * built only when user_id is non-empty, so a body without user_id, or text that is not a JSON
     * object, yields null.
     */
    public UserAuth loadUserAuth(String response) {
        UserAuth userAuth = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(response);
            String user_id = "";
            String account_id = "";
            String preferred_username = "";

            if (jsonObject.has("user_id") && !jsonObject.isNull("user_id"))
                user_id = jsonObject.getString("user_id");

            if (jsonObject.has("account_id") && !jsonObject.isNull("account_id"))
                account_id = jsonObject.getString("account_id");

            if (jsonObject.has("preferred_username") && !jsonObject.isNull("preferred_username"))
                preferred_username = jsonObject.getString("preferred_username");

            if (!user_id.isEmpty()) {
                userAuth = new UserAuth();
                userAuth.setUserId(user_id);
                userAuth.setAccountId(account_id);
                userAuth.setPreferredUsername(preferred_username);
            }

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        return userAuth;
    }

    /**
     * Parses a single user object. gender defaults to 1 when absent or null. Each phoneNumber
     * entry must be an object with a value. One malformed entry throws inside the try, so the
     * method returns null even when id was present, because the model is built only after every
     * field is read.
     */
    public UserModel loadUserInfo(String response) {
        UserModel userModel = null;
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(response);
            String id = "";
            String avatarId = "";
            String fullname = "";
            int gender = 1;
            String birthday = "";
            String address = "";
            List<String> listPhoneNumber = new ArrayList<>();

            if (jsonObject.has("id"))
                id = jsonObject.getString("id");

            if (jsonObject.has("avatarId") && !jsonObject.isNull("avatarId"))
                avatarId = jsonObject.getString("avatarId");

            if (jsonObject.has("fullname") && !jsonObject.isNull("fullname"))
                fullname = jsonObject.getString("fullname");

            if (jsonObject.has("gender") && !jsonObject.isNull("gender"))
                gender = jsonObject.getInt("gender");

            if (jsonObject.has("birthday") && !jsonObject.isNull("birthday"))
                birthday = jsonObject.getString("birthday");

            if (jsonObject.has("address") && !jsonObject.isNull("address"))
                address = jsonObject.getString("address");

            if (jsonObject.has("phoneNumber") && !jsonObject.isNull("phoneNumber")) {
                JSONArray arr = jsonObject.getJSONArray("phoneNumber");
                for (int i = 0; i < arr.length(); i++) {
                    String phoneNumber = arr.getJSONObject(i).getString("value");
                    listPhoneNumber.add(phoneNumber);
                }
            }

            // An empty id means no user; for example {"fullname":"A"} returns null.
            if (!id.isEmpty()) {
                userModel = new UserModel();
                userModel.setId(id);
                userModel.setAvatarId(avatarId);
                userModel.setFullname(fullname);
                userModel.setGender(gender);
                userModel.setBirthday(birthday);
                userModel.setAddress(address);
                userModel.setPhoneNumber(listPhoneNumber);
            }

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        return userModel;
    }

    /**
     * Expects a top-level JSON array, not the paged object the other parsers read. Every element
     * needs both id and name. If the third of five elements lacks name, the JSONException stops
     * the loop and the first two agencies are returned. Each agency starts with an empty child
     * list rather than null.
     */
    public List<AgencyModel> loadAgency(String response) {

        List<AgencyModel> listAgency = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                String id = jsonArray.getJSONObject(i).getString("id");
                String name = jsonArray.getJSONObject(i).getString("name");
                AgencyModel agencyModel = new AgencyModel();
                agencyModel.setId(id);
                agencyModel.setName(name);
                agencyModel.setArrChild(new ArrayList<>());
                listAgency.add(agencyModel);
            }

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        return listAgency;
    }

    /**
     * Reads the paging flag last. org.json's isNull is true for a missing key as well as for a
     * JSON null, so both cases, and unparsable text, return false.
     */
    public boolean checkLastItem(String response) {
        JSONObject jsonObject;
        boolean last = false;

        try {
            jsonObject = new JSONObject(response);

            if (!jsonObject.isNull("last"))
                last = jsonObject.getBoolean("last");

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        return last;
    }

    /**
     * Parses the content array of a paged user response. Entries with an empty id are skipped,
     * gender defaults to 1, and absent or null strings default to empty. A JSONException on any
     * entry, such as a phone or email object without value, ends the loop and returns the users
     * already collected.
     */
    public List<UserModel> loadUserList(String response) {
        List<UserModel> listUserModel = new ArrayList<>();
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(response);
            // A body without content throws here, so the result is an empty list.
            JSONArray arr = jsonObject.getJSONArray("content");
            for (int i = 0; i < arr.length(); i++) {
                String id = "";
                String avatarId = "";
                String fullname = "";
                int gender = 1;
                String birthday = "";
                String position = "";
                List<String> listPhoneNumber = new ArrayList<>();
                List<String> listEmail = new ArrayList<>();

                JSONObject jsonObject1 = arr.getJSONObject(i);
                if (jsonObject1.has("id"))
                    id = jsonObject1.getString("id");

                if (jsonObject1.has("avatarId") && !jsonObject1.isNull("avatarId"))
                    avatarId = jsonObject1.getString("avatarId");

                if (jsonObject1.has("fullname"))
                    fullname = jsonObject1.getString("fullname");

                if (jsonObject1.has("gender") && !jsonObject1.isNull("gender"))
                    gender = jsonObject1.getInt("gender");

                if (jsonObject1.has("birthday") && !jsonObject1.isNull("birthday"))
                    birthday = jsonObject1.getString("birthday");

                if (jsonObject1.has("position") && !jsonObject1.isNull("position"))
                    position = jsonObject1.getString("position");

                if (jsonObject1.has("phoneNumber") && !jsonObject1.isNull("phoneNumber")) {
                    JSONArray arr1 = jsonObject1.getJSONArray("phoneNumber");
                    for (int j = 0; j < arr1.length(); j++) {
                        String phoneNumber = arr1.getJSONObject(j).getString("value");
                        listPhoneNumber.add(phoneNumber);
                    }
                }

                // These values are emails, collected from each object's "value".
                if (jsonObject1.has("email") && !jsonObject1.isNull("email")) {
                    JSONArray arr2 = jsonObject1.getJSONArray("email");
                    for (int j = 0; j < arr2.length(); j++) {
                        String email = arr2.getJSONObject(j).getString("value");
                        listEmail.add(email);
                    }
                }

                if (!id.isEmpty()) {
                    UserModel userModel = new UserModel();
                    userModel.setId(id);
                    userModel.setAvatarId(avatarId);
                    userModel.setFullname(fullname);
                    userModel.setGender(gender);
                    userModel.setBirthday(birthday);
                    userModel.setPosition(position);
                    userModel.setPhoneNumber(listPhoneNumber);
                    userModel.setEmail(listEmail);
                    listUserModel.add(userModel);
                }

            }

        }catch (JSONException ex) {
            ex.printStackTrace();
        }
        return listUserModel;
    }

    /**
     * Reads the same paged shape as loadUserList but yields agencies. code and name default to
     * empty strings, and entries without id are dropped.
     */
    public List<AgencyModel> parseArrDonVi(String response) {
        List<AgencyModel> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arr = jsonObject.getJSONArray("content");

            for (int i = 0; i < arr.length(); i++) {
                String id = "";
                String code = "";
                String name = "";

                JSONObject jsonObject1 = arr.getJSONObject(i);

                if (jsonObject1.has("id"))
                    id = jsonObject1.getString("id");

                if (jsonObject1.has("code") && !jsonObject1.isNull("code"))
                    code = jsonObject1.getString("code");

                if (jsonObject1.has("name") && !jsonObject1.isNull("name"))
                    name = jsonObject1.getString("name");

                if (!id.isEmpty()) {
                    AgencyModel agencyModel = new AgencyModel();
                    agencyModel.setId(id);
                    agencyModel.setCode(code);
                    agencyModel.setName(name);
                    list.add(agencyModel);
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }



    /**
     * Reduces each paged user entry to a MyItem of id and fullname and skips entries without id.
     */
    public List<MyItem> parseDataFullname_Experience(String response) {
        List<MyItem> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arr = jsonObject.getJSONArray("content");
            for (int i = 0; i < arr.length(); i++) {
                String id = "";
                String fullname = "";
                JSONObject jsonObject1 = arr.getJSONObject(i);

                if (jsonObject1.has("id"))
                    id = jsonObject1.getString("id");

                if (jsonObject1.has("fullname") && !jsonObject1.isNull("fullname"))
                    fullname = jsonObject1.getString("fullname");

                if (!id.isEmpty()) {
                    list.add(new MyItem(id, fullname));
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Leader-config entries nest the person two levels down, as content[i].user.user. An entry
     * missing either user object throws and ends the loop, so the leaders read so far are
     * returned.
     */
    public List<MyItem> parseDataLeader_Config(String response) {
        List<MyItem> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                JSONObject jsUser = jsonObject1.getJSONObject("user");
                JSONObject jsUserInner = jsUser.getJSONObject("user");

                String id = "";
                String fullname = "";

                if (jsUserInner.has("id"))
                    id = jsUserInner.getString("id");

                if (jsUserInner.has("fullname") && !jsUserInner.isNull("fullname"))
                    fullname = jsUserInner.getString("fullname");

                if (!id.isEmpty()) {
                    list.add(new MyItem(id, fullname));
                }

            }
        }catch (JSONException ex) {
            ex.printStackTrace();
        }
        return list;
    }


    /**
     * Leaves field mapping to Gson: each element of content is taken as a string and parsed into
     * ExeResponeModel. Gson reports bad input with its own unchecked exception, which the
     * JSONException handler does not catch, so that exception reaches the caller.
     */
    public List<ExeResponeModel> parseDataExecutive(String response) {
        List<ExeResponeModel> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arr = jsonObject.getJSONArray("content");

            for (int i = 0; i < arr.length(); i++) {

                String string_json = arr.getString(i);
                ExeResponeModel exeResponeModel = new Gson().fromJson(string_json, ExeResponeModel.class);
                list.add(exeResponeModel);
            }

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Uses the same Gson mapping as parseDataExecutive, with the same exception behaviour,
     * producing ExecutiveType items from the content array.
     */
    public List<ExecutiveType> parseDataExecutiveType(String response) {
        List<ExecutiveType> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arr = jsonObject.getJSONArray("content");

            for (int i = 0; i < arr.length(); i++) {

                String string_json = arr.getString(i);

                ExecutiveType executiveType = new Gson().fromJson(string_json, ExecutiveType.class);
                list.add(executiveType);
            }

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Uses the same Gson mapping as parseDataExecutive, producing ScheduleResponse items from the
     * content array.
     */
    public List<ScheduleResponse> parseListSchedule(String response) {
        List<ScheduleResponse> list = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray arr = jsonObject.getJSONArray("content");

            for (int i = 0; i < arr.length(); i++) {

                String string_json = arr.getString(i);

                ScheduleResponse schedule = new Gson().fromJson(string_json, ScheduleResponse.class);
                list.add(schedule);
            }

        }catch (JSONException ex) {
            ex.printStackTrace();
        }

        return list;
    }

    /**
     * Merges users into listUser by id and keeps the first copy seen. With listUser holding A and
     * B, input B, C, C adds only C, because the first C is appended before the second is checked.
     * Existing entries are not refreshed with newer data. Each incoming user costs one scan of
     * listUser, and its id must be non-null because equals is called on it.
     */
    public void updateListUser(List<UserModel> list) {
        for (UserModel user : list) {
            boolean check_exist = false;
            for (int i = 0; i < listUser.size(); i++) {
                if (user.getId().equals(listUser.get(i).getId())) {
                    check_exist = true;
                    break;
                }
            }
            if (!check_exist)
                listUser.add(user);
        }
    }

    /**
     * Single-user form of updateListUser, with the same id rule and the same non-null id
     * requirement.
     */
    public void addUser(UserModel user) {
        boolean check_exist = false;
        for (int i = 0; i < listUser.size(); i++) {
            if (user.getId().equals(listUser.get(i).getId())) {
                check_exist = true;
                break;
            }
        }
        if (!check_exist)
            listUser.add(user);
    }

    /**
     * Returns the avatarId of the first matching cached user whose avatarId is not null. A
     * matching user with a null avatarId is passed over and the search continues. The method
     * returns an empty string when no user qualifies.
     */
    public String findAvatarId(String user_id) {
        for (UserModel user : listUser) {
            if (user.getId().equals(user_id)) {
                if (user.getAvatarId() != null)
                    return user.getAvatarId();
            }
        }
        return "";
    }

    /**
     * Returns a new empty list when no cached user qualifies, so this path never yields null.
     */
    public List<String> findPhoneNumber(String user_id) {
        for (UserModel user : listUser) {
            if (user.getId().equals(user_id)) {
                if (user.getAvatarId() != null)
                    return user.getPhoneNumber();
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns null when no cached user qualifies, so callers must check the result before use.
     */
    public UserModel findUserId(String user_id) {
        for (UserModel user : listUser) {
            if (user.getId().equals(user_id)) {
                if (user.getAvatarId() != null)
                    return user;
            }
        }
        return null;
    }

}
