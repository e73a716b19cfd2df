package com.fentazo.auctions.util;

/**
 * Build constants the build rules test: the build variant and the server environment.
 */
public final class Constants {

    private Constants() {
    }

    public static final class BuildInfo {
        /** The build variant; "demo" builds show demo content. */
        public static final String VARIANT = "release";

        private BuildInfo() {
        }
    }

    public static final class Enviroment {
        /** One of DEV, UAT, PROD, TRAINING. */
        public static final String ENVIRONMENT = "PROD";

        private Enviroment() {
        }
    }
}
