/*
 * VISA stand-in: stands in for the VISA driver library (NI-VISA's libvisa.so / visa32.dll) that
 * jvisa.JVisaInstrument loads with JNA under the name "visa" (Linux) to reach the oscilloscope over USB.
 * It implements only the calls the binding makes: viOpenDefaultRM, viFindRsrc, viFindNext, viOpen, viClose,
 * viWrite, viRead.
 *
 * USB resources are taken from the environment variable VISA_STUB_RESOURCES, read at every call:
 *     VISA_STUB_RESOURCES="USB0::0x5345::0x1234::456789::INSTR=8866;USB0::0x5656::0x08A7::200285::INSTR=8867"
 * Each resource name is mapped to a TCP port on 127.0.0.1 where the device stand-in (stubs.scope.ScopeStandIn)
 * listens. A resource is "plugged in" (listed by viFindRsrc, openable by viOpen) while that port accepts a
 * connection. viWrite/viRead pass the bytes through the connection. viRead ends a message like USBTMC's END:
 * when a definite-length block "#N<len><len bytes>" is complete, when the data ends with '\n' and nothing
 * more is pending, or when the data stops for IDLE_MS; it returns VI_ERROR_TMO after TIMEOUT_MS of silence.
 *
 * Build (Linux, from the project root):
 *     mkdir -p stubs/visa/build && gcc -shared -fPIC -O2 -Wall -o stubs/visa/build/libvisa.so stubs/visa/visa.c -lpthread
 * and let JNA find it with -Djna.library.path=stubs/visa/build.
 */
#include <arpa/inet.h>
#include <ctype.h>
#include <errno.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <poll.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <time.h>
#include <unistd.h>

typedef int32_t ViStatus;
typedef uint32_t ViUInt32;
typedef ViUInt32 ViObject;
typedef ViObject ViSession;
typedef ViObject ViFindList;
typedef ViUInt32 ViAccessMode;
typedef char ViChar;

#define VI_SUCCESS             ((ViStatus)0)
#define VI_SUCCESS_MAX_CNT     ((ViStatus)0x3FFF0006)
#define VI_WARN_NULL_OBJECT    ((ViStatus)0x3FFF0082)
#define VI_ERROR_SYSTEM_ERROR  ((ViStatus)0xBFFF0000)
#define VI_ERROR_INV_OBJECT    ((ViStatus)0xBFFF000E)
#define VI_ERROR_INV_EXPR      ((ViStatus)0xBFFF0010)
#define VI_ERROR_RSRC_NFOUND   ((ViStatus)0xBFFF0011)
#define VI_ERROR_TMO           ((ViStatus)0xBFFF0015)
#define VI_ERROR_IO            ((ViStatus)0xBFFF003E)
#define VI_ERROR_CONN_LOST     ((ViStatus)0xBFFF00A6)
#define VI_FIND_BUFLEN 256

#define ENV_NAME "VISA_STUB_RESOURCES"
#define TIMEOUT_MS 2000   /* VI_ATTR_TMO_VALUE default */
#define IDLE_MS 50        /* a pause this long ends a reply that has no terminator */
#define SESSION_BASE 0x1000

enum kind { FREE = 0, RM, INSTR, FIND };

struct session {
	enum kind kind;
	ViSession parent;
	int fd;
	char **names;
	int count, next;
};

static struct session **sessions; /* each session allocated on its own, so pointers stay valid */
static int nsessions;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- sessions ---- */

static ViSession session_new(enum kind kind, ViSession parent)
{
	int i;
	struct session *s = calloc(1, sizeof *s);
	if (!s)
		return 0;
	s->kind = kind;
	s->parent = parent;
	s->fd = -1;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nsessions && sessions[i]; i++)
		;
	if (i == nsessions) {
		int n = nsessions ? nsessions * 2 : 16;
		struct session **t = realloc(sessions, n * sizeof *t);
		if (!t) {
			pthread_mutex_unlock(&lock);
			free(s);
			return 0;
		}
		memset(t + nsessions, 0, (n - nsessions) * sizeof *t);
		sessions = t;
		nsessions = n;
	}
	sessions[i] = s;
	pthread_mutex_unlock(&lock);
	return SESSION_BASE + i;
}

