/*
 * Declares the Retrofit HTTP endpoints the app calls: identity and user lookup, agency trees, file
 * upload and download, schedules, document forwarding, messages, executive items and deployment
 * config. Each method only describes a request. A Retrofit instance turns it into a Call that the
 * caller must execute or enqueue. Most methods return a raw ResponseBody whose JSON text the
 * caller parses, for example with DataManager's string parsers. A few methods declare a model type
 * and rely on the Retrofit converter instead.
 */
package vn.alleren.ioffice.service;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

import vn.alleren.ioffice.document.DocumentContent;
import vn.alleren.ioffice.document.MarkReponse;
import vn.alleren.ioffice.executive.ExeRequestModel;
import vn.alleren.ioffice.models.File_Attachment;
import vn.alleren.ioffice.models.ResponseConfig;
import vn.alleren.ioffice.schedule.ScheduleRequest;
import vn.alleren.ioffice.sms.SMSRequestModel;

public interface ApiService {

    // IAM
    @GET("/auth/realms/digo/protocol/openid-connect/userinfo")
    Call<ResponseBody> getUserAuthInfo();

    /**
     * Retrofit replaces {user_id} with the URL-encoded argument.
     */
    @GET("/hu/user/{user_id}")
    Call<ResponseBody> getUserInfo(@Path("user_id") String user_id);

