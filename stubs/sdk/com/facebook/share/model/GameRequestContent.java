// Stand-in for the Facebook SDK's GameRequestContent: the values of a game request.
package com.facebook.share.model;

public final class GameRequestContent {

    /**
     * Only APP_USERS exists here; the SDK's Filters also has APP_NON_USERS.
     */
    public enum Filters {
        APP_USERS
    }

    /**
     * Only ASKFOR exists here; the SDK's ActionType also has SEND and TURN.
     */
    public enum ActionType {
        ASKFOR
    }

    private final String message;
    private final String title;
    private final Filters filters;
    private final ActionType actionType;
    private final String objectId;

    private GameRequestContent(Builder builder) {
        message = builder.message;
        title = builder.title;
        filters = builder.filters;
        actionType = builder.actionType;
        objectId = builder.objectId;
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public Filters getFilters() {
        return filters;
    }

    public ActionType getActionType() {
        return actionType;
    }

    public String getObjectId() {
        return objectId;
    }

    public static class Builder {
        private String message;
        private String title;
        private Filters filters;
        private ActionType actionType;
        private String objectId;

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setFilters(Filters filters) {
            this.filters = filters;
            return this;
        }

        public Builder setActionType(ActionType actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder setObjectId(String objectId) {
            this.objectId = objectId;
            return this;
        }

        public GameRequestContent build() {
            return new GameRequestContent(this);
        }
    }
}
