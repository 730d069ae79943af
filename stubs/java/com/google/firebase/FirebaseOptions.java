// Plain stand-in for Firebase's FirebaseOptions (no registry serves Firebase at a version with
// these classes): keeps the settings it is given.
package com.google.firebase;

public final class FirebaseOptions {

    /**
     * Only stored: this stub has no getters, unlike Firebase's getApplicationId, getApiKey and the
     * rest.
     */
    private final String applicationId;
    private final String apiKey;
    private final String databaseUrl;
    private final String gcmSenderId;
    private final String storageBucket;

    private FirebaseOptions(String applicationId, String apiKey, String databaseUrl, String gcmSenderId,
            String storageBucket) {
        this.applicationId = applicationId;
        this.apiKey = apiKey;
        this.databaseUrl = databaseUrl;
        this.gcmSenderId = gcmSenderId;
        this.storageBucket = storageBucket;
    }

    public static final class Builder {

        private String applicationId;
        private String apiKey;
        private String databaseUrl;
        private String gcmSenderId;
        private String storageBucket;

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setDatabaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder setGcmSenderId(String gcmSenderId) {
            this.gcmSenderId = gcmSenderId;
            return this;
        }

        public Builder setStorageBucket(String storageBucket) {
            this.storageBucket = storageBucket;
            return this;
        }

        public FirebaseOptions build() {
            // Builds without checks, where Firebase's build throws IllegalStateException when the
            // application id is unset or blank.
            return new FirebaseOptions(applicationId, apiKey, databaseUrl, gcmSenderId, storageBucket);
        }
    }
}
