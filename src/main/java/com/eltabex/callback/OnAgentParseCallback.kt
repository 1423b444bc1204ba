/*
 * done may receive null, so implementations must check before reading the agents.
 */
package com.eltabex.callback

import com.eltabex.model.GetAgentsResponse

/**
 * Receives the agent list once ParseAgents has finished with it.
 */
interface OnAgentParseCallback {
    fun done(getAgentsResponse: GetAgentsResponse?)
}
