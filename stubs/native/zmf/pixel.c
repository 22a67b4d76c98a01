/*
 * Stand-in for the maker's closed native media library "zmf": the pixel conversions and scaling
 * that the Java side asks of it (see zmf_stub.h). Plain per-pixel code with BT.601 colours; pixel
 * types are named as ZmfVideo names them, by the order of a 32-bit word (ARGB is B,G,R,A in memory).
 */
#include "zmf_stub.h"

#include <string.h>

static int clamp255(int v) {
    return v < 0 ? 0 : v > 255 ? 255 : v;
}

static int is_rgb(int fmt) {
    return fmt == PX_RGB24 || fmt == PX_ABGR || fmt == PX_ARGB || fmt == PX_BGRA || fmt == PX_RGB565;
}

static int bytes_per_pixel(int fmt) {
    switch (fmt) {
    case PX_RGB24: return 3;
    case PX_ABGR: case PX_ARGB: case PX_BGRA: return 4;
    case PX_RGB565: case PX_YUY2: case PX_UYVY: return 2;
    case PX_I420: case PX_IYUV: case PX_YV12: case PX_NV12: case PX_NV21: return 1;
    default: return 0;
    }
}

void zmf_strides(int fmt, int w, int *stride_y, int *stride_uv) {
    *stride_y = w * bytes_per_pixel(fmt);
    *stride_uv = (fmt == PX_NV12 || fmt == PX_NV21) ? (w + 1) / 2 * 2 : (w + 1) / 2;
}

long zmf_frame_size(int fmt, int w, int h) {
    int bpp = bytes_per_pixel(fmt);
    if (!bpp || w <= 0 || h <= 0)
        return 0;
    if (bpp == 1)
        return (long)w * h + 2L * ((w + 1) / 2) * ((h + 1) / 2);
    return (long)w * h * bpp;
}

typedef struct {
    const uint8_t *p;
    int fmt, w, h, sy, suv;
} image;

static void rgb_at(const image *s, int x, int y, int *r, int *g, int *b) {
    const uint8_t *q = s->p + (long)y * s->sy + (long)x * bytes_per_pixel(s->fmt);
    switch (s->fmt) {
    case PX_RGB24: *b = q[0]; *g = q[1]; *r = q[2]; break;
    case PX_ARGB: *b = q[0]; *g = q[1]; *r = q[2]; break;
    case PX_ABGR: *r = q[0]; *g = q[1]; *b = q[2]; break;
    case PX_BGRA: *r = q[1]; *g = q[2]; *b = q[3]; break;
    default: {
        int v = q[0] | q[1] << 8;
        *r = (v >> 11 & 0x1f) << 3;
        *g = (v >> 5 & 0x3f) << 2;
        *b = (v & 0x1f) << 3;
    }
    }
}

/* The Y, U and V of the pixel at x, y (chroma of the 2x2 block or pixel pair it lies in). */
static void yuv_at(const image *s, int x, int y, int *Y, int *U, int *V) {
    if (is_rgb(s->fmt)) {
        int r, g, b;
        rgb_at(s, x, y, &r, &g, &b);
        *Y = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
        *U = ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
        *V = ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
        return;
    }
    if (s->fmt == PX_YUY2 || s->fmt == PX_UYVY) {
        const uint8_t *q = s->p + (long)y * s->sy + (x / 2) * 4;
        int yuy2 = s->fmt == PX_YUY2;
        *Y = q[(yuy2 ? 0 : 1) + (x & 1) * 2];
        *U = q[yuy2 ? 1 : 0];
        *V = q[yuy2 ? 3 : 2];
        return;
    }
    *Y = s->p[(long)y * s->sy + x];
    const uint8_t *c = s->p + (long)s->sy * s->h;
    long at = (long)(y / 2) * s->suv;
    switch (s->fmt) {
    case PX_NV12: *U = c[at + (x / 2) * 2]; *V = c[at + (x / 2) * 2 + 1]; break;
    case PX_NV21: *V = c[at + (x / 2) * 2]; *U = c[at + (x / 2) * 2 + 1]; break;
    default: {
        const uint8_t *second = c + (long)s->suv * ((s->h + 1) / 2);
        const uint8_t *u = s->fmt == PX_YV12 ? second : c;
        const uint8_t *v = s->fmt == PX_YV12 ? c : second;
        *U = u[at + x / 2];
        *V = v[at + x / 2];
    }
    }
}

/* The crop-local pixel shown at output position ox, oy after turning the crop clockwise by rot. */
static void unrotate(int rot, int cw, int ch, int ox, int oy, int *x, int *y) {
    switch (rot) {
    case 90: *x = oy; *y = ch - 1 - ox; break;
    case 180: *x = cw - 1 - ox; *y = ch - 1 - oy; break;
    case 270: *x = cw - 1 - oy; *y = ox; break;
    default: *x = ox; *y = oy; break;
    }
}

