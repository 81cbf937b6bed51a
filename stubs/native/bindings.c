/*
 * Stand-in for the app's native "bindings" library: the JNI side of AMRCodec, SpeexCodec and
 * SpeexEchoCanceller (com.raltenex.audio) over Debian's libopencore-amrnb, libspeex and
 * libspeexdsp. It does the real coding. Native states are pointers kept in Java longs.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <opencore-amrnb/interf_enc.h>
#include <opencore-amrnb/interf_dec.h>
#include <speex/speex.h>
#include <speex/speex_echo.h>

#define AMR_FRAME 160
#define MAX_FRAME 640

/* Bytes after the ToC byte of an AMR storage-format frame, by frame type; -1: not handled. */
static const int AMR_SIZES[16] = { 12, 13, 15, 17, 19, 20, 26, 31, 5, -1, -1, -1, -1, -1, -1, 0 };

/* An encoder or decoder state of Speex with its bit stream. */
typedef struct {
    void *state;
    SpeexBits bits;
    int frameSize;
} SpeexCoder;

#define PTR(h) ((void *) (intptr_t) (h))
#define HANDLE(p) ((jlong) (intptr_t) (p))

/* Whether [off, off + len) lies in the array. */
static int inRange(JNIEnv *env, jarray a, jint off, jint len)
{
    return a != NULL && off >= 0 && len >= 0 && off <= (*env)->GetArrayLength(env, a) - len;
}

/* max cut to the room of the array after off; -1 when off is outside it. */
static jint room(JNIEnv *env, jarray a, jint off, jint max)
{
    jint size;

    if (a == NULL || off < 0 || max < 0)
        return -1;
    size = (*env)->GetArrayLength(env, a);
    if (off > size)
        return -1;
    return max < size - off ? max : size - off;
}

/* AMR */

JNIEXPORT jlong JNICALL Java_com_raltenex_audio_AMRCodec_initEncoder(JNIEnv *env, jclass cls)
{
    return HANDLE(Encoder_Interface_init(0));
}

JNIEXPORT jlong JNICALL Java_com_raltenex_audio_AMRCodec_initDecoder(JNIEnv *env, jclass cls)
{
    return HANDLE(Decoder_Interface_init());
}

JNIEXPORT jint JNICALL Java_com_raltenex_audio_AMRCodec_encodeFrames(JNIEnv *env, jclass cls, jlong enc,
        jint mode, jshortArray pcm, jint length, jbyteArray out, jint outOffset)
{
    short frame[AMR_FRAME];
    unsigned char bytes[64];
    jint max = room(env, out, outOffset, 0x7fffffff);
    jint written = 0, i;
    int n;

    if (enc == 0 || mode < MR475 || mode > MR122 || !inRange(env, pcm, 0, length) || max < 0)
        return 0;
    for (i = 0; i + AMR_FRAME <= length; i += AMR_FRAME) {
        (*env)->GetShortArrayRegion(env, pcm, i, AMR_FRAME, frame);
        n = Encoder_Interface_Encode(PTR(enc), (enum Mode) mode, frame, bytes, 0);
        if (n <= 0 || n > max - written)
            break;
        (*env)->SetByteArrayRegion(env, out, outOffset + written, n, (jbyte *) bytes);
        written += n;
    }
    return written;
}

JNIEXPORT jint JNICALL Java_com_raltenex_audio_AMRCodec_decodeFrames(JNIEnv *env, jclass cls, jlong dec,
        jbyteArray in, jint offset, jint length, jshortArray out, jint outOffset, jint outMax)
{
    short frame[AMR_FRAME];
    unsigned char bytes[64] = { 0 };
    jint end, written = 0;
    int size;

    outMax = room(env, out, outOffset, outMax);
    if (dec == 0 || !inRange(env, in, offset, length) || outMax < 0)
        return 0;
    end = offset + length;
    while (offset < end && written + AMR_FRAME <= outMax) {
        (*env)->GetByteArrayRegion(env, in, offset, 1, (jbyte *) bytes);
        size = AMR_SIZES[(bytes[0] >> 3) & 0x0f];
        if (size < 0 || size > end - offset - 1)
            break;
        (*env)->GetByteArrayRegion(env, in, offset + 1, size, (jbyte *) bytes + 1);
        Decoder_Interface_Decode(PTR(dec), bytes, frame, 0);
        (*env)->SetShortArrayRegion(env, out, outOffset + written, AMR_FRAME, frame);
        offset += 1 + size;
        written += AMR_FRAME;
    }
    return written;
}

