// Accessors of the items; each reads or writes one field of the item's JSON object.
#include "core.h"

ITEM_CLASS(CMCategoryItem)
GET_INT(CMCategoryItem, GetGroupID, "groupid")
JNI(jint, CMCategoryItem, GetItemCount) (JNIEnv* e, jobject t) { return (jint) fieldsOf(e, t).value("items", json::array()).size(); }
JNI(jobject, CMCategoryItem, GetItem) (JNIEnv* e, jobject t, jint i) { return childOf(e, t, i, "CMCategoryItem"); }
ITEM_CLASS(CMCatItem)
GET_INT(CMCatItem, GetCount, "count")
JNI(jint, CMCatItem, GetItemCount) (JNIEnv* e, jobject t) { return (jint) fieldsOf(e, t).value("items", json::array()).size(); }
JNI(jobject, CMCatItem, GetItem) (JNIEnv* e, jobject t, jint i) { return childOf(e, t, i, "CMCatItem"); }
ITEM_CLASS(CMQACategoryItem)
ITEM_CLASS(TAnswerItem)
GET_STR(TAnswerItem, GetAnswer, "answer")
GET_STR(TAnswerItem, GetAnswerer_1fullname, "answerer_fullname")
GET_URL(TAnswerItem, GetAnswerer_1icon, "answerer_icon")
GET_STR(TAnswerItem, GetAnswerer_1username, "answerer_username")
GET_INT(TAnswerItem, GetIsliked, "isliked")
GET_INT(TAnswerItem, GetPV, "pv")
GET_URL(TAnswerItem, GetPic_1url, "pic_url")
GET_STR(TAnswerItem, GetPubdate, "pubdate")
GET_URL(TAnswerItem, GetThumburl, "thumburl")
ITEM_CLASS(TBrowserItem)
GET_INT(TBrowserItem, GetCommentcount, "commentcount")
GET_STR(TBrowserItem, GetDesc, "desc")
GET_BOOL(TBrowserItem, GetEnablecomment, "enablecomment")
GET_BOOL(TBrowserItem, GetEnablerating, "enablerating")
GET_BOOL(TBrowserItem, GetIsRated, "israted")
GET_URL(TBrowserItem, GetLargeimage, "largeimage")
GET_STR(TBrowserItem, GetMarkTitle, "marktitle")
GET_INT(TBrowserItem, GetModel, "model")
GET_STR(TBrowserItem, GetPubdate, "pubdate")
GET_URL(TBrowserItem, GetThumbs, "thumbs")
GET_INT(TBrowserItem, GetVC, "vc")
SET_BOOL(TBrowserItem, SetIsRated, "israted")
SET_STR(TBrowserItem, SetTitle, "title")
LISTENER_CLASS(TClassItem)
GET_INT(TClassItem, GetCommentcount, "commentcount")
GET_STR(TClassItem, GetCredit, "credit")
GET_STR(TClassItem, GetDesc, "desc")
GET_BOOL(TClassItem, GetEnablecomment, "enablecomment")
GET_BOOL(TClassItem, GetEnabledownload, "enabledownload")
GET_BOOL(TClassItem, GetEnablerating, "enablerating")
GET_BOOL(TClassItem, GetIsFav, "isfav")
GET_BOOL(TClassItem, GetIsRated, "israted")
GET_INT(TClassItem, GetModel, "model")
GET_INT(TClassItem, GetPV, "pv")
GET_URL(TClassItem, GetThumbs, "thumbs")
GET_INT(TClassItem, GetVC, "vc")
ITEM_CLASS(TCoursewareItem)
GET_BOOL(TCoursewareItem, GetIsLearned, "islearned")
GET_STR(TCoursewareItem, GetSetID, "setid")
ITEM_CLASS(TExamListItem)
GET_INT(TExamListItem, GetCurrNumber, "currnumber")
GET_INT(TExamListItem, GetTotalNumber, "totalnumber")
ITEM_CLASS(TExerciseListItem)
ITEM_CLASS(TReportCoursewareItem)
SET_INT(TReportCoursewareItem, SetProgress, "progress")
SET_INT(TReportCoursewareItem, SetTime, "time")
SET_STR(TReportCoursewareItem, SetType, "type")
ITEM_CLASS(TTrainApplyItem)
GET_STR(TTrainApplyItem, GetAddress, "address")
GET_STR(TTrainApplyItem, GetAppliedTime, "appliedtime")
GET_INT(TTrainApplyItem, GetIsPass, "ispass")
GET_STR(TTrainApplyItem, GetTrainTime, "traintime")
ITEM_CLASS(TUnDoneItem)
GET_INT(TUnDoneItem, GetItemCount, "itemcount")

// Items by id as last written back with Update; Refresh reads them again.
static std::mutex gSharedLock;
static std::map<std::string, json>& gShared = *new std::map<std::string, json>();

void updateShared(const std::string& id, const json& fields) {
    std::lock_guard<std::mutex> g(gSharedLock);
    json& shared = gShared[id];
    if (!shared.is_object()) shared = json::object();
    shared.update(fields);
}

