package com.fyber.mediation.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the Fyber SDK's annotation describing a mediation adapter.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface AdapterDefinition {
    String name();

    String version();

    int apiVersion();

    String[] sdkFeatures();
}
