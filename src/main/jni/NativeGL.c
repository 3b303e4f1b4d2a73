/*
 * NativeGL: the native methods of GLHelper, GLTextures, GLImages, GLMeshes and Three.
 * The math, collision, unproject and animation-length functions are computed for real: game logic reads them.
 * The drawing functions are a stand-in for the renderer: they keep their data and issue plain GLES 1.x calls
 * only (client-side arrays, no skinning, no sorting, no VBOs).
 * Conventions: matrices float[16] in GL column-major memory, quaternions (w,x,y,z), angles in radians,
 * colours (alpha, red, green, blue), index arrays unsigned 16-bit. Handles are pointers (never 0).
 */
#include <jni.h>
#include <GLES/gl.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(ret, cls, name) JNIEXPORT ret JNICALL Java_net_rennedor_##cls##_##name
#define GH(ret, name) FN(ret, opengl_GLHelper, name)
#define GM(ret, name) FN(ret, opengl_GLMeshes, name)
#define GI(ret, name) FN(ret, opengl_GLImages, name)
#define TH(ret, name) FN(ret, three_Three, name)
#define P(type, h) ((type *)(intptr_t)(h))
#define H(p) ((jlong)(intptr_t)(p))
/* appends one element to a growing array (capacity doubles at powers of two) and returns its address */
#define PUSH(a, n) ((a) = grow((a), (n), sizeof *(a)), &(a)[(n)++])
#define EPS 1e-3f

typedef unsigned short u16;

static void *grow(void *p, int n, size_t sz) { return (n & (n - 1)) ? p : realloc(p, (n ? 2 * n : 1) * sz); }

static char *str(JNIEnv *env, jstring s)
{
	const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
	char *r = strdup(c ? c : "");
	if (c) (*env)->ReleaseStringUTFChars(env, s, c);
	return r;
}

static void getf(JNIEnv *env, jfloatArray a, float *o, int n)
{
	int l = a ? (*env)->GetArrayLength(env, a) : 0;
	if (l > 0) (*env)->GetFloatArrayRegion(env, a, 0, l < n ? l : n, o);
}

static void putf(JNIEnv *env, jfloatArray a, const float *v, int n) { if (a) (*env)->SetFloatArrayRegion(env, a, 0, n, v); }

static float *dupf(JNIEnv *env, jfloatArray a, int *n)
{
	float *p;
	*n = a ? (*env)->GetArrayLength(env, a) : 0;
	p = malloc((*n + 1) * sizeof(float));
	if (*n) (*env)->GetFloatArrayRegion(env, a, 0, *n, p);
	return p;
}

/* appends a short[] to *p and returns its length */
static int adds(JNIEnv *env, jshortArray a, u16 **p, int *n)
{
	int l = a ? (*env)->GetArrayLength(env, a) : 0;
	*p = realloc(*p, (*n + l + 1) * sizeof(u16));
	if (l) (*env)->GetShortArrayRegion(env, a, 0, l, (jshort *)(*p + *n));
	*n += l;
	return l;
}

/* ---------------------------------------------------------------- math */

static float dot3(const float *a, const float *b) { return a[0] * b[0] + a[1] * b[1] + a[2] * b[2]; }
static void sub3(float *r, const float *a, const float *b) { for (int i = 0; i < 3; i++) r[i] = a[i] - b[i]; }

static void cross3(float *r, const float *a, const float *b)
{
	float t[3] = { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	memcpy(r, t, sizeof t);
}

/* normalizes in place; a zero vector stays unchanged */
static float norm3(float *v)
{
	float l = sqrtf(dot3(v, v));
	if (l > 0) for (int i = 0; i < 3; i++) v[i] /= l;
	return l;
}

static void ident(float *m) { memset(m, 0, 16 * sizeof(float)); m[0] = m[5] = m[10] = m[15] = 1; }

/* r[i*4+j] = sum a[i*4+k] * b[k*4+j]: row-major a x b, i.e. column-major b.a ("a, then b"); alias-safe */
static void mm(float *r, const float *a, const float *b)
{
	float t[16];
	for (int i = 0; i < 4; i++)
		for (int j = 0; j < 4; j++)
			t[i * 4 + j] = a[i * 4] * b[j] + a[i * 4 + 1] * b[4 + j] + a[i * 4 + 2] * b[8 + j] + a[i * 4 + 3] * b[12 + j];
	memcpy(r, t, sizeof t);
}

/* rotation matrix R(q) (column-major, the glRotatef matrix for an axis-angle quaternion) */
static void q2m(float *m, const float *q)
{
	float w = q[0], x = q[1], y = q[2], z = q[3], s = w * w + x * x + y * y + z * z, k = s > 0 ? 2 / s : 0;
	ident(m);
	m[0] = 1 - k * (y * y + z * z); m[4] = k * (x * y - w * z); m[8] = k * (x * z + w * y);
	m[1] = k * (x * y + w * z); m[5] = 1 - k * (x * x + z * z); m[9] = k * (y * z - w * x);
	m[2] = k * (x * z - w * y); m[6] = k * (y * z + w * x); m[10] = 1 - k * (x * x + y * y);
}

/* quaternion of a pure rotation matrix (column-major) */
static void m2q(float *q, const float *m)
{
	float t = m[0] + m[5] + m[10], s;
	if (t > 0) { s = sqrtf(t + 1) * 2; q[0] = s / 4; q[1] = (m[6] - m[9]) / s; q[2] = (m[8] - m[2]) / s; q[3] = (m[1] - m[4]) / s; }
	else if (m[0] > m[5] && m[0] > m[10]) { s = sqrtf(1 + m[0] - m[5] - m[10]) * 2; q[0] = (m[6] - m[9]) / s; q[1] = s / 4; q[2] = (m[4] + m[1]) / s; q[3] = (m[8] + m[2]) / s; }
	else if (m[5] > m[10]) { s = sqrtf(1 + m[5] - m[0] - m[10]) * 2; q[0] = (m[8] - m[2]) / s; q[1] = (m[4] + m[1]) / s; q[2] = s / 4; q[3] = (m[9] + m[6]) / s; }
	else { s = sqrtf(1 + m[10] - m[0] - m[5]) * 2; q[0] = (m[1] - m[4]) / s; q[1] = (m[8] + m[2]) / s; q[2] = (m[9] + m[6]) / s; q[3] = s / 4; }
}

/* Hamilton product p (x) q: apply q, then p */
static void qmul(float *r, const float *p, const float *q)
{
	float t[4] = {
		p[0] * q[0] - p[1] * q[1] - p[2] * q[2] - p[3] * q[3],
		p[0] * q[1] + p[1] * q[0] + p[2] * q[3] - p[3] * q[2],
		p[0] * q[2] - p[1] * q[3] + p[2] * q[0] + p[3] * q[1],
		p[0] * q[3] + p[1] * q[2] - p[2] * q[1] + p[3] * q[0] };
	memcpy(r, t, sizeof t);
}

static void slerp(float *r, const float *a, const float *b, float t)
{
	float d = a[0] * b[0] + a[1] * b[1] + a[2] * b[2] + a[3] * b[3], sg = d < 0 ? -1 : 1, s0 = 1 - t, s1 = t, o[4], l;
	d *= sg;
	if (d < 0.9995f) {
		float th = acosf(d), sn = sinf(th);
		s0 = sinf((1 - t) * th) / sn;
		s1 = sinf(t * th) / sn;
	}
	for (int i = 0; i < 4; i++) o[i] = s0 * a[i] + s1 * sg * b[i];
	l = sqrtf(o[0] * o[0] + o[1] * o[1] + o[2] * o[2] + o[3] * o[3]);
	for (int i = 0; i < 4; i++) r[i] = l > 0 ? o[i] / l : o[i];
}

/* axis-angle quaternion; the axis is normalized (a zero axis gives the identity rotation) */
static void axisq(float *q, const float *axis, float angle)
{
	float n[3] = { axis[0], axis[1], axis[2] }, s = sinf(angle / 2);
	norm3(n);
	q[0] = cosf(angle / 2); q[1] = n[0] * s; q[2] = n[1] * s; q[3] = n[2] * s;
}

/* 4x4 inverse by Gauss-Jordan (layout-agnostic); 0 when singular */
static int inv4(float *o, const float *m)
{
	double a[4][8];
	for (int i = 0; i < 4; i++)
		for (int j = 0; j < 4; j++) { a[i][j] = m[i * 4 + j]; a[i][4 + j] = i == j; }
	for (int c = 0; c < 4; c++) {
		int p = c;
		for (int r = c + 1; r < 4; r++) if (fabs(a[r][c]) > fabs(a[p][c])) p = r;
		if (fabs(a[p][c]) < 1e-30) return 0;
		for (int j = 0; j < 8; j++) { double t = a[c][j]; a[c][j] = a[p][j]; a[p][j] = t; }
		for (int j = 7; j >= c; j--) a[c][j] /= a[c][c];
		for (int r = 0; r < 4; r++)
			if (r != c) for (int j = 7; j >= c; j--) a[r][j] -= a[r][c] * a[c][j];
	}
	for (int i = 0; i < 4; i++)
		for (int j = 0; j < 4; j++) o[i * 4 + j] = (float)a[i][4 + j];
	return 1;
}

/* ---------------------------------------------------------------- shared GL state */

typedef struct { char *key; int id, src, dst; } Tex;
static Tex *texs;
static int ntex;
static GLint bound = -1;            /* texture currently bound, -1 = unknown */
static float projM[16] = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 }, viewM[16] = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 };

