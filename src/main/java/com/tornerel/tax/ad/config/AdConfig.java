/*
 * Plain public holder for one ad: the source and ad unit it belongs to, its creative's video and
 * end-card URLs with skip timings, and its exposure settings. No field is checked or bounded here.
 */
package com.tornerel.tax.ad.config;

public class AdConfig {
    public String sourceId;
    public String adUnitId;
    public ConfigInfo configInfo;
    public Creative creative;

    public static class Creative {
        public String videoUrl;
        public String endCardUrl;
        public VideoSettings videoSettings;

        public static class VideoSettings {
            public long skipMillis;
            public long rewardedSkipMillis;
            public boolean reportSpendTime;
        }
    }

    public static class ConfigInfo {
        public Exposure exposure;

        /**
         * time, percent and limit are plain ints with no range enforced, so any value given is
         * kept as it is.
         */
        public static class Exposure {
            public int time;
            public int percent;
            public int limit;
        }
    }
}