int zmf_to_i420(const uint8_t *src, int fmt, int w, int h, int stride_y, int stride_uv,
                int cx, int cy, int cw, int ch, int rot, uint8_t *dst) {
    if (!bytes_per_pixel(fmt) || cw <= 0 || ch <= 0 || cx < 0 || cy < 0 || cx + cw > w || cy + ch > h)
        return -1;
    rot = ((rot % 360) + 360) % 360;
    if (rot % 90)
        return -1;
    image s = { src, fmt, w, h, stride_y, stride_uv };
    int ow = (rot == 90 || rot == 270) ? ch : cw;
    int oh = (rot == 90 || rot == 270) ? cw : ch;
    int ow2 = (ow + 1) / 2, oh2 = (oh + 1) / 2;
    uint8_t *du = dst + (long)ow * oh, *dv = du + (long)ow2 * oh2;
    int Y, U, V, x, y;
    for (int oy = 0; oy < oh; oy++) {
        for (int ox = 0; ox < ow; ox++) {
            unrotate(rot, cw, ch, ox, oy, &x, &y);
            yuv_at(&s, cx + x, cy + y, &Y, &U, &V);
            dst[(long)oy * ow + ox] = (uint8_t)clamp255(Y);
            if (!(ox & 1) && !(oy & 1)) {
                du[(long)(oy / 2) * ow2 + ox / 2] = (uint8_t)clamp255(U);
                dv[(long)(oy / 2) * ow2 + ox / 2] = (uint8_t)clamp255(V);
            }
        }
    }
    return 0;
}

int zmf_from_i420(const uint8_t *src, int w, int h, uint8_t *dst, int fmt) {
    int bpp = bytes_per_pixel(fmt);
    if (!bpp)
        return -1;
    int w2 = (w + 1) / 2, h2 = (h + 1) / 2;
    const uint8_t *su = src + (long)w * h, *sv = su + (long)w2 * h2;
    if (fmt == PX_I420 || fmt == PX_IYUV) {
        memcpy(dst, src, (size_t)zmf_frame_size(fmt, w, h));
        return 0;
    }
    uint8_t *c = dst + (long)w * h;
    for (int y = 0; y < h; y++) {
        for (int x = 0; x < w; x++) {
            int Y = src[(long)y * w + x], U = su[(long)(y / 2) * w2 + x / 2], V = sv[(long)(y / 2) * w2 + x / 2];
            if (bpp == 1) {
                dst[(long)y * w + x] = (uint8_t)Y;
                if ((x & 1) || (y & 1))
                    continue;
                long at = (long)(y / 2) * w2 + x / 2;
                if (fmt == PX_YV12) {
                    c[at] = (uint8_t)V;
                    c[(long)w2 * h2 + at] = (uint8_t)U;
                } else {
                    c[at * 2] = (uint8_t)(fmt == PX_NV12 ? U : V);
                    c[at * 2 + 1] = (uint8_t)(fmt == PX_NV12 ? V : U);
                }
                continue;
            }
            uint8_t *q = dst + ((long)y * w + x) * bpp;
            if (fmt == PX_YUY2 || fmt == PX_UYVY) {
                q = dst + (long)y * w * 2 + (x / 2) * 4;
                q[(fmt == PX_YUY2 ? 0 : 1) + (x & 1) * 2] = (uint8_t)Y;
                q[fmt == PX_YUY2 ? 1 : 0] = (uint8_t)U;
                q[fmt == PX_YUY2 ? 3 : 2] = (uint8_t)V;
                continue;
            }
            int C = Y - 16, D = U - 128, E = V - 128;
            int r = clamp255((298 * C + 409 * E + 128) >> 8);
            int g = clamp255((298 * C - 100 * D - 208 * E + 128) >> 8);
            int b = clamp255((298 * C + 516 * D + 128) >> 8);
            switch (fmt) {
            case PX_RGB24: q[0] = b; q[1] = g; q[2] = r; break;
            case PX_ARGB: q[0] = b; q[1] = g; q[2] = r; q[3] = 255; break;
            case PX_ABGR: q[0] = r; q[1] = g; q[2] = b; q[3] = 255; break;
            case PX_BGRA: q[0] = 255; q[1] = r; q[2] = g; q[3] = b; break;
            default: {
                int v = (r >> 3) << 11 | (g >> 2) << 5 | b >> 3;
                q[0] = v & 0xff;
                q[1] = v >> 8;
            }
            }
        }
    }
    return 0;
}

static void scale_plane(const uint8_t *s, int sw, int sh, uint8_t *d, int dw, int dh) {
    for (int y = 0; y < dh; y++) {
        const uint8_t *row = s + (long)(y * sh / dh) * sw;
        for (int x = 0; x < dw; x++)
            d[(long)y * dw + x] = row[x * sw / dw];
    }
}

void zmf_scale_i420(const uint8_t *src, int sw, int sh, uint8_t *dst, int dw, int dh) {
    int sw2 = (sw + 1) / 2, sh2 = (sh + 1) / 2, dw2 = (dw + 1) / 2, dh2 = (dh + 1) / 2;
    scale_plane(src, sw, sh, dst, dw, dh);
    scale_plane(src + (long)sw * sh, sw2, sh2, dst + (long)dw * dh, dw2, dh2);
    scale_plane(src + (long)sw * sh + (long)sw2 * sh2, sw2, sh2, dst + (long)dw * dh + (long)dw2 * dh2, dw2, dh2);
}
