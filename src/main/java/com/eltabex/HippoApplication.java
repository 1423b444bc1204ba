package com.eltabex;

import android.app.Activity;
import android.app.Application;

import com.eltabex.database.CommonData;
import com.eltabex.model.GetAgentsResponse;
import com.eltabex.model.LoginResponse.UserData;
import com.eltabex.utils.ConfigMode;

import io.paperdb.Paper;

/**
 * The chat SDK's Application: the host app's Application extends it. It opens the SDK's store and
 * hands out the logged-in agent and the agent list.
 */
public class HippoApplication extends Application {

    private static HippoApplication instance;
    private UserData userData;
    private GetAgentsResponse agentsResponse;

    public static HippoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Paper.init(this);
    }

    /**
     * Points the chat's servers at the given environment; the login request goes there.
     */
    public void initializeServerURL(ConfigMode mode) {
        Config.setMode(mode);
    }

    /**
     * The logged-in agent, read from the store on first use; null while nobody is logged in.
     */
    public UserData getUserData() {
        if (userData == null) {
            userData = Paper.book(CommonData.name).read("user_data");
        }
        return userData;
    }

    public void saveUserData(UserData userData) {
        this.userData = userData;
        Paper.book(CommonData.name).write("user_data", userData);
    }

    /**
     * Forgets the logged-in agent, in memory and in the store.
     */
    public void clearUserData() {
        userData = null;
        Paper.book(CommonData.name).delete("user_data");
    }

    public GetAgentsResponse getAgentsResponse() {
        return agentsResponse;
    }

    public void setAgentsResponse(GetAgentsResponse agentsResponse) {
        this.agentsResponse = agentsResponse;
    }

    /**
     * Ends the session of an agent whose login the server no longer accepts.
     */
    public void logout(Activity activity) {
        clearUserData();
        agentsResponse = null;
    }

    /**
     * Deletes everything the chat SDK stored.
     */
    public void clearData() {
        userData = null;
        agentsResponse = null;
        Paper.book(CommonData.name).destroy();
    }
}