static Tex *texFind(const char *key, int add)
{
	Tex *t;
	for (int i = 0; i < ntex; i++) if (!strcmp(texs[i].key, key)) return &texs[i];
	if (!add) return NULL;
	t = PUSH(texs, ntex);
	t->key = strdup(key); t->id = 0; t->src = GL_SRC_ALPHA; t->dst = GL_ONE_MINUS_SRC_ALPHA;
	return t;
}

static void bind(GLuint id) { if ((GLint)id != bound) { glBindTexture(GL_TEXTURE_2D, id); bound = id; } }

/* enables and binds the texture registered under key with its blend; untextured when unknown or "" */
static int useTex(const char *key)
{
	Tex *t = key && *key ? texFind(key, 0) : NULL;
	if (t && t->id) { glEnable(GL_TEXTURE_2D); bind(t->id); glBlendFunc(t->src, t->dst); return 1; }
	glDisable(GL_TEXTURE_2D);
	glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);
	return 0;
}

/* restores the client state Java expects: only VERTEX_ARRAY on, texturing and lighting off */
static void endDraw(void)
{
	glDisableClientState(GL_NORMAL_ARRAY); glDisableClientState(GL_COLOR_ARRAY); glDisableClientState(GL_TEXTURE_COORD_ARRAY);
	glDisable(GL_TEXTURE_2D); glDisable(GL_LIGHTING); glColor4f(1, 1, 1, 1);
}

FN(void, opengl_GLTextures, nativeSetTexture)(JNIEnv *env, jclass c, jstring key, jint id, jint src, jint dst)
{
	char *k = str(env, key);
	Tex *t = texFind(k, 1);
	t->id = id; t->src = src; t->dst = dst;
	free(k);
}

FN(void, opengl_GLTextures, nativeSetBlendFunc)(JNIEnv *env, jclass c, jstring key, jint src, jint dst)
{
	char *k = str(env, key);
	Tex *t = texFind(k, 1);
	t->src = src; t->dst = dst;
	free(k);
}

FN(void, opengl_GLTextures, nativeRemoveTextureId)(JNIEnv *env, jclass c, jstring key)
{
	char *k = str(env, key);
	Tex *t = texFind(k, 0);
	if (t) { free(t->key); *t = texs[--ntex]; }
	free(k);
}

/* ---------------------------------------------------------------- GLHelper */

GH(void, nativeInitialize)(JNIEnv *env, jclass c) { bound = -1; }
GH(void, nativeRestore)(JNIEnv *env, jclass c) { bound = -1; }
GH(void, nativeBindTextureId)(JNIEnv *env, jclass c, jint id) { bind(id); }

GH(void, nativeStart2DMode)(JNIEnv *env, jclass c, jint w, jint h)
{
	glMatrixMode(GL_PROJECTION); glLoadIdentity(); glOrthof(0, w, h, 0, -1000, 1000);
	glMatrixMode(GL_MODELVIEW); glLoadIdentity();
	glDisable(GL_LIGHTING); glDisable(GL_CULL_FACE);
	glEnable(GL_DEPTH_TEST); glDepthFunc(GL_LEQUAL); glEnable(GL_BLEND);
}

/* the first argument is the aspect ratio; fovY 45 degrees, near 1, far 1000 */
GH(void, nativeStart3DMode)(JNIEnv *env, jclass c, jfloat aspect, jfloat ex, jfloat ey, jfloat ez, jfloat cx, jfloat cy, jfloat cz, jfloat ux, jfloat uy, jfloat uz)
{
	float e[3] = { ex, ey, ez }, f[3] = { cx - ex, cy - ey, cz - ez }, up[3] = { ux, uy, uz }, s[3], u[3];
	float n = 1, fr = 1000, t = 2.4142136f;   /* cot(fovY / 2) */
	if (!(aspect > 0)) aspect = 1;
	memset(projM, 0, sizeof projM);
	projM[0] = t / aspect; projM[5] = t; projM[10] = (fr + n) / (n - fr); projM[11] = -1; projM[14] = 2 * fr * n / (n - fr);
	norm3(f); cross3(s, f, up); norm3(s); cross3(u, s, f);
	ident(viewM);
	for (int i = 0; i < 3; i++) { viewM[i * 4] = s[i]; viewM[i * 4 + 1] = u[i]; viewM[i * 4 + 2] = -f[i]; }
	viewM[12] = -dot3(s, e); viewM[13] = -dot3(u, e); viewM[14] = dot3(f, e);
	glMatrixMode(GL_PROJECTION); glLoadMatrixf(projM);
	glMatrixMode(GL_MODELVIEW); glLoadMatrixf(viewM);
	glEnable(GL_DEPTH_TEST); glDepthMask(GL_TRUE); glEnable(GL_CULL_FACE);
}