JNIEXPORT jint JNICALL Java_com_raltenex_audio_AMRCodec_conceal(JNIEnv *env, jclass cls, jlong dec,
        jshortArray out, jint offset, jint max)
{
    short frame[AMR_FRAME];
    unsigned char noData[1] = { (15 << 3) | 0x04 };

    if (dec == 0 || room(env, out, offset, max) < AMR_FRAME)
        return 0;
    Decoder_Interface_Decode(PTR(dec), noData, frame, 1);
    (*env)->SetShortArrayRegion(env, out, offset, AMR_FRAME, frame);
    return AMR_FRAME;
}

JNIEXPORT void JNICALL Java_com_raltenex_audio_AMRCodec_exit(JNIEnv *env, jclass cls, jlong enc, jlong dec)
{
    if (enc != 0)
        Encoder_Interface_exit(PTR(enc));
    if (dec != 0)
        Decoder_Interface_exit(PTR(dec));
}

/* Speex */

JNIEXPORT jlong JNICALL Java_com_raltenex_audio_SpeexCodec_initCoder(JNIEnv *env, jclass cls, jboolean encoder,
        jint bitrate)
{
    SpeexCoder *c = calloc(1, sizeof(SpeexCoder));
    spx_int32_t rate = bitrate;

    if (c == NULL)
        return 0;
    if (encoder) {
        c->state = speex_encoder_init(&speex_nb_mode);
        speex_encoder_ctl(c->state, SPEEX_SET_BITRATE, &rate);
        speex_encoder_ctl(c->state, SPEEX_GET_FRAME_SIZE, &c->frameSize);
    } else {
        c->state = speex_decoder_init(&speex_nb_mode);
        speex_decoder_ctl(c->state, SPEEX_GET_FRAME_SIZE, &c->frameSize);
    }
    if (c->state == NULL || c->frameSize <= 0 || c->frameSize > MAX_FRAME) {
        free(c);
        return 0;
    }
    speex_bits_init(&c->bits);
    return HANDLE(c);
}

JNIEXPORT jint JNICALL Java_com_raltenex_audio_SpeexCodec_frameSize(JNIEnv *env, jclass cls, jlong coder)
{
    return coder == 0 ? 0 : ((SpeexCoder *) PTR(coder))->frameSize;
}

JNIEXPORT jint JNICALL Java_com_raltenex_audio_SpeexCodec_encodeFrames(JNIEnv *env, jclass cls, jlong enc,
        jshortArray pcm, jint length, jbyteArray out, jint outOffset)
{
    SpeexCoder *c = PTR(enc);
    short frame[MAX_FRAME];
    char bytes[1024];
    jint max = room(env, out, outOffset, 0x7fffffff);
    jint written = 0, i;
    int n;

    if (c == NULL || !inRange(env, pcm, 0, length) || max < 0)
        return 0;
    for (i = 0; i + c->frameSize <= length; i += c->frameSize) {
        (*env)->GetShortArrayRegion(env, pcm, i, c->frameSize, frame);
        speex_bits_reset(&c->bits);
        speex_encode_int(c->state, frame, &c->bits);
        n = speex_bits_write(&c->bits, bytes, sizeof(bytes));
        if (n <= 0 || n > max - written)
            break;
        (*env)->SetByteArrayRegion(env, out, outOffset + written, n, (jbyte *) bytes);
        written += n;
    }
    return written;
}