    /**
     * Paged contact search. page and size are ints, so they are always sent, while Retrofit leaves
     * a null agency_id or keyword out of the query.
     */
    @GET("/hu/user/--contacts")
    Call<ResponseBody> searchContacts(@Query("agency-id") String agency_id, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    @GET("/hu/user/{user_id}/experience/--root-agency")
    Call<ResponseBody> getRootAgency(@Path("user_id") String user_id);

    @GET("/ba/agency/--by-parent-id")
    Call<ResponseBody> getAgencyByParent(@Query("parent-id") String parent_id);

    /**
     * Shares its path with getListUserAndExperienceByTag. The two differ only in filtering by
     * agency-id or by tag-id.
     */
    @GET("/hu/user/fullname+experience")
    Call<ResponseBody> getListUserAndExperienceByAgency(@Query("agency-id") String agency_id, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    @GET("/hu/user/fullname+experience")
    Call<ResponseBody> getListUserAndExperienceByTag(@Query("tag-id") String tag_id, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /**
     * Retrofit expands the array into one ancestor-id parameter per element, so {"a","b"} sends
     * ancestor-id=a&ancestor-id=b.
     */
    @GET("/ba/agency/name+code")
    Call<ResponseBody> getListAgencyByAncestor(@Query("page") int page, @Query("size") int size, @Query("ancestor-id") String agency_id[]);

    /**
     * Adds a tag-id filter to the same agency query as getListAgencyByAncestor.
     */
    @GET("/ba/agency/name+code")
    Call<ResponseBody> getListAgencyByTag(@Query("tag-id") String tag_id, @Query("page") int page, @Query("size") int size, @Query("ancestor-id") String agency_id[]);

    // UPLOAD-DOWNLOAD FILE
    @Multipart
    @POST("/fi/file")
    Call<ResponseBody> uploadFile(
            @Part MultipartBody.Part file_name);

    /**
     * Each part carries one file. Unlike the single upload, which returns a raw body, the response
     * is converted into a list of File_Attachment.
     */
    @Multipart
    @POST("/fi/file/--multiple")
    Call<List<File_Attachment>> uploadMultipleFiles(
            @Part MultipartBody.Part[] file_name);

    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    // LICH CONG TAC
    @Headers({
            "Content-Type: application/json;charset=UTF-8"
    })
    @POST("/sc/schedule")
    Call<ResponseBody> createSchedule(@Body ScheduleRequest scheduleRequest);

    /**
     * Paged leader list for one agency, filtered by keyword.
     */
    @GET("/sc/leader-config")
    Call<ResponseBody> getListLeader(@Query("agency-id") String agency_id, @Query("keyword") String keyword, @Query("page") int page, @Query("size") int size);

    /**
     * getListScheduleByOwner and getListScheduleByAgency hit the same endpoint and choose between
     * the owner and agency filters. status is a primitive, so it is always sent.
     */
    @GET("/sc/schedule")
    Call<ResponseBody> getListScheduleByOwner(@Query("owner") String owner, @Query("date-from") String date_from, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    @GET("/sc/schedule")
    Call<ResponseBody> getListScheduleByAgency(@Query("agency") String owner, @Query("date-from") String date_from, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    @DELETE("/sc/schedule/{id}")
    Call<ResponseBody> deleteScheduleById(
            @Path("id") String schedule_id);

    // VAN BAN
    @GET("/do/document-forwarding/--search")
    Call<DocumentContent> getDSVanBanMixXuLyVaDanhDau(@Query("assignee") String assignee, @Query("document-flow-id") String document_flow_id, @Query("page") int page, @Query("size") int size);

    /**
     * The four document searches share one path. mark and status are primitives that cannot be
     * null, so each variant fixes which of them is sent: neither, only mark, only status, or both.
     */
    @GET("/do/document-forwarding/--search")
    Call<DocumentContent> getDSVanBanMixXuLy(@Query("assignee") String assignee, @Query("document-flow-id") String document_flow_id, @Query("mark") boolean mark, @Query("page") int page, @Query("size") int size);

    @GET("/do/document-forwarding/--search")
    Call<DocumentContent> getDSVanBanMixDanhDau(@Query("assignee") String assignee, @Query("document-flow-id") String document_flow_id, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    @GET("/do/document-forwarding/--search")
    Call<DocumentContent> getDSVanBan(@Query("assignee") String assignee, @Query("document-flow-id") String document_flow_id, @Query("mark") boolean mark, @Query("status") int status, @Query("page") int page, @Query("size") int size);

    /**
     * Sends the MarkReponse as a JSON body to the mark path of one forwarding record.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @PUT("do/document-forwarding/{id}/mark")
    Call<ResponseBody> updateMarkVanBan(@Path("id") String document_forward_id, @Body MarkReponse markReponse);

    // MESSAGE
    @GET("/omess/conversation")
    Call<ResponseBody> searchMessage(@Query("owner") String owner, @Query("type") int type, @Query("page") int page, @Query("size") int size);

    /**
     * Posts the SMSRequestModel as a JSON body.
     */
    @Headers({
            "Content-Type: application/json"
    })
    @POST("/omess/conversation/--send-sms")
    Call<ResponseBody> sendMessage(@Body SMSRequestModel smsRequestModel);

    @DELETE("/omess/conversation/{id}")
    Call<ResponseBody> deleteMessage(
            @Path("id") String conversation_id);

    //EXECUTIVE

    @Headers({
            "Content-Type: application/json"
    })
    @POST("/omess/message")
    Call<ResponseBody> createExecute(@Body ExeRequestModel exeRequestModel);

    /**
     * getListExecutiveByReceiver and getListExecutiveByCreator list the same messages, filtered
     * either by receiver or by creator.
     */
    @GET("/omess/message")
    Call<ResponseBody> getListExecutiveByReceiver(@Query("receiver") String user_id, @Query("page") int page, @Query("size") int size);

    @GET("/omess/message")
    Call<ResponseBody> getListExecutiveByCreator(@Query("creator") String user_id, @Query("page") int page, @Query("size") int size);

    @GET("/omess/message/{id}")
    Call<ResponseBody> getExecutiveInfo(@Path("id") String message_id);

    /**
     * Paged tag list for one category.
     */
    @GET("/bt/tag/--by-category-id")
    Call<ResponseBody> getExecutiveTag(@Query("category-id") String category_id, @Query("page") int page, @Query("size") int size);

    @DELETE("/omess/message/{id}")
    Call<ResponseBody> deleteExecutiveById(
            @Path("id") String exe_id);


    /**
     * Typed like uploadMultipleFiles: the body is converted straight into ResponseConfig, the type
     * DataManager keeps in its config field.
     */
    @GET("/sy/app-deployment")
    Call<ResponseConfig> getConfig(@Query("app-code") String app_code, @Query("deployment-id") String deployment_id);

}
