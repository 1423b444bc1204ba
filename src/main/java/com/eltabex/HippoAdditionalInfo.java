package com.eltabex;

/**
 * Optional features the host app turns on in the chat SDK.
 */
public class HippoAdditionalInfo {

    private boolean showBusinessPlan;

    public boolean isShowBusinessPlan() {
        return showBusinessPlan;
    }

    public static class Builder {

        private final HippoAdditionalInfo info = new HippoAdditionalInfo();

        /**
         * Whether the agent is shown the business's plan and billing.
         */
        public Builder showBusinessPlan(boolean showBusinessPlan) {
            info.showBusinessPlan = showBusinessPlan;
            return this;
        }

        public HippoAdditionalInfo build() {
            return info;
        }
    }
}
