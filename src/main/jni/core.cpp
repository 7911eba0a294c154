// Handle table, worker threads, callbacks into Java, HTTP + JSON and the settings file.
#include "core.h"
#include <curl/curl.h>
#include <fstream>
#include <thread>

static JavaVM* gVm = nullptr;
static std::mutex gLock;
// Never destroyed: a static destructor at exit must not call into a JVM that is going away.
static std::map<int, ObjPtr>& gObjs = *new std::map<int, ObjPtr>();
static int gNext = 1;

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM* vm, void*) {
    gVm = vm;
    curl_global_init(CURL_GLOBAL_DEFAULT);
    return JNI_VERSION_1_6;
}

static JNIEnv* envOfThread(bool& attached) {
    JNIEnv* env = nullptr;
    attached = gVm->GetEnv((void**) &env, JNI_VERSION_1_6) == JNI_EDETACHED;
    if (attached) gVm->AttachCurrentThread((void**) &env, nullptr);
    return env;
}

Obj::~Obj() {
    if (!ref && !cls) return;
    bool attached;
    JNIEnv* env = envOfThread(attached);
    if (ref) env->DeleteGlobalRef(ref);
    if (cls) env->DeleteGlobalRef(cls);
    if (attached) gVm->DetachCurrentThread();
}

static jfieldID handleField(JNIEnv* env, jobject thiz) {
    jclass c = env->GetObjectClass(thiz);
    jfieldID f = env->GetFieldID(c, "mNativeObj", "I");
    env->DeleteLocalRef(c);
    return f;
}

int objNew(JNIEnv* env, jobject thiz, jobject ref) {
    // A wrapper of an existing object (its handle already set) only hands over its reference.
    int h = env->GetIntField(thiz, handleField(env, thiz));
    ObjPtr o;
    {
        std::lock_guard<std::mutex> g(gLock);
        auto it = gObjs.find(h);
        o = it != gObjs.end() ? it->second : std::make_shared<Obj>();
    }
    if (ref && !o->ref) {
        o->ref = env->NewGlobalRef(ref);
        jclass c = env->GetObjectClass(thiz);
        o->cls = (jclass) env->NewGlobalRef(c);
        env->DeleteLocalRef(c);
    }
    std::lock_guard<std::mutex> g(gLock);
    if (gObjs.count(h) && gObjs[h] == o) return h;
    h = gNext++;
    gObjs[h] = o;
    env->SetIntField(thiz, handleField(env, thiz), h);
    return h;
}

ObjPtr objOf(JNIEnv* env, jobject thiz) {
    int h = env->GetIntField(thiz, handleField(env, thiz));
    std::lock_guard<std::mutex> g(gLock);
    auto it = gObjs.find(h);
    if (it != gObjs.end()) return it->second;
    // A wrapper made without nativeConstructor gets its object on first use.
    ObjPtr o = std::make_shared<Obj>();
    h = gNext++;
    gObjs[h] = o;
    env->SetIntField(thiz, handleField(env, thiz), h);
    return o;
}

void objFree(JNIEnv* env, jobject thiz) {
    int h = env->GetIntField(thiz, handleField(env, thiz));
    ObjPtr o;
    {
        std::lock_guard<std::mutex> g(gLock);
        auto it = gObjs.find(h);
        if (it == gObjs.end()) return;
        o = it->second;
        gObjs.erase(it);
    }
}

json& fieldsOf(JNIEnv* env, jobject thiz) { return objOf(env, thiz)->data; }

jobject newItem(JNIEnv* env, const char* cls, const json& fields) {
    ObjPtr o = std::make_shared<Obj>();
    o->data = fields;
    int h;
    {
        std::lock_guard<std::mutex> g(gLock);
        h = gNext++;
        gObjs[h] = o;
    }
    jclass c = env->FindClass((std::string("com/soldenor/mlplayer/business/") + cls).c_str());
    jobject item = env->NewObject(c, env->GetMethodID(c, "<init>", "(I)V"), h);
    env->DeleteLocalRef(c);
    return item;
}

jobject childOf(JNIEnv* env, jobject thiz, int index, const char* cls) {
    json children = fieldsOf(env, thiz).value("items", json::array());
    if (index < 0 || index >= (int) children.size()) return nullptr;
    return newItem(env, cls, children[index]);
}

std::string str(JNIEnv* env, jstring s) {
    if (!s) return "";
    const char* c = env->GetStringUTFChars(s, nullptr);
    std::string r(c);
    env->ReleaseStringUTFChars(s, c);
    return r;
}

