/* Stand-in for the watch vendor's SDK (com.yucheng.ycbtsdk.AITools), whose ECG analysis runs in its native libEcgAnaly:
   here in Java. It keeps the last ECG samples (the live stream, or the last recording decoded) and finds their R
   peaks. */
package com.yucheng.ycbtsdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public final class AITools {
    /** The analysis looks at the last 10 s of samples. */
    private static final int WINDOW_SEC = 10;
    private static final AITools INSTANCE = new AITools();

    private int rate = 250;
    private int[] samples = new int[0];

    public interface DiagnosisResponse {
        void onDiagnosis(DiagnosisBean bean);
    }

    /** heart in bpm from the mean RR; qrstype 1 for a regular rhythm, 2 for an irregular one. */
    public static final class DiagnosisBean {
        public float heart;
        public int qrstype;
        public boolean is_atrial_fibrillation;
    }

    /** R peaks of the last samples: mean and median RR in ms, RMSSD in ms, and whether the rhythm is irregular. */
    static final class Beats {
        int meanRr;
        int medianRr;
        int rmssd;
        boolean irregular;
    }

    private AITools() {
    }

    public static AITools getInstance() {
        return INSTANCE;
    }

    synchronized void reset(int sampleRate) {
        rate = sampleRate > 0 ? sampleRate : 250;
        samples = new int[0];
    }

    synchronized void feed(int[] more) {
        int keep = Math.min(samples.length, rate * WINDOW_SEC);
        int[] next = Arrays.copyOfRange(samples, samples.length - keep, samples.length + more.length);
        System.arraycopy(more, 0, next, keep, more.length);
        samples = next;
    }

    /**
     * Peaks are local maxima above 60 % of the window's range, at least 250 ms apart (the higher one wins). Needs three
     * peaks. Irregular: the mean successive RR difference is over 10 % of the mean RR, over at least three RR
     * intervals.
     */
    synchronized Beats beats() {
        int n = Math.min(samples.length, rate * WINDOW_SEC);
        int[] x = Arrays.copyOfRange(samples, samples.length - n, samples.length);
        if (n < 3) {
            return null;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        for (int v : x) {
            min = Math.min(min, v);
            max = Math.max(max, v);
        }
        if (max - min < 2) {
            return null;
        }
        double threshold = min + 0.6 * (max - min);
        int refractory = Math.max(1, rate / 4);
        ArrayList<Integer> peaks = new ArrayList<>();
        for (int i = 1; i < n - 1; i++) {
            if (x[i] < threshold || x[i] < x[i - 1] || x[i] <= x[i + 1]) {
                continue;
            }
            int last = peaks.isEmpty() ? -1 : peaks.get(peaks.size() - 1);
            if (last >= 0 && i - last < refractory) {
                if (x[i] > x[last]) {
                    peaks.set(peaks.size() - 1, i);
                }
            } else {
                peaks.add(i);
            }
        }
        if (peaks.size() < 3) {
            return null;
        }
        double[] rr = new double[peaks.size() - 1];
        double sum = 0;
        for (int k = 0; k < rr.length; k++) {
            sum += rr[k] = (peaks.get(k + 1) - peaks.get(k)) * 1000.0 / rate;
        }
        double mean = sum / rr.length;
        double sq = 0;
        double abs = 0;
        for (int k = 0; k + 1 < rr.length; k++) {
            double d = rr[k + 1] - rr[k];
            sq += d * d;
            abs += Math.abs(d);
        }
        Beats b = new Beats();
        b.meanRr = (int) Math.round(mean);
        double[] sorted = rr.clone();
        Arrays.sort(sorted);
        b.medianRr = (int) Math.round(sorted[sorted.length / 2]);
        b.rmssd = rr.length < 2 ? 0 : (int) Math.round(Math.sqrt(sq / (rr.length - 1)));
        b.irregular = rr.length >= 3 && abs / (rr.length - 1) > 0.1 * mean;
        return b;
    }

    /** The diagnosis of the last samples, on the main looper; null when they hold fewer than three beats. */
    public void getAIDiagnosisResult(DiagnosisResponse cb) {
        Beats b = beats();
        DiagnosisBean bean = null;
        if (b != null) {
            bean = new DiagnosisBean();
            bean.heart = 60000f / b.meanRr;
            bean.qrstype = b.irregular ? 2 : 1;
            bean.is_atrial_fibrillation = b.irregular;
        }
        DiagnosisBean result = bean;
        WatchMemory.post(null, 0, () -> cb.onDiagnosis(result));
    }

    /** RMSSD in ms, 0 without beats. */
    public int getHrv() {
        Beats b = beats();
        return b == null ? 0 : b.rmssd;
    }

    /** Heart rate in bpm from the median RR interval, 0 without beats. */
    public int getHeart() {
        Beats b = beats();
        return b == null ? 0 : Math.round(60000f / b.medianRr);
    }

    /**
     * Decodes a recording (16-bit little-endian samples) into "originalData" and "data" (a 3-point moving average),
     * which becomes the last samples.
     */
    public HashMap<String, Object> ecgRealWaveFilteringMap(byte[] bytes) {
        int[] raw = new int[bytes.length / 2];
        for (int i = 0; i < raw.length; i++) {
            raw[i] = (short) ((bytes[2 * i] & 0xFF) | (bytes[2 * i + 1] << 8));
        }
        int[] filtered = new int[raw.length];
        ArrayList<Object> original = new ArrayList<>();
        ArrayList<Object> data = new ArrayList<>();
        for (int i = 0; i < raw.length; i++) {
            int from = Math.max(0, i - 1);
            int to = Math.min(raw.length - 1, i + 1);
            int sum = 0;
            for (int k = from; k <= to; k++) {
                sum += raw[k];
            }
            filtered[i] = Math.round(sum / (float) (to - from + 1));
            original.add(raw[i]);
            data.add(filtered[i]);
        }
        synchronized (this) {
            samples = filtered;
        }
        HashMap<String, Object> out = new HashMap<>();
        out.put("originalData", original);
        out.put("data", data);
        return out;
    }
}
