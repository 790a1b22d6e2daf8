/*
 * Stand-in for libZallatoMsgNet.so, the SS push transport behind com.zallato.gallery.MsgCenterNet
 * (the real wire protocol is not visible). It keeps one TCP connection to the push server named
 * by ConnectServer ("host:port"; of a list split by ',' or ';' the first one that answers) and
 * speaks its own plain protocol: one line per message, fields separated by tabs.
 *   to the server:   DEVICE <client id> <secret> <device name>
 *                    LOGIN <app id> <user id> <token>
 *                    LOGOUT <app id> <user id>
 *   from the server: SIGNED_IN <result>                      -> OnSignedInResult_Java
 *                    APP_LOGIN <app id> <user id> <result>   -> OnAppUserSignedIn_Java
 *                    APP_LOGOUT <app id> <user id>           -> OnAppUserLogout_Java
 *                    MSG <app id> <to> <from> <msg id> <content, rest of the line>
 *                                                            -> OnReceivePushMsg_Java
 *                    ERROR <code> <description>              -> OnError_Java
 * Content and descriptions are ASCII (the server sends JSON with backslash-u escapes). A failed
 * connect (after a 3 s pause, so the app's reconnect on error does not spin) or a lost
 * connection is reported through OnError_Java (1 connect failed, 2 connection lost); StopConnect
 * ends the connection quietly.
 */
#include <jni.h>
#include <netdb.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <unistd.h>

#define ERR_CONNECT 1
#define ERR_LOST 2
#define ERR_NOT_CONNECTED 3
#define RETRY_PAUSE_MS 3000

struct conn {
	int fd;
	int stopped;
	char *servers;
};

static JavaVM *jvm;
static jclass net;
static jmethodID on_error, on_signed_in, on_push_msg, on_app_signed_in, on_app_logout;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static struct conn *current;	/* the live connection, NULL when stopped */
static int client_id;
static char secret[256], device_name[256];

/* The class is taken from the instance: under Robolectric MsgCenterNet lives in a sandbox class loader. */
static void init(JNIEnv *env, jobject thiz)
{
	if (net == NULL) {
		(*env)->GetJavaVM(env, &jvm);
		net = (*env)->NewGlobalRef(env, (*env)->GetObjectClass(env, thiz));
		on_error = (*env)->GetStaticMethodID(env, net, "OnError_Java", "(ILjava/lang/String;)V");
		on_signed_in = (*env)->GetStaticMethodID(env, net, "OnSignedInResult_Java", "(I)V");
		on_push_msg = (*env)->GetStaticMethodID(env, net, "OnReceivePushMsg_Java", "(IIIILjava/lang/String;)V");
		on_app_signed_in = (*env)->GetStaticMethodID(env, net, "OnAppUserSignedIn_Java", "(III)V");
		on_app_logout = (*env)->GetStaticMethodID(env, net, "OnAppUserLogout_Java", "(II)V");
	}
}

static void check(JNIEnv *env)
{
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionDescribe(env);
		(*env)->ExceptionClear(env);
	}
}

static void report_error(JNIEnv *env, int code, const char *desc)
{
	jstring s = (*env)->NewStringUTF(env, desc);
	(*env)->CallStaticVoidMethod(env, net, on_error, code, s);
	check(env);
	(*env)->DeleteLocalRef(env, s);
}

/* Writes one line on connection c (NULL: the live one); 0 if it is not there. */
static int send_line(struct conn *c, const char *line)
{
	int ok = 0;
	pthread_mutex_lock(&lock);
	if (c == NULL)
		c = current;
	if (c != NULL && !c->stopped && c->fd >= 0) {
		size_t n = strlen(line), done = 0;
		ssize_t w = 0;
		while (done < n && (w = send(c->fd, line + done, n - done, MSG_NOSIGNAL)) > 0)
			done += w;
		ok = done == n;
	}
	pthread_mutex_unlock(&lock);
	return ok;
}

static int open_socket(char *servers)
{
	char *save, *item;
	for (item = strtok_r(servers, ",;", &save); item != NULL; item = strtok_r(NULL, ",;", &save)) {
		struct addrinfo hints, *res, *ai;
		char *colon = strrchr(item, ':');
		int fd = -1;
		while (*item == ' ')
			item++;
		if (colon == NULL)
			continue;
		*colon = 0;
		memset(&hints, 0, sizeof(hints));
		hints.ai_family = AF_UNSPEC;
		hints.ai_socktype = SOCK_STREAM;
		if (getaddrinfo(item, colon + 1, &hints, &res) != 0)
			continue;
		for (ai = res; ai != NULL && fd < 0; ai = ai->ai_next) {
			fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
			if (fd >= 0 && connect(fd, ai->ai_addr, ai->ai_addrlen) != 0) {
				close(fd);
				fd = -1;
			}
		}
		freeaddrinfo(res);
		if (fd >= 0)
			return fd;
	}
	return -1;
}

/* Splits line at tabs into at most max fields (the last one keeps the rest); returns the count. */
static int split(char *line, char **f, int max)
{
	int n = 0;
	f[n++] = line;
	while (n < max && (line = strchr(line, '\t')) != NULL) {
		*line++ = 0;
		f[n++] = line;
	}
	return n;
}

