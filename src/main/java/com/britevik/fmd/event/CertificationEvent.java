/*
 * reloadEvent carries a freshly loaded AuthenModel of certification states to whatever code
 * receives it.
 */
package com.britevik.fmd.event;

import com.britevik.fmd.model.AuthenModel;

public class CertificationEvent {
    public static class reloadEvent {
        public AuthenModel authenModel;

        public reloadEvent(AuthenModel authenModel) {
            this.authenModel = authenModel;
        }
    }
}