/* x, y in NDC, depth 0 = near plane, 1 = far plane; through the P and V of the last nativeStart3DMode */
GH(void, nativePoint2Dto3D)(JNIEnv *env, jclass c, jfloatArray r, jfloat x, jfloat y, jfloat depth)
{
	float m[16], inv[16], v[4] = { x, y, 2 * depth - 1, 1 }, p[4];
	mm(m, viewM, projM);
	if (!inv4(inv, m)) ident(inv);
	for (int i = 0; i < 4; i++) p[i] = inv[i] * v[0] + inv[4 + i] * v[1] + inv[8 + i] * v[2] + inv[12 + i] * v[3];
	for (int i = 0; i < 3; i++) p[i] = p[3] != 0 ? p[i] / p[3] : p[i];
	putf(env, r, p, 3);
}

static jfloatArray vec2(JNIEnv *env, jfloatArray r, jfloatArray ja, jfloatArray jb, float sg)
{
	float a[3] = { 0 }, b[3] = { 0 };
	getf(env, ja, a, 3); getf(env, jb, b, 3);
	for (int i = 0; i < 3; i++) a[i] += sg * b[i];
	putf(env, r, a, 3);
	return r;
}

GH(jfloatArray, nativeVector3Add)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray a, jfloatArray b) { return vec2(env, r, a, b, 1); }
GH(jfloatArray, nativeVector3Sub)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray a, jfloatArray b) { return vec2(env, r, a, b, -1); }
GH(void, vector3)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray a, jfloatArray b) { vec2(env, r, a, b, -1); }

GH(jfloatArray, nativePlaneNormal)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray j1, jfloatArray j2, jfloatArray j3)
{
	float p[3][3] = { { 0 } }, e1[3], e2[3], n[3];
	getf(env, j1, p[0], 3); getf(env, j2, p[1], 3); getf(env, j3, p[2], 3);
	sub3(e1, p[1], p[0]); sub3(e2, p[2], p[0]); cross3(n, e1, e2);
	if (norm3(n) == 0) n[0] = n[1] = n[2] = 0;
	putf(env, r, n, 3);
	return r;
}

GH(jfloat, nativeVector3Dot)(JNIEnv *env, jclass c, jfloatArray ja, jfloatArray jb)
{
	float a[3] = { 0 }, b[3] = { 0 };
	getf(env, ja, a, 3); getf(env, jb, b, 3);
	return dot3(a, b);
}

GH(void, nativeVector3Normalize)(JNIEnv *env, jclass c, jfloatArray jv)
{
	float v[3] = { 0 };
	getf(env, jv, v, 3);
	norm3(v);
	putf(env, jv, v, 3);
}

GH(jfloat, nativeVector3Length)(JNIEnv *env, jclass c, jfloatArray jv)
{
	float v[3] = { 0 };
	getf(env, jv, v, 3);
	return sqrtf(dot3(v, v));
}

GH(void, nativeQuaternionSlerp)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray ja, jfloatArray jb, jfloat t)
{
	float a[4] = { 1 }, b[4] = { 1 };
	getf(env, ja, a, 4); getf(env, jb, b, 4);
	slerp(a, a, b, t);
	putf(env, r, a, 4);
}

/* r = b (x) a: "a, then b" */
GH(void, nativeQuaternionMultiply)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray ja, jfloatArray jb)
{
	float a[4] = { 1 }, b[4] = { 1 };
	getf(env, ja, a, 4); getf(env, jb, b, 4);
	qmul(a, b, a);
	putf(env, r, a, 4);
}

GH(void, nativeMatrixMultiply)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray ja, jfloatArray jb)
{
	float a[16] = { 0 }, b[16] = { 0 };
	getf(env, ja, a, 16); getf(env, jb, b, 16);
	mm(a, a, b);
	putf(env, r, a, 16);
}

GH(void, nativeMatrixTranslate)(JNIEnv *env, jclass c, jfloatArray r, jfloat x, jfloat y, jfloat z)
{
	float m[16];
	ident(m);
	m[12] = x; m[13] = y; m[14] = z;
	putf(env, r, m, 16);
}

GH(void, nativeRotateMatrix)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray jaxis, jfloat angle)
{
	float a[3] = { 0 }, q[4], m[16];
	getf(env, jaxis, a, 3);
	axisq(q, a, angle);
	q2m(m, q);
	putf(env, r, m, 16);
}

GH(void, nativeRotateQuaternion)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray jaxis, jfloat angle)
{
	float a[3] = { 0 }, q[4];
	getf(env, jaxis, a, 3);
	axisq(q, a, angle);
	putf(env, r, q, 4);
}

/* r = (normalize(from x to), angle); axis exactly 0 when parallel, all 0 when an input is zero */
GH(void, nativeRotateAxisAndAngle)(JNIEnv *env, jclass c, jfloatArray r, jfloatArray jf, jfloatArray jt)
{
	float f[3] = { 0 }, t[3] = { 0 }, o[4] = { 0 }, x[3], lf, lt, lx;
	getf(env, jf, f, 3); getf(env, jt, t, 3);
	lf = sqrtf(dot3(f, f)); lt = sqrtf(dot3(t, t));
	if (lf > 0 && lt > 0) {
		cross3(x, f, t);
		lx = sqrtf(dot3(x, x));
		o[3] = atan2f(lx, dot3(f, t));
		if (lx > 1e-6f * lf * lt) for (int i = 0; i < 3; i++) o[i] = x[i] / lx;
	}
	putf(env, r, o, 4);
}

