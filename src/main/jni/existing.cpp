// Native halves of the first commit's request classes: the profile, the home page and the
// user's trainings.
#include "core.h"
#include <fstream>
#include <iterator>

// ---- the user's profile: its fields are the object's own values ----
LISTENER_CLASS(CMMyInfo)
JNI(void, CMMyInfo, nativeSetListener) (JNIEnv*, jobject, jobject, jobject) {}
JNI(jboolean, CMMyInfo, UpdateData) (JNIEnv* e, jobject t) {
    return request(e, t, 2, "/myinfo", {}, [](Obj& o, const json& r, int& result, int&) {
        if (result == 0) o.data = r.value("info", json::object());
    });
}
JNI(jboolean, CMMyInfo, isFetched) (JNIEnv* e, jobject t) { return objOf(e, t)->data.contains("uid"); }
JNI(jboolean, CMMyInfo, IsRunning) (JNIEnv* e, jobject t) { return objOf(e, t)->running; }
JNI(void, CMMyInfo, Cancel) (JNIEnv* e, jobject t) { cancel(e, t); }
GET_STR(CMMyInfo, GetUid, "uid")
GET_STR(CMMyInfo, GetTags, "tags")
GET_URL(CMMyInfo, GetHeadimage, "headimage")
GET_STR(CMMyInfo, GetFullName, "fullname")
GET_STR(CMMyInfo, GetCredit, "credit")
GET_STR(CMMyInfo, GetTitle, "title")
GET_STR(CMMyInfo, GetSex, "sex")
GET_STR(CMMyInfo, GetOrg, "org")
GET_STR(CMMyInfo, GetDep, "dep")
GET_STR(CMMyInfo, GetPosition, "position")
GET_STR(CMMyInfo, GetJobnumber, "jobnumber")
GET_STR(CMMyInfo, GetRankUrl, "rankurl")
GET_STR(CMMyInfo, GetDetailUrl, "detailurl")
GET_INT(CMMyInfo, GetIntegral, "integral")
GET_INT(CMMyInfo, GetValue, "value")
GET_INT(CMMyInfo, GetExperience, "experience")
GET_INT(CMMyInfo, GetLevel, "level")
GET_INT(CMMyInfo, GetCurrentminvalue, "currentminvalue")
GET_INT(CMMyInfo, GetNextvalue, "nextvalue")
GET_INT(CMMyInfo, GetPositionCourseCount, "positioncoursecount")
GET_INT(CMMyInfo, GetStudyrecord, "studyrecord")
GET_INT(CMMyInfo, GetUndoExam, "undoexam")
GET_INT(CMMyInfo, GetWrongQa, "wrongqa")
JNI(void, CMMyInfo, SetIntegral) (JNIEnv* e, jobject t, jint v) { fieldsOf(e, t)["integral"] = v; }
JNI(void, CMMyInfo, SetPositionCourseCount) (JNIEnv* e, jobject t, jint v) { fieldsOf(e, t)["positioncoursecount"] = v; }
JNI(void, CMMyInfo, SetStudyrecord) (JNIEnv* e, jobject t, jint v) { fieldsOf(e, t)["studyrecord"] = v; }
SET_INT(CMMyInfo, SetWrongQa, "wrongqa")
// The alias and tags last registered with the push service, to register only what changed.
JNI(jboolean, CMMyInfo, CompareAlias) (JNIEnv* e, jobject t) { return setting("push.alias") == text(fieldsOf(e, t), "uid"); }
JNI(jboolean, CMMyInfo, CompareTags) (JNIEnv* e, jobject t) { return setting("push.tags") == text(fieldsOf(e, t), "tags"); }
JNI(jboolean, CMMyInfo, UpdatePushInfo) (JNIEnv* e, jobject, jstring alias, jstring tags) {
    setSetting("push.alias", str(e, alias));
    setSetting("push.tags", str(e, tags));
    return true;
}

