/*
 * Builds requests for the app's server, sends each through NetWork.request, turns the JSON reply
 * into a BaseJsonResult of the expected payload with Gson, and reports the outcome by posting an
 * event object on AppBus. Every response handler first passes the HTTP code through checkResult,
 * which returns true only for 200 and otherwise shows a toast or, on 401, wipes the stored account
 * and opens the login screen. The signed-in account lives in the static field user; handlers that
 * receive a full UserBean replace it and persist it as JSON in SharedPreferences through
 * saveUserInfo, and restoreUserInfo reads it back. The wx calls share state: wxlogin or wxbind
 * keeps its request map in wxbodyMap, and getWXRegisterCode, wxcheck and wxregister later read and
 * extend that same map, so they depend on one of those two having run first.
 */
package com.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.Toast;

import com.base.bean.BaseJsonResult;
import com.base.common.Constants;
import com.base.net.OnHttpbackListener;
import com.base.utils.RequestUtils;
import com.raldero.app.activity.LoginActivity;
import com.raldero.app.bean.AgeStatusListBean;
import com.raldero.app.bean.Answer;
import com.raldero.app.bean.Child;
import com.raldero.app.bean.CircleBean;
import com.raldero.app.bean.CircleCommentBean;
import com.raldero.app.bean.CircleStatus;
import com.raldero.app.bean.Exam;
import com.raldero.app.bean.ExamsBean;
import com.raldero.app.bean.Location;
import com.raldero.app.bean.Record;
import com.raldero.app.bean.RecordStatus;
import com.raldero.app.bean.SchoolBean;
import com.raldero.app.bean.SchoolStatus;
import com.raldero.app.bean.SkillRecord;
import com.raldero.app.bean.Status;
import com.raldero.app.bean.SubjectsBean;
import com.raldero.app.bean.UpLoadImg;
import com.raldero.app.bean.UserBean;
import com.raldero.app.events.AddChildEvent;
import com.raldero.app.events.AgeStatusEvent;
import com.raldero.app.events.CircleAdmireEvent;
import com.raldero.app.events.CircleCommentAdmireEvent;
import com.raldero.app.events.CircleCommentEvent;
import com.raldero.app.events.CircleCommentSendEvent;
import com.raldero.app.events.CircleEvent;
import com.raldero.app.events.ExamEvent;
import com.raldero.app.events.ExamResultEvent;
import com.raldero.app.events.ExamSubjectsEvent;
import com.raldero.app.events.GetCodeEvent;
import com.raldero.app.events.GetSchoolEvent;
import com.raldero.app.events.LoadLocationsEvent;
import com.raldero.app.events.LoginEvent;
import com.raldero.app.events.LogoutEvent;
import com.raldero.app.events.PasswordStatusEvent;
import com.raldero.app.events.RecordEvent;
import com.raldero.app.events.RecordStatusEvent;
import com.raldero.app.events.RefreshUserInfoEvent;
import com.raldero.app.events.RegisterEvent;
import com.raldero.app.events.ResetPasswordEvent;
import com.raldero.app.events.SchoolStatusEvent;
import com.raldero.app.events.SkillRecordEvent;
import com.raldero.app.events.SpecialResultEvent;
import com.raldero.app.events.UploadImageEvent;
import com.raldero.app.events.WxRegisterEvent;
import com.raldero.app.events.WxbindEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class DataCenter {
    /**
     * The signed-in account, or null before restoreUserInfo or a login-type call has set it and
     * after clearUserInfo. Handlers replace the whole object rather than editing fields, except
     * changePassword, which flips one flag on it in place. getNowChild and changePassword read
     * through it to the inner user.
     */
    public static UserBean user;
    /**
     * Holds the last exam type list from getExams. It starts empty, and getExams swaps in the
     * reply's list instead of filling this one, so a caller holding the old reference does not see
     * the new entries.
     */
    public static ArrayList<Exam> examArray=new ArrayList<>();
    /**
     * Index of the exam types by String.valueOf of each id, so id 7 is stored under "7". getExams
     * only puts into it and never clears it, so a type dropped from a later reply keeps its old
     * entry here.
     */
    public static HashMap<String,Exam> exams=new HashMap<>();
    public static ArrayList<Answer> answers;
    /**
     * The very map the caller handed to wxlogin or wxbind, stored by reference. wxcheck and
     * wxregister put more keys into it, so the caller's map changes too, and each later request
     * carries every key added before it.
     */
    public static HashMap<String,String> wxbodyMap;

    /**
     * Posts mobile and password to the login endpoint. On 200 the UserBean reply becomes user and
     * is written to storage before LoginEvent goes out, so subscribers that read DataCenter.user
     * already see the new account. On any other code no event is posted, and checkResult's toast
     * or logout is the only feedback.
     */
    public static void login(final Context context,String mobile,String password){
        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",mobile);
        params.put("password",password);
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/login"
                ,params);
        NetWork.request(request, new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                // A TypeToken subclass keeps the generic argument at runtime. With a plain class
                // literal Gson would not know the payload type and would fill data with generic
                // maps instead of UserBean. Every handler in this class parses its reply the same
                // way.
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                // The three-argument checkResult is used so that a 400 can show the server's own
                // message from the parsed result.
                if(checkResult(context,code,result)){
                    user=result.data;
                    saveUserInfo(context);
                    AppBus.getInstance().post(new LoginEvent());
                }
            }
        });
    }
    /**
     * Requests a code by SMS with the fixed sms_type "1". Unlike login, it posts GetCodeEvent on
     * both outcomes, with false for every non-200 code, so subscribers hear about failure as well
     * as success. getCode does the same with a caller-chosen sms_type.
     */
    public static void getRegisterCode(final Context context, String mobile){
        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",mobile);
        params.put("sms_type","1");
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/api/connectsms"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new GetCodeEvent(true));
                }else {
                    AppBus.getInstance().post(new GetCodeEvent(false));
                }
            }
        });
    }
    /**
     * Same pattern as getRegisterCode, but for the wx flow: it sends the unionid taken from
     * wxbodyMap with sms_type "3". wxlogin or wxbind must have run first, because while wxbodyMap
     * is still null the get call throws a NullPointerException.
     */
    public static void getWXRegisterCode(final Context context, String mobile){
        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",mobile);
        params.put("sms_type","3");
        params.put("unionid",wxbodyMap.get("unionid"));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/wx_get_sms"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new GetCodeEvent(true));
                }else {
                    AppBus.getInstance().post(new GetCodeEvent(false));
                }
            }
        });
    }
    /**
     * The three region ids are sent as decimal strings. Both password fields are passed through as
     * given, so comparing them is left to the server. On 200 the returned account replaces user
     * and is saved before RegisterEvent is posted.
     */
    public static void register(final Context context,String mobile,String verifycode,String password,String confirm_password,int province_id,int city_id,int district_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",mobile);
        params.put("password",password);
        params.put("confirm_password",confirm_password);
        params.put("verifycode",verifycode);
        params.put("province_id",String.valueOf(province_id));
        params.put("city_id",String.valueOf(city_id));
        params.put("district_id",String.valueOf(district_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/register"
                ,params);
        NetWork.request(request, new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                if(checkResult(context,code,result)){
                    user=result.data;
                    saveUserInfo(context);
                    AppBus.getInstance().post(new RegisterEvent());
                }
            }
        });
    }
    /**
     * Uses sms_type "2" together with the verification code. The reply carries only a Status, so
     * user is not touched. ResetPasswordEvent follows any 200 reply, without looking at
     * result.data.status.
     */
    public static void resetpwd(final Context context,String mobile,String verifycode,String password,String confirm_password){
        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",mobile);
        params.put("password",password);
        params.put("confirm_password",confirm_password);
        params.put("verifycode",verifycode);
        params.put("sms_type","2");
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/forget_password"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new ResetPasswordEvent());
                }
            }
        });
    }
    /**
     * index is a paging cursor. Null or empty asks for the first page and leaves next_page_id out
     * of the request. For example, index "35" sends next_page_id=35 and marks the event as a
     * load-more, while index null marks it as a fresh load.
     */
    public static void getCircles(final Context context,final int type,final String index){
        HashMap<String,String> params=new HashMap<>();
        params.put("type",String.valueOf(type));
        if(!TextUtils.isEmpty(index)){
            params.put("next_page_id",index);
        }
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/circle/circle_list"
                ,params);
        NetWork.request(request, new OnHttpbackListener<CircleBean>() {
            @Override
            public BaseJsonResult<CircleBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<CircleBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<CircleBean> result) {
                // The type is echoed into the event on both outcomes, so a subscriber showing one
                // list can ignore replies that belong to another list.
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new CircleEvent(result.data,type,!TextUtils.isEmpty(index),true));
                }else {
                    // Failure still posts an event, with null data and the success flag false, so
                    // subscribers can end a refresh or load-more state.
                    AppBus.getInstance().post(new CircleEvent(null,type,!TextUtils.isEmpty(index),false));
                }
            }
        });
    }
    /**
     * Same paging contract and same event class as getCircles, but for the user's collected
     * circles. Its CircleEvent carries type 0, which no circle list has, so the lists (types 1 to
     * 3) leave it alone and the collections screen takes only type 0.
     */
    public static void getCircleCollections(final Context context,final int type,final String index){
        HashMap<String,String> params=new HashMap<>();
        params.put("type",String.valueOf(type));
        if(!TextUtils.isEmpty(index)){
            params.put("next_page_id",index);
        }
        // The caller's type is still sent as a request parameter; only the event's type is fixed
        // to 0.
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/my_collections"
                ,params);
        NetWork.request(request, new OnHttpbackListener<CircleBean>() {
            @Override
            public BaseJsonResult<CircleBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<CircleBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<CircleBean> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new CircleEvent(result.data,0,!TextUtils.isEmpty(index),true));
                }else {
                    AppBus.getInstance().post(new CircleEvent(null,0,!TextUtils.isEmpty(index),false));
                }
            }
        });
    }
    /**
     * Pages with a parameter named index instead of next_page_id. The event carries no type, only
     * whether this was a load-more and whether it succeeded.
     */
    public static void getCircleComments(final Context context,int circle_id,final String index){
        HashMap<String,String> params=new HashMap<>();
        params.put("circle_id",String.valueOf(circle_id));
        if(!TextUtils.isEmpty(index)){
            params.put("index",index);
        }
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/circle/circle_info"
                ,params);
        NetWork.request(request, new OnHttpbackListener<CircleCommentBean>() {
            @Override
            public BaseJsonResult<CircleCommentBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<CircleCommentBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<CircleCommentBean> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new CircleCommentEvent(result.data,!TextUtils.isEmpty(index),true));
                }else {
                    AppBus.getInstance().post(new CircleCommentEvent(null,!TextUtils.isEmpty(index),false));
                }
            }
        });
    }
    /**
     * Likes a circle. The reply is posted as CircleAdmireEvent with flag true, and collectCircle
     * posts the same event class with false, so subscribers must check the flag to tell the two
     * actions apart. Non-200 replies post nothing.
     */
    public static void admireCircle(final Context context,final int circle_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("circle_id",String.valueOf(circle_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/evaluate/circle_like"
                ,params);
        NetWork.request(request, new OnHttpbackListener<CircleStatus>() {
            @Override
            public BaseJsonResult<CircleStatus> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<CircleStatus>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<CircleStatus> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new CircleAdmireEvent(result.data,true));
                }
            }
        });
    }
    /**
     * Same request shape and event class as admireCircle, but against the collection endpoint and
     * with the event flag set to false.
     */
    public static void collectCircle(final Context context,final int circle_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("circle_id",String.valueOf(circle_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/evaluate/circle_collection"
                ,params);
        NetWork.request(request, new OnHttpbackListener<CircleStatus>() {
            @Override
            public BaseJsonResult<CircleStatus> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<CircleStatus>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<CircleStatus> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new CircleAdmireEvent(result.data,false));
                }
            }
        });
    }
    /**
     * Only comment_id goes to the server. ishot is copied unchanged into the event, so the
     * subscriber can tell which comment list the like came from.
     */
    public static void admireCircleComment(final Context context,final int comment_id,final boolean ishot){
        HashMap<String,String> params=new HashMap<>();
        params.put("comment_id",String.valueOf(comment_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/evaluate/comment_like"
                ,params);
        NetWork.request(request, new OnHttpbackListener<CircleStatus>() {
            @Override
            public BaseJsonResult<CircleStatus> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<CircleStatus>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<CircleStatus> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new CircleCommentAdmireEvent(result.data,ishot));
                }
            }
        });
    }
    /**
     * skill_id and level_id are optional filters: an empty skill_id or a level_id of 0 leaves that
     * key out. For example, type 2 with skill "" and level 0 sends only type_id=2, while level 4
     * would add level_id=4.
     */
    public static void getExamSubjects(final Context context,final int type_id,final String skill_id,final int level_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("type_id",String.valueOf(type_id));
       if(!TextUtils.isEmpty(skill_id)){
           params.put("skill_id",skill_id);
       }
        if(level_id!=0){
            params.put("level_id",String.valueOf(level_id));
        }
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/exam/get_subjects"
                ,params);
        NetWork.request(request, new OnHttpbackListener<SubjectsBean>() {
            @Override
            public BaseJsonResult<SubjectsBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<SubjectsBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<SubjectsBean> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new ExamSubjectsEvent(result.data,true));
                }else {
                    AppBus.getInstance().post(new ExamSubjectsEvent(null,false));
                }
            }
        });
    }
    /**
     * Sends no parameters. On 200 it relies on result.data being present, replaces examArray with
     * the reply's list and indexes each exam into exams before posting ExamEvent, so subscribers
     * can already look exams up by id.
     */
    public static void getExams(final Context context){
        HashMap<String,String> params=new HashMap<>();
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/exam/type_list"
                ,params);
        NetWork.request(request, new OnHttpbackListener<ExamsBean>() {
            @Override
            public BaseJsonResult<ExamsBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<ExamsBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<ExamsBean> result) {
                if(checkResult(context,code,result)){
                    examArray=result.data.getExams();
                    for (Exam exam : examArray) {
                        exams.put(String.valueOf(exam.getId()),exam);
                    }
                    AppBus.getInstance().post(new ExamEvent(examArray,true));
                }else {
                    // A failed load leaves examArray and exams as they were, and the event carries
                    // null.
                    AppBus.getInstance().post(new ExamEvent(null,false));
                }
            }
        });
    }
    /**
     * The id argument is sent as type_id. RecordStatusEvent is posted only on 200, so subscribers
     * get no signal on failure.
     */
    public static void checkExamState(final Context context,int id){
        HashMap<String,String> params=new HashMap<>();
        params.put("type_id",String.valueOf(id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/exam/finished"
                ,params);
        NetWork.request(request, new OnHttpbackListener<RecordStatus>() {
            @Override
            public BaseJsonResult<RecordStatus> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<RecordStatus>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<RecordStatus> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new RecordStatusEvent(result.data));
                }
            }
        });
    }
    /**
     * Fetches one exam record by id. Both branches pass result.data on, and the boolean tells
     * subscribers whether to trust it.
     */
    public static void getRecordInfo(final Context context,int record_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("record_id",String.valueOf(record_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/exam/get_record_info"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Record>() {
            @Override
            public BaseJsonResult<Record> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Record>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Record> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new RecordEvent(result.data,true));
                }else {
                    AppBus.getInstance().post(new RecordEvent(result.data,false));
                }
            }
        });
    }
    /**
     * Same shape as getRecordInfo, for a skill record id, reported through SkillRecordEvent.
     */
    public static void getRecordSkillInfo(final Context context,int skill_record_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("skill_record_id",String.valueOf(skill_record_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/exam/get_skill_record_info"
                ,params);
        NetWork.request(request, new OnHttpbackListener<SkillRecord>() {
            @Override
            public BaseJsonResult<SkillRecord> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<SkillRecord>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<SkillRecord> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new SkillRecordEvent(result.data,true));
                }else {
                    AppBus.getInstance().post(new SkillRecordEvent(result.data,false));
                }
            }
        });
    }
    /**
     * Sends the answers as comma-joined lists. Inside this method the answers parameter hides the
     * static field of the same name. Both id lists must be non-empty, because get(0) on an empty
     * list throws IndexOutOfBoundsException.
     */
    public static void submitExam(final Context context,int type_id, ArrayList<String> skill_ids,ArrayList<String> subject_ids,HashMap<String,String> answers, int level_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("type_id",String.valueOf(type_id));
        // The joins start from the first element and add ","+item for the rest, so ["3","5"]
        // becomes "3,5" with no trailing comma.
        String joinedSkillIds=skill_ids.get(0);
        for (int i = 1; i < skill_ids.size(); i++) {
            joinedSkillIds+=","+skill_ids.get(i);
        }
        params.put("skill_ids",joinedSkillIds);
        String joinedSubjectIds=subject_ids.get(0);
        // Answers are matched to subjects by looking up each subject id, so both joined strings
        // line up position by position. For example, subject_ids ["10","11"] with
        // {"10":"A","11":"B"} gives "10,11" and "A,B". A subject missing from the map adds the
        // text null through string concatenation.
        String joinedAnswers=answers.get(subject_ids.get(0));
        for (int i = 1; i < subject_ids.size(); i++) {
            joinedSubjectIds+=","+subject_ids.get(i);
            joinedAnswers+=","+answers.get(subject_ids.get(i));
        }
        params.put("subject_ids",joinedSubjectIds);
        params.put("answers",joinedAnswers);
        // As in getExamSubjects, a level_id of 0 is left out of the request.
        if(level_id!=0){
            params.put("level_id",String.valueOf(level_id));
        }
        // The reply is a RecordStatus. It is posted as ExamResultEvent only on 200.
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/exam/finish_subjects"
                ,params);
        NetWork.request(request, new OnHttpbackListener<RecordStatus>() {
            @Override
            public BaseJsonResult<RecordStatus> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<RecordStatus>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<RecordStatus> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new ExamResultEvent(result.data));
                }
            }
        });
    }
    /**
     * The code argument is optional and left out when empty. Inside the handler, the int parameter
     * named code hides this String argument. The server returns the whole updated account, which
     * replaces user before AddChildEvent is posted.
     */
    public static void createChild(final Context context, String name, String birthday, final int sex,String code){
        HashMap<String,String> params=new HashMap<>();
        params.put("name",name);
        params.put("birthday",birthday);
        params.put("sex",String.valueOf(sex));
        if(!TextUtils.isEmpty(code)){
            params.put("code",code);
        }
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/children/register"
                ,params);
        NetWork.request(request, new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                if(checkResult(context,code,result)){
                    user=result.data;
                    saveUserInfo(context);
                    AppBus.getInstance().post(new AddChildEvent());
                }
            }
        });
    }
    /**
     * Changes a child's details. Success needs both a 200 reply and status true. It then posts
     * nothing itself and calls refreshUserInfo, so the completion signal subscribers get is
     * RefreshUserInfoEvent, after user has been reloaded.
     */
    public static void updateChild(final Context context, int child_id, String name, String birthday, final int sex){
        HashMap<String,String> params=new HashMap<>();
        params.put("child_id",String.valueOf(child_id));
        params.put("name",name);
        params.put("birthday",birthday);
        params.put("sex",String.valueOf(sex));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/children/edit_child_info"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)&&result.data.status){
                    refreshUserInfo(context);
                }
            }
        });
    }
    /**
     * The keyword is sent under the key name, and the matching schools are posted as
     * GetSchoolEvent on 200 only.
     */
    public static void searchSchool(final Context context, String keyword){
        HashMap<String,String> params=new HashMap<>();
        params.put("name",keyword);
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/school/search_school"
                ,params);
        NetWork.request(request, new OnHttpbackListener<SchoolBean>() {
            @Override
            public BaseJsonResult<SchoolBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<SchoolBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<SchoolBean> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new GetSchoolEvent(result.data));
                }
            }
        });
    }
    /**
     * Cancels a school join request by join_id. Like updateChild, it waits for both 200 and status
     * true, then reloads the account through refreshUserInfo instead of posting an event of its
     * own.
     */
    public static void cancelRequest(final Context context, int join_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("join_id",String.valueOf(join_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/children/cancel_join_school"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)&&result.data.status){
                    refreshUserInfo(context);
                }
            }
        });
    }
    /**
     * Sends a school code for a child. The finish is the same as in cancelRequest: on 200 with
     * status true the account is reloaded and RefreshUserInfoEvent follows.
     */
    public static void joinRequest(final Context context, String code, int child_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("child_id",String.valueOf(child_id));
        params.put("code",code);
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/children/join_school"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)&&result.data.status){
                    refreshUserInfo(context);
                }
            }
        });
    }
    /**
     * Reloads the whole account with no parameters. It is the shared last step of updateChild,
     * cancelRequest, joinRequest and updateUserInfo, and its RefreshUserInfoEvent is posted only
     * after user is replaced and saved.
     */
    public static void refreshUserInfo(final Context context){
        HashMap<String,String> params=new HashMap<>();
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/get_user_info"
                ,params);
        NetWork.request(request, new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                if(checkResult(context,code,result)){
                    user=result.data;
                    saveUserInfo(context);
                    AppBus.getInstance().post(new RefreshUserInfoEvent());
                }
            }
        });
    }
    /**
     * Checks a school code and posts the SchoolStatus reply on 200. The String parameter is hidden
     * inside the handler by the int code parameter.
     */
    public static void checkcode(final Context context, String code){
        HashMap<String,String> params=new HashMap<>();
        params.put("code",code);
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/school/checkout"
                ,params);
        NetWork.request(request, new OnHttpbackListener<SchoolStatus>() {
            @Override
            public BaseJsonResult<SchoolStatus> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<SchoolStatus>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<SchoolStatus> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new SchoolStatusEvent(result.data));
                }
            }
        });
    }
    /**
     * Stores bodyMap before sending, so the later wx calls have it even if this request fails. On
     * 200 the reply's status picks the branch. True replaces and saves user and posts
     * LoginEvent(false). False leaves user alone and posts LoginEvent(true), so the event flag is
     * always the opposite of status.
     */
    public static void wxlogin(final Context context, final HashMap<String,String> bodyMap){
        wxbodyMap=bodyMap;
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/wx_login",bodyMap);
        NetWork.request(request,new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }


            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                if(checkResult(context,code,result)){
                    if(result.data.isStatus()){
                        user=result.data;
                        saveUserInfo(context);
                       AppBus.getInstance().post(new LoginEvent(false));
                    }else {
                        AppBus.getInstance().post(new LoginEvent(true));
                    }
                }
            }
        });
    }
    /**
     * Also keeps bodyMap for the later wx calls. WxbindEvent is posted on every 200 reply, but
     * user is replaced and saved only when status is true, so subscribers have to read user or the
     * reply state to know which case happened.
     */
    public static void wxbind(final Context context, final HashMap<String,String> bodyMap){
        wxbodyMap=bodyMap;
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/bind_wx",bodyMap);
        NetWork.request(request,new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }


            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                if(checkResult(context,code,result)){
                    if(result.data.isStatus()){
                        user=result.data;
                        saveUserInfo(context);
                    }
                    AppBus.getInstance().post(new WxbindEvent());
                }
            }
        });
    }
    /**
     * Adds sms_type "3", the mobile and the code to the stored wx map and sends the whole map, so
     * every key from wxlogin or wxbind goes along too. wxbodyMap must already be set.
     */
    public static void wxcheck(final Context context,String mobile,String code){
        wxbodyMap.put("sms_type","3");
        wxbodyMap.put("mobile",mobile);
        wxbodyMap.put("verifycode",code);
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/wx_confirm_sms",wxbodyMap);
        NetWork.request(request,new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }


            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                // On 200 with status true, user is replaced in memory. It is written to storage
                // only when the inner user exists, so otherwise the stored account stays as it was
                // and restoreUserInfo would bring that one back.
                if(checkResult(context,code,result)&&result.data.isStatus()){
                    user=result.data;
                    if(user.getUser()!=null){
                        saveUserInfo(context);
                    }
                    AppBus.getInstance().post(new RegisterEvent());
                }
            }
        });
    }
    /**
     * Finishes the wx registration on the same growing map. The one password fills both password
     * fields, and the region ids become strings. The request therefore carries the keys from
     * wxlogin or wxbind, any that wxcheck added, and these.
     */
    public static void wxregister(final Context context,String password,int province_id,int city_id,int district_id){
        wxbodyMap.put("password",password);
        wxbodyMap.put("confirm_password",password);
        wxbodyMap.put("province_id",String.valueOf(province_id));
        wxbodyMap.put("city_id",String.valueOf(city_id));
        wxbodyMap.put("district_id",String.valueOf(district_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/wx_register",wxbodyMap);
        NetWork.request(request,new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }


            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                // Only 200 with status true replaces and saves user and posts WxRegisterEvent.
                // Every other reply posts nothing.
                if(checkResult(context,code,result)&&result.data.isStatus()){
                    user=result.data;
                    saveUserInfo(context);
                    AppBus.getInstance().post(new WxRegisterEvent());
                }
            }
        });
    }
    /**
     * An empty avatar or nickname is simply not sent, while the three region ids are always sent.
     * On 200 it reloads the account through refreshUserInfo without checking the reply's status,
     * unlike updateChild.
     */
    public static void updateUserInfo(Context context,String avatar,String nickname,int province_id,int city_id,int district_id){
        HashMap<String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(avatar)){
            params.put("avatar",avatar);
        }
        if(!TextUtils.isEmpty(nickname)){
            params.put("nickname",nickname);
        }
        params.put("province_id",String.valueOf(province_id));
        params.put("city_id",String.valueOf(city_id));
        params.put("district_id",String.valueOf(district_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/edit_user_info"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)){
                    refreshUserInfo(context);
                }
            }
        });
    }
    /**
     * Serialises the current user with Gson under the key userInfo in the private loginInfo
     * preferences. commit writes synchronously and blocks the calling thread until the write
     * finishes.
     */
    private static void saveUserInfo(Context context){
        Gson gson=new Gson();
        SharedPreferences preferences=context.getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("userInfo",gson.toJson(user));
        editor.commit();
    }
    /**
     * Writes an empty string instead of removing the key. restoreUserInfo treats that the same as
     * a missing value through TextUtils.isEmpty. user is set to null only after storage has been
     * cleared.
     */
    public static void clearUserInfo(Context context){
        SharedPreferences preferences=context.getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("userInfo","");
        editor.commit();
        user=null;
    }
    /**
     * A missing key gives null and an empty value gives "", and both leave user unchanged instead
     * of setting it to null. Otherwise user becomes a fresh object parsed from the saved JSON.
     */
    public static void restoreUserInfo(Context context){
        SharedPreferences preferences=context.getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String userInfoJson=preferences.getString("userInfo",null);
        if(!TextUtils.isEmpty(userInfoJson)){
            user=gson.fromJson(userInfoJson,UserBean.class);
        }
    }
    /**
     * The two-argument form maps codes the same way as the three-argument one, but with no parsed
     * body it has no message to show for a 400. On 401 it posts LogoutEvent before it opens
     * LoginActivity. The context must be an Activity for the cast in that branch to succeed.
     */
    public static boolean checkResult(Context context,int code){
        if(code==200){
            return true;
        }else if(code==400) {
            // a 400 is silently treated as failure here
        }else if(code==401){
            clearUserInfo(context);
            AppBus.getInstance().post(new LogoutEvent());
            context.startActivity(new Intent(context,LoginActivity.class));
            ((Activity)context).finish();
        }else if(code==0){
            // Code 0 gets its own short fixed message. Every other code, such as 500, falls to the
            // generic message in the last branch, and the method still returns false.
            Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context,"啊哦，有错误",Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    /**
     * Used by every handler in this class. For example, 200 returns true. 400 shows result.message
     * and returns false. 401 clears the account, opens LoginActivity, finishes the current
     * Activity and posts LogoutEvent. 0 and any other code show a fixed message. Only 200 returns
     * true.
     */
    public static boolean checkResult(Context context,int code,BaseJsonResult result){
        if(code==200){
            return true;
        }else if(code==400) {
            // The null check keeps the message lookup from running when there is no parsed result.
            if(result!=null){
                Toast.makeText(context,result.message,Toast.LENGTH_SHORT).show();
            }
        }else if(code==401){
            // The stored account and user are wiped before the login screen opens. The cast
            // requires an Activity context, so a handler started with an application context would
            // throw a ClassCastException here.
            clearUserInfo(context);
            context.startActivity(new Intent(context,LoginActivity.class));
            ((Activity)context).finish();
            AppBus.getInstance().post(new LogoutEvent());
        }else if(code==0){
            Toast.makeText(context,"网络错误",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(context,"啊哦，有错误",Toast.LENGTH_SHORT).show();
        }
        return false;
    }
    /**
     * pic is a path to a local file. The request is built by hand as multipart, instead of through
     * RequestUtils, because it carries the file itself: one part named upload_file, with the
     * file's own name and an octet-stream type.
     */
    public static void uploadImg(final Context context, final String pic){
        File file=new File(pic);
        RequestBody fileBody= RequestBody.create(MediaType.parse("application/octet-stream"),file);
        RequestBody requestBody=new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("upload_file",file.getName(),fileBody)
                .build();
        Request request=new Request.Builder()
                .url(Constants.BASE_URL+"/uploadfile/index")
                .post(requestBody)
                .build();
        NetWork.request(request,new OnHttpbackListener<UpLoadImg>() {

            @Override
            public BaseJsonResult<UpLoadImg> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UpLoadImg>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UpLoadImg> result) {
                if(checkResult(context,code,result)){
                    // Both outcomes carry the original path, so a subscriber waiting on several
                    // uploads can match each reply to its image. The failure form carries no
                    // upload data.
                    AppBus.getInstance().post(new UploadImageEvent(pic,result.data));
                }else {
                    AppBus.getInstance().post(new UploadImageEvent(pic));
                }
            }
        });
    }
    /**
     * Posts a comment on a circle. picture is optional and left out when empty. Both outcomes post
     * CircleCommentSendEvent with result.data and a success flag.
     */
    public static void sendComment(final Context context,int circle_id,String content,String picture){
        HashMap<String,String> params=new HashMap<>();
        params.put("circle_id",String.valueOf(circle_id));
        params.put("comment",content);
        if(!TextUtils.isEmpty(picture)){
            params.put("picture",picture);
        }
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/evaluate/create_comment"
                ,params);
        NetWork.request(request, new OnHttpbackListener<CircleStatus>() {
            @Override
            public BaseJsonResult<CircleStatus> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<CircleStatus>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<CircleStatus> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new CircleCommentSendEvent(result.data,true));
                }else {
                    AppBus.getInstance().post(new CircleCommentSendEvent(result.data,false));
                }
            }
        });
    }
    /**
     * Returns the first child whose isUse flag is set, scanning in list order. For example,
     * children [A off, B on, C on] give B. The result is null when there is no user, no child
     * list, or no child marked in use. A non-null user must have a non-null inner user.
     */
    public static Child getNowChild(){
        Child result=null;
        if(user!=null){
            ArrayList<Child> childrens=user.getUser().getChildrens();
            if(childrens!=null){
                for (Child child : childrens) {
                    if(child.isUse()){
                        result=child;
                        break;
                    }
                }
            }
        }
        return  result;
    }
    /**
     * Sends the type id and posts the age list reply on 200. No event is posted on failure.
     */
    public static void getAgeStates(final Context context,int type_id){
        HashMap<String,String> params=new HashMap<>();
        params.put("type_id",String.valueOf(type_id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/exam/get_age_exams"
                ,params);
        NetWork.request(request, new OnHttpbackListener<AgeStatusListBean>() {
            @Override
            public BaseJsonResult<AgeStatusListBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<AgeStatusListBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<AgeStatusListBean> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new AgeStatusEvent(result.data));
                }
            }
        });
    }
    /**
     * Changes the mobile number over more than one step. The caller fills in only the fields of
     * the current step, and empty ones are left out, while step and sms_type "4" are always sent.
     * For example, step 1 with only a password sends password, step=1 and sms_type=4.
     */
    public static void changeMobile(final Context context, String password, String mobile, String verifycode, final int step){
        HashMap<String,String> params=new HashMap<>();
        if(!TextUtils.isEmpty(password)){
            params.put("password",password);
        }
        if(!TextUtils.isEmpty(mobile)){
            params.put("mobile",mobile);
        }
        if(!TextUtils.isEmpty(verifycode)){
            params.put("verifycode",verifycode);
        }
        params.put("step",String.valueOf(step));
        params.put("sms_type","4");
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/change_mobile"
                ,params);
        NetWork.request(request, new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                if(checkResult(context,code,result)){
                    // Only step 2 returns the updated account, so only then is user replaced and
                    // saved. Earlier steps leave the stored account as it was.
                    if(step==2){
                        user=result.data;
                        saveUserInfo(context);
                    }
                    // PasswordStatusEvent goes out whenever the reply's status is true, at any
                    // step, so subscribers need the step they asked for to know what finished.
                    if(result.data.isStatus()){
                        AppBus.getInstance().post(new PasswordStatusEvent());
                    }
                }
            }
        });
    }
    /**
     * Changes the password. On success the user's default-password flag is cleared and saved, so the
     * alert does not come back at the next start. user and its inner user must be non-null here.
     */
    public static void changePassword(final Context context, String old_password, String password, String confirm_password){
        HashMap<String,String> params=new HashMap<>();
        params.put("old_password",old_password);
        params.put("password",password);
        params.put("confirm_password",confirm_password);
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/edit_password"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)&&result.data.status){
                    // The flag is changed on the existing in-memory account instead of reloading
                    // it, then saved at once so the change survives a restart.
                    DataCenter.user.getUser().setDefault_password(false);
                    saveUserInfo(context);
                    // The same event class is posted by changeMobile, so its subscribers run after
                    // either action.
                    AppBus.getInstance().post(new PasswordStatusEvent());
                }
            }
        });
    }
    /**
     * The general form of getRegisterCode: same endpoint and same GetCodeEvent on both outcomes,
     * but the caller chooses sms_type.
     */
    public static void getCode(final Context context, String mobile, String sms_type){
        HashMap<String,String> params=new HashMap<>();
        params.put("mobile",mobile);
        params.put("sms_type",sms_type);
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/api/connectsms"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)){
                    AppBus.getInstance().post(new GetCodeEvent(true));
                }else {
                    AppBus.getInstance().post(new GetCodeEvent(false));
                }
            }
        });
    }
    /**
     * The server answers with the full account, with the chosen child now marked in use. Saving it
     * means getNowChild returns the new child at once and after a restart. RefreshUserInfoEvent is
     * reused, so the screens that redraw after refreshUserInfo redraw here too.
     */
    public static void changeChildNow(final Context context,int id){
        HashMap<String,String> params=new HashMap<>();
        params.put("child_id",String.valueOf(id));
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/use_child"
                ,params);
        NetWork.request(request, new OnHttpbackListener<UserBean>() {
            @Override
            public BaseJsonResult<UserBean> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<UserBean>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<UserBean> result) {
                if(checkResult(context,code,result)){
                    user=result.data;
                    saveUserInfo(context);
                    AppBus.getInstance().post(new RefreshUserInfoEvent());
                }
            }
        });
    }
    /**
     * The only GET request here: it asks for the regions under parent id pid. The payload is a
     * bare list, so the TypeToken nests ArrayList<Location> inside BaseJsonResult. id and type are
     * echoed into the event, so a subscriber filling several pickers can tell which one the list
     * is for.
     */
    public static void loadLocations(final Context context,final int id,final int type){
        HashMap<String,String> params=new HashMap<>();
        params.put("pid",String.valueOf(id));
        Request request= RequestUtils.createGetRequest(Constants.BASE_URL+"/api/get_region"
                ,params);
        NetWork.request(request, new OnHttpbackListener<ArrayList<Location>>() {
            @Override
            public BaseJsonResult<ArrayList<Location>> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<ArrayList<Location>>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<ArrayList<Location>> result) {
                if(checkResult(context,code,result)){
                   AppBus.getInstance().post(new LoadLocationsEvent(id,type,result.data));
                }
            }
        });
    }
    /**
     * Only the HTTP code matters here: the Status payload is not read. On 200 the event carries
     * the caller's own look_code, not any server data.
     */
    public static void getSpecialResult(final Context context,final String look_code){
        HashMap<String,String> params=new HashMap<>();
        params.put("look_code",look_code);
        Request request= RequestUtils.createPostRequest(Constants.BASE_URL+"/user/check_look_code"
                ,params);
        NetWork.request(request, new OnHttpbackListener<Status>() {
            @Override
            public BaseJsonResult<Status> onResult(String response) {
                Gson gson = new Gson();
                return gson.fromJson(response,new TypeToken<BaseJsonResult<Status>>(){}.getType());
            }

            @Override
            public void onRequestSuccess(int code, BaseJsonResult<Status> result) {
                if(checkResult(context,code,result)){
                  AppBus.getInstance().post(new SpecialResultEvent(look_code));
                }
            }
        });
    }

}