/* S->E against triangle (v1,v2,v3) with unit normal n; hits only when crossing from the front to the back */
GH(jboolean, nativeCollisionSegmentToPolygon)(JNIEnv *env, jclass c, jfloatArray js, jfloatArray je, jfloatArray j1, jfloatArray j2, jfloatArray j3, jfloatArray jn, jboolean slide, jfloatArray jdist, jfloatArray jpoint, jfloatArray jres)
{
	float s[3] = { 0 }, e[3] = { 0 }, v[3][3] = { { 0 } }, n[3] = { 0 }, d[3], w[3], q[3], x[3], p[3], o[3], ds, de, t, dist;
	getf(env, js, s, 3); getf(env, je, e, 3); getf(env, jn, n, 3);
	getf(env, j1, v[0], 3); getf(env, j2, v[1], 3); getf(env, j3, v[2], 3);
	sub3(d, e, s);
	if (dot3(d, d) == 0) return JNI_FALSE;
	sub3(w, s, v[0]); ds = dot3(w, n);
	sub3(w, e, v[0]); de = dot3(w, n);
	if (!(ds >= 0 && de < 0)) return JNI_FALSE;
	t = ds / (ds - de);
	for (int i = 0; i < 3; i++) p[i] = s[i] + t * d[i];
	for (int k = 0; k < 3; k++) {   /* inside, edges inclusive (1e-4 units of slack against cracks) */
		sub3(w, v[(k + 1) % 3], v[k]); sub3(q, p, v[k]); cross3(x, w, q);
		if (dot3(x, n) < -1e-4f * sqrtf(dot3(w, w))) return JNI_FALSE;
	}
	dist = t * sqrtf(dot3(d, d));
	for (int i = 0; i < 3; i++) o[i] = slide ? e[i] - n[i] * de + n[i] * EPS : p[i] + n[i] * EPS;
	putf(env, jdist, &dist, 1);
	putf(env, jpoint, p, 3);   /* before the resolved position: hitTestModels passes one array for both */
	putf(env, jres, o, 3);
	return JNI_TRUE;
}

/* S->E entering the sphere (C, r) from outside */
GH(jboolean, nativeCollisionSegmentToSphere)(JNIEnv *env, jclass c, jfloatArray js, jfloatArray je, jfloatArray jc, jfloat r, jfloatArray jdist, jfloatArray jpoint)
{
	float s[3] = { 0 }, e[3] = { 0 }, ct[3] = { 0 }, d[3], m[3], p[3], a, b, cc, disc, t, dist;
	getf(env, js, s, 3); getf(env, je, e, 3); getf(env, jc, ct, 3);
	sub3(d, e, s); sub3(m, s, ct);
	a = dot3(d, d); b = dot3(m, d); cc = dot3(m, m) - r * r;
	/* a start within EPS of the surface counts as on it, so a slide from a contact point ends */
	if (a == 0 || cc <= 2 * r * EPS || (disc = b * b - a * cc) < 0) return JNI_FALSE;
	t = (-b - sqrtf(disc)) / a;
	if (t < 0 || t > 1) return JNI_FALSE;
	for (int i = 0; i < 3; i++) p[i] = s[i] + t * d[i];
	dist = t * sqrtf(a);
	putf(env, jdist, &dist, 1);
	putf(env, jpoint, p, 3);
	return JNI_TRUE;
}

/* ---------------------------------------------------------------- GLImages: 2D sprites */

typedef struct { int w, h, tw, th; char *key; float c[4]; } Img;

GI(jlong, nativeCreate)(JNIEnv *env, jclass c, jint w, jint h, jint tw, jint th, jstring key)
{
	Img *m = calloc(1, sizeof *m);
	m->w = w; m->h = h; m->tw = tw; m->th = th; m->key = str(env, key);
	m->c[0] = m->c[1] = m->c[2] = m->c[3] = 1;
	return H(m);
}

GI(void, nativeSetColor__JFFFF)(JNIEnv *env, jclass c, jlong h, jfloat a, jfloat r, jfloat g, jfloat b)
{
	Img *m = P(Img, h);
	if (m) { m->c[0] = a; m->c[1] = r; m->c[2] = g; m->c[3] = b; }
}

GI(void, nativeSetColor__JF)(JNIEnv *env, jclass c, jlong h, jfloat a) { if (h) P(Img, h)->c[0] = a; }
GI(void, nativeRelease)(JNIEnv *env, jclass c, jlong h) { if (h) { free(P(Img, h)->key); free(P(Img, h)); } }
GI(void, nativeRestore)(JNIEnv *env, jclass c, jlong h) { }

static float alignX(int a) { return a & 2 ? .5f : a & 4 ? 1 : 0; }
static float alignY(int a) { return a & 16 ? .5f : a & 32 ? 1 : 0; }

/* (x,y) anchor chosen by align; depth; pivot offset; angle in degrees about the pivot chosen by pivotAlign; scale */
GI(void, nativeDraw)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jint align, jfloat depth, jfloat px, jfloat py, jfloat angle, jint pivotAlign, jfloat sx, jfloat sy, jint designHeight)
{
	static const GLfloat quad[8] = { 0, 0, 1, 0, 0, 1, 1, 1 };
	Img *m = P(Img, h);
	float w, hh, u, v;
	if (!m) return;
	w = m->w * sx; hh = m->h * sy;
	u = m->tw ? (float)m->w / m->tw : 1; v = m->th ? (float)m->h / m->th : 1;
	GLfloat uv[8] = { 0, 0, u, 0, 0, v, u, v };
	glPushMatrix();
	glTranslatef(x - alignX(align) * w, y - alignY(align) * hh, depth);
	if (angle != 0) {
		float cx = alignX(pivotAlign) * w + px, cy = alignY(pivotAlign) * hh + py;
		glTranslatef(cx, cy, 0); glRotatef(angle, 0, 0, 1); glTranslatef(-cx, -cy, 0);
	}
	glScalef(w, hh, 1);
	glEnableClientState(GL_VERTEX_ARRAY);
	glVertexPointer(2, GL_FLOAT, 0, quad);
	if (useTex(m->key)) { glEnableClientState(GL_TEXTURE_COORD_ARRAY); glTexCoordPointer(2, GL_FLOAT, 0, uv); }
	glColor4f(m->c[1], m->c[2], m->c[3], m->c[0]);
	glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);
	endDraw();
	glPopMatrix();
}

/* ---------------------------------------------------------------- Three: vertex cache */

typedef struct { char *name, *tex; } TMat;
typedef struct { char *name; int vis, mat, sort, tint, n, ok; float t[3], c[4], ctr[3], rad; u16 *idx; } Grp;
typedef struct { TMat *m; int nm; Grp *g; int ng; float *v, *nrm, *uv, *col, sp[3]; int nv; } Three;

TH(jlong, nativeCreateVertex)(JNIEnv *env, jobject o) { return H(calloc(1, sizeof(Three))); }

TH(void, nativeAddMaterial)(JNIEnv *env, jobject o, jlong h, jstring name, jstring tex)
{
	Three *T = P(Three, h);
	TMat *m;
	if (!T) return;
	m = PUSH(T->m, T->nm);
	m->name = str(env, name); m->tex = str(env, tex);
}

