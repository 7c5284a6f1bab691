/*
 * Gson binds the deployment settings JSON to a nested object, and the home banner is reached as
 * getConfiguration().getBanner(); either level is null when its key is missing.
 */
package vn.alleren.ioffice.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the app deployment's settings.
 */
public class ResponseConfig {
    @SerializedName("configuration")
    @Expose
    private Configuration configuration;

    public Configuration getConfiguration() {
        return configuration;
    }

    public static class Configuration {
        @SerializedName("banner")
        @Expose
        private Banner banner;

        public Banner getBanner() {
            return banner;
        }
    }
}