static jboolean refreshItem(JNIEnv* e, jobject t) {
    json& f = fieldsOf(e, t);
    std::lock_guard<std::mutex> g(gSharedLock);
    auto it = gShared.find(text(f, "id"));
    if (it == gShared.end()) return false;
    f.update(it->second);
    return true;
}

static jboolean updateItem(JNIEnv* e, jobject t) {
    json& f = fieldsOf(e, t);
    std::lock_guard<std::mutex> g(gSharedLock);
    gShared[text(f, "id")] = f;
    return true;
}

// A like of a course: message 6 with the new count and the result.
static jboolean rate(JNIEnv* e, jobject t) {
    return request(e, t, 6, "/course/like", {{"id", text(fieldsOf(e, t), "id")}}, [](Obj& o, const json& r, int& a1, int& a2) {
        a2 = a1;
        a1 = r.value("pv", 0);
        if (a2 == 0) {
            o.data["israted"] = true;
            o.data["pv"] = a1;
        }
    });
}

JNI(void, TBrowserItem, nativeSetListener) (JNIEnv* e, jobject t, jobject r) { objNew(e, t, r); }
JNI(jboolean, TBrowserItem, Refresh) (JNIEnv* e, jobject t) { return refreshItem(e, t); }
JNI(jboolean, TBrowserItem, Update) (JNIEnv* e, jobject t) { return updateItem(e, t); }
JNI(jboolean, TClassItem, Refresh) (JNIEnv* e, jobject t) { return refreshItem(e, t); }
JNI(jboolean, TQAItem, Refresh) (JNIEnv* e, jobject t) { return refreshItem(e, t); }
JNI(jboolean, TClassItem, Update) (JNIEnv* e, jobject t) { return updateItem(e, t); }
JNI(void, TBrowserItem, CopyFromCMItem) (JNIEnv* e, jobject t, jobject src) { fieldsOf(e, t) = fieldsOf(e, src); }
JNI(jboolean, TBrowserItem, RatingCourseinfo) (JNIEnv* e, jobject t) { return rate(e, t); }
JNI(jboolean, TClassItem, Rating) (JNIEnv* e, jobject t) { return rate(e, t); }
SET_STR(TBrowserItem, SetFlag, "flag")
SET_STR(TBrowserItem, SetType, "type")
SET_STR(TBrowserItem, SetUrl, "url")
SET_INT(TClassItem, SetCommentcount, "commentcount")
SET_STR(TReportCoursewareItem, SetCourseID, "courseid")
JNI(void, TClassItem, CopyFromTBrowserItem) (JNIEnv* e, jobject t, jobject src) { fieldsOf(e, t) = fieldsOf(e, src); }