static void addGroup(JNIEnv *env, jlong h, jstring name, jboolean vis, jfloatArray pos, jshort type, jshortArray idx, int sort)
{
	Three *T = P(Three, h);
	Grp *g;
	if (!T) return;
	g = PUSH(T->g, T->ng);
	memset(g, 0, sizeof *g);
	g->name = str(env, name); g->vis = vis; g->mat = (u16)type; g->sort = sort;
	g->c[0] = g->c[1] = g->c[2] = g->c[3] = 1;
	getf(env, pos, g->t, 3);
	adds(env, idx, &g->idx, &g->n);
}

TH(void, nativeAddIndex)(JNIEnv *env, jobject o, jlong h, jstring name, jboolean vis, jfloatArray pos, jshort type, jshortArray idx) { addGroup(env, h, name, vis, pos, type, idx, 0); }
TH(void, nativeAddSortIndex)(JNIEnv *env, jobject o, jlong h, jstring name, jboolean vis, jfloatArray pos, jshort type, jshortArray idx) { addGroup(env, h, name, vis, pos, type, idx, 1); }

/* per group: indices in range, centroid and bounding radius of its vertices */
static void bounds(Three *T)
{
	for (int i = 0; i < T->ng; i++) {
		Grp *g = &T->g[i];
		float d[3];
		g->ok = g->n > 0; g->rad = 0; memset(g->ctr, 0, sizeof g->ctr);
		for (int k = 0; k < g->n && g->ok; k++) g->ok = g->idx[k] < T->nv;
		for (int k = 0; g->ok && k < g->n; k++) for (int j = 0; j < 3; j++) g->ctr[j] += T->v[g->idx[k] * 3 + j] / g->n;
		for (int k = 0; g->ok && k < g->n; k++) { sub3(d, &T->v[g->idx[k] * 3], g->ctr); if (dot3(d, d) > g->rad) g->rad = dot3(d, d); }
		g->rad = sqrtf(g->rad);
	}
}

/* vtx = positions; of texList/nrmList the one with 3 floats a vertex is the normals, the one with 2 the UVs */
TH(void, nativeSetList)(JNIEnv *env, jobject o, jlong h, jfloatArray vtx, jfloatArray tex, jfloatArray nrm, jfloatArray col)
{
	Three *T = P(Three, h);
	float *p[2];
	int n, l[2];
	if (!T) return;
	free(T->v); free(T->nrm); free(T->uv); free(T->col);
	T->nrm = T->uv = NULL;
	T->v = dupf(env, vtx, &n); T->nv = n / 3;
	p[0] = dupf(env, tex, &l[0]); p[1] = dupf(env, nrm, &l[1]);
	for (int i = 0; i < 2; i++)
		if (l[i] == 3 * T->nv && !T->nrm) T->nrm = p[i];
		else if (l[i] == 2 * T->nv && !T->uv) T->uv = p[i];
		else free(p[i]);
	T->col = dupf(env, col, &n);
	if (n != 4 * T->nv) { free(T->col); T->col = NULL; }
	bounds(T);
}

TH(void, nativeCalculateBoundingSphere)(JNIEnv *env, jobject o, jlong h) { if (h) bounds(P(Three, h)); }
TH(void, nativeCalculateStress)(JNIEnv *env, jobject o, jlong h) { }
TH(void, nativeRestoreVertex)(JNIEnv *env, jobject o, jlong h) { }

TH(void, nativeSortIndex)(JNIEnv *env, jobject o, jlong h, jfloat x, jfloat y, jfloat z)
{
	Three *T = P(Three, h);
	if (T) { T->sp[0] = x; T->sp[1] = y; T->sp[2] = z; }
}

/* applies to every group whose name matches: 0 visible, 1 translation, 2 tint and colour, 3 tint only */
static void setGroups(JNIEnv *env, jlong h, jstring name, int what, int b, const float *v)
{
	Three *T = P(Three, h);
	char *nm;
	if (!T) return;
	nm = str(env, name);
	for (int i = 0; i < T->ng; i++) {
		Grp *g = &T->g[i];
		if (strcmp(g->name, nm)) continue;
		if (what == 0) g->vis = b;
		else if (what == 1) memcpy(g->t, v, 3 * sizeof(float));
		else { g->tint = b; if (what == 2) memcpy(g->c, v, 4 * sizeof(float)); }
	}
	free(nm);
}

TH(void, nativeIndexVisible)(JNIEnv *env, jobject o, jlong h, jstring name, jboolean v) { setGroups(env, h, name, 0, v, NULL); }

TH(void, nativeSetIndexPadding)(JNIEnv *env, jobject o, jlong h, jstring name, jfloat x, jfloat y, jfloat z)
{
	float t[3] = { x, y, z };
	setGroups(env, h, name, 1, 0, t);
}

TH(void, nativeIndexColor__JLjava_lang_String_2ZFFFF)(JNIEnv *env, jobject o, jlong h, jstring name, jboolean mixed, jfloat a, jfloat r, jfloat g, jfloat b)
{
	float c[4] = { a, r, g, b };
	setGroups(env, h, name, 2, mixed, c);
}

TH(void, nativeIndexColor__JLjava_lang_String_2Z)(JNIEnv *env, jobject o, jlong h, jstring name, jboolean mixed) { setGroups(env, h, name, 3, mixed, NULL); }

/* opaque pass: visible plain or fully opaque tinted groups; transparent pass: sort triangles and fading groups */
static void drawThree(Three *T, int transparent)
{
	glDisable(GL_LIGHTING);
	glEnableClientState(GL_VERTEX_ARRAY);
	glVertexPointer(3, GL_FLOAT, 0, T->v);
	if (T->uv) glTexCoordPointer(2, GL_FLOAT, 0, T->uv);
	if (T->col) glColorPointer(4, GL_FLOAT, 0, T->col);
	glDepthMask(transparent ? GL_FALSE : GL_TRUE);
	for (int i = 0; i < T->ng; i++) {
		Grp *g = &T->g[i];
		if (!g->vis || !g->ok || (g->sort || (g->tint && g->c[0] < 1)) != transparent) continue;
		glPushMatrix();
		glTranslatef(g->t[0], g->t[1], g->t[2]);
		if (useTex(g->mat < T->nm ? T->m[g->mat].tex : NULL) && T->uv) glEnableClientState(GL_TEXTURE_COORD_ARRAY);
		else glDisableClientState(GL_TEXTURE_COORD_ARRAY);
		if (g->tint || !T->col) { glDisableClientState(GL_COLOR_ARRAY); glColor4f(g->tint ? g->c[1] : 1, g->tint ? g->c[2] : 1, g->tint ? g->c[3] : 1, g->tint ? g->c[0] : 1); }
		else glEnableClientState(GL_COLOR_ARRAY);
		glDrawElements(GL_TRIANGLES, g->n, GL_UNSIGNED_SHORT, g->idx);
		glPopMatrix();
	}
	glDepthMask(GL_TRUE);
	endDraw();
}

