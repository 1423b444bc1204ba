/*
 * Maps the login reply's numeric agent_type to a role. Compare server codes with getOrdinal(),
 * since AGENT's ordinal() is 0 while its code is 1.
 */
package com.eltabex.datastructure;

/**
 * Agent roles of the logged-in user, as the login response's agent_type codes them.
 */
public enum AgentType {
    AGENT(1), ADMIN(2);

    private final int code;

    AgentType(int code) {
        this.code = code;
    }

    /**
     * The code sent and received for this value, unlike ordinal(), which is the declaration
     * position.
     */
    public int getOrdinal() {
        return code;
    }
}
