// Login, enterprise, SMS code and password retrieval; the general flags and settings accessors.
#include "core.h"

// ---- items ----
GET_STR(CMItem, GetID, "id")
SET_STR(CMItem, SetID, "id")
GET_STR(CMItem, GetTitle, "title")
GET_URL(CMItem, GetImage, "image")
GET_STR(CMItem, GetFlag, "flag")
GET_URL(CMItem, GetUrl, "url")
GET_STR(CMItem, GetType, "type")
ITEM_CLASS(CMEnterpriseInfo)
ITEM_CLASS(TADImages)

static void fill(JNIEnv* env, jobject item, const json& fields) { fieldsOf(env, item) = fields; }

// ---- settings and general flags ----
#define SETTING_GET(Cls, Name, key) JNI(jstring, Cls, Name) (JNIEnv* e, jobject) { return jstr(e, setting(key)); }
#define SETTING_SET(Cls, Name, key) JNI(void, Cls, Name) (JNIEnv* e, jobject, jstring v) { setSetting(key, str(e, v)); }
#define SETTING_FLAG(Cls, Name, key) JNI(jboolean, Cls, Name) (JNIEnv*, jobject) { return setting(key) == "1"; }
SETTING_GET(CMSettings, GetCustomer, "customer")
SETTING_GET(CMSettings, GetUserName, "username")
SETTING_GET(CMSettings, GetUserPass, "userpass")
SETTING_SET(CMSettings, SetSID, "sid")
SETTING_SET(CMSettings, SetUserPass, "userpass")
SETTING_SET(CMSettings, setCer, "cer")
SETTING_FLAG(CMGeneral, SmsFindPasswordEnabled, "config.smsfindpwd")
JNI(jboolean, CMGeneral, IsSidExist) (JNIEnv*, jobject) { return !setting("sid").empty(); }

// ---- CMLogin ----
LISTENER_CLASS(CMLogin)

JNI(void, CMLogin, Login__Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2ZLjava_lang_String_2)
(JNIEnv* env, jobject thiz, jstring eid, jstring user, jstring pass, jstring, jboolean, jstring) {
    std::string e = str(env, eid), u = str(env, user), p = str(env, pass);
    request(env, thiz, 4, "/login", {{"eid", e}, {"user", u}, {"pass", p}, {"sid", ""}, {"version", setting("version")}},
            [e, u, p](Obj& o, const json& r, int& result, int& hasNewVersion) {
                if (result != 0) return;
                o.data = r;
                hasNewVersion = r.value("hasNewVersion", 0);
                setSetting("customer", e);
                setSetting("username", u);
                setSetting("userpass", p);
                setSetting("sid", text(r, "sid"));
                setSession(text(r, "sid"));
                setSetting("enterprise", r.value("enterprise", json::object()).dump());
                setSetting("users", setting("users") + "|" + u + "|");
                json config = r.value("config", json::object());
                for (auto& kv : config.items()) setSetting("config." + kv.key(), text(config, kv.key().c_str()));
            });
}

JNI(void, CMLogin, CancelLogin) (JNIEnv* env, jobject thiz) { cancel(env, thiz); }
JNI(jboolean, CMLogin, IsRunning) (JNIEnv* env, jobject thiz) { return objOf(env, thiz)->running; }
JNI(void, CMLogin, LoadFromDbs) (JNIEnv*, jobject) { reloadSettings(); }
JNI(jstring, CMLogin, GetDownloadUrl) (JNIEnv* env, jobject thiz) { return jstr(env, absoluteUrl(text(objOf(env, thiz)->data, "downloadUrl"))); }

JNI(jboolean, CMLogin, isFirstLogin) (JNIEnv* env, jobject, jstring user) {
    return setting("users").find("|" + str(env, user) + "|") == std::string::npos;
}

JNI(jboolean, CMLogin, GetImagesItem) (JNIEnv* env, jobject thiz, jint index, jobject item) {
    json images = objOf(env, thiz)->data.value("images", json::array());
    if (index < 0 || index >= (int) images.size()) return false;
    fill(env, item, images[index]);
    return true;
}

// Fills the enterprise whose id the item holds, when it is the one the core knows.
JNI(jboolean, CMLogin, GetEnterpriseInfo) (JNIEnv* env, jobject, jobject item) {
    json known = json::parse(setting("enterprise"), nullptr, false);
    if (!known.is_object() || text(known, "id") != text(fieldsOf(env, item), "id")) return false;
    fill(env, item, known);
    return true;
}

