/*
 * Stand-in for ML Kit's face detector (com.google.mlkit:face-detection is not served, and its
 * model is native code). A plain detector that finds its faces in the luma (Y) of the image it is
 * given, turned upright by the image's rotation (clockwise degrees, as CameraX gives them):
 *  - Skin is luma SKIN_MIN..SKIN_MAX. The image is cut in CELL x CELL cells; a cell whose mean is
 *    skin is a face cell, and each group of touching face cells covering at least 1% of the image
 *    is a face, bounded by the group's box. Darker or brighter surroundings are background.
 *  - Eyes (classification or landmark mode): in the band 25%..50% down the face, the dark pixels
 *    (luma below DARK) of each half, 15%..50% and 50%..85% across. An eye is open with probability
 *    dark share / 10% (at most 1); a closed eye shows skin and gives 0. The subject's left eye is
 *    the one on the image's right. Each eye's landmark is its dark pixels' centre.
 *  - Smile: the dark share of the mouth band (65%..85% down, 25%..75% across) / 20%, at most 1.
 *  - Head angles, from the eyes: Y (turn) from how far their midpoint sits off the face's centre
 *    line, 90 degrees at the face's edge; Z (tilt) from the line through them; X (nod) from their
 *    height against 37.5% down the face. Without both eyes the angles are 0.
 *  - With tracking, a face keeps the id of the previous frame's face it overlaps.
 * Detection runs on the calling thread; the listeners get the result as ML Kit's do.
 */
package com.google.mlkit.vision.face;

import android.graphics.PointF;
import android.graphics.Rect;
import android.media.Image;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.List;

public class FaceDetector implements AutoCloseable {
    static final int SKIN_MIN = 100;
    static final int SKIN_MAX = 220;
    static final int DARK = 60;
    static final int CELL = 8;

