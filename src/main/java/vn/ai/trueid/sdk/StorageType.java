/*
 * Names two storage choices: internal and external.
 */
package vn.ai.trueid.sdk;

public enum StorageType {
    INTERNAL,
    EXTERNAL
}
