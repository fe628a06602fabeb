// Stand-in for the Facebook SDK's ShareOpenGraphAction: an Open Graph action type and its properties.
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

public final class ShareOpenGraphAction {

    private final String actionType;
    private final Map<String, Object> values;

    private ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        values = new HashMap<String, Object>(builder.values);
    }

    public String getActionType() {
        return actionType;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public static class Builder {
        private String actionType;
        private final Map<String, Object> values = new HashMap<String, Object>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject value) {
            values.put(key, value);
            return this;
        }

        public Builder putBoolean(String key, boolean value) {
            values.put(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