TH(void, nativeDraw)(JNIEnv *env, jobject o, jlong h, jboolean opaque, jboolean transparent)
{
	Three *T = P(Three, h);
	if (!T || !T->v) return;
	if (opaque) drawThree(T, 0);
	if (transparent) drawThree(T, 1);
}

TH(void, nativeReleaseVertex)(JNIEnv *env, jobject o, jlong h)
{
	Three *T = P(Three, h);
	if (!T) return;
	for (int i = 0; i < T->nm; i++) { free(T->m[i].name); free(T->m[i].tex); }
	for (int i = 0; i < T->ng; i++) { free(T->g[i].name); free(T->g[i].idx); }
	free(T->m); free(T->g); free(T->v); free(T->nrm); free(T->uv); free(T->col); free(T);
}

/* ---------------------------------------------------------------- GLMeshes: animated .x meshes */

typedef struct Obj Obj;
typedef struct Frame { char *name; struct Frame *parent; Obj *obj; float local[16], bind[16], comb[16]; } Frame;
typedef struct { float d[4], e[4]; char *tex; } Mat;
typedef struct { char *frame; Frame *f; u16 *idx; int nidx, nw; float *w, m[16]; } Skin;
typedef struct {
	Frame *frame;
	float *v, *uv, *nrm, *ev, *en, *et;     /* source data, then the triangulated arrays from nativeBuild */
	int nv, nuv, nnrm, ne, *fs, nfs, *ns, nns, nfi, nni, nfm, *ms, *mc, nmat, nskin;
	u16 *fi, *ni, *fm;                      /* polygon corners, normal corners, material per face */
	Mat **mat;
	Skin **skin;
} Mesh;
typedef struct { int tick, has; float v[10]; } Key;   /* v: rotation (w,x,y,z), scale, position */
typedef struct AnimSet AnimSet;
typedef struct { char *name; Frame *f; AnimSet *set; Key *k; int nk; } Bone;
struct AnimSet { char *name; Bone **b; int nb, max; };
struct Obj { Frame **f; int nf; Mesh **m; int nm; AnimSet **a; int na; AnimSet *cur; int tint; float c[4]; };

GM(jlong, nativeGLObject)(JNIEnv *env, jclass c) { return H(calloc(1, sizeof(Obj))); }

GM(jlong, nativeAddFrame)(JNIEnv *env, jclass c, jlong h, jlong parent, jstring name)
{
	Obj *o = P(Obj, h);
	Frame *f;
	if (!o) return 0;
	f = calloc(1, sizeof *f);
	f->name = str(env, name); f->parent = P(Frame, parent); f->obj = o;
	ident(f->local); ident(f->bind); ident(f->comb);
	*PUSH(o->f, o->nf) = f;
	return H(f);
}

GM(void, nativeSetFrameTransformMatrix)(JNIEnv *env, jclass c, jlong h, jfloatArray m)
{
	Frame *f = P(Frame, h);
	if (f) { getf(env, m, f->bind, 16); memcpy(f->local, f->bind, sizeof f->bind); }
}

GM(jlong, nativeAddMesh)(JNIEnv *env, jclass c, jlong h)
{
	Frame *f = P(Frame, h);
	Mesh *m;
	if (!f) return 0;
	m = calloc(1, sizeof *m);
	m->frame = f;
	*PUSH(f->obj->m, f->obj->nm) = m;
	return H(m);
}

GM(void, nativeSetMeshVertexList)(JNIEnv *env, jclass c, jlong h, jfloatArray a)
{
	Mesh *m = P(Mesh, h);
	if (m) { free(m->v); m->v = dupf(env, a, &m->nv); m->nv /= 3; }
}

GM(void, nativeSetMeshTextureCoords)(JNIEnv *env, jclass c, jlong h, jfloatArray a)
{
	Mesh *m = P(Mesh, h);
	if (m) { free(m->uv); m->uv = dupf(env, a, &m->nuv); m->nuv /= 2; }
}

GM(void, nativeAddMeshVertexIndexes)(JNIEnv *env, jclass c, jlong h, jshortArray a)
{
	Mesh *m = P(Mesh, h);
	if (m) { int n = adds(env, a, &m->fi, &m->nfi); *PUSH(m->fs, m->nfs) = n; }
}

GM(void, nativeAddMeshNormal)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jfloat z)
{
	Mesh *m = P(Mesh, h);
	if (m) { *PUSH(m->nrm, m->nnrm) = x; *PUSH(m->nrm, m->nnrm) = y; *PUSH(m->nrm, m->nnrm) = z; }
}

GM(void, nativeAddMeshNormalIndexes)(JNIEnv *env, jclass c, jlong h, jshortArray a)
{
	Mesh *m = P(Mesh, h);
	if (m) { int n = adds(env, a, &m->ni, &m->nni); *PUSH(m->ns, m->nns) = n; }
}

GM(void, nativeSetMeshMaterialIndexes)(JNIEnv *env, jclass c, jlong h, jshortArray a)
{
	Mesh *m = P(Mesh, h);
	if (m) { m->nfm = 0; adds(env, a, &m->fm, &m->nfm); }
}

GM(jlong, nativeAddMaterial)(JNIEnv *env, jclass c, jlong h)
{
	Mesh *m = P(Mesh, h);
	Mat *t;
	if (!m) return 0;
	t = calloc(1, sizeof *t);
	t->d[0] = t->d[1] = t->d[2] = t->d[3] = t->e[3] = 1; t->tex = strdup("");
	*PUSH(m->mat, m->nmat) = t;
	return H(t);
}

GM(void, nativeSetMaterialAmbient)(JNIEnv *env, jclass c, jlong h, jfloat r, jfloat g, jfloat b, jfloat a)
{
	Mat *t = P(Mat, h);
	if (t) { t->d[0] = r; t->d[1] = g; t->d[2] = b; t->d[3] = a; }
}

GM(void, nativeSetMaterialEmissive)(JNIEnv *env, jclass c, jlong h, jfloat r, jfloat g, jfloat b)
{
	Mat *t = P(Mat, h);
	if (t) { t->e[0] = r; t->e[1] = g; t->e[2] = b; }
}

GM(void, nativeSetMaterialTextureName)(JNIEnv *env, jclass c, jlong h, jstring key)
{
	Mat *t = P(Mat, h);
	if (t) { free(t->tex); t->tex = str(env, key); }
}

GM(jlong, nativeAddSkinWeight)(JNIEnv *env, jclass c, jlong h, jstring frame)
{
	Mesh *m = P(Mesh, h);
	Skin *s;
	if (!m) return 0;
	s = calloc(1, sizeof *s);
	s->frame = str(env, frame); ident(s->m);
	*PUSH(m->skin, m->nskin) = s;
	return H(s);
}