JNIEXPORT jint JNICALL Java_com_raltenex_audio_SpeexCodec_decodeFrames(JNIEnv *env, jclass cls, jlong dec,
        jbyteArray in, jint offset, jint length, jshortArray out, jint outOffset, jint outMax)
{
    SpeexCoder *c = PTR(dec);
    short frame[MAX_FRAME];
    char *bytes;
    jint written = 0;

    outMax = room(env, out, outOffset, outMax);
    if (c == NULL || !inRange(env, in, offset, length) || length == 0 || outMax < 0)
        return 0;
    bytes = malloc(length);
    if (bytes == NULL)
        return 0;
    (*env)->GetByteArrayRegion(env, in, offset, length, (jbyte *) bytes);
    speex_bits_read_from(&c->bits, bytes, length);
    free(bytes);
    /* Fewer than 5 bits (a mode header) left is padding. */
    while (written + c->frameSize <= outMax && speex_bits_remaining(&c->bits) >= 5
            && speex_decode_int(c->state, &c->bits, frame) == 0) {
        (*env)->SetShortArrayRegion(env, out, outOffset + written, c->frameSize, frame);
        written += c->frameSize;
    }
    return written;
}

JNIEXPORT jint JNICALL Java_com_raltenex_audio_SpeexCodec_conceal(JNIEnv *env, jclass cls, jlong dec,
        jshortArray out, jint offset, jint max)
{
    SpeexCoder *c = PTR(dec);
    short frame[MAX_FRAME];

    if (c == NULL || room(env, out, offset, max) < c->frameSize)
        return 0;
    speex_decode_int(c->state, NULL, frame);
    (*env)->SetShortArrayRegion(env, out, offset, c->frameSize, frame);
    return c->frameSize;
}

JNIEXPORT void JNICALL Java_com_raltenex_audio_SpeexCodec_destroyCoder(JNIEnv *env, jclass cls, jlong coder,
        jboolean encoder)
{
    SpeexCoder *c = PTR(coder);

    if (c == NULL)
        return;
    if (encoder)
        speex_encoder_destroy(c->state);
    else
        speex_decoder_destroy(c->state);
    speex_bits_destroy(&c->bits);
    free(c);
}

/* Speex echo canceller */

JNIEXPORT jlong JNICALL Java_com_raltenex_audio_SpeexEchoCanceller_initState(JNIEnv *env, jclass cls,
        jint sampleRate, jint frameSize, jint tail)
{
    SpeexEchoState *st;
    int rate = sampleRate;

    if (frameSize <= 0 || frameSize > MAX_FRAME || tail <= 0)
        return 0;
    st = speex_echo_state_init(frameSize, tail);
    if (st != NULL)
        speex_echo_ctl(st, SPEEX_ECHO_SET_SAMPLING_RATE, &rate);
    return HANDLE(st);
}

JNIEXPORT void JNICALL Java_com_raltenex_audio_SpeexEchoCanceller_cancel(JNIEnv *env, jclass cls, jlong state,
        jint frameSize, jshortArray rec, jint recOffset, jshortArray ref, jint refOffset, jshortArray out,
        jint outOffset, jint length)
{
    short recFrame[MAX_FRAME], refFrame[MAX_FRAME], outFrame[MAX_FRAME];
    jint i;

    if (state == 0 || frameSize <= 0 || frameSize > MAX_FRAME || !inRange(env, rec, recOffset, length)
            || !inRange(env, ref, refOffset, length) || !inRange(env, out, outOffset, length))
        return;
    for (i = 0; i + frameSize <= length; i += frameSize) {
        (*env)->GetShortArrayRegion(env, rec, recOffset + i, frameSize, recFrame);
        (*env)->GetShortArrayRegion(env, ref, refOffset + i, frameSize, refFrame);
        speex_echo_cancellation(PTR(state), recFrame, refFrame, outFrame);
        (*env)->SetShortArrayRegion(env, out, outOffset + i, frameSize, outFrame);
    }
}

JNIEXPORT void JNICALL Java_com_raltenex_audio_SpeexEchoCanceller_resetState(JNIEnv *env, jclass cls, jlong state)
{
    if (state != 0)
        speex_echo_state_reset(PTR(state));
}

JNIEXPORT void JNICALL Java_com_raltenex_audio_SpeexEchoCanceller_destroyState(JNIEnv *env, jclass cls,
        jlong state)
{
    if (state != 0)
        speex_echo_state_destroy(PTR(state));
}
