/*
 * native-lib : DSD (DSF / DFF) decoder behind audiolib.DsdDecMgr.
 *
 * Each DSD bit counts as +1 or -1. A low-pass FIR filter (FIR_BYTES * 8 taps, applied through
 * per-byte lookup tables) removes the shaped noise above the audio band, and every 16th output
 * is kept, so the PCM rate is the DSD rate / 16 (DSD64 -> 176400 Hz).
 * The filter window of a PCM frame is centred on the frame's own DSD sample, so frame n stands
 * for the time n / PCM rate.
 */
#define _FILE_OFFSET_BITS 64

#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FORMAT_DFF			0		/* DefAudio.DSDDEC_Format_DFF */
#define FORMAT_DSF			1		/* DefAudio.DSDDEC_Format_DSF */

#define DECIMATION			16		/* DSD samples per PCM frame (2 bytes) */
#define FIR_BYTES			64		/* filter length in DSD bytes: 512 taps */
#define FIR_CUTOFF			0.0118	/* cut-off / DSD rate: 33.3 kHz at DSD64 */
#define FIR_KAISER_BETA		7.0
#define BLOCK_FRAMES_DSD64	4096	/* PCM frames per block at DSD64, doubled for each doubled rate */
#define DSD_SILENCE			0x69	/* idle pattern, mean 0 */

static float		sFirTable[FIR_BYTES][256];	/* sum of +-tap over the 8 bits of a byte (MSB first) */
static unsigned char	sBitReverse[256];

typedef struct {
	FILE			*fp;
	int				format;
	int				dsdRate;
	int				channels;
	int				bits;
	int				lsbFirst;		/* DSF: bit order of the data bytes */
	int				blockSize;		/* DSF: bytes per channel block; 0 for DFF (interleaved bytes) */
	int64_t			dataOffset;
	int64_t			bytesPerCh;		/* DSD bytes per channel */
	int64_t			totalFrames;
	int64_t			pos;			/* next PCM frame to decode */
	int				blockFrames;
	int				refill;			/* the filter window must be read again (after open / seek) */
	unsigned char	*win;			/* per channel: FIR_BYTES + 2 * blockFrames DSD bytes */
	unsigned char	*tmp;			/* DFF: interleaved bytes as read */
	unsigned char	*pcm;			/* one decoded block */
	int				pcmSize;
	/* format conversion (PCMFormatConverter) */
	int				cvtRate;
	int				cvtChannels;
	int				cvtBits;
	int				cvtSize;
	unsigned char	*cvt;
} DsdDec;

// --------------------------------------------------
// filter tables

static double besselI0(double x)
{
	double sum = 1.0, term = 1.0;
	int k;
	for (k = 1; k < 50; k++) {
		term *= (x / (2.0 * k)) * (x / (2.0 * k));
		sum += term;
	}
	return sum;
}

static void initTables(void)
{
	const int taps = FIR_BYTES * 8;
	double h[FIR_BYTES * 8];
	double sum = 0.0;
	int i, j, v, b;

	// Kaiser-windowed sinc, normalized to a DC gain of 1
	for (i = 0; i < taps; i++) {
		double x = i - (taps - 1) / 2.0;
		double r = 2.0 * i / (taps - 1) - 1.0;
		h[i] = sin(2.0 * M_PI * FIR_CUTOFF * x) / (M_PI * x)
				* besselI0(FIR_KAISER_BETA * sqrt(1.0 - r * r)) / besselI0(FIR_KAISER_BETA);
		sum += h[i];
	}
	for (j = 0; j < FIR_BYTES; j++) {
		for (v = 0; v < 256; v++) {
			double t = 0.0;
			for (b = 0; b < 8; b++) {
				t += (v & (0x80 >> b)) ? h[j * 8 + b] : -h[j * 8 + b];
			}
			sFirTable[j][v] = (float) (t / sum);
		}
	}
	for (v = 0; v < 256; v++) {
		int r = 0;
		for (b = 0; b < 8; b++) {
			if (v & (1 << b)) {
				r |= 0x80 >> b;
			}
		}
		sBitReverse[v] = (unsigned char) r;
	}
}

// --------------------------------------------------
// headers

static uint64_t le(const unsigned char *p, int n)
{
	uint64_t v = 0;
	while (n-- > 0) {
		v = (v << 8) | p[n];
	}
	return v;
}

static uint64_t be(const unsigned char *p, int n)
{
	uint64_t v = 0;
	int i;
	for (i = 0; i < n; i++) {
		v = (v << 8) | p[i];
	}
	return v;
}