    private final FaceDetectorOptions options;
    private List<Face> previous = new ArrayList<>();
    private int nextTrackingId = 1;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    @NonNull
    public Task<List<Face>> process(@NonNull InputImage image) {
        try {
            return Tasks.forResult(detect(image));
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    @Override
    public void close() {
        previous = new ArrayList<>();
    }

    private List<Face> detect(InputImage image) {
        int[][] luma = uprightLuma(image);
        List<Face> faces = new ArrayList<>();
        if (luma == null) return faces;
        int h = luma.length, w = luma[0].length;
        int gw = w / CELL, gh = h / CELL;
        boolean[][] skin = new boolean[gh][gw];
        for (int cy = 0; cy < gh; cy++) {
            for (int cx = 0; cx < gw; cx++) {
                int sum = 0;
                for (int y = cy * CELL; y < (cy + 1) * CELL; y++)
                    for (int x = cx * CELL; x < (cx + 1) * CELL; x++) sum += luma[y][x];
                int mean = sum / (CELL * CELL);
                skin[cy][cx] = mean >= SKIN_MIN && mean <= SKIN_MAX;
            }
        }
        boolean[][] seen = new boolean[gh][gw];
        for (int cy = 0; cy < gh; cy++) {
            for (int cx = 0; cx < gw; cx++) {
                if (!skin[cy][cx] || seen[cy][cx]) continue;
                // one group of touching face cells
                int count = 0, minX = cx, maxX = cx, minY = cy, maxY = cy;
                ArrayDeque<int[]> queue = new ArrayDeque<>();
                queue.add(new int[]{cx, cy});
                seen[cy][cx] = true;
                while (!queue.isEmpty()) {
                    int[] c = queue.poll();
                    count++;
                    minX = Math.min(minX, c[0]);
                    maxX = Math.max(maxX, c[0]);
                    minY = Math.min(minY, c[1]);
                    maxY = Math.max(maxY, c[1]);
                    int[][] next = {{c[0] + 1, c[1]}, {c[0] - 1, c[1]}, {c[0], c[1] + 1}, {c[0], c[1] - 1}};
                    for (int[] n : next) {
                        if (n[0] >= 0 && n[1] >= 0 && n[0] < gw && n[1] < gh && skin[n[1]][n[0]] && !seen[n[1]][n[0]]) {
                            seen[n[1]][n[0]] = true;
                            queue.add(n);
                        }
                    }
                }
                if (count * 100 >= gw * gh) {
                    faces.add(face(luma, new Rect(minX * CELL, minY * CELL, (maxX + 1) * CELL, (maxY + 1) * CELL)));
                }
            }
        }
        if (options.tracking) previous = faces;
        return faces;
    }

    private Face face(int[][] luma, Rect box) {
        boolean classify = options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL;
        boolean landmarks = options.landmarkMode == FaceDetectorOptions.LANDMARK_MODE_ALL;
        // [dark share, centre x, centre y] of each region
        float[] rightEye = dark(luma, box, 0.15f, 0.5f, 0.25f, 0.5f);
        float[] leftEye = dark(luma, box, 0.5f, 0.85f, 0.25f, 0.5f);
        float[] mouth = dark(luma, box, 0.25f, 0.75f, 0.65f, 0.85f);
        float eulerX = 0, eulerY = 0, eulerZ = 0;
        if (leftEye[0] > 0 && rightEye[0] > 0) {
            float midX = (leftEye[1] + rightEye[1]) / 2, midY = (leftEye[2] + rightEye[2]) / 2;
            eulerY = (midX - box.exactCenterX()) / (box.width() / 2f) * 90;
            eulerZ = (float) Math.toDegrees(Math.atan2(leftEye[2] - rightEye[2], leftEye[1] - rightEye[1]));
            eulerX = (box.top + box.height() * 0.375f - midY) / (box.height() / 2f) * 90;
        }
        Integer trackingId = null;
        if (options.tracking) {
            for (Face f : previous) {
                if (Rect.intersects(f.getBoundingBox(), box)) trackingId = f.getTrackingId();
            }
            if (trackingId == null) trackingId = nextTrackingId++;
        }
        return new Face(box, eulerX, eulerY, eulerZ,
                classify ? Math.min(1f, mouth[0] / 0.2f) : null,
                classify ? Math.min(1f, leftEye[0] / 0.1f) : null,
                classify ? Math.min(1f, rightEye[0] / 0.1f) : null,
                trackingId,
                landmarks && leftEye[0] > 0 ? new FaceLandmark(new PointF(leftEye[1], leftEye[2])) : null,
                landmarks && rightEye[0] > 0 ? new FaceLandmark(new PointF(rightEye[1], rightEye[2])) : null);
    }

    private static float[] dark(int[][] luma, Rect box, float x0, float x1, float y0, float y1) {
        int left = box.left + (int) (box.width() * x0), right = box.left + (int) (box.width() * x1);
        int top = box.top + (int) (box.height() * y0), bottom = box.top + (int) (box.height() * y1);
        long n = 0, total = 0, sx = 0, sy = 0;
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) {
                total++;
                if (luma[y][x] < DARK) {
                    n++;
                    sx += x;
                    sy += y;
                }
            }
        }
        return n == 0 ? new float[]{0, 0, 0} : new float[]{n / (float) total, sx / (float) n, sy / (float) n};
    }

    /** The image's luma as rows of the upright picture; null for a form without a luma plane. */
    private static int[][] uprightLuma(InputImage image) {
        ByteBuffer buffer;
        int rowStride, pixelStride;
        int w = image.getWidth(), h = image.getHeight();
        Image media = image.getMediaImage();
        if (media != null) {
            Image.Plane y = media.getPlanes()[0];
            buffer = y.getBuffer();
            rowStride = y.getRowStride();
            pixelStride = y.getPixelStride();
        } else if (image.getByteBuffer() != null) {
            // NV21 and YV12 begin with the full luma plane
            buffer = image.getByteBuffer();
            rowStride = w;
            pixelStride = 1;
        } else {
            return null;
        }
        int rotation = image.getRotationDegrees();
        boolean turned = rotation == 90 || rotation == 270;
        int uw = turned ? h : w, uh = turned ? w : h;
        int[][] luma = new int[uh][uw];
        for (int y = 0; y < uh; y++) {
            for (int x = 0; x < uw; x++) {
                int sx = rotation == 90 ? y : rotation == 180 ? w - 1 - x : rotation == 270 ? w - 1 - y : x;
                int sy = rotation == 90 ? h - 1 - x : rotation == 180 ? h - 1 - y : rotation == 270 ? x : y;
                luma[y][x] = buffer.get(sy * rowStride + sx * pixelStride) & 0xFF;
            }
        }
        return luma;
    }
}
