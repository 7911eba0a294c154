// The list and request classes of the business layer, each on its request to the server.
#include "core.h"
#include <fstream>
#include <iterator>
#include <thread>

// Fills a Java item with entry `index` of the object's items.
static jboolean fillFrom(JNIEnv* e, jobject t, int index, jobject item) {
    ObjPtr o = objOf(e, t);
    if (index < 0 || index >= (int) o->items.size()) return false;
    fieldsOf(e, item) = o->items[index];
    return true;
}

// ---- categories, content lists ----
LIST_CLASS(CMCategory, CMCategoryItem)
JNI(jboolean, CMCategory, UpdateCategoryList) (JNIEnv* e, jobject t) { return listRequest(e, t, "/category/list", {}); }
JNI(void, CMCategory, Cancel) (JNIEnv* e, jobject t) { cancel(e, t); }

LIST_CLASS(CMContenthandler, TBrowserItem)
LIST_PAGING(CMContenthandler)
JNI(jboolean, CMBrowser, Request) (JNIEnv* e, jobject t, jstring type, jstring cat) {
    return listRequest(e, t, "/content/list", {{"type", str(e, type)}, {"category", str(e, cat)}});
}
JNI(jboolean, CMBrowser, RequestOrder) (JNIEnv* e, jobject t, jstring type, jstring cat, jstring order) {
    return listRequest(e, t, "/content/list", {{"type", str(e, type)}, {"category", str(e, cat)}, {"order", str(e, order)}});
}
JNI(jboolean, CMBrowser, SendComment) (JNIEnv* e, jobject t, jstring id, jstring text) {
    return request(e, t, 2, "/comment/add", {{"id", str(e, id)}, {"text", str(e, text)}});
}
JNI(jboolean, CMBrowser, RequestPisitionCourse) (JNIEnv* e, jobject t) { return listRequest(e, t, "/content/position", {}); }
JNI(jboolean, CMRecentContent, Update) (JNIEnv* e, jobject t) { return listRequest(e, t, "/record/list", {}); }
JNI(jboolean, CMShake, Request) (JNIEnv* e, jobject t) { return listRequest(e, t, "/shake", {}); }

LIST_CLASS(CMUnDone, TUnDoneItem)
JNI(jboolean, CMUnDone, GetUnDone) (JNIEnv* e, jobject t) { return listRequest(e, t, "/undone", {}); }

LIST_CLASS(CMQACategory, CMQACategoryItem)
JNI(jboolean, CMQACategory, UpdateData) (JNIEnv* e, jobject t) { return listRequest(e, t, "/qa/category", {}); }
JNI(void, CMQACategory, Cancel) (JNIEnv* e, jobject t) { cancel(e, t); }

LIST_CLASS(CMSubjectList, TSubjectListItem)
LIST_PAGING(CMSubjectList)
JNI(jboolean, CMSubjectList, GetList) (JNIEnv* e, jobject t, jstring cat, jstring flag) {
    return listRequest(e, t, "/subject/list", {{"category", str(e, cat)}, {"flag", str(e, flag)}});
}
JNI(jboolean, CMSubjectList, GetSubjectDetail) (JNIEnv* e, jobject t, jstring id) { return listRequest(e, t, "/subject/detail", {{"id", str(e, id)}}); }

LIST_CLASS(CMTrainApplyList, TTrainApplyItem)
LIST_PAGING(CMTrainApplyList)
JNI(jboolean, CMTrainApplyList, RequestTrainApplyList) (JNIEnv* e, jobject t, jstring flag) { return listRequest(e, t, "/train/apply/list", {{"flag", str(e, flag)}}); }
JNI(jboolean, CMTrainApplyList, Apply) (JNIEnv* e, jobject t, jstring id) { return request(e, t, 2, "/train/apply", {{"id", str(e, id)}}); }
JNI(void, CMTrainApplyList, Remove) (JNIEnv* e, jobject t, jint i) { listRemove(e, t, i); }