static int readAt(FILE *fp, int64_t off, unsigned char *buf, size_t len)
{
	return fseeko(fp, (off_t) off, SEEK_SET) == 0 && fread(buf, 1, len, fp) == len;
}

// DSF: "DSD " chunk, "fmt " chunk, "data" chunk, all little-endian
static int parseDsf(DsdDec *h)
{
	unsigned char b[52];
	int64_t off;

	if (!readAt(h->fp, 0, b, 28) || memcmp(b, "DSD ", 4) != 0) {
		return 0;
	}
	off = (int64_t) le(b + 4, 8);
	if (!readAt(h->fp, off, b, 52) || memcmp(b, "fmt ", 4) != 0 || le(b + 16, 4) != 0) {
		return 0;
	}
	h->channels = (int) le(b + 24, 4);
	h->dsdRate = (int) le(b + 28, 4);
	h->lsbFirst = (le(b + 32, 4) == 1);
	if (!h->lsbFirst && le(b + 32, 4) != 8) {
		return 0;
	}
	h->bytesPerCh = (int64_t) ((le(b + 36, 8) + 7) / 8);
	h->totalFrames = (int64_t) (le(b + 36, 8) / DECIMATION);
	h->blockSize = (int) le(b + 44, 4);
	off += (int64_t) le(b + 4, 8);
	if (!readAt(h->fp, off, b, 12) || memcmp(b, "data", 4) != 0 || h->blockSize <= 0) {
		return 0;
	}
	h->dataOffset = off + 12;
	h->format = FORMAT_DSF;
	return 1;
}

// DFF: big-endian "FRM8" form of type "DSD " with "PROP" ("FS  ", "CHNL", "CMPR") and "DSD " data
static int parseDff(DsdDec *h)
{
	unsigned char b[16];
	int64_t off = 16, end, size;
	int cmprDsd = 0;

	if (!readAt(h->fp, 0, b, 16) || memcmp(b, "FRM8", 4) != 0 || memcmp(b + 12, "DSD ", 4) != 0) {
		return 0;
	}
	end = 12 + (int64_t) be(b + 4, 8);
	while (off + 12 <= end && readAt(h->fp, off, b, 12)) {
		size = (int64_t) be(b + 4, 8);
		if (memcmp(b, "PROP", 4) == 0) {
			int64_t sub = off + 16, subEnd = off + 12 + size, subSize;
			while (sub + 12 <= subEnd && readAt(h->fp, sub, b, 16)) {
				subSize = (int64_t) be(b + 4, 8);
				if (memcmp(b, "FS  ", 4) == 0) {
					h->dsdRate = (int) be(b + 12, 4);
				} else if (memcmp(b, "CHNL", 4) == 0) {
					h->channels = (int) be(b + 12, 2);
				} else if (memcmp(b, "CMPR", 4) == 0) {
					cmprDsd = (memcmp(b + 12, "DSD ", 4) == 0);
				}
				sub += 12 + subSize + (subSize & 1);
			}
		} else if (memcmp(b, "DSD ", 4) == 0) {
			if (!cmprDsd || h->channels <= 0) {
				return 0;
			}
			h->dataOffset = off + 12;
			h->bytesPerCh = size / h->channels;
			h->totalFrames = h->bytesPerCh * 8 / DECIMATION;
			h->blockSize = 0;
			h->lsbFirst = 0;
			h->format = FORMAT_DFF;
			return 1;
		}
		off += 12 + size + (size & 1);
	}
	return 0;
}

// --------------------------------------------------
// decoding

// Reads count DSD bytes per channel from stream byte b0 into each channel's window at winOff;
// bytes outside the data are silence.
static void readDsd(DsdDec *h, int64_t b0, int count, int winOff)
{
	int winLen = FIR_BYTES + 2 * h->blockFrames;
	int64_t b = b0 < 0 ? 0 : b0;
	int64_t end = b0 + count < h->bytesPerCh ? b0 + count : h->bytesPerCh;
	int ch, i;

	for (ch = 0; ch < h->channels; ch++) {
		memset(h->win + ch * winLen + winOff, DSD_SILENCE, count);
	}
	while (b < end) {
		int n;
		if (h->blockSize > 0) {
			// DSF: blocks of blockSize bytes per channel, channel after channel
			int64_t blk = b / h->blockSize;
			int blkOff = (int) (b % h->blockSize);
			n = (int) (end - b < h->blockSize - blkOff ? end - b : h->blockSize - blkOff);
			for (ch = 0; ch < h->channels; ch++) {
				unsigned char *dst = h->win + ch * winLen + winOff + (b - b0);
				int64_t at = h->dataOffset + (blk * h->channels + ch) * h->blockSize + blkOff;
				if (fseeko(h->fp, (off_t) at, SEEK_SET) == 0) {
					size_t got = fread(dst, 1, n, h->fp);
					if (h->lsbFirst) {
						for (i = 0; i < (int) got; i++) {
							dst[i] = sBitReverse[dst[i]];
						}
					}
				}
			}
		} else {
			// DFF: one byte per channel in turn
			size_t got = 0;
			n = (int) (end - b);
			if (fseeko(h->fp, (off_t) (h->dataOffset + b * h->channels), SEEK_SET) == 0) {
				got = fread(h->tmp, 1, (size_t) n * h->channels, h->fp);
			}
			for (i = 0; i < (int) (got / h->channels); i++) {
				for (ch = 0; ch < h->channels; ch++) {
					h->win[ch * winLen + winOff + (b - b0) + i] = h->tmp[i * h->channels + ch];
				}
			}
		}
		b += n;
	}
}

