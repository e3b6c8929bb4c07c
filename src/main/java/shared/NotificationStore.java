package shared;

import com.miraria.mailapp.model.LoginInformation;

/**
 * The saved login, kept in the one preference store ({@link common.NotificationStore}).
 */
public class NotificationStore {

    public static LoginInformation load() {
        return common.NotificationStore.load();
    }

    public static void save(LoginInformation info) {
        common.NotificationStore.save(info);
    }
}