// ---- search, with the recent keywords kept in the settings ----
// Search results are content items, or questions for the Q&A type.
LISTENER_CLASS(CMSearchList)
LIST_PAGING(CMSearchList)
JNI(jboolean, CMSearchList, IsRefresh) (JNIEnv* e, jobject t) { return listFlag(e, t, "refresh"); }
JNI(jint, CMSearchList, GetItemCount) (JNIEnv* e, jobject t) { return (jint) objOf(e, t)->items.size(); }
JNI(jobject, CMSearchList, GetItem) (JNIEnv* e, jobject t, jint i) {
    ObjPtr o = objOf(e, t);
    bool qa = i >= 0 && i < (int) o->items.size() && text(o->items[i], "flag") == "qa";
    return listItem(e, t, i, qa ? "TQAItem" : "TBrowserItem");
}
static std::vector<std::string> searchKeys() {
    std::vector<std::string> keys;
    json j = json::parse(setting("search.keys"), nullptr, false);
    if (j.is_array()) for (auto& k : j) keys.push_back(k.get<std::string>());
    return keys;
}
JNI(jboolean, CMSearchList, Search) (JNIEnv* e, jobject t, jstring flag, jstring key) {
    std::string k = str(e, key);
    std::vector<std::string> keys = searchKeys();
    json j = json::array({k});
    for (auto& old : keys) if (old != k) j.push_back(old);
    setSetting("search.keys", j.dump());
    objOf(e, t)->data["keys"] = j;
    return listRequest(e, t, "/search", {{"flag", str(e, flag)}, {"key", k}});
}
JNI(void, CMSearchList, LoadKey) (JNIEnv* e, jobject t) { objOf(e, t)->data["keys"] = searchKeys(); }
JNI(jint, CMSearchList, GetKeyCount) (JNIEnv* e, jobject t) { return (jint) objOf(e, t)->data.value("keys", json::array()).size(); }
JNI(jstring, CMSearchList, GetKeyItem) (JNIEnv* e, jobject t, jint i) {
    json keys = objOf(e, t)->data.value("keys", json::array());
    return jstr(e, i >= 0 && i < (int) keys.size() ? keys[i].get<std::string>() : "");
}
JNI(void, CMSearchList, ClearKey) (JNIEnv* e, jobject t) {
    setSetting("search.keys", "[]");
    objOf(e, t)->data["keys"] = json::array();
}

// ---- questions and answers ----
LIST_CLASS(CMQAList, TQAItem)
LIST_PAGING(CMQAList)
JNI(jboolean, CMQAList, GetQuestionList) (JNIEnv* e, jobject t, jint mode, jstring cat) {
    return listRequest(e, t, "/qa/list", {{"mode", std::to_string(mode)}, {"category", str(e, cat)}});
}
// A new question; a picture (a local file) goes with it, base64 in the form.
JNI(jboolean, CMQAList, AskQuestion) (JNIEnv* e, jobject t, jstring cat, jint anonymity, jint value, jstring question, jstring image, jstring experts) {
    std::string picture;
    std::ifstream in(str(e, image), std::ios::binary);
    if (in) picture = base64(std::string((std::istreambuf_iterator<char>(in)), std::istreambuf_iterator<char>()));
    return request(e, t, 3, "/qa/ask", {{"category", str(e, cat)}, {"value", std::to_string(value)}, {"anonymity", std::to_string(anonymity)},
                                         {"question", str(e, question)}, {"image", picture}, {"experts", str(e, experts)}});
}

LIST_CLASS(CMQuestionDetail, TAnswerItem)
LIST_PAGING(CMQuestionDetail)
JNI(jboolean, CMQuestionDetail, GetDetail) (JNIEnv* e, jobject t, jstring id) { return listRequest(e, t, "/qa/detail", {{"id", str(e, id)}}); }
JNI(jboolean, CMQuestionDetail, HasAnswerFlag) (JNIEnv* e, jobject t) {
    for (auto& a : objOf(e, t)->items) if (a.value("isbest", 0) == 1) return true;
    return false;
}
JNI(jboolean, CMQuestionDetail, GetHasFlagAnswerItem) (JNIEnv* e, jobject t, jobject item) {
    ObjPtr o = objOf(e, t);
    for (size_t i = 0; i < o->items.size(); i++) if (o->items[i].value("isbest", 0) == 1) return fillFrom(e, t, (int) i, item);
    return false;
}
JNI(jboolean, CMQuestionDetail, Refresh) (JNIEnv* e, jobject t, jobject item) {
    ObjPtr o = objOf(e, t);
    std::string id = text(fieldsOf(e, item), "id");
    for (size_t i = 0; i < o->items.size(); i++) if (text(o->items[i], "id") == id) return fillFrom(e, t, (int) i, item);
    return false;
}
JNI(jboolean, CMQuestionDetail, LikeAnswer) (JNIEnv* e, jobject t, jstring q, jstring a) {
    std::string answer = str(e, a);
    return request(e, t, 6, "/qa/answer/like", {{"question", str(e, q)}, {"answer", answer}}, [answer](Obj& o, const json& r, int& a1, int& a2) {
        a2 = a1;
        a1 = r.value("pv", 0);
        if (a2 != 0) return;
        for (auto& it : o.items) if (text(it, "id") == answer) { it["isliked"] = 1; it["pv"] = a1; }
    });
}
JNI(jboolean, CMQuestionDetail, SetBestAnswer) (JNIEnv* e, jobject t, jstring q, jstring a) {
    std::string answer = str(e, a);
    return request(e, t, 3, "/qa/answer/best", {{"question", str(e, q)}, {"answer", answer}}, [answer](Obj& o, const json&, int& a1, int&) {
        if (a1 == 0) for (auto& it : o.items) it["isbest"] = text(it, "id") == answer ? 1 : 0;
    });
}

