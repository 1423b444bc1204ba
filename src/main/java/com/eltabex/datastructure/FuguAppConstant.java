/*
 * Gathers the SDK's constants in one interface, so an implementing class reaches both the
 * inherited Constants and the DocumentType enum without qualifying them.
 */
package com.eltabex.datastructure;

import com.eltabex.utils.Constants;

/**
 * The chat SDK's constants: the shared keys and folders of Constants plus the document types of
 * attachments.
 */
public interface FuguAppConstant extends Constants {

    /**
     * Attachment kinds; a document_type from the server is matched against toString() ignoring
     * case.
     */
    enum DocumentType {
        AUDIO
    }
}