static void putSample(unsigned char *p, int bits, double v)
{
	int32_t s;
	if (v > 1.0) {
		v = 1.0;
	} else if (v < -1.0) {
		v = -1.0;
	}
	switch (bits) {
		case 16:
			s = (int32_t) lrint(v * 32767.0);
			p[0] = (unsigned char) s;
			p[1] = (unsigned char) (s >> 8);
			break;
		case 24:
			s = (int32_t) lrint(v * 8388607.0);
			p[0] = (unsigned char) s;
			p[1] = (unsigned char) (s >> 8);
			p[2] = (unsigned char) (s >> 16);
			break;
		case 32:
			s = (int32_t) llrint(v * 2147483647.0);
			p[0] = (unsigned char) s;
			p[1] = (unsigned char) (s >> 8);
			p[2] = (unsigned char) (s >> 16);
			p[3] = (unsigned char) (s >> 24);
			break;
	}
}

// Decodes the next block into h->pcm (the frames past the end are silence).
// Returns the block size in bytes, 0 at the end of the data.
static int decodeBlock(DsdDec *h)
{
	int n = h->blockFrames;
	int winLen = FIR_BYTES + 2 * n;
	int64_t start = h->pos * 2 - FIR_BYTES / 2;	/* stream byte at window index 0 */
	int frames, ch, i, j;
	int bytes = h->bits / 8;

	if (h->pos >= h->totalFrames) {
		return 0;
	}
	if (h->refill) {
		readDsd(h, start, winLen, 0);
		h->refill = 0;
	} else {
		// the last FIR_BYTES of the previous window start this one
		for (ch = 0; ch < h->channels; ch++) {
			memmove(h->win + ch * winLen, h->win + ch * winLen + 2 * n, FIR_BYTES);
		}
		readDsd(h, start + FIR_BYTES, 2 * n, FIR_BYTES);
	}

	frames = h->totalFrames - h->pos < n ? (int) (h->totalFrames - h->pos) : n;
	memset(h->pcm, 0, h->pcmSize);
	for (ch = 0; ch < h->channels; ch++) {
		const unsigned char *w = h->win + ch * winLen;
		unsigned char *out = h->pcm + ch * bytes;
		for (i = 0; i < frames; i++, w += 2, out += h->channels * bytes) {
			float acc = 0.0f;
			for (j = 0; j < FIR_BYTES; j++) {
				acc += sFirTable[j][w[j]];
			}
			putSample(out, h->bits, acc);
		}
	}
	h->pos += n;
	if (h->pos > h->totalFrames) {
		h->pos = h->totalFrames;
	}
	return h->pcmSize;
}

// --------------------------------------------------
// format conversion, the same as PCMFormatConverter

static int cvtFormatOk(int rate, int channels, int bits)
{
	return rate > 0 && channels > 0 && (bits == 8 || bits == 16 || bits == 24 || bits == 32);
}

static int calcDstBufferSize(DsdDec *h, int srcSize)
{
	int srcFrameSize = (h->bits / 8) * h->channels;
	int dstFrameSize = (h->cvtBits / 8) * h->cvtChannels;
	double srcTime = srcSize / (double) ((h->dsdRate / DECIMATION) * srcFrameSize);
	int dstSize = (int) (srcTime * h->cvtRate * dstFrameSize);
	return (dstSize / dstFrameSize) * dstFrameSize;
}

