package com.tornerel.tax.ad.config;

public class AdConfig {
    public String sourceId;
    public String adUnitId;
    public ConfigInfo configInfo;

    public static class ConfigInfo {
        public Exposure exposure;

        public static class Exposure {
            public int time;
            public int percent;
            public int limit;
        }
    }
}