LISTENER_CLASS(TMyTrainItem)
JNI(void, TMyTrainItem, Cancel) (JNIEnv* e, jobject t) { cancel(e, t); }
GET_STR(TMyTrainItem, GetID, "id")
SET_STR(TMyTrainItem, SetID, "id")
GET_STR(TMyTrainItem, GetTitle, "title")
SET_STR(TMyTrainItem, SetTitle, "title")
GET_STR(TMyTrainItem, GetDesc, "desc")
SET_STR(TMyTrainItem, SetDesc, "desc")
GET_STR(TMyTrainItem, GetAddress, "address")
SET_STR(TMyTrainItem, SetAddress, "address")
GET_STR(TMyTrainItem, GetTrainTime, "traintime")
SET_STR(TMyTrainItem, SetTrainTime, "traintime")
GET_STR(TMyTrainItem, GetRemark, "remark")
SET_STR(TMyTrainItem, SetRemark, "remark")
GET_URL(TMyTrainItem, GetIcon, "icon")
SET_STR(TMyTrainItem, SetIcon, "icon")
GET_STR(TMyTrainItem, GetMode, "mode")
SET_STR(TMyTrainItem, SetMode, "mode")
GET_STR(TMyTrainItem, GetTrainNumber, "trainnumber")
SET_STR(TMyTrainItem, SetTrainNumber, "trainnumber")
GET_STR(TMyTrainItem, GetRoomJID, "roomjid")
SET_STR(TMyTrainItem, SetRoomJID, "roomjid")
GET_STR(TMyTrainItem, GetRoomID, "roomid")
SET_STR(TMyTrainItem, SetRoomID, "roomid")
GET_STR(TMyTrainItem, GetRoomPwd, "roompwd")
SET_STR(TMyTrainItem, SetRoomPwd, "roompwd")
GET_STR(TMyTrainItem, GetTabList, "tablist")
SET_STR(TMyTrainItem, SetTabList, "tablist")
GET_INT(TMyTrainItem, GetUserCount, "usercount")
SET_INT(TMyTrainItem, SetUserCount, "usercount")
LISTENER_CLASS(TQAItem)
GET_INT(TQAItem, GetAnswercount, "answercount")
GET_INT(TQAItem, GetAttention, "attention")
GET_BOOL(TQAItem, GetIsanonymity, "isanonymity")
GET_BOOL(TQAItem, GetIsresolved, "isresolved")
GET_INT(TQAItem, GetPV, "pv")
GET_URL(TQAItem, GetPic_1url, "pic_url")
GET_STR(TQAItem, GetPubdate, "pubdate")
GET_STR(TQAItem, GetQcategoryid, "qcategoryid")
GET_STR(TQAItem, GetQcategorytitle, "qcategorytitle")
GET_STR(TQAItem, GetQuestion, "question")
GET_STR(TQAItem, GetQuestioner_1fullname, "questioner_fullname")
GET_URL(TQAItem, GetQuestioner_1icon, "questioner_icon")
GET_STR(TQAItem, GetQuestioner_1username, "questioner_username")
GET_URL(TQAItem, GetThumburl, "thumburl")
GET_INT(TQAItem, GetVC, "vc")
GET_INT(TQAItem, GetValue, "value")
SET_INT(TQAItem, SetAnswercount, "answercount")
SET_INT(TQAItem, SetAttention, "attention")
SET_BOOL(TQAItem, SetIsanonymity, "isanonymity")
SET_BOOL(TQAItem, SetIsresolved, "isresolved")
SET_INT(TQAItem, SetPV, "pv")
SET_STR(TQAItem, SetPic_1url, "pic_url")
SET_STR(TQAItem, SetPubdate, "pubdate")
SET_STR(TQAItem, SetQcategoryid, "qcategoryid")
SET_STR(TQAItem, SetQcategorytitle, "qcategorytitle")
SET_STR(TQAItem, SetQuestion, "question")
SET_STR(TQAItem, SetQuestioner_1fullname, "questioner_fullname")
SET_STR(TQAItem, SetQuestioner_1icon, "questioner_icon")
SET_STR(TQAItem, SetQuestioner_1username, "questioner_username")
SET_STR(TQAItem, SetThumburl, "thumburl")
SET_INT(TQAItem, SetVC, "vc")
SET_INT(TQAItem, SetValue, "value")
ITEM_CLASS(TPrizeItem)
GET_INT(TPrizeItem, GetLevel, "level")
SET_INT(TPrizeItem, SetLevel, "level")
GET_STR(TPrizeItem, GetPrizeTitle, "prizetitle")
SET_STR(TPrizeItem, SetPrizeTitle, "prizetitle")
ITEM_CLASS(TPrizeHistoryItem)
GET_INT(TPrizeHistoryItem, GetLevel, "level")
SET_INT(TPrizeHistoryItem, SetLevel, "level")
GET_STR(TPrizeHistoryItem, GetPrizeTitle, "prizetitle")
SET_STR(TPrizeHistoryItem, SetPrizeTitle, "prizetitle")
GET_STR(TPrizeHistoryItem, GetDrawTime, "drawtime")
SET_STR(TPrizeHistoryItem, SetDrawTime, "drawtime")
ITEM_CLASS(TSubjectListItem)
SET_STR(TSubjectListItem, SetMarkid, "markid")
GET_STR(TSubjectListItem, GetMarkid, "markid")
SET_STR(TSubjectListItem, SetMarkcontent, "markcontent")
GET_STR(TSubjectListItem, GetMarkcontent, "markcontent")
SET_STR(TSubjectListItem, SetDescription, "description")
GET_STR(TSubjectListItem, GetDescription, "description")
SET_STR(TSubjectListItem, SetPubStart, "pubstart")
GET_STR(TSubjectListItem, GetPubStart, "pubstart")
SET_STR(TSubjectListItem, SetPubEnd, "pubend")
GET_STR(TSubjectListItem, GetPubEnd, "pubend")
ITEM_CLASS(TSurveyListItem)
GET_INT(TSurveyListItem, GetQuestioncount, "questioncount")
GET_STR(TSurveyListItem, GetAnalyze, "analyze")
GET_BOOL(TSurveyListItem, GetIscomplete, "iscomplete")
GET_STR(TSurveyListItem, GetCompletetime, "completetime")
GET_STR(TSurveyListItem, GetExpiredate, "expiredate")
GET_INT(TSurveyListItem, GetCompletecount, "completecount")
GET_INT(TSurveyListItem, GetInvitecount, "invitecount")
SET_INT(TSurveyListItem, SetQuestioncount, "questioncount")
SET_STR(TSurveyListItem, SetAnalyze, "analyze")
SET_BOOL(TSurveyListItem, SetIscomplete, "iscomplete")
SET_STR(TSurveyListItem, SetCompletetime, "completetime")
SET_STR(TSurveyListItem, SetExpiredate, "expiredate")
SET_INT(TSurveyListItem, SetCompletecount, "completecount")
SET_INT(TSurveyListItem, SetInvitecount, "invitecount")
ITEM_CLASS(TSurveyOption)
GET_BOOL(TSurveyOption, GetCheck, "check")
GET_STR(TSurveyOption, GetID, "id")
GET_STR(TSurveyOption, GetText, "text")
SET_BOOL(TSurveyOption, SetCheck, "check")
SET_STR(TSurveyOption, SetID, "id")
SET_STR(TSurveyOption, SetText, "text")