static double getDataValue(const unsigned char *buf, int frame, int ch, int channels, int bits)
{
	int pos = (frame * channels + ch) * (bits / 8);
	int v;
	switch (bits) {
		case 8:
			return buf[pos] / 128.0 - 1.0;
		case 16:
			v = buf[pos] | (buf[pos + 1] << 8);
			return (v & 0x8000) ? -(double) (0x10000 - v) / 32768.0 : v / 32767.0;
		case 24:
		case 32:
			if (bits == 32) {	/* keeps the upper three bytes */
				pos++;
			}
			v = buf[pos] | (buf[pos + 1] << 8) | (buf[pos + 2] << 16);
			return (v & 0x800000) ? -(double) (0x1000000 - v) / 8388608.0 : v / 8388607.0;
	}
	return 0.0;
}

static void setDataValue(unsigned char *buf, int frame, int ch, int channels, int bits, double v)
{
	int pos = (frame * channels + ch) * (bits / 8);
	int d;
	if (v < -1.0) {
		v = -1.0;
	} else if (v > 1.0) {
		v = 1.0;
	}
	switch (bits) {
		case 8:
			d = (int) ((v + 1.0) * 128.0);
			buf[pos] = (unsigned char) (d < 0 ? 0 : d > 255 ? 255 : d);
			break;
		case 16:
			d = v < 0.0 ? 0x10000 - (int) (-v * 32768.0) : (int) (v * 32767.0);
			buf[pos] = (unsigned char) d;
			buf[pos + 1] = (unsigned char) (d >> 8);
			break;
		case 24:
		case 32:
			d = v < 0.0 ? 0x1000000 - (int) (-v * 8388608.0) : (int) (v * 8388607.0);
			if (bits == 32) {	/* zero low byte */
				buf[pos++] = 0;
			}
			buf[pos] = (unsigned char) d;
			buf[pos + 1] = (unsigned char) (d >> 8);
			buf[pos + 2] = (unsigned char) (d >> 16);
			break;
	}
}

// nearest source frame for each destination frame; a missing channel takes the last source one
static int convert(DsdDec *h, int srcLen)
{
	int srcFrameSize = (h->bits / 8) * h->channels;
	int dstFrameSize = (h->cvtBits / 8) * h->cvtChannels;
	int dstLen = calcDstBufferSize(h, srcLen);
	int srcEnd = srcLen / srcFrameSize;
	int dstEnd = dstLen / dstFrameSize;
	int i, ch;

	for (i = 0; i < dstEnd; i++) {
		int srcFrame = (int) floor((double) i * (double) srcEnd / dstEnd + 0.5);
		if (srcFrame >= srcEnd) {
			srcFrame = srcEnd - 1;
		}
		for (ch = 0; ch < h->cvtChannels; ch++) {
			int srcCh = ch < h->channels ? ch : h->channels - 1;
			setDataValue(h->cvt, i, ch, h->cvtChannels, h->cvtBits,
					getDataValue(h->pcm, srcFrame, srcCh, h->channels, h->bits));
		}
	}
	return dstLen;
}

// --------------------------------------------------
// JNI

#define JNIFUNC(ret, name) JNIEXPORT ret JNICALL Java_jp_gr_java_1conf_appdev_audiolib_DsdDecMgr_##name
#define HANDLE(handle) ((DsdDec *) (intptr_t) (handle))

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	initTables();
	return JNI_VERSION_1_6;
}

static void freeHandle(DsdDec *h)
{
	if (h->fp != NULL) {
		fclose(h->fp);
	}
	free(h->win);
	free(h->tmp);
	free(h->pcm);
	free(h->cvt);
	free(h);
}

JNIFUNC(jlong, open)(JNIEnv *env, jobject thiz, jstring path, jint bits)
{
	const char *cpath;
	DsdDec *h;
	int ok;

	if (path == NULL || !(bits == 16 || bits == 24 || bits == 32)) {
		return 0;
	}
	h = (DsdDec *) calloc(1, sizeof(DsdDec));
	if (h == NULL) {
		return 0;
	}
	cpath = (*env)->GetStringUTFChars(env, path, NULL);
	h->fp = fopen(cpath, "rb");
	(*env)->ReleaseStringUTFChars(env, path, cpath);

	ok = h->fp != NULL && (parseDsf(h) || parseDff(h))
			&& h->channels > 0 && h->channels <= 8 && h->dsdRate >= DECIMATION;
	if (ok) {
		int scale = h->dsdRate / 2822400;
		h->bits = bits;
		h->blockFrames = BLOCK_FRAMES_DSD64 * (scale > 1 ? scale : 1);
		h->pcmSize = h->blockFrames * h->channels * (bits / 8);
		h->refill = 1;
		h->win = (unsigned char *) malloc((size_t) (FIR_BYTES + 2 * h->blockFrames) * h->channels);
		h->tmp = (unsigned char *) malloc((size_t) (FIR_BYTES + 2 * h->blockFrames) * h->channels);
		h->pcm = (unsigned char *) malloc(h->pcmSize);
		ok = h->win != NULL && h->tmp != NULL && h->pcm != NULL;
	}
	if (!ok) {
		freeHandle(h);
		return 0;
	}
	return (jlong) (intptr_t) h;
}