// ---- a course, its coursewares, and the downloads ----
LIST_CLASS(CMCourseInfo, TCoursewareItem)
JNI(jboolean, CMCourseInfo, RequestCourseAndClass) (JNIEnv* e, jobject t, jstring id) {
    return request(e, t, 2, "/course/info", {{"id", str(e, id)}}, [](Obj& o, const json& r, int& result, int&) {
        if (result != 0) return;
        o.data["course"] = r.value("course", json::object());
        o.data["refresh"] = true;
        o.items.clear();
        for (auto& it : r.value("items", json::array())) o.items.push_back(it);
    });
}
JNI(jboolean, CMCourseInfo, GetClassItem) (JNIEnv* e, jobject t, jobject item) {
    json course = objOf(e, t)->data.value("course", json::object());
    if (course.empty()) return false;
    fieldsOf(e, item) = course;
    return true;
}
JNI(void, CMCourseInfo, SetCoursewareFlag) (JNIEnv* e, jobject t, jint i, jint flag) {
    ObjPtr o = objOf(e, t);
    if (i >= 0 && i < (int) o->items.size()) o->items[i]["download"] = flag;
}
JNI(void, CMCourseInfo, SetRequestType) (JNIEnv*, jobject, jint) {}
JNI(jboolean, CMCourseInfo, IsRunning) (JNIEnv* e, jobject t) { return objOf(e, t)->running; }
JNI(void, CMCourseInfo, Cancel) (JNIEnv* e, jobject t) { cancel(e, t); }

// Downloads are kept in the settings as a JSON list of courses with their coursewares.
static json downloads() {
    json j = json::parse(setting("downloads"), nullptr, false);
    return j.is_array() ? j : json::array();
}
JNI(jint, CMCourseDownload, GetItemCount) (JNIEnv*, jobject) { return (jint) downloads().size(); }
// A downloaded courseware's file: its id with the extension of its address.
static std::string localFile(const json& ware) {
    std::string url = text(ware, "url"), name = url.substr(url.find_last_of('/') + 1);
    size_t dot = name.find_last_of('.');
    return setting("download.dir") + "/" + text(ware, "id") + (dot == std::string::npos ? "" : name.substr(dot));
}
JNI(jint, CMCourseDownload, Append) (JNIEnv* e, jobject t, jobject info) {
    ObjPtr ci = objOf(e, info);
    json course = ci->data.value("course", json::object());
    if (course.empty()) return -1;
    course["items"] = json::array();
    for (auto& w : ci->items) if (w.value("download", 0) == 1) course["items"].push_back(w);
    json list = json::array();
    for (auto& c : downloads()) if (text(c, "id") != text(course, "id")) list.push_back(c);
    list.push_back(course);
    setSetting("downloads", list.dump());
    json wares = course["items"];
    std::thread([wares]() { for (auto& w : wares) fetch(text(w, "url"), localFile(w)); }).detach();
    return (jint) wares.size();
}
JNI(jboolean, CMCourseDownload, LoadList) (JNIEnv* e, jobject t) {
    ObjPtr o = objOf(e, t);
    o->items.clear();
    for (auto& c : downloads()) o->items.push_back(c);
    o->data["refresh"] = true;
    notifyLater(e, t, 2, 0, 0);
    return true;
}
JNI(jboolean, CMCourseDownload, IsDonwloaded) (JNIEnv* e, jobject, jobject item) {
    std::string id = text(fieldsOf(e, item), "id");
    for (auto& c : downloads()) for (auto& w : c.value("items", json::array())) if (text(w, "id") == id) return true;
    return false;
}
// The local file of a downloaded courseware (by its id), "" while it is not there.
JNI(jstring, CMCourseDownload, GetLocalFilePath) (JNIEnv* e, jobject, jstring id) {
    std::string ware = str(e, id);
    for (auto& c : downloads()) for (auto& w : c.value("items", json::array())) {
        if (text(w, "id") == ware && std::ifstream(localFile(w)).good()) return jstr(e, localFile(w));
    }
    return jstr(e, "");
}