jstring jstr(JNIEnv* env, const std::string& s) { return env->NewStringUTF(s.c_str()); }

std::string text(const json& j, const char* key) {
    if (!j.is_object() || !j.contains(key) || j[key].is_null()) return "";
    return j[key].is_string() ? j[key].get<std::string>() : j[key].dump();
}

// ---- settings ----

static std::mutex gSetLock;
static std::map<std::string, std::string>& gSettings = *new std::map<std::string, std::string>();
static std::string gDataDir;

static std::string settingsFile() { return gDataDir + "/settings.ini"; }

void reloadSettings() {
    std::lock_guard<std::mutex> g(gSetLock);
    gSettings.clear();
    std::ifstream in(settingsFile());
    for (std::string line; std::getline(in, line);) {
        size_t i = line.find('=');
        if (i != std::string::npos) gSettings[line.substr(0, i)] = line.substr(i + 1);
    }
}

std::string setting(const std::string& key) {
    std::lock_guard<std::mutex> g(gSetLock);
    auto it = gSettings.find(key);
    return it == gSettings.end() ? "" : it->second;
}

void setSetting(const std::string& key, const std::string& value) {
    std::lock_guard<std::mutex> g(gSetLock);
    std::string v = value;
    for (char& c : v) if (c == '\n' || c == '\r') c = ' ';
    gSettings[key] = v;
    std::ofstream out(settingsFile(), std::ios::trunc);
    for (auto& kv : gSettings) out << kv.first << '=' << kv.second << '\n';
}

// The session of this run: the stored one at start, a new one at each login. Storing another
// (SetSID) changes what the next start finds, not this run's requests.
static std::string gSession;

void setSession(const std::string& sid) {
    std::lock_guard<std::mutex> g(gSetLock);
    gSession = sid;
}

// The app tells the core its data folder, the server address and its version once at start.
JNI(void, CMSettings, Init) (JNIEnv* env, jobject, jstring dataDir, jstring server, jstring downloadDir, jint version) {
    gDataDir = str(env, dataDir);
    reloadSettings();
    setSetting("server", str(env, server));
    setSetting("download.dir", str(env, downloadDir));
    setSetting("version", std::to_string(version));
    setSession(setting("sid"));
}

// ---- HTTP ----

static size_t collect(char* p, size_t size, size_t n, void* out) {
    ((std::string*) out)->append(p, size * n);
    return size * n;
}

std::string absoluteUrl(const std::string& url) {
    std::string u = url, server = setting("server");
    if (u.find("://") != std::string::npos) return u;
    if (!server.empty() && server.back() == '/') server.pop_back();
    return server + (u.empty() || u[0] != '/' ? "/" : "") + u;
}

// Performs the prepared request c on url and frees it; the answer's body goes to resp.
static CURLcode perform(CURL* c, const std::string& url, long timeout, std::string& resp, long& status) {
    curl_easy_setopt(c, CURLOPT_URL, url.c_str());
    curl_easy_setopt(c, CURLOPT_WRITEFUNCTION, collect);
    curl_easy_setopt(c, CURLOPT_WRITEDATA, &resp);
    curl_easy_setopt(c, CURLOPT_CONNECTTIMEOUT, 5L);
    curl_easy_setopt(c, CURLOPT_TIMEOUT, timeout);
    curl_easy_setopt(c, CURLOPT_NOSIGNAL, 1L);
    CURLcode rc = curl_easy_perform(c);
    status = 0;
    curl_easy_getinfo(c, CURLINFO_RESPONSE_CODE, &status);
    curl_easy_cleanup(c);
    return rc;
}

int post(const std::string& path, Params params, json& reply) {
    if (setting("server").empty()) return -1;
    if (!params.count("sid")) {
        std::lock_guard<std::mutex> g(gSetLock);
        params["sid"] = gSession;
    }
    CURL* c = curl_easy_init();
    std::string body, resp;
    for (auto& kv : params) {
        char* v = curl_easy_escape(c, kv.second.c_str(), (int) kv.second.size());
        body += (body.empty() ? "" : "&") + kv.first + "=" + v;
        curl_free(v);
    }
    curl_easy_setopt(c, CURLOPT_POSTFIELDS, body.c_str());
    long status;
    CURLcode rc = perform(c, absoluteUrl(path), 20L, resp, status);
    if (rc == CURLE_OPERATION_TIMEDOUT) return 2;
    if (rc == CURLE_COULDNT_RESOLVE_HOST) return -1;
    if (rc != CURLE_OK || status != 200) return 1;
    reply = json::parse(resp, nullptr, false);
    if (!reply.is_object()) return 1;
    return reply.value("result", 1);
}