static void dispatch(JNIEnv *env, char *line)
{
	char *f[6];
	int n = split(line, f, 6);
	if (strcmp(f[0], "SIGNED_IN") == 0 && n >= 2) {
		(*env)->CallStaticVoidMethod(env, net, on_signed_in, atoi(f[1]));
	} else if (strcmp(f[0], "APP_LOGIN") == 0 && n >= 4) {
		(*env)->CallStaticVoidMethod(env, net, on_app_signed_in, atoi(f[1]), atoi(f[2]), atoi(f[3]));
	} else if (strcmp(f[0], "APP_LOGOUT") == 0 && n >= 3) {
		(*env)->CallStaticVoidMethod(env, net, on_app_logout, atoi(f[1]), atoi(f[2]));
	} else if (strcmp(f[0], "MSG") == 0 && n >= 6) {
		jstring s = (*env)->NewStringUTF(env, f[5]);
		(*env)->CallStaticVoidMethod(env, net, on_push_msg, atoi(f[1]), atoi(f[2]), atoi(f[3]), atoi(f[4]), s);
		(*env)->DeleteLocalRef(env, s);
	} else if (strcmp(f[0], "ERROR") == 0 && n >= 3) {
		report_error(env, atoi(f[1]), f[2]);
	}
	check(env);
}

/* Ends this connection; reports nothing if StopConnect ended it. */
static void finish(JNIEnv *env, struct conn *c, int code, const char *desc)
{
	int stopped;
	pthread_mutex_lock(&lock);
	stopped = c->stopped;
	if (current == c)
		current = NULL;
	if (c->fd >= 0)
		close(c->fd);
	pthread_mutex_unlock(&lock);
	if (!stopped)
		report_error(env, code, desc);
	free(c->servers);
	free(c);
}

static void *conn_thread(void *arg)
{
	struct conn *c = arg;
	JNIEnv *env;
	size_t cap = 4096, len = 0;
	char *buf = malloc(cap), *nl;
	char hello[600];
	ssize_t r;
	int fd, i;
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL);
	fd = open_socket(c->servers);
	pthread_mutex_lock(&lock);
	if (c->stopped && fd >= 0) {
		close(fd);
		fd = -1;
	}
	c->fd = fd;
	snprintf(hello, sizeof(hello), "DEVICE\t%d\t%s\t%s\n", client_id, secret, device_name);
	pthread_mutex_unlock(&lock);
	if (fd < 0) {
		for (i = 0; i < RETRY_PAUSE_MS / 100 && !c->stopped; i++)
			usleep(100 * 1000);
		finish(env, c, ERR_CONNECT, "cannot connect to the push server");
	} else {
		send_line(c, hello);
		while ((r = recv(fd, buf + len, cap - len - 1, 0)) > 0) {
			len += r;
			buf[len] = 0;
			while ((nl = strchr(buf, '\n')) != NULL) {
				*nl = 0;
				if (nl > buf && nl[-1] == '\r')
					nl[-1] = 0;
				dispatch(env, buf);
				len -= nl + 1 - buf;
				memmove(buf, nl + 1, len + 1);
			}
			if (len + 1 >= cap)
				buf = realloc(buf, cap *= 2);
		}
		finish(env, c, ERR_LOST, "connection to the push server lost");
	}
	free(buf);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

static void stop(void)
{
	pthread_mutex_lock(&lock);
	if (current != NULL) {
		current->stopped = 1;
		if (current->fd >= 0)
			shutdown(current->fd, SHUT_RDWR);
		current = NULL;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_MsgCenterNet_ConnectServer(JNIEnv *env, jobject thiz, jstring url)
{
	pthread_t t;
	struct conn *c = calloc(1, sizeof(*c));
	const char *s = (*env)->GetStringUTFChars(env, url, NULL);
	init(env, thiz);
	c->fd = -1;
	c->servers = strdup(s);
	(*env)->ReleaseStringUTFChars(env, url, s);
	stop();
	pthread_mutex_lock(&lock);
	current = c;
	pthread_mutex_unlock(&lock);
	if (pthread_create(&t, NULL, conn_thread, c) == 0) {
		pthread_detach(t);
	} else {
		stop();
		free(c->servers);
		free(c);
	}
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_MsgCenterNet_SetDeviceInfo(JNIEnv *env, jobject thiz, jint device_type, jstring device_id, jstring name)
{
	const char *id = (*env)->GetStringUTFChars(env, device_id, NULL);
	const char *n = (*env)->GetStringUTFChars(env, name, NULL);
	init(env, thiz);
	pthread_mutex_lock(&lock);
	client_id = device_type;
	snprintf(secret, sizeof(secret), "%s", id);
	snprintf(device_name, sizeof(device_name), "%s", n);
	for (char *p = device_name; *p; p++)
		if (*p == '\t' || *p == '\n' || *p == '\r')
			*p = ' ';
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseStringUTFChars(env, device_id, id);
	(*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_MsgCenterNet_StopConnect(JNIEnv *env, jobject thiz)
{
	init(env, thiz);
	stop();
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_MsgCenterNet_ReleaseNetwork(JNIEnv *env, jobject thiz)
{
	init(env, thiz);
	stop();
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_MsgCenterNet_SendAppLogin(JNIEnv *env, jobject thiz, jint app_id, jint user_id, jstring token)
{
	char line[600];
	const char *t = (*env)->GetStringUTFChars(env, token, NULL);
	init(env, thiz);
	snprintf(line, sizeof(line), "LOGIN\t%d\t%d\t%s\n", app_id, user_id, t);
	(*env)->ReleaseStringUTFChars(env, token, t);
	if (!send_line(NULL, line))
		report_error(env, ERR_NOT_CONNECTED, "not connected to the push server");
}

JNIEXPORT void JNICALL Java_com_zallato_gallery_MsgCenterNet_SendAppLogout(JNIEnv *env, jobject thiz, jint app_id, jint user_id)
{
	char line[64];
	init(env, thiz);
	snprintf(line, sizeof(line), "LOGOUT\t%d\t%d\n", app_id, user_id);
	if (!send_line(NULL, line))
		report_error(env, ERR_NOT_CONNECTED, "not connected to the push server");
}
