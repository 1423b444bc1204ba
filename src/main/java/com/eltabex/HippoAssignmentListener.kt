package com.eltabex

/**
 * The host app's listener for conversations assigned to the agent.
 */
interface HippoAssignmentListener