// ---- favourites ----
JNI(jboolean, CMFavorites, UpdateList) (JNIEnv* e, jobject t) { return listRequest(e, t, "/favorite/list", {}); }
JNI(jboolean, CMFavorites, ToggleFavorite) (JNIEnv* e, jobject t, jstring id, jboolean isFav) {
    std::string course = str(e, id);
    bool fav = !isFav;
    return request(e, t, 2, "/favorite/toggle", {{"id", course}, {"fav", fav ? "1" : "0"}}, [course, fav](Obj& o, const json& r, int& result, int&) {
        if (result != 0) return;
        updateShared(course, {{"isfav", fav}});
        o.data["total"] = r.value("total", 0);
        o.data["refresh"] = false;
    });
}
JNI(jint, CMFavorites, GetTotalCount) (JNIEnv* e, jobject t) { return objOf(e, t)->data.value("total", 0); }

// ---- new content, messages, reports, the WE tool ----
LISTENER_CLASS(CMGetNewContent)
JNI(jboolean, CMGetNewContent, Update) (JNIEnv* e, jobject t) {
    return request(e, t, 2, "/newcontent", {}, [](Obj& o, const json& r, int& result, int&) {
        if (result != 0) return;
        o.items.clear();
        for (auto& it : r.value("items", json::array())) o.items.push_back(it);
    });
}
JNI(jint, CMGetNewContent, GetItemCount) (JNIEnv* e, jobject t) { return (jint) objOf(e, t)->items.size(); }
JNI(jint, CMGetNewContent, GetItemType) (JNIEnv* e, jobject t, jint i) {
    ObjPtr o = objOf(e, t);
    return i >= 0 && i < (int) o->items.size() ? o->items[i].value("kind", 0) : 0;
}
JNI(jboolean, CMGetNewContent, GetBrowserItem) (JNIEnv* e, jobject t, jint i, jobject item) { return fillFrom(e, t, i, item); }
JNI(jboolean, CMGetNewContent, GetExamItem) (JNIEnv* e, jobject t, jint i, jobject item) { return fillFrom(e, t, i, item); }
JNI(jboolean, CMGetNewContent, GetExerciseItem) (JNIEnv* e, jobject t, jint i, jobject item) { return fillFrom(e, t, i, item); }
JNI(jboolean, CMGetNewContent, GetSurveyItem) (JNIEnv* e, jobject t, jint i, jobject item) { return fillFrom(e, t, i, item); }

LISTENER_CLASS(CMPushMsg)
JNI(jboolean, CMPushMsg, Update) (JNIEnv* e, jobject t) {
    return request(e, t, 2, "/message/unread", {}, [](Obj& o, const json& r, int& result, int&) {
        if (result == 0) o.data["unread"] = r.value("unread", 0);
    });
}
JNI(jint, CMPushMsg, GetUnReadCount) (JNIEnv* e, jobject t) { return objOf(e, t)->data.value("unread", 0); }

LISTENER_CLASS(CMReportData)
JNI(jboolean, CMReportData, Report) (JNIEnv* e, jobject t, jobject item) {
    json f = fieldsOf(e, item);
    return request(e, t, 3, "/course/report", {{"id", text(f, "id")}, {"courseid", text(f, "courseid")}, {"type", text(f, "type")},
                                                {"progress", text(f, "progress")}, {"time", text(f, "time")}});
}
JNI(jboolean, CMReportData, IsRunning) (JNIEnv* e, jobject t) { return objOf(e, t)->running; }

LISTENER_CLASS(CMWetools)
JNI(jboolean, CMWetools, GetWetool) (JNIEnv* e, jobject t) {
    return request(e, t, 2, "/wetools", {}, [](Obj& o, const json& r, int& result, int&) { if (result == 0) o.data = r; });
}
GET_STR(CMWetools, GetWeversion, "weversion")
GET_STR(CMWetools, GetWesize, "wesize")
GET_URL(CMWetools, GetWeUrl, "weurl")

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