// ---- the home page: its sections, each with its items ----
LISTENER_CLASS(CMHomePage)
JNI(void, CMHomePage, nativeSetListener) (JNIEnv*, jobject, jobject) {}
JNI(jboolean, CMHomePage, Request) (JNIEnv* e, jobject t) { return listRequest(e, t, "/home", {}); }
JNI(void, CMHomePage, SetRequestType) (JNIEnv*, jobject, jint) {}
JNI(jboolean, CMHomePage, IsRefresh) (JNIEnv* e, jobject t) { return listFlag(e, t, "refresh"); }
JNI(jint, CMHomePage, GetItemCount) (JNIEnv* e, jobject t) { return (jint) objOf(e, t)->items.size(); }
JNI(jobject, CMHomePage, GetItem__I) (JNIEnv* e, jobject t, jint i) { return listItem(e, t, i, "CMCatItem"); }
LIST_PAGING(CMHomePage)
JNI(void, CMHomePage, RemoveItem) (JNIEnv* e, jobject t, jint i) { listRemove(e, t, i); }

// ---- the user's trainings ----
LISTENER_CLASS(CMMyTrainList)
JNI(void, CMMyTrainList, nativeSetListener) (JNIEnv*, jobject, jobject) {}
JNI(jboolean, CMMyTrainList, RequestTrainApplyList) (JNIEnv* e, jobject t) { return listRequest(e, t, "/train/my", {}); }
JNI(jboolean, CMMyTrainList, IsRefresh) (JNIEnv* e, jobject t) { return listFlag(e, t, "refresh"); }
JNI(jint, CMMyTrainList, GetItemCount) (JNIEnv* e, jobject t) { return (jint) objOf(e, t)->items.size(); }
JNI(jobject, CMMyTrainList, GetItem__I) (JNIEnv* e, jobject t, jint i) { return listItem(e, t, i, "TMyTrainItem"); }
LIST_PAGING(CMMyTrainList)
JNI(void, CMMyTrainList, RemoveItem) (JNIEnv* e, jobject t, jint i) { listRemove(e, t, i); }

// ---- the prize draw and its history ----
LISTENER_CLASS(CMPrizeList)
JNI(jboolean, CMPrizeList, RequestList) (JNIEnv* e, jobject t) { return listRequest(e, t, "/prize/list", {}); }
JNI(jboolean, CMPrizeList, IsRefresh) (JNIEnv* e, jobject t) { return listFlag(e, t, "refresh"); }
JNI(jint, CMPrizeList, GetItemCount) (JNIEnv* e, jobject t) { return (jint) objOf(e, t)->items.size(); }
JNI(jobject, CMPrizeList, GetItem__I) (JNIEnv* e, jobject t, jint i) { return listItem(e, t, i, "TPrizeItem"); }
JNI(void, CMPrizeList, Cancel) (JNIEnv* e, jobject t) { cancel(e, t); }
GET_INT(CMPrizeList, GetDrawIntegral, "drawintegral")
GET_INT(CMPrizeList, GetDrawCount, "drawcount")
GET_STR(CMPrizeList, GetDesc, "desc")
GET_BOOL(CMPrizeList, GetEnableDraw, "enabledraw")
GET_STR(CMPrizeList, GetDrawPrizeID, "drawprizeid")
GET_STR(CMPrizeList, GetVersion, "version")
// A draw: the server picks the prize; message 3 tells the result, the prize is then GetDrawPrizeID.
JNI(jboolean, CMPrizeList, DrawPrize) (JNIEnv* e, jobject t) {
    std::string version = text(fieldsOf(e, t), "version");
    fieldsOf(e, t)["drawprizeid"] = "";
    return request(e, t, 3, "/prize/draw", {{"version", version}}, [](Obj& o, const json& r, int& result, int&) {
        if (result != 0) return;
        o.data["drawprizeid"] = text(r, "prizeid");
        o.data["drawcount"] = r.value("drawcount", 0);
    });
}