/* The session vi if it is of the given kind, else NULL. */
static struct session *session_get(ViSession vi, enum kind kind)
{
	struct session *s = NULL;
	pthread_mutex_lock(&lock);
	if (vi >= SESSION_BASE && vi < SESSION_BASE + (ViUInt32)nsessions && sessions[vi - SESSION_BASE]
			&& sessions[vi - SESSION_BASE]->kind == kind)
		s = sessions[vi - SESSION_BASE];
	pthread_mutex_unlock(&lock);
	return s;
}

/* Closes the session vi and, for a resource manager, every session it opened. */
static void session_close(ViSession vi)
{
	int i;
	pthread_mutex_lock(&lock);
	for (i = 0; i < nsessions; i++) {
		struct session *s = sessions[i];
		if (s && ((ViSession)(SESSION_BASE + i) == vi || (s->kind != RM && s->parent == vi))) {
			int k;
			if (s->fd >= 0)
				close(s->fd);
			for (k = 0; k < s->count; k++)
				free(s->names[k]);
			free(s->names);
			free(s);
			sessions[i] = NULL;
		}
	}
	pthread_mutex_unlock(&lock);
}

/* ---- resource table (VISA_STUB_RESOURCES) ---- */

/* Port of the resource called name (case-insensitive), or 0 when it is not in the table. */
static int resource_port(const char *name)
{
	const char *env = getenv(ENV_NAME);
	char *copy, *entry, *save = NULL;
	int port = 0;
	if (!env || !name)
		return 0;
	copy = strdup(env);
	for (entry = strtok_r(copy, ";", &save); entry && !port; entry = strtok_r(NULL, ";", &save)) {
		char *eq = strrchr(entry, '=');
		while (*entry == ' ')
			entry++;
		if (eq && (size_t)(eq - entry) == strlen(name) && strncasecmp(entry, name, eq - entry) == 0)
			port = atoi(eq + 1);
	}
	free(copy);
	return port > 0 && port < 65536 ? port : 0;
}

/* Connects to 127.0.0.1:port; the socket, or -1. */
static int connect_port(int port)
{
	struct sockaddr_in addr;
	int one = 1;
	int fd = socket(AF_INET, SOCK_STREAM, 0);
	if (fd < 0)
		return -1;
	memset(&addr, 0, sizeof addr);
	addr.sin_family = AF_INET;
	addr.sin_port = htons(port);
	addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
	if (connect(fd, (struct sockaddr *)&addr, sizeof addr) < 0) {
		close(fd);
		return -1;
	}
	setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
	return fd;
}

/* ---- VISA regular expressions: ? [list] [^list] \c, each atom optionally followed by * or +; alternatives
 * separated by |. Matching is case-insensitive and covers the whole name. ---- */

/* Length of the atom at re, or -1 when it is malformed. */
static int atom_len(const char *re)
{
	const char *p;
	if (*re == '\\')
		return re[1] ? 2 : -1;
	if (*re == '*' || *re == '+' || *re == '(' || *re == ')')
		return -1;
	if (*re != '[')
		return 1;
	p = re + 1;
	if (*p == '^')
		p++;
	if (*p == ']')
		p++;
	while (*p && *p != ']')
		p++;
	return *p ? (int)(p - re + 1) : -1;
}

static int atom_match(const char *re, int len, char c)
{
	int neg = 0, in = 0;
	const char *p, *end = re + len - 1;
	char lc = (char)tolower((unsigned char)c);
	if (*re == '?')
		return 1;
	if (*re == '\\')
		return tolower((unsigned char)re[1]) == lc;
	if (*re != '[')
		return tolower((unsigned char)*re) == lc;
	p = re + 1;
	if (*p == '^') {
		neg = 1;
		p++;
	}
	for (; p < end; p++) {
		if (p + 2 < end && p[1] == '-') {
			if (lc >= tolower((unsigned char)p[0]) && lc <= tolower((unsigned char)p[2]))
				in = 1;
			p += 2;
		} else if (tolower((unsigned char)*p) == lc) {
			in = 1;
		}
	}
	return in != neg;
}

