/*
 * Process-wide holder of the current session token, created lazily through the Holder class.
 * newSession either stores a valid token or clears it. For a valid token it also persists the
 * token as JSON in preferences, sets the analytics user id and posts true on an Otto bus. For an
 * invalid one it posts false. Objects added with register receive those Boolean events. invalidate
 * clears both the in-memory token and the stored copy.
 */
package com.pridatra.wineratings.service.user;

import com.pridatra.wineratings.MainApplication;
import com.pridatra.wineratings.service.Analytics;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class SessionService {

    private SessionToken token = null;
    /**
     * ThreadEnforcer.MAIN makes Otto reject register, unregister and post calls made off the main
     * thread.
     */
    private Bus bus = new Bus(ThreadEnforcer.MAIN);

    Boolean dialogOpen = false;

    private SessionService() {

    }

    public SessionToken getToken() {
        return token;
    }

    public void register(Object object) {
        bus.register(object);
    }

    public void unregister(Object object) {
        bus.unregister(object);
    }

    public void newSession(SessionToken token) {
        if(token.isValid()) {
            this.token = token;
            bus.post(true);

            MainApplication.saveToPreferences(
                    "session_token_test",
                    MainApplication.getMoshi().adapter(SessionToken.class).toJson(token)
            );

            Analytics.setUserId(token.getUserId());
        } else {
            this.token = null;
            bus.post(false);
        }
    }

    public void invalidate() {
        this.token = null;
        MainApplication.removeFromPreferences("session_token_test");
    }

    public boolean isValid() {
        return token != null && token.isValid();
    }

    public final Boolean dialogOpen() {
        return dialogOpen;
    }

    public void setDialogOpen(Boolean dialogOpen) {
        this.dialogOpen = dialogOpen;
    }


    public static SessionService getInstance() {
        return Holder.sessionService;
    }

    private static class Holder {
        private static final SessionService sessionService = new SessionService();
    }
}