LISTENER_CLASS(CMPrizeHistory)
JNI(jboolean, CMPrizeHistory, RequestList) (JNIEnv* e, jobject t) { return listRequest(e, t, "/prize/history", {}); }
JNI(jboolean, CMPrizeHistory, IsRefresh) (JNIEnv* e, jobject t) { return listFlag(e, t, "refresh"); }
JNI(jint, CMPrizeHistory, GetItemCount) (JNIEnv* e, jobject t) { return (jint) objOf(e, t)->items.size(); }
JNI(jobject, CMPrizeHistory, GetItem__I) (JNIEnv* e, jobject t, jint i) { return listItem(e, t, i, "TPrizeHistoryItem"); }
LIST_PAGING(CMPrizeHistory)
GET_INT(CMPrizeHistory, GetCurrentValue, "currentvalue")
GET_INT(CMPrizeHistory, GetUsedValue, "usedvalue")

// A new head photo: the file goes to the server (base64 in the form); message 3 tells the result.
std::string base64(const std::string& in) {
    static const char* A = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    std::string out;
    int val = 0, bits = -6;
    for (unsigned char c : in) {
        val = (val << 8) + c;
        bits += 8;
        while (bits >= 0) {
            out.push_back(A[(val >> bits) & 0x3F]);
            bits -= 6;
        }
    }
    if (bits > -6) out.push_back(A[((val << 8) >> (bits + 8)) & 0x3F]);
    while (out.size() % 4) out.push_back('=');
    return out;
}

JNI(jboolean, CMMyInfo, UpheadPhoto) (JNIEnv* e, jobject t, jstring path) {
    std::ifstream in(str(e, path), std::ios::binary);
    if (!in) return false;
    std::string bytes((std::istreambuf_iterator<char>(in)), std::istreambuf_iterator<char>());
    return request(e, t, 3, "/myinfo/headphoto", {{"image", base64(bytes)}});
}

// ---- a question: its details, following it and answering it ----
JNI(void, TQAItem, nativeSetListener) (JNIEnv*, jobject, jobject, jobject, jobject) {}
JNI(void, TQAItem, Cancel) (JNIEnv* e, jobject t) { cancel(e, t); }
JNI(jboolean, TQAItem, Update) (JNIEnv* e, jobject t) { updateShared(text(fieldsOf(e, t), "id"), fieldsOf(e, t)); return true; }
JNI(jboolean, TQAItem, RequestInfo) (JNIEnv* e, jobject t) {
    return request(e, t, 2, "/qa/info", {{"id", text(fieldsOf(e, t), "id")}}, [](Obj& o, const json& r, int& result, int&) {
        if (result == 0) o.data.update(r.value("question", json::object()));
    });
}
JNI(jboolean, TQAItem, AttentionQuestion) (JNIEnv* e, jobject t) {
    // Reported as message 6 (new attention, result), as a rating is.
    return request(e, t, 6, "/qa/follow", {{"id", text(fieldsOf(e, t), "id")}}, [](Obj& o, const json& r, int& a1, int& a2) {
        a2 = a1;
        a1 = r.value("attention", 0);
        if (a2 == 0) o.data["attention"] = a1;
    });
}
static jboolean answer(JNIEnv* e, jobject t, jstring content, jint anonymity, jstring picture, jstring question) {
    std::string pic;
    std::ifstream in(str(e, picture), std::ios::binary);
    if (in) pic = base64(std::string((std::istreambuf_iterator<char>(in)), std::istreambuf_iterator<char>()));
    return request(e, t, 3, "/qa/answer", {{"question", str(e, question)}, {"answer", str(e, content)},
                                            {"anonymity", std::to_string(anonymity)}, {"image", pic}});
}
// Called as (question id, anonymity, text, picture path).
JNI(jboolean, TQAItem, AnswerQuestion__Ljava_lang_String_2ILjava_lang_String_2Ljava_lang_String_2) (JNIEnv* e, jobject t, jstring q, jint a, jstring c, jstring p) {
    return answer(e, t, c, a, p, q);
}
