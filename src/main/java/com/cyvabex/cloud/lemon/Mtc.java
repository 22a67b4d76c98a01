package com.cyvabex.cloud.lemon;

/**
 * Module class of the engine bindings. Callers reach the shared return codes through it, e.g.
 * Mtc.ZOK.
 */
public class Mtc implements MtcConstants {
}
