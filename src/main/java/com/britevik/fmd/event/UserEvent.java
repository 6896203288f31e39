/*
 * Empty marker classes name user happenings such as a login or a read message; only
 * updateUserInfoEvent carries data, the new UserModel.
 */
package com.britevik.fmd.event;

import com.britevik.fmd.model.UserModel;

public class UserEvent {
    public static class loginEvent {
    }

    public static class registerEvent {
    }

    public static class messageEvent {
    }

    public static class allMessageEvent {
    }

    public static class updateUserInfoEvent {
        public UserModel userModel;

        public updateUserInfoEvent(UserModel userModel) {
            this.userModel = userModel;
        }
    }
}