GM(void, nativeSetSkinWeightMatrix)(JNIEnv *env, jclass c, jlong h, jfloatArray a) { if (h) getf(env, a, P(Skin, h)->m, 16); }

GM(void, nativeSetSkinWeightVertexIndexes)(JNIEnv *env, jclass c, jlong h, jshortArray a)
{
	Skin *s = P(Skin, h);
	if (s) { s->nidx = 0; adds(env, a, &s->idx, &s->nidx); }
}

GM(void, nativeSetSkinWeightWeight)(JNIEnv *env, jclass c, jlong h, jfloatArray a)
{
	Skin *s = P(Skin, h);
	if (s) { free(s->w); s->w = dupf(env, a, &s->nw); }
}

GM(jlong, nativeAddAnimationSet)(JNIEnv *env, jclass c, jlong h, jstring name)
{
	Obj *o = P(Obj, h);
	AnimSet *a;
	if (!o) return 0;
	a = calloc(1, sizeof *a);
	a->name = str(env, name);
	*PUSH(o->a, o->na) = a;
	return H(a);
}

GM(jlong, nativeAddAnimationBone)(JNIEnv *env, jclass c, jlong h, jstring name)
{
	AnimSet *a = P(AnimSet, h);
	Bone *b;
	if (!a) return 0;
	b = calloc(1, sizeof *b);
	b->name = str(env, name); b->set = a;
	*PUSH(a->b, a->nb) = b;
	return H(b);
}

/* keys arrive unsorted: inserted in tick order; a null channel is marked missing */
GM(void, nativeAddAnimationFrame)(JNIEnv *env, jclass c, jlong h, jint tick, jfloatArray rot, jfloatArray scale, jfloatArray pos)
{
	Bone *b = P(Bone, h);
	Key k = { tick, (rot ? 1 : 0) | (scale ? 2 : 0) | (pos ? 4 : 0), { 1, 0, 0, 0, 1, 1, 1, 0, 0, 0 } };
	int i;
	if (!b) return;
	getf(env, rot, k.v, 4); getf(env, scale, k.v + 4, 3); getf(env, pos, k.v + 7, 3);
	PUSH(b->k, b->nk);
	for (i = b->nk - 1; i > 0 && b->k[i - 1].tick > tick; i--) b->k[i] = b->k[i - 1];
	b->k[i] = k;
	if (tick > b->set->max) b->set->max = tick;
}

static Frame *findFrame(Obj *o, const char *name)
{
	for (int i = 0; i < o->nf; i++) if (!strcmp(o->f[i]->name, name)) return o->f[i];
	return NULL;
}

static AnimSet *findSet(Obj *o, const char *name)
{
	for (int i = 0; i < o->na; i++) if (!strcmp(o->a[i]->name, name)) return o->a[i];
	return NULL;
}

/* pose at tick: each bone of the current set replaces its frame's local matrix with S.R.T (D3D order)
   interpolated from its keys (a channel no key has keeps the bind value); then the combined matrices */
static void pose(Obj *o, int tick)
{
	static const int at[3] = { 0, 4, 7 };
	for (int i = 0; i < o->nf; i++) memcpy(o->f[i]->local, o->f[i]->bind, 16 * sizeof(float));
	for (int i = 0; o->cur && i < o->cur->nb; i++) {
		Bone *b = o->cur->b[i];
		float *B, v[10], R[16];
		if (!b->f || !b->nk) continue;
		B = b->f->bind;
		memcpy(R, B, sizeof R);
		for (int k = 0; k < 3; k++) {
			v[4 + k] = sqrtf(dot3(B + k * 4, B + k * 4)); v[7 + k] = B[12 + k];
			for (int j = 0; j < 3; j++) R[k * 4 + j] /= v[4 + k] > 0 ? v[4 + k] : 1;
		}
		m2q(v, R);
		for (int ch = 0; ch < 3; ch++) {
			Key *lo = NULL, *hi = NULL;
			float u;
			for (int k = 0; k < b->nk; k++) {
				if (!(b->k[k].has & 1 << ch)) continue;
				if (b->k[k].tick <= tick) lo = &b->k[k];
				if (b->k[k].tick >= tick && !hi) hi = &b->k[k];
			}
			if (!lo) lo = hi;
			if (!hi) hi = lo;
			if (!lo) continue;
			u = hi->tick > lo->tick ? (float)(tick - lo->tick) / (hi->tick - lo->tick) : 0;
			if (ch == 0) slerp(v, lo->v, hi->v, u);
			else for (int j = at[ch]; j < at[ch] + 3; j++) v[j] = lo->v[j] + (hi->v[j] - lo->v[j]) * u;
		}
		q2m(R, v);
		for (int k = 0; k < 3; k++) { for (int j = 0; j < 3; j++) R[k * 4 + j] *= v[4 + k]; R[12 + k] = v[7 + k]; }
		memcpy(b->f->local, R, sizeof R);
	}
	for (int i = 0; i < o->nf; i++) {   /* parents are always added before their children */
		Frame *f = o->f[i];
		if (f->parent) mm(f->comb, f->local, f->parent->comb);
		else memcpy(f->comb, f->local, sizeof f->comb);
	}
}

/* fan-triangulates every polygon into flat per-corner arrays grouped by material */
static void buildMesh(Mesh *m)
{
	int nmat = m->nmat > 0 ? m->nmat : 1, ntri = 0;
	for (int f = 0; f < m->nfs; f++) ntri += m->fs[f] > 2 ? m->fs[f] - 2 : 0;
	free(m->ev); free(m->en); free(m->et); free(m->ms); free(m->mc);
	m->ev = malloc((ntri * 9 + 1) * sizeof(float)); m->en = malloc((ntri * 9 + 1) * sizeof(float)); m->et = calloc(ntri * 6 + 1, sizeof(float));
	m->ms = calloc(nmat, sizeof(int)); m->mc = calloc(nmat, sizeof(int));
	m->ne = 0;
	for (int mt = 0; mt < nmat; mt++) {
		m->ms[mt] = m->ne;
		for (int f = 0, o = 0, no = 0; f < m->nfs; o += m->fs[f], no += f < m->nns ? m->ns[f] : 0, f++) {
			int fmat = f < m->nfm && m->fm[f] < nmat ? m->fm[f] : 0, hasn = f < m->nns && m->ns[f] == m->fs[f];
			if (fmat != mt) continue;
			for (int j = 1; j + 1 < m->fs[f]; j++) {
				int cn[3] = { 0, j, j + 1 }, ok = 1;
				for (int k = 0; k < 3; k++) ok &= m->fi[o + cn[k]] < m->nv;
				for (int k = 0; ok && k < 3; k++, m->ne++) {
					int vi = m->fi[o + cn[k]], ni = hasn ? m->ni[no + cn[k]] : -1;
					static const float up[3] = { 0, 1, 0 };
					memcpy(m->ev + m->ne * 3, m->v + vi * 3, 3 * sizeof(float));
					memcpy(m->en + m->ne * 3, ni >= 0 && ni * 3 < m->nnrm ? m->nrm + ni * 3 : up, 3 * sizeof(float));
					if (vi < m->nuv) memcpy(m->et + m->ne * 2, m->uv + vi * 2, 2 * sizeof(float));
				}
			}
		}
		m->mc[mt] = m->ne - m->ms[mt];
	}
}

