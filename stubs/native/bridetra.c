/*
 * Stand-in for the BrideTra OCR engine (libBrideTra.so, not served by any registry): implements
 * com.bridetra.Native by handing the recognition on to libtesseract's C API. Language codes map
 * to tesseract languages; words and text lines with their rectangles (left, top, right, bottom)
 * come from tesseract's result iterator. 1 means success.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <tesseract/capi.h>

static TessBaseAPI *api;
static int ready, current;
static jobjectArray words, lines;
static jintArray wordRects, lineRects;

static const char *LANGS[] = {
    NULL, "chi_sim+eng", "chi_sim", "jpn", "kor", "rus", "eng", "fra", "deu", "ita", "por", "spa",
    "afr", "sqi", "aze", "eus", "bos", "bul", "cat", "ceb", "hrv", "ces", "dan", "nld", "est", NULL,
    "fin", "glg", NULL, NULL, "hun", "isl", "ind", "gle", NULL, NULL, "kaz", "kir", "lat", "lav",
    "lit", "ltz", "msa", "mlt", "mri", "mkd", "mon", "nor", "pol", "que", "ron", NULL, "srp_latn",
    "srp", "slv", NULL, "swa", "swe", "slk", "tgl", "tgk", "tat", "tur", NULL, "uzb", "uzb_cyrl",
    "ukr", "cym", NULL, NULL, NULL};

static void clearResults(JNIEnv *env) {
    jobject *refs[] = {(jobject *)&words, (jobject *)&lines, (jobject *)&wordRects, (jobject *)&lineRects};
    for (int i = 0; i < 4; i++) {
        if (*refs[i]) (*env)->DeleteGlobalRef(env, *refs[i]);
        *refs[i] = NULL;
    }
}

JNIEXPORT jint JNICALL Java_com_bridetra_Native_openOcrEngine(JNIEnv *env, jclass cls, jstring data) {
    if (!api) api = TessBaseAPICreate();
    return api ? 1 : 0;
}

JNIEXPORT jint JNICALL Java_com_bridetra_Native_closeOcrEngine(JNIEnv *env, jclass cls) {
    clearResults(env);
    if (api) {
        TessBaseAPIEnd(api);
        TessBaseAPIDelete(api);
        api = NULL;
    }
    ready = 0;
    return 1;
}

JNIEXPORT jint JNICALL Java_com_bridetra_Native_setOcrLanguage(JNIEnv *env, jclass cls, jint language) {
    if (ready && language == current) return 1;
    ready = 0;
    current = language;
    if (!api || language < 0 || language >= (jint)(sizeof(LANGS) / sizeof(LANGS[0])) || !LANGS[language]) return 0;
    ready = TessBaseAPIInit3(api, NULL, LANGS[language]) == 0;
    return ready;
}

/* Collects the text and box of every element at one level: a String[] and a flat int[]. */
static void collect(JNIEnv *env, TessResultIterator *it, TessPageIteratorLevel level, jobjectArray *texts, jintArray *rects) {
    TessPageIterator *page = TessResultIteratorGetPageIterator(it);
    int n = 0, cap = 16;
    char **strs = malloc(cap * sizeof(char *));
    jint *boxes = malloc(cap * 4 * sizeof(jint));
    TessPageIteratorBegin(page);
    do {
        char *text = TessResultIteratorGetUTF8Text(it, level);
        if (!text) continue;
        size_t len = strlen(text);
        while (len > 0 && (text[len - 1] == '\n' || text[len - 1] == ' ')) text[--len] = 0;
        if (len == 0) { TessDeleteText(text); continue; }
        if (n == cap) {
            cap *= 2;
            strs = realloc(strs, cap * sizeof(char *));
            boxes = realloc(boxes, cap * 4 * sizeof(jint));
        }
        int l, t, r, b;
        TessPageIteratorBoundingBox(page, level, &l, &t, &r, &b);
        boxes[n * 4] = l; boxes[n * 4 + 1] = t; boxes[n * 4 + 2] = r; boxes[n * 4 + 3] = b;
        /* A word keeps its separator from the one before: a space, or a line break at a new line. */
        if (level == RIL_WORD && n > 0) {
            char *joined = malloc(len + 2);
            joined[0] = TessPageIteratorIsAtBeginningOf(page, RIL_TEXTLINE) ? '\n' : ' ';
            memcpy(joined + 1, text, len + 1);
            TessDeleteText(text);
            strs[n++] = joined;
        } else {
            char *copy = strdup(text);
            TessDeleteText(text);
            strs[n++] = copy;
        }
    } while (TessResultIteratorNext(it, level));
    jobjectArray arr = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n; i++) {
        jstring s = (*env)->NewStringUTF(env, strs[i]);
        (*env)->SetObjectArrayElement(env, arr, i, s);
        (*env)->DeleteLocalRef(env, s);
        free(strs[i]);
    }
    jintArray ints = (*env)->NewIntArray(env, n * 4);
    (*env)->SetIntArrayRegion(env, ints, 0, n * 4, boxes);
    free(strs);
    free(boxes);
    *texts = (*env)->NewGlobalRef(env, arr);
    *rects = (*env)->NewGlobalRef(env, ints);
}

JNIEXPORT jint JNICALL Java_com_bridetra_Native_recognizeImage(JNIEnv *env, jclass cls, jintArray data, jint width, jint height) {
    if (!api || !ready) return 0;
    if (width <= 0 || height <= 0 || (*env)->GetArrayLength(env, data) < width * height) return -1;
    jint *pix = (*env)->GetIntArrayElements(env, data, NULL);
    unsigned char *rgba = malloc((size_t)width * height * 4);
    for (long i = 0; i < (long)width * height; i++) {
        unsigned int p = (unsigned int)pix[i];
        rgba[i * 4] = p >> 16; rgba[i * 4 + 1] = p >> 8; rgba[i * 4 + 2] = p; rgba[i * 4 + 3] = p >> 24;
    }
    (*env)->ReleaseIntArrayElements(env, data, pix, JNI_ABORT);
    clearResults(env);
    TessBaseAPISetImage(api, rgba, width, height, 4, width * 4);
    int rc = TessBaseAPIRecognize(api, NULL);
    free(rgba);
    if (rc != 0) return -2;
    TessResultIterator *it = TessBaseAPIGetIterator(api);
    if (it) {
        collect(env, it, RIL_WORD, &words, &wordRects);
        collect(env, it, RIL_TEXTLINE, &lines, &lineRects);
        TessResultIteratorDelete(it);
    } else {
        jclass str = (*env)->FindClass(env, "java/lang/String");
        words = (*env)->NewGlobalRef(env, (*env)->NewObjectArray(env, 0, str, NULL));
        lines = (*env)->NewGlobalRef(env, (*env)->NewObjectArray(env, 0, str, NULL));
        wordRects = (*env)->NewGlobalRef(env, (*env)->NewIntArray(env, 0));
        lineRects = (*env)->NewGlobalRef(env, (*env)->NewIntArray(env, 0));
    }
    return 1;
}

JNIEXPORT jintArray JNICALL Java_com_bridetra_Native_getWholeWordRect(JNIEnv *env, jclass cls) { return wordRects; }
JNIEXPORT jobjectArray JNICALL Java_com_bridetra_Native_getWholeWordResult(JNIEnv *env, jclass cls) { return words; }
JNIEXPORT jintArray JNICALL Java_com_bridetra_Native_getWholeTextLineRect(JNIEnv *env, jclass cls) { return lineRects; }
JNIEXPORT jobjectArray JNICALL Java_com_bridetra_Native_getWholeTextLineResult(JNIEnv *env, jclass cls) { return lines; }