JNI(jboolean, CMLogin, RequestSMSCode) (JNIEnv* env, jobject thiz, jstring user, jstring eid, jstring,
                                        jstring phone, jstring type) {
    std::string e = str(env, eid);
    setSetting("sms.eid", e);
    return request(env, thiz, 5, "/sms/send",
                   {{"eid", e}, {"user", str(env, user)}, {"phone", str(env, phone)}, {"type", str(env, type)}});
}

// ---- password retrieval by SMS code ----
LISTENER_CLASS(CMRetrievePass)
JNI(void, CMRetrievePass, FindPWD) (JNIEnv* env, jobject thiz, jstring user, jstring phone, jstring code) {
    request(env, thiz, 3, "/sms/check", {{"eid", setting("sms.eid")}, {"user", str(env, user)},
                                         {"phone", str(env, phone)}, {"code", str(env, code)}});
}

LISTENER_CLASS(CMResetPassword)
JNI(void, CMResetPassword, ChangePWD) (JNIEnv* env, jobject thiz, jstring user, jstring code, jstring pass) {
    request(env, thiz, 3, "/sms/password", {{"eid", setting("sms.eid")}, {"user", str(env, user)},
                                            {"code", str(env, code)}, {"pass", str(env, pass)}});
}

// ---- the rest of the settings; each is written to the file when it changes ----
static int intSetting(const char* key, int fallback) {
    std::string v = setting(key);
    return v.empty() ? fallback : std::atoi(v.c_str());
}
#define SETTING_INT(Cls, Get, Set, key, fallback) \
    JNI(jint, Cls, Get) (JNIEnv*, jobject) { return intSetting(key, fallback); } \
    JNI(void, Cls, Set) (JNIEnv*, jobject, jint v) { setSetting(key, std::to_string(v)); }
#define SETTING_BOOL(Cls, Get, Set, key, fallback) \
    JNI(jboolean, Cls, Get) (JNIEnv*, jobject) { return intSetting(key, fallback) == 1; } \
    JNI(void, Cls, Set) (JNIEnv*, jobject, jboolean v) { setSetting(key, v ? "1" : "0"); }
SETTING_INT(CMSettings, GetBufTime, SetBufTime, "buftime", 30)
SETTING_INT(CMSettings, GetPlayMode, SetPlayMode, "playmode", 1)
SETTING_INT(CMSettings, GetFullScreenMode, SetFullScreenMode, "fullscreenmode", 1)
SETTING_BOOL(CMSettings, GetNewContent, SetNewContent, "newcontent", 1)
SETTING_BOOL(CMSettings, GetShake, SetShake, "shake", 1)
JNI(jboolean, CMSettings, GetAutoLoadMore) (JNIEnv*, jobject) { return intSetting("autoloadmore", 1) == 1; }
SETTING_GET(CMSettings, GetRealUsername, "username")
JNI(jstring, CMSettings, GetConfig) (JNIEnv* e, jobject, jstring key) { return jstr(e, setting("config." + str(e, key))); }
JNI(void, CMSettings, Save) (JNIEnv*, jobject) {}

SETTING_FLAG(CMGeneral, IsOffline, "offline")
SETTING_FLAG(CMGeneral, ResetPasswordEnabled, "config.resetpwd")
// A relative address gets the server in front; every address gets the session id.
JNI(jstring, CMGeneral, FormatUrlBySID) (JNIEnv* e, jobject, jstring url) {
    std::string u = absoluteUrl(str(e, url));
    return jstr(e, u + (u.find('?') == std::string::npos ? "?" : "&") + "sid=" + setting("sid"));
}

JNI(void, CMResetPassword, Commit) (JNIEnv* env, jobject thiz, jstring oldPass, jstring newPass) {
    std::string p = str(env, newPass);
    request(env, thiz, 3, "/password/change", {{"old", str(env, oldPass)}, {"pass", p}}, [p](Obj&, const json&, int& result, int&) {
        if (result == 0 && !setting("userpass").empty()) setSetting("userpass", p);
    });
}
JNI(void, CMResetPassword, Cancel) (JNIEnv* env, jobject thiz) { cancel(env, thiz); }