GM(void, nativeBuild)(JNIEnv *env, jclass c, jlong h)
{
	Obj *o = P(Obj, h);
	if (!o) return;
	for (int i = 0; i < o->na; i++)
		for (int j = 0; j < o->a[i]->nb; j++) o->a[i]->b[j]->f = findFrame(o, o->a[i]->b[j]->name);
	for (int i = 0; i < o->nm; i++) {
		for (int j = 0; j < o->m[i]->nskin; j++) o->m[i]->skin[j]->f = findFrame(o, o->m[i]->skin[j]->frame);
		buildMesh(o->m[i]);
	}
	pose(o, 0);
}

GM(jint, nativeGetAnimationMaxFrameValue__J)(JNIEnv *env, jclass c, jlong h) { return h && P(Obj, h)->cur ? P(Obj, h)->cur->max : 0; }

GM(jint, nativeGetAnimationMaxFrameValue__JLjava_lang_String_2)(JNIEnv *env, jclass c, jlong h, jstring name)
{
	AnimSet *a;
	char *nm;
	if (!h) return 0;
	nm = str(env, name);
	a = findSet(P(Obj, h), nm);
	free(nm);
	return a ? a->max : 0;
}

GM(void, nativeStartAnimation)(JNIEnv *env, jclass c, jlong h, jstring name, jboolean first)
{
	Obj *o = P(Obj, h);
	AnimSet *a;
	char *nm;
	if (!o) return;
	nm = str(env, name);
	a = findSet(o, nm);
	free(nm);
	if (!a || first || a != o->cur) { o->cur = a; pose(o, 0); }
}

GM(void, nativePlayAnimation)(JNIEnv *env, jclass c, jlong h, jint tick) { if (h && P(Obj, h)->cur) pose(P(Obj, h), tick); }

GM(void, nativeSetColor__JZ)(JNIEnv *env, jclass c, jlong h, jboolean on) { if (h) P(Obj, h)->tint = on; }

GM(void, nativeSetColor__JZFFFF)(JNIEnv *env, jclass c, jlong h, jboolean on, jfloat a, jfloat r, jfloat g, jfloat b)
{
	Obj *o = P(Obj, h);
	if (o) { o->tint = on; o->c[0] = a; o->c[1] = r; o->c[2] = g; o->c[3] = b; }
}

/* rot is the instance rotation (w,x,y,z); the .x data is left-handed, so z is mirrored at the root */
GM(void, nativeDraw)(JNIEnv *env, jclass c, jlong h, jfloat x, jfloat y, jfloat z, jboolean light, jboolean depth, jfloat sx, jfloat sy, jfloat sz, jfloatArray rot)
{
	Obj *o = P(Obj, h);
	float q[4] = { 1, 0, 0, 0 }, m[16];
	if (!o) return;
	getf(env, rot, q, 4);
	q2m(m, q);
	glPushMatrix();
	glTranslatef(x, y, z); glMultMatrixf(m); glScalef(sx, sy, sz); glScalef(1, 1, -1);
	if (light) { glEnable(GL_LIGHTING); glEnableClientState(GL_NORMAL_ARRAY); }
	if (depth) glEnable(GL_DEPTH_TEST);
	glEnableClientState(GL_VERTEX_ARRAY);
	for (int i = 0; i < o->nm; i++) {
		Mesh *me = o->m[i];
		if (!me->ne) continue;
		glPushMatrix();
		glMultMatrixf(me->frame->comb);
		glVertexPointer(3, GL_FLOAT, 0, me->ev); glNormalPointer(GL_FLOAT, 0, me->en); glTexCoordPointer(2, GL_FLOAT, 0, me->et);
		for (int k = 0; k < (me->nmat ? me->nmat : 1); k++) {
			Mat *mt = k < me->nmat ? me->mat[k] : NULL;
			float d[4] = { 1, 1, 1, 1 }, e[4] = { 0, 0, 0, 1 };
			if (!me->mc[k]) continue;
			if (mt) { memcpy(d, mt->d, sizeof d); memcpy(e, mt->e, sizeof e); }
			if (o->tint) for (int j = 0; j < 4; j++) d[j] *= o->c[(j + 1) & 3];
			glMaterialfv(GL_FRONT_AND_BACK, GL_AMBIENT_AND_DIFFUSE, d); glMaterialfv(GL_FRONT_AND_BACK, GL_EMISSION, e);
			glColor4f(d[0], d[1], d[2], d[3]);
			if (useTex(mt ? mt->tex : NULL)) glEnableClientState(GL_TEXTURE_COORD_ARRAY);
			else glDisableClientState(GL_TEXTURE_COORD_ARRAY);
			glDrawArrays(GL_TRIANGLES, me->ms[k], me->mc[k]);
		}
		glPopMatrix();
	}
	endDraw();
	glPopMatrix();
}

GM(void, nativeRestore)(JNIEnv *env, jclass c, jlong h) { }

GM(void, nativeRelease)(JNIEnv *env, jclass c, jlong h)
{
	Obj *o = P(Obj, h);
	if (!o) return;
	for (int i = 0; i < o->nf; i++) { free(o->f[i]->name); free(o->f[i]); }
	for (int i = 0; i < o->nm; i++) {
		Mesh *m = o->m[i];
		for (int j = 0; j < m->nmat; j++) { free(m->mat[j]->tex); free(m->mat[j]); }
		for (int j = 0; j < m->nskin; j++) { free(m->skin[j]->frame); free(m->skin[j]->idx); free(m->skin[j]->w); free(m->skin[j]); }
		free(m->v); free(m->uv); free(m->nrm); free(m->ev); free(m->en); free(m->et); free(m->fs); free(m->ns);
		free(m->ms); free(m->mc); free(m->fi); free(m->ni); free(m->fm); free(m->mat); free(m->skin); free(m);
	}
	for (int i = 0; i < o->na; i++) {
		for (int j = 0; j < o->a[i]->nb; j++) { free(o->a[i]->b[j]->name); free(o->a[i]->b[j]->k); free(o->a[i]->b[j]); }
		free(o->a[i]->name); free(o->a[i]->b); free(o->a[i]);
	}
	free(o->f); free(o->m); free(o->a); free(o);
}
