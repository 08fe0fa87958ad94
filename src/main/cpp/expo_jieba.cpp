// libexpo-jieba.so: the native side of expo.modules.jieba.ExpoJiebaModule, over the header-only cppjieba
// segmenter. One segmenter per process, built by nativeInit from the three dictionary files.
#include <jni.h>

#include <codecvt>
#include <fstream>
#include <locale>
#include <memory>
#include <mutex>
#include <string>
#include <utility>
#include <vector>

#include "cppjieba/DictTrie.hpp"
#include "cppjieba/HMMModel.hpp"
#include "cppjieba/MixSegment.hpp"
#include "cppjieba/QuerySegment.hpp"

namespace {

struct Segmenter {
  Segmenter(const std::string& dict, const std::string& hmm, const std::string& user)
      : trie(dict, user), model(hmm), mix(&trie, &model), query(&trie, &model) {}
  cppjieba::DictTrie trie;
  cppjieba::HMMModel model;
  cppjieba::MixSegment mix;
  cppjieba::QuerySegment query;
};

std::mutex lock;
std::unique_ptr<Segmenter> segmenter;

// Java strings are UTF-16; cppjieba works on UTF-8. Text that does not convert becomes empty.
std::wstring_convert<std::codecvt_utf8_utf16<char16_t>, char16_t> utf8("", u"");

std::string toUtf8(JNIEnv* env, jstring text) {
  const jchar* chars = env->GetStringChars(text, nullptr);
  std::u16string value(reinterpret_cast<const char16_t*>(chars), env->GetStringLength(text));
  env->ReleaseStringChars(text, chars);
  return utf8.to_bytes(value);
}

jstring toJava(JNIEnv* env, const std::string& text) {
  std::u16string value = utf8.from_bytes(text);
  return env->NewString(reinterpret_cast<const jchar*>(value.data()), value.size());
}

jobjectArray toJava(JNIEnv* env, const std::vector<std::string>& words) {
  jobjectArray array = env->NewObjectArray(words.size(), env->FindClass("java/lang/String"), nullptr);
  for (size_t i = 0; i < words.size(); i++) {
    jstring word = toJava(env, words[i]);
    env->SetObjectArrayElement(array, i, word);
    env->DeleteLocalRef(word);
  }
  return array;
}

bool readable(const std::string& path) {
  return std::ifstream(path).is_open();
}

// Cuts [text] with one of the segmenter's segments: the words, or none before nativeInit.
template <class Segment>
jobjectArray cut(JNIEnv* env, Segment Segmenter::*segment, jstring text, jboolean hmm) {
  std::vector<std::string> words;
  std::lock_guard<std::mutex> guard(lock);
  if (segmenter) ((*segmenter).*segment).Cut(toUtf8(env, text), words, hmm);
  return toJava(env, words);
}

}  // namespace

extern "C" {

JNIEXPORT jboolean JNICALL Java_expo_modules_jieba_ExpoJiebaModule_nativeInit(
    JNIEnv* env, jobject, jstring dictPath, jstring hmmPath, jstring userDictPath) {
  std::lock_guard<std::mutex> guard(lock);
  std::string dict = toUtf8(env, dictPath), hmm = toUtf8(env, hmmPath), user = toUtf8(env, userDictPath);
  // cppjieba aborts the process on a file it cannot open, so a missing dictionary fails here instead.
  if (!readable(dict) || !readable(hmm) || !readable(user)) return JNI_FALSE;
  segmenter.reset(new Segmenter(dict, hmm, user));
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_expo_modules_jieba_ExpoJiebaModule_nativeIsReady(JNIEnv*, jobject) {
  std::lock_guard<std::mutex> guard(lock);
  return segmenter ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobjectArray JNICALL Java_expo_modules_jieba_ExpoJiebaModule_nativeCut(
    JNIEnv* env, jobject, jstring text, jboolean hmm) {
  return cut(env, &Segmenter::mix, text, hmm);
}

JNIEXPORT jobjectArray JNICALL Java_expo_modules_jieba_ExpoJiebaModule_nativeCutForSearch(
    JNIEnv* env, jobject, jstring text, jboolean hmm) {
  return cut(env, &Segmenter::query, text, hmm);
}

JNIEXPORT jobjectArray JNICALL Java_expo_modules_jieba_ExpoJiebaModule_nativeTag(
    JNIEnv* env, jobject, jstring text) {
  std::vector<std::pair<std::string, std::string> > tagged;
  std::lock_guard<std::mutex> guard(lock);
  if (segmenter) segmenter->mix.Tag(toUtf8(env, text), tagged);
  jobjectArray array = env->NewObjectArray(tagged.size(), env->FindClass("[Ljava/lang/String;"), nullptr);
  for (size_t i = 0; i < tagged.size(); i++) {
    jobjectArray pair = toJava(env, std::vector<std::string>{tagged[i].first, tagged[i].second});
    env->SetObjectArrayElement(array, i, pair);
    env->DeleteLocalRef(pair);
  }
  return array;
}

JNIEXPORT jboolean JNICALL Java_expo_modules_jieba_ExpoJiebaModule_nativeAddWord(
    JNIEnv* env, jobject, jstring word, jint freq) {
  std::lock_guard<std::mutex> guard(lock);
  // A frequency of 0 gives the word cppjieba's default user-word weight.
  return segmenter && segmenter->trie.InsertUserWord(toUtf8(env, word), freq) ? JNI_TRUE : JNI_FALSE;
}

}  // extern "C"
