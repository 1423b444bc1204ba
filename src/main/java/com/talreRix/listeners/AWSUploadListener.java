/*
 * Its String parameters reach Kotlin as platform types, which the compiler checks in neither
 * direction.
 */
package com.talreRix.listeners;

/**
 * Outcome of AppManager.uploadFile: the URL the file can be read from, or a message to show. In Java
 * so that implementations may declare the message non-null while AppManager passes a server message
 * that Kotlin sees as nullable.
 */
public interface AWSUploadListener {
    void onUploaded(String url);

    void onError(String error);
}