bool fetch(const std::string& url, const std::string& path) {
    std::string body;
    long status;
    if (perform(curl_easy_init(), absoluteUrl(url), 0L, body, status) != CURLE_OK || status != 200) return false;
    std::string part = path + ".part";
    FILE* f = fopen(part.c_str(), "wb");
    if (!f) return false;
    fwrite(body.data(), 1, body.size(), f);
    fclose(f);
    return rename(part.c_str(), path.c_str()) == 0;
}

// ---- requests on worker threads ----

// Calls the Java class's static callback(ref, what, arg1, arg2) on this thread.
static void deliver(const ObjPtr& o, int what, int arg1, int arg2) {
    if (!o->ref) return;
    bool attached;
    JNIEnv* e = envOfThread(attached);
    jmethodID cb = e->GetStaticMethodID(o->cls, "callback", "(Ljava/lang/Object;III)V");
    e->CallStaticVoidMethod(o->cls, cb, o->ref, what, arg1, arg2);
    if (e->ExceptionCheck()) e->ExceptionClear();
    if (attached) gVm->DetachCurrentThread();
}

void notifyLater(JNIEnv* env, jobject thiz, int what, int arg1, int arg2) {
    ObjPtr o = objOf(env, thiz);
    std::thread([o, what, arg1, arg2]() { deliver(o, what, arg1, arg2); }).detach();
}

bool request(JNIEnv* env, jobject thiz, int what, const std::string& path, Params params,
             std::function<void(Obj&, const json&, int&, int&)> done) {
    ObjPtr o = objOf(env, thiz);
    int gen;
    {
        std::lock_guard<std::mutex> g(gLock);
        if (o->running) return false;
        o->running = true;
        gen = o->gen;
    }
    std::thread([o, gen, what, path, params, done]() {
        json reply;
        int arg1 = post(path, params, reply), arg2 = 0;
        {
            std::lock_guard<std::mutex> g(gLock);
            if (o->gen != gen) return;
            o->running = false;
        }
        if (done) done(*o, reply, arg1, arg2);
        deliver(o, what, arg1, arg2);
    }).detach();
    return true;
}

void cancel(JNIEnv* env, jobject thiz) {
    ObjPtr o = objOf(env, thiz);
    std::lock_guard<std::mutex> g(gLock);
    o->gen++;
    o->running = false;
}

// ---- lists ----

static bool listPage(JNIEnv* env, jobject thiz, const std::string& path, Params params, int page) {
    params["page"] = std::to_string(page);
    return request(env, thiz, 2, path, params, [path, params, page](Obj& o, const json& r, int& result, int&) {
        if (result != 0) return;
        std::lock_guard<std::mutex> g(gLock);
        if (page == 1) o.items.clear();
        for (auto& it : r.value("items", json::array())) o.items.push_back(it);
        o.data["path"] = path;
        o.data["params"] = params;
        o.data["page"] = page;
        o.data["refresh"] = page == 1;
        o.data["total"] = r.value("total", (int) o.items.size());
        o.data["end"] = (int) o.items.size() >= o.data["total"].get<int>();
        // The list's own values beside its items.
        for (auto& kv : r.items())
            if (kv.key() != "items" && kv.key() != "result" && kv.key() != "total") o.data[kv.key()] = kv.value();
    });
}

bool listRequest(JNIEnv* env, jobject thiz, const std::string& path, Params params) {
    return listPage(env, thiz, path, params, 1);
}

bool listMore(JNIEnv* env, jobject thiz) {
    json d = objOf(env, thiz)->data;
    if (!d.contains("path") || d.value("end", true)) return false;
    Params params = d["params"].get<Params>();
    return listPage(env, thiz, d["path"].get<std::string>(), params, d.value("page", 1) + 1);
}

jobject listItem(JNIEnv* env, jobject thiz, int index, const char* cls) {
    ObjPtr o = objOf(env, thiz);
    json item;
    {
        std::lock_guard<std::mutex> g(gLock);
        if (index < 0 || index >= (int) o->items.size()) return nullptr;
        item = o->items[index];
    }
    return newItem(env, cls, item);
}

void listRemove(JNIEnv* env, jobject thiz, int index) {
    ObjPtr o = objOf(env, thiz);
    std::lock_guard<std::mutex> g(gLock);
    if (index >= 0 && index < (int) o->items.size()) o->items.erase(o->items.begin() + index);
}

bool listFlag(JNIEnv* env, jobject thiz, const char* key) {
    json& d = objOf(env, thiz)->data;
    return d.contains(key) && d[key] == true;
}
