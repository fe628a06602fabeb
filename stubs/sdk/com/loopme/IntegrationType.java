package com.loopme;

/**
 * Stand-in for the LoopMe SDK's integration types, naming the mediation layer that loads an ad.
 */
public enum IntegrationType {
    FYBER
}
