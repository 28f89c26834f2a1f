/*
 * photonative: the capture library of com.seltania.camera.CameraManager.
 *
 * While the shutter is held, each processed NV21 preview frame is kept in
 * memory (processNativeImageBuffer). When capturing stops, CameraManager
 * saves each kept frame (saveNativeImage) as a JPEG, with a thumbnail
 * scaled down by thumbScale and a micro thumbnail scaled down by
 * thumbScale * 4, or drops it.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <setjmp.h>
#include <jpeglib.h>

#define MAX_IMAGES 100
#define PREFIX_LEN 1024

static int width, height, quality, thumbScale, microScale, frameSize;
static char filePrefix[PREFIX_LEN], backThumbPrefix[PREFIX_LEN], thumbPrefix[PREFIX_LEN];
static unsigned char *frames[MAX_IMAGES];
static int allocated = 0, saved = 0;

struct error_mgr {
	struct jpeg_error_mgr pub;
	jmp_buf jump;
};

static void error_exit(j_common_ptr cinfo) {
	longjmp(((struct error_mgr *)cinfo->err)->jump, 1);
}

static void free_frames(void) {
	int i;
	for (i = 0; i < MAX_IMAGES; i++) {
		free(frames[i]);
		frames[i] = NULL;
	}
}

/* Writes an NV21 frame as a JPEG, taking every scale-th pixel of every scale-th row. */
static void write_jpeg(const unsigned char *nv21, int scale, const char *name) {
	struct jpeg_compress_struct cinfo;
	struct error_mgr jerr;
	JSAMPROW row[1];
	unsigned char *line;
	const unsigned char *y, *vu;
	int outWidth = width / scale, outHeight = height / scale, i, j;
	FILE *f;

	if (outWidth < 1) outWidth = 1;
	if (outHeight < 1) outHeight = 1;
	f = fopen(name, "wb");
	if (f == NULL) return;
	line = malloc(outWidth * 3);
	if (line == NULL) {
		fclose(f);
		return;
	}

	cinfo.err = jpeg_std_error(&jerr.pub);
	jerr.pub.error_exit = error_exit;
	if (setjmp(jerr.jump)) {
		jpeg_destroy_compress(&cinfo);
		free(line);
		fclose(f);
		return;
	}
	jpeg_create_compress(&cinfo);
	jpeg_stdio_dest(&cinfo, f);
	cinfo.image_width = outWidth;
	cinfo.image_height = outHeight;
	cinfo.input_components = 3;
	cinfo.in_color_space = JCS_YCbCr;
	jpeg_set_defaults(&cinfo);
	jpeg_set_quality(&cinfo, quality, TRUE);
	jpeg_start_compress(&cinfo, TRUE);

	for (j = 0; j < outHeight; j++) {
		y = nv21 + (j * scale) * width;
		vu = nv21 + width * height + ((j * scale) / 2) * width;
		for (i = 0; i < outWidth; i++) {
			int x = i * scale;
			line[i * 3] = y[x];
			line[i * 3 + 1] = vu[(x / 2) * 2 + 1];	/* U = Cb */
			line[i * 3 + 2] = vu[(x / 2) * 2];		/* V = Cr */
		}
		row[0] = line;
		jpeg_write_scanlines(&cinfo, row, 1);
	}

	jpeg_finish_compress(&cinfo);
	jpeg_destroy_compress(&cinfo);
	free(line);
	fclose(f);
}

static void copy_prefix(JNIEnv *env, jstring s, char *dest) {
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	strncpy(dest, chars, PREFIX_LEN - 1);
	dest[PREFIX_LEN - 1] = '\0';
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

JNIEXPORT void JNICALL Java_com_seltania_camera_CameraManager_startNativeImageProcessing(JNIEnv *env, jobject obj,
		jint previewFormat, jint previewWidth, jint previewHeight, jint jpegQuality, jint scale, jint scaleTimesFour,
		jint bufferSize, jstring file, jstring backThumb, jstring thumb) {
	free_frames();
	allocated = 0;
	saved = 0;
	width = previewWidth;
	height = previewHeight;
	quality = jpegQuality;
	thumbScale = scale;
	microScale = scaleTimesFour;
	frameSize = previewWidth * previewHeight * 3 / 2;	/* NV21: 12 bits a pixel */
	copy_prefix(env, file, filePrefix);
	copy_prefix(env, backThumb, backThumbPrefix);
	copy_prefix(env, thumb, thumbPrefix);
}

/* Keeps a copy of the frame: 0 while more fit, 1 once no more do. */
JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_processNativeImageBuffer(JNIEnv *env, jobject obj,
		jbyteArray buffer, jint length) {
	unsigned char *frame;

	if (allocated >= MAX_IMAGES) return 1;
	frame = calloc(frameSize, 1);
	if (frame == NULL) return 1;
	(*env)->GetByteArrayRegion(env, buffer, 0, length < frameSize ? length : frameSize, (jbyte *)frame);
	frames[allocated++] = frame;
	return (allocated >= MAX_IMAGES) ? 1 : 0;
}

JNIEXPORT void JNICALL Java_com_seltania_camera_CameraManager_stopNativeImageProcessing(JNIEnv *env, jobject obj) {
	/* nothing more is kept once capturing stops; the kept frames wait for saveNativeImage */
}

/* Writes frame i and its two thumbnails, or drops it when discard is 1. */
JNIEXPORT void JNICALL Java_com_seltania_camera_CameraManager_saveNativeImage(JNIEnv *env, jobject obj,
		jint i, jint discard) {
	char name[PREFIX_LEN + 16];

	if (i < 0 || i >= allocated || frames[i] == NULL) return;
	if (discard != 1) {
		snprintf(name, sizeof(name), "%s%03d.jpg", filePrefix, i);
		write_jpeg(frames[i], 1, name);
		snprintf(name, sizeof(name), "%s%03d.jpg", backThumbPrefix, i);
		write_jpeg(frames[i], thumbScale, name);
		snprintf(name, sizeof(name), "%s%03d_m.jpg", thumbPrefix, i);
		write_jpeg(frames[i], microScale, name);
		saved++;
	}
	free(frames[i]);
	frames[i] = NULL;
}

JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_getNumberOfImagesAllocated(JNIEnv *env, jobject obj) {
	return allocated;
}

JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_getMaxNumberOfImagesAllocatable(JNIEnv *env, jobject obj) {
	return MAX_IMAGES;
}

JNIEXPORT jint JNICALL Java_com_seltania_camera_CameraManager_getNumberOfImagesSaved(JNIEnv *env, jobject obj) {
	return saved;
}
