package com.eltabex.model.assigne_tag

/**
 * Reply of putting a label on, or taking it off, a channel.
 */
class AssignTagResponse
