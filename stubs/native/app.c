/*
 * Stand-in for libapp.so, the native Qutu renderer behind com.zallato.gallery.NQutu.
 * It draws nothing; it keeps the play state and reports every change through the static
 * NQutu.OnPlayState_Java(int): 1 on StartPlay, 2/1 as PausePlay toggles, 0 on StopPlay, and 0
 * from a small thread once the play time has run out (the endframe of the qutime element of the
 * qutu XML at 25 frames a second, 10 s when the XML has none).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define STATUS_STOP 0
#define STATUS_PLAYING 1
#define STATUS_PAUSE 2
#define FPS 25
#define TICK_MS 100

static JavaVM *jvm;
static jclass nqutu;
static jmethodID on_play_state;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static int state = STATUS_STOP;
static int play_id;	/* bumped on every start and stop, so a stale play thread ends quietly */
static long elapsed_ms, duration_ms;

static void report(JNIEnv *env, int s)
{
	(*env)->CallStaticVoidMethod(env, nqutu, on_play_state, s);
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

/* The class is taken from the instance: under Robolectric NQutu lives in a sandbox class loader. */
static void init(JNIEnv *env, jobject thiz)
{
	if (nqutu == NULL) {
		(*env)->GetJavaVM(env, &jvm);
		nqutu = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
		on_play_state = (*env)->GetStaticMethodID(env, nqutu, "OnPlayState_Java", "(I)V");
	}
}

static long read_duration_ms(const char *path)
{
	long frames = 0;
	char buf[65536];
	FILE *f = fopen(path, "r");
	if (f != NULL) {
		size_t n = fread(buf, 1, sizeof(buf) - 1, f);
		buf[n] = 0;
		fclose(f);
		char *p = strstr(buf, "endframe=\"");
		if (p != NULL)
			frames = atol(p + 10);
	}
	return frames > 0 ? frames * 1000 / FPS : 10000;
}

static void *play_thread(void *arg)
{
	int id = (int) (long) arg;
	JNIEnv *env;
	(*jvm)->AttachCurrentThread(jvm, (void **) &env, NULL);
	for (;;) {
		usleep(TICK_MS * 1000);
		pthread_mutex_lock(&lock);
		if (id != play_id) {
			pthread_mutex_unlock(&lock);
			break;
		}
		if (state == STATUS_PLAYING)
			elapsed_ms += TICK_MS;
		if (elapsed_ms >= duration_ms) {
			state = STATUS_STOP;
			play_id++;
			pthread_mutex_unlock(&lock);
			report(env, STATUS_STOP);
			break;
		}
		pthread_mutex_unlock(&lock);
	}
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_NQutu_SetSurface(JNIEnv *env, jobject thiz, jobject surface)
{
	init(env, thiz);
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_NQutu_StartPlay(JNIEnv *env, jobject thiz, jstring path)
{
	pthread_t t;
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	long duration = read_duration_ms(p);
	(*env)->ReleaseStringUTFChars(env, path, p);
	init(env, thiz);
	pthread_mutex_lock(&lock);
	state = STATUS_PLAYING;
	elapsed_ms = 0;
	duration_ms = duration;
	int id = ++play_id;
	pthread_mutex_unlock(&lock);
	report(env, STATUS_PLAYING);
	if (pthread_create(&t, NULL, play_thread, (void *) (long) id) == 0)
		pthread_detach(t);
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_NQutu_PausePlay(JNIEnv *env, jobject thiz)
{
	int s;
	init(env, thiz);
	pthread_mutex_lock(&lock);
	if (state != STATUS_STOP)
		state = state == STATUS_PLAYING ? STATUS_PAUSE : STATUS_PLAYING;
	s = state;
	pthread_mutex_unlock(&lock);
	if (s != STATUS_STOP)
		report(env, s);
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_NQutu_StopPlay(JNIEnv *env, jobject thiz)
{
	init(env, thiz);
	pthread_mutex_lock(&lock);
	state = STATUS_STOP;
	play_id++;
	pthread_mutex_unlock(&lock);
	report(env, STATUS_STOP);
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_NQutu_SetPlayPos(JNIEnv *env, jobject thiz, jint secondTime)
{
	init(env, thiz);
	pthread_mutex_lock(&lock);
	elapsed_ms = secondTime * 1000L;
	pthread_mutex_unlock(&lock);
}
