package android.os.special;

import android.content.pm.UserInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user manager a plugin process sees in place of the system's IUserManager: there is one user,
 * the one this app runs as, and the restrictions set in this process. The user-manager hooks call
 * its methods by the IUserManager method names (older platforms' forms where they differ).
 */
public class MiniUserManager {

    private static MiniUserManager instance;

    private final UserInfo owner;
    private final Bundle userRestrictions = new Bundle();
    private final Map<String, Bundle> applicationRestrictions = new HashMap<String, Bundle>();
    private Bundle defaultGuestRestrictions = new Bundle();
    private boolean guestEnabled;
    private String restrictionsChallenge;

    private MiniUserManager() {
        Resources system = Resources.getSystem();
        owner = new UserInfo(UserHandle.myUserId(), system.getString(
                system.getIdentifier("owner_name", "string", "android")),
                UserInfo.FLAG_PRIMARY | UserInfo.FLAG_ADMIN);
        owner.serialNumber = owner.id;
    }

    public static synchronized MiniUserManager getInstance() {
        if (instance == null) {
            instance = new MiniUserManager();
        }
        return instance;
    }

    public UserInfo createUser(String name, int flags) {
        return null;
    }

    public UserInfo createProfileForUser(String name, int flags, int userHandle) {
        return null;
    }

    public boolean removeUser(int userHandle) {
        return false;
    }

    public void wipeUser(int userHandle) {
    }

    public void setUserEnabled(int userHandle) {
    }

    public synchronized void setUserName(int userHandle, String name) {
        owner.name = name;
    }

    public void setUserIcon(int userHandle, Bitmap icon) {
    }

    public ParcelFileDescriptor getUserIcon(int userHandle) {
        return null;
    }

    public synchronized UserInfo getUserInfo(int userHandle) {
        return userHandle == owner.id ? new UserInfo(owner) : null;
    }

    public List<UserInfo> getUsers(boolean excludeDying) {
        return getProfiles(owner.id, false);
    }

    public List<UserInfo> getUsers(boolean excludePartial, boolean excludeDying,
            boolean excludePreCreated) {
        return getProfiles(owner.id, false);
    }

    public synchronized List<UserInfo> getProfiles(int userHandle, boolean enabledOnly) {
        List<UserInfo> users = new ArrayList<UserInfo>();
        users.add(new UserInfo(owner));
        return users;
    }

    public UserInfo getProfileParent(int userHandle) {
        return null;
    }

    public int getCredentialOwnerProfile(int userHandle) {
        return owner.id;
    }

    public boolean canAddMoreManagedProfiles(int userHandle, boolean allowedToRemoveOne) {
        return false;
    }

    public long getUserCreationTime(int userHandle) {
        return userHandle == owner.id ? owner.creationTime : 0;
    }

    public boolean isRestricted() {
        return false;
    }

    public boolean isRestricted(int userHandle) {
        return false;
    }

    public int getUserSerialNumber(int userHandle) {
        return userHandle == owner.id ? owner.serialNumber : -1;
    }

    public int getUserHandle(int userSerialNumber) {
        return userSerialNumber == owner.serialNumber ? owner.id : -1;
    }

    public synchronized Bundle getUserRestrictions(int userHandle) {
        return new Bundle(userRestrictions);
    }

    public synchronized boolean hasUserRestriction(String restrictionKey, int userHandle) {
        return userRestrictions.getBoolean(restrictionKey);
    }

    public synchronized void setUserRestrictions(Bundle restrictions, int userHandle) {
        userRestrictions.clear();
        userRestrictions.putAll(restrictions);
    }

    public synchronized void setSystemControlledUserRestriction(String key, boolean value,
            int userId) {
        userRestrictions.putBoolean(key, value);
    }

    public synchronized void removeRestrictions() {
        userRestrictions.clear();
        applicationRestrictions.clear();
        restrictionsChallenge = null;
    }

    public synchronized void setApplicationRestrictions(String packageName, Bundle restrictions,
            int userHandle) {
        applicationRestrictions.put(packageName, new Bundle(restrictions));
    }

    public Bundle getApplicationRestrictions(String packageName) {
        return getApplicationRestrictionsForUser(packageName, owner.id);
    }

    public synchronized Bundle getApplicationRestrictionsForUser(String packageName,
            int userHandle) {
        Bundle restrictions = applicationRestrictions.get(packageName);
        return restrictions != null ? new Bundle(restrictions) : new Bundle();
    }

    public synchronized void setDefaultGuestRestrictions(Bundle restrictions) {
        defaultGuestRestrictions = new Bundle(restrictions);
    }

    public synchronized Bundle getDefaultGuestRestrictions() {
        return new Bundle(defaultGuestRestrictions);
    }

    public boolean markGuestForDeletion(int userHandle) {
        return false;
    }

    public synchronized void setGuestEnabled(boolean enable) {
        guestEnabled = enable;
    }

    public synchronized boolean isGuestEnabled() {
        return guestEnabled;
    }

    public synchronized boolean setRestrictionsChallenge(String newPin) {
        restrictionsChallenge = newPin;
        return true;
    }

    // UserManager's PIN_VERIFICATION_SUCCESS (-1), _FAILED_NOT_SET (-2), _FAILED_INCORRECT (-3)
    public synchronized int checkRestrictionsChallenge(String pin) {
        if (restrictionsChallenge == null) {
            return -2;
        }
        return restrictionsChallenge.equals(pin) ? -1 : -3;
    }

    public synchronized boolean hasRestrictionsChallenge() {
        return restrictionsChallenge != null;
    }
}