/* 1 match, 0 no match, -1 malformed; re ends at reend. */
static int match_here(const char *re, const char *reend, const char *s)
{
	int len;
	char q;
	if (re == reend)
		return *s == '\0';
	len = atom_len(re);
	if (len < 0 || re + len > reend)
		return -1;
	q = re + len < reend ? re[len] : '\0';
	if (q == '*' || q == '+') {
		const char *t = s, *p;
		if (q == '+') {
			if (!*t || !atom_match(re, len, *t))
				return match_here(re + len + 1, reend, "") < 0 ? -1 : 0;
			t++;
		}
		for (p = t; *p && atom_match(re, len, *p); p++)
			;
		for (; p >= t; p--) {
			int r = match_here(re + len + 1, reend, p);
			if (r)
				return r;
		}
		return 0;
	}
	if (!*s || !atom_match(re, len, *s))
		return match_here(re + len, reend, "") < 0 ? -1 : 0;
	return match_here(re + len, reend, s + 1);
}

static int expr_match(const char *expr, const char *name)
{
	const char *start = expr, *p = expr;
	int found = 0;
	for (;;) {
		if (*p == '\\' && p[1]) {
			p += 2;
			continue;
		}
		if (*p == '[') {
			int len = atom_len(p);
			if (len < 0)
				return -1;
			p += len;
			continue;
		}
		if (*p == '|' || *p == '\0') {
			int r = match_here(start, p, name);
			if (r < 0)
				return -1;
			found |= r;
			if (*p == '\0')
				return found;
			start = ++p;
			continue;
		}
		p++;
	}
}

/* ---- VISA calls ---- */

ViStatus viOpenDefaultRM(ViSession *vi)
{
	ViSession s;
	if (!vi)
		return VI_ERROR_INV_OBJECT;
	s = session_new(RM, 0);
	*vi = s;
	return s ? VI_SUCCESS : VI_ERROR_SYSTEM_ERROR;
}

ViStatus viFindRsrc(ViSession sesn, const char *expr, ViFindList *vi, ViUInt32 *retCnt, ViChar desc[])
{
	const char *env = getenv(ENV_NAME);
	char *copy, *entry, *save = NULL;
	char **names = NULL;
	int count = 0;
	ViSession list;
	struct session *s;
	if (vi)
		*vi = 0;
	if (retCnt)
		*retCnt = 0;
	if (!session_get(sesn, RM))
		return VI_ERROR_INV_OBJECT;
	if (!expr || expr_match(expr, "") < 0)
		return VI_ERROR_INV_EXPR;
	copy = strdup(env ? env : "");
	for (entry = strtok_r(copy, ";", &save); entry; entry = strtok_r(NULL, ";", &save)) {
		char *eq = strrchr(entry, '=');
		int fd;
		while (*entry == ' ')
			entry++;
		if (!eq || eq == entry)
			continue;
		*eq = '\0';
		if (expr_match(expr, entry) != 1)
			continue;
		/* listed only while the device stand-in accepts a connection, as a USB device while plugged in */
		fd = connect_port(resource_port(entry));
		if (fd < 0)
			continue;
		close(fd);
		names = realloc(names, (count + 1) * sizeof *names);
		names[count++] = strdup(entry);
	}
	free(copy);
	if (count == 0)
		return VI_ERROR_RSRC_NFOUND;
	list = session_new(FIND, sesn);
	if (!list) {
		while (count)
			free(names[--count]);
		free(names);
		return VI_ERROR_SYSTEM_ERROR;
	}
	s = session_get(list, FIND);
	s->names = names;
	s->count = count;
	s->next = 1;
	if (desc) {
		strncpy(desc, names[0], VI_FIND_BUFLEN - 1);
		desc[VI_FIND_BUFLEN - 1] = '\0';
	}
	if (retCnt)
		*retCnt = count;
	if (vi)
		*vi = list;
	else
		session_close(list);
	return VI_SUCCESS;
}

ViStatus viFindNext(ViFindList vi, ViChar desc[])
{
	struct session *s = session_get(vi, FIND);
	if (!s)
		return VI_ERROR_INV_OBJECT;
	if (s->next >= s->count)
		return VI_ERROR_RSRC_NFOUND;
	if (desc) {
		strncpy(desc, s->names[s->next], VI_FIND_BUFLEN - 1);
		desc[VI_FIND_BUFLEN - 1] = '\0';
	}
	s->next++;
	return VI_SUCCESS;
}

ViStatus viOpen(ViSession sesn, const char *name, ViAccessMode mode, ViUInt32 timeout, ViSession *vi)
{
	int port, fd;
	ViSession s;
	(void)mode;
	(void)timeout;
	if (vi)
		*vi = 0;
	if (!session_get(sesn, RM) || !vi)
		return VI_ERROR_INV_OBJECT;
	port = resource_port(name);
	if (!port || (fd = connect_port(port)) < 0)
		return VI_ERROR_RSRC_NFOUND;
	s = session_new(INSTR, sesn);
	if (!s) {
		close(fd);
		return VI_ERROR_SYSTEM_ERROR;
	}
	session_get(s, INSTR)->fd = fd;
	*vi = s;
	return VI_SUCCESS;
}

