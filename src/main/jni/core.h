// The native core of the app (libmlplayer-jni): objects behind the Java business wrappers, the
// worker threads that talk HTTP + JSON to the learning server, and the settings.
#pragma once
#include <jni.h>
#include <nlohmann/json.hpp>
#include <functional>
#include <map>
#include <memory>
#include <mutex>
#include <string>
#include <vector>

using json = nlohmann::json;
using Params = std::map<std::string, std::string>;

// One Java wrapper's state. Java keeps its handle in mNativeObj.
struct Obj {
    json data = json::object();  // an item's fields, or an object's own values
    std::vector<json> items;     // a list's items
    jobject ref = nullptr;       // global ref to the WeakReference given to nativeConstructor
    jclass cls = nullptr;        // the class whose static callback receives the events
    int gen = 0;                 // bumped by Cancel: a reply of an older generation is dropped
    bool running = false;
    ~Obj();
};
using ObjPtr = std::shared_ptr<Obj>;

// Handle table.
int objNew(JNIEnv* env, jobject thiz, jobject ref);
ObjPtr objOf(JNIEnv* env, jobject thiz);
void objFree(JNIEnv* env, jobject thiz);
json& fieldsOf(JNIEnv* env, jobject thiz);  // an item's fields (an empty object if it has none)
// A new Java item of business class `cls` (made with its (int handle) constructor) holding `fields`.
jobject newItem(JNIEnv* env, const char* cls, const json& fields);
// Child `index` of an item's "items", as a new item of class `cls`; null when out of range.
jobject childOf(JNIEnv* env, jobject thiz, int index, const char* cls);

// Strings between Java and C++.
std::string str(JNIEnv* env, jstring s);
jstring jstr(JNIEnv* env, const std::string& s);
std::string text(const json& j, const char* key);  // a field as text, "" when missing

// Settings, persisted as key=value lines in settings.ini of the app's data folder.
std::string setting(const std::string& key);
void setSetting(const std::string& key, const std::string& value);
void reloadSettings();
void setSession(const std::string& sid);  // the session id this run's requests carry

// A POST of form params to the server (the session id is added); returns the result code:
// 0 ok, the server's own code, -1 no network, 1 network error, 2 time-out.
int post(const std::string& path, Params params, json& reply);

// Runs post on a worker thread; `done` (on that thread, under no lock) turns the reply into the
// event's arg1/arg2 and is skipped when the object was cancelled meanwhile. Then the Java class's
// static callback(ref, what, arg1, arg2) is called. Returns false when a request is still running.
bool request(JNIEnv* env, jobject thiz, int what, const std::string& path, Params params,
             std::function<void(Obj&, const json&, int& arg1, int& arg2)> done = nullptr);
void cancel(JNIEnv* env, jobject thiz);
// Tells Java of a result that needs no request, from a worker thread as the requests do.
void notifyLater(JNIEnv* env, jobject thiz, int what, int arg1, int arg2);

std::string base64(const std::string& bytes);
// A server address as a whole URL: one that names no host is taken as a path on the server.
std::string absoluteUrl(const std::string& url);
// Saves the file at url (relative to the server when it names no host) as path; false on failure.
bool fetch(const std::string& url, const std::string& path);

// Items by id as last written back: a request that changes an item (a favourite) records it here,
// and the item's Refresh reads it.
void updateShared(const std::string& id, const json& fields);

// Lists: page 1 of path with params replaces the items; listMore asks for the next page of the
// same request and appends it. The reply holds "items" and "total". Message 2 tells Java.
bool listRequest(JNIEnv* env, jobject thiz, const std::string& path, Params params);
bool listMore(JNIEnv* env, jobject thiz);
jobject listItem(JNIEnv* env, jobject thiz, int index, const char* cls);
// Drops item index of the list; the Java class drops its cached copy of it.
void listRemove(JNIEnv* env, jobject thiz, int index);
bool listFlag(JNIEnv* env, jobject thiz, const char* key);

// The natives every list class shares; Item is the business class of its items.
#define LIST_CLASS(Cls, Item) \
    LISTENER_CLASS(Cls) \
    JNI(jboolean, Cls, IsRefresh) (JNIEnv* e, jobject t) { return listFlag(e, t, "refresh"); } \
    JNI(jint, Cls, GetItemCount) (JNIEnv* e, jobject t) { return (jint) objOf(e, t)->items.size(); } \
    JNI(jobject, Cls, GetItem) (JNIEnv* e, jobject t, jint i) { return listItem(e, t, i, #Item); }
#define LIST_PAGING(Cls) \
    JNI(jboolean, Cls, IsEnd) (JNIEnv* e, jobject t) { return listFlag(e, t, "end"); } \
    JNI(jboolean, Cls, IsRunning) (JNIEnv* e, jobject t) { return objOf(e, t)->running; } \
    JNI(jint, Cls, TotalCount) (JNIEnv* e, jobject t) { return objOf(e, t)->data.value("total", 0); } \
    JNI(jboolean, Cls, RequestMore) (JNIEnv* e, jobject t) { return listMore(e, t); } \
    JNI(void, Cls, Cancel) (JNIEnv* e, jobject t) { cancel(e, t); }

#define JNI(Ret, Cls, Name) extern "C" JNIEXPORT Ret JNICALL Java_com_soldenor_mlplayer_business_##Cls##_##Name
// An item class's own nativeConstructor/nativeDestructor.
#define ITEM_CLASS(Cls) \
    JNI(void, Cls, nativeConstructor) (JNIEnv* e, jobject t) { objNew(e, t, nullptr); } \
    JNI(void, Cls, nativeDestructor) (JNIEnv* e, jobject t) { objFree(e, t); }
// A listener class's nativeConstructor(Object ref)/nativeDestructor.
#define LISTENER_CLASS(Cls) \
    JNI(void, Cls, nativeConstructor) (JNIEnv* e, jobject t, jobject r) { objNew(e, t, r); } \
    JNI(void, Cls, nativeDestructor) (JNIEnv* e, jobject t) { objFree(e, t); }
// One accessor of an item field.
#define GET_STR(Cls, Name, key) JNI(jstring, Cls, Name) (JNIEnv* e, jobject t) { return jstr(e, text(fieldsOf(e, t), key)); }
// An address field: one that names no host is a path on the server (absoluteUrl); empty stays empty.
#define GET_URL(Cls, Name, key) JNI(jstring, Cls, Name) (JNIEnv* e, jobject t) { std::string u = text(fieldsOf(e, t), key); return jstr(e, u.empty() ? u : absoluteUrl(u)); }
#define SET_STR(Cls, Name, key) JNI(jboolean, Cls, Name) (JNIEnv* e, jobject t, jstring v) { fieldsOf(e, t)[key] = str(e, v); return true; }
#define GET_INT(Cls, Name, key) JNI(jint, Cls, Name) (JNIEnv* e, jobject t) { json& f = fieldsOf(e, t); return f.contains(key) && f[key].is_number() ? f[key].get<int>() : 0; }
#define SET_INT(Cls, Name, key) JNI(jboolean, Cls, Name) (JNIEnv* e, jobject t, jint v) { fieldsOf(e, t)[key] = v; return true; }
#define GET_BOOL(Cls, Name, key) JNI(jboolean, Cls, Name) (JNIEnv* e, jobject t) { json& f = fieldsOf(e, t); return f.contains(key) && (f[key] == true || f[key] == 1 || f[key] == "1"); }
#define SET_BOOL(Cls, Name, key) JNI(jboolean, Cls, Name) (JNIEnv* e, jobject t, jboolean v) { fieldsOf(e, t)[key] = (bool) v; return true; }
