package com.britevik.fmd.event;

import com.britevik.fmd.model.UserModel;

public class UserEvent {
    public static class loginEvent {
    }

    public static class registerEvent {
    }

    /** One message was read. */
    public static class messageEvent {
    }

    /** All messages were read. */
    public static class allMessageEvent {
    }

    public static class updateUserInfoEvent {
        public UserModel userModel;

        public updateUserInfoEvent(UserModel userModel) {
            this.userModel = userModel;
        }
    }
}