ViStatus viClose(ViObject vi)
{
	if (vi == 0)
		return VI_WARN_NULL_OBJECT;
	if (!session_get(vi, INSTR) && !session_get(vi, FIND) && !session_get(vi, RM))
		return VI_ERROR_INV_OBJECT;
	session_close(vi);
	return VI_SUCCESS;
}

ViStatus viWrite(ViSession vi, const unsigned char *buf, ViUInt32 cnt, ViUInt32 *retCnt)
{
	struct session *s = session_get(vi, INSTR);
	ViUInt32 done = 0;
	if (retCnt)
		*retCnt = 0;
	if (!s)
		return VI_ERROR_INV_OBJECT;
	while (done < cnt) {
		ssize_t n = send(s->fd, buf + done, cnt - done, MSG_NOSIGNAL);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0) {
			if (retCnt)
				*retCnt = done;
			return errno == EPIPE || errno == ECONNRESET ? VI_ERROR_CONN_LOST : VI_ERROR_IO;
		}
		done += n;
	}
	if (retCnt)
		*retCnt = done;
	return VI_SUCCESS;
}

/* Bytes still expected for the block at buf (got bytes so far): >0 more, 0 complete, -1 not a definite block. */
static long block_missing(const unsigned char *buf, ViUInt32 got)
{
	int digits;
	long len = 0;
	ViUInt32 i;
	if (got < 2 || buf[0] != '#' || buf[1] < '1' || buf[1] > '9')
		return got == 1 && buf[0] == '#' ? 1 : -1;
	digits = buf[1] - '0';
	if (got < (ViUInt32)(2 + digits))
		return 2 + digits - got;
	for (i = 2; i < (ViUInt32)(2 + digits); i++) {
		if (buf[i] < '0' || buf[i] > '9')
			return -1;
		len = len * 10 + (buf[i] - '0');
	}
	return len + 2 + digits > (long)got ? len + 2 + digits - (long)got : 0;
}

static long now_ms(void)
{
	struct timespec ts;
	clock_gettime(CLOCK_MONOTONIC, &ts);
	return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

ViStatus viRead(ViSession vi, unsigned char *buf, ViUInt32 cnt, ViUInt32 *retCnt)
{
	struct session *s = session_get(vi, INSTR);
	ViUInt32 got = 0;
	long deadline = now_ms() + TIMEOUT_MS;
	ViStatus status;
	if (retCnt)
		*retCnt = 0;
	if (!s)
		return VI_ERROR_INV_OBJECT;
	for (;;) {
		struct pollfd pfd = { s->fd, POLLIN, 0 };
		long missing = got ? block_missing(buf, got) : 1;
		long left = deadline - now_ms();
		int wait, r;
		ssize_t n;
		if (got == cnt) {
			status = VI_SUCCESS_MAX_CNT;
			break;
		}
		if (missing == 0) {
			status = VI_SUCCESS;
			break;
		}
		if (left < 0)
			left = 0;
		if (missing > 0)
			wait = (int)left;          /* nothing yet, or an unfinished block */
		else if (buf[got - 1] == '\n')
			wait = 0;                  /* terminated: take only what is already pending */
		else
			wait = IDLE_MS < left ? IDLE_MS : (int)left;
		r = poll(&pfd, 1, wait);
		if (r < 0 && errno == EINTR)
			continue;
		if (r < 0) {
			status = VI_ERROR_IO;
			break;
		}
		if (r == 0) {
			status = missing < 0 ? VI_SUCCESS : VI_ERROR_TMO;
			break;
		}
		n = recv(s->fd, buf + got, cnt - got, 0);
		if (n < 0 && errno == EINTR)
			continue;
		if (n <= 0) {
			status = n == 0 && got > 0 && missing < 0 ? VI_SUCCESS : n == 0 ? VI_ERROR_CONN_LOST : VI_ERROR_IO;
			break;
		}
		got += n;
		deadline = now_ms() + TIMEOUT_MS;
	}
	if (retCnt)
		*retCnt = got;
	return status;
}
