package com.bridetra.platform.single.item;

/**
 * Data for the carrier's CP store set-up, which SdkManager2.initCpWoStore only logs.
 */
public class DKCpWoStoreData {
}