JNIFUNC(jint, close)(JNIEnv *env, jobject thiz, jlong handle)
{
	if (HANDLE(handle) == NULL) {
		return 0;
	}
	freeHandle(HANDLE(handle));
	return 1;
}

JNIFUNC(jint, getDsdFileFormat)(JNIEnv *env, jobject thiz, jlong handle)
{
	return HANDLE(handle) != NULL ? HANDLE(handle)->format : -1;
}

JNIFUNC(jint, getDsdSampleRate)(JNIEnv *env, jobject thiz, jlong handle)
{
	return HANDLE(handle) != NULL ? HANDLE(handle)->dsdRate : 0;
}

JNIFUNC(jint, getPcmSampleRate)(JNIEnv *env, jobject thiz, jlong handle)
{
	return HANDLE(handle) != NULL ? HANDLE(handle)->dsdRate / DECIMATION : 0;
}

JNIFUNC(jint, getPcmChannels)(JNIEnv *env, jobject thiz, jlong handle)
{
	return HANDLE(handle) != NULL ? HANDLE(handle)->channels : 0;
}

JNIFUNC(jint, getPcmBit)(JNIEnv *env, jobject thiz, jlong handle)
{
	return HANDLE(handle) != NULL ? HANDLE(handle)->bits : 0;
}

JNIFUNC(jlong, getPcmTotalSamples)(JNIEnv *env, jobject thiz, jlong handle)
{
	return HANDLE(handle) != NULL ? HANDLE(handle)->totalFrames : 0;
}

JNIFUNC(jlong, getCurrentTimeMs)(JNIEnv *env, jobject thiz, jlong handle)
{
	DsdDec *h = HANDLE(handle);
	return h != NULL ? h->pos * 1000 / (h->dsdRate / DECIMATION) : 0;
}

JNIFUNC(jlong, seek)(JNIEnv *env, jobject thiz, jlong handle, jlong ms)
{
	DsdDec *h = HANDLE(handle);
	int64_t frame;
	if (h == NULL) {
		return 0;
	}
	frame = (int64_t) ms * (h->dsdRate / DECIMATION) / 1000;
	h->pos = frame < 0 ? 0 : frame > h->totalFrames ? h->totalFrames : frame;
	h->refill = 1;
	return h->pos * 1000 / (h->dsdRate / DECIMATION);
}

JNIFUNC(jlong, getBufferSize)(JNIEnv *env, jobject thiz, jlong handle)
{
	return HANDLE(handle) != NULL ? HANDLE(handle)->pcmSize : 0;
}

JNIFUNC(jint, copyBuf)(JNIEnv *env, jobject thiz, jlong handle, jbyteArray buf)
{
	DsdDec *h = HANDLE(handle);
	int len;
	if (h == NULL || buf == NULL || (len = decodeBlock(h)) == 0) {
		return 0;
	}
	if (len > (*env)->GetArrayLength(env, buf)) {
		len = (*env)->GetArrayLength(env, buf);
	}
	(*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *) h->pcm);
	return len;
}

JNIFUNC(jlong, initFormatCvt)(JNIEnv *env, jobject thiz, jlong handle, jint rate, jint channels, jint bits)
{
	DsdDec *h = HANDLE(handle);
	int size;
	if (h == NULL) {
		return 0;
	}
	h->cvtSize = 0;
	if (!cvtFormatOk(rate, channels, bits)) {
		return 0;
	}
	h->cvtRate = rate;
	h->cvtChannels = channels;
	h->cvtBits = bits;
	size = calcDstBufferSize(h, h->pcmSize);
	free(h->cvt);
	h->cvt = (unsigned char *) malloc(size + 1);
	h->cvtSize = h->cvt != NULL ? size : 0;
	return h->cvtSize;
}

JNIFUNC(jint, copyBufCvt)(JNIEnv *env, jobject thiz, jlong handle, jbyteArray buf)
{
	DsdDec *h = HANDLE(handle);
	int len;
	if (h == NULL || buf == NULL || h->cvtSize <= 0 || (len = decodeBlock(h)) == 0) {
		return 0;
	}
	len = convert(h, len);
	if (len > (*env)->GetArrayLength(env, buf)) {
		len = (*env)->GetArrayLength(env, buf);
	}
	(*env)->SetByteArrayRegion(env, buf, 0, len, (const jbyte *) h->cvt);
	return len;
}
