/*
 * Redirects user-manager method calls, chosen by method name, to the method of the same name on
 * the MiniUserManager singleton. registerHooks fills the inherited hookMap with one MethodHook
 * subclass per name. Each hook logs the call in beforeInvoke and returns true. In afterInvoke it
 * calls the MiniUserManager method reflectively through MethodInvoker with the caller's argument
 * array. Query hooks hand the forwarded value to setResult, while setters such as setUserName or
 * wipeUser drop it. GetUserIconHook decodes a file descriptor into a Bitmap on API 22 and below,
 * and the two restriction setters first pass their arguments through VirtualUidFixer.
 */
package com.dralerio.droidplugin.hook.usermanager;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.special.MiniUserManager;

import com.dralerio.droidplugin.core.PluginConstants;
import com.dralerio.droidplugin.reflect.MethodInvoker;
import com.dralerio.droidplugin.manager.VirtualUidManager;
import com.dralerio.droidplugin.hook.BaseHookHandle;
import com.dralerio.helper.LogHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Forwards IUserManager calls to MiniUserManager.
 */
public class UserManagerHookHandle extends BaseHookHandle {

    /**
     * Only passes the context to the base constructor; registerHooks later reads the inherited
     * context field when it builds each hook.
     */
    public UserManagerHookHandle(Context context) {
        super(context);
    }

    /**
     * Each key is a method-name string and each value is a fresh hook instance built with this
     * handle's context. There are 34 distinct names here, each paired with its own hook class, so
     * adding a method means adding both a key and a hook class below.
     */
    @Override
    protected void registerHooks() {
        // createUser and getApplicationRestrictions are the only two entries whose hooks pass
        // explicit parameter types to MethodInvoker; every other hook forwards the raw args array
        // alone.
        hookMap.put("createUser", new CreateUserHook(context));
        hookMap.put("getApplicationRestrictions",
                new GetApplicationRestrictionsHook(context));
        hookMap.put("getUserInfo", new GetUserInfoHook(context));
        hookMap.put("getUserRestrictions",
                new GetUserRestrictionsHook(context));
        hookMap.put("hasUserRestriction",
                new HasUserRestrictionHook(context));
        hookMap.put("setUserRestrictions",
                new SetUserRestrictionsHook(context));
        // The profile entries forward the caller's arguments unchanged; nothing here translates
        // user or profile ids before they reach MiniUserManager.
        hookMap.put("getProfileParent", new GetProfileParentHook(context));
        hookMap.put("getCredentialOwnerProfile",
                new GetCredentialOwnerProfileHook(context));
        hookMap.put("createProfileForUser",
                new CreateProfileForUserHook(context));
        hookMap.put("setUserEnabled", new SetUserEnabledHook(context));
        hookMap.put("removeUser", new RemoveUserHook(context));
        hookMap.put("setUserName", new SetUserNameHook(context));
        hookMap.put("setUserIcon", new SetUserIconHook(context));
        hookMap.put("getUserIcon", new GetUserIconHook(context));
        hookMap.put("getUsers", new GetUsersHook(context));
        hookMap.put("getProfiles", new GetProfilesHook(context));
        hookMap.put("canAddMoreManagedProfiles",
                new CanAddMoreManagedProfilesHook(context));
        hookMap.put("getUserCreationTime", new GetUserCreationTimeHook(context));
        hookMap.put("isRestricted", new IsRestrictedHook(context));
        hookMap.put("getUserSerialNumber", new GetUserSerialNumberHook(context));
        hookMap.put("getUserHandle", new GetUserHandleHook(context));
        // setUserRestrictions and setSystemControlledUserRestriction are the only two entries
        // whose hooks run VirtualUidFixer.adjustArgs before forwarding, so any change to argument
        // rewriting for restrictions belongs there.
        hookMap.put("setSystemControlledUserRestriction",
                new SetSystemControlledUserRestrictionHook(context));
        hookMap.put("setApplicationRestrictions",
                new SetApplicationRestrictionsHook(context));
        hookMap.put("getApplicationRestrictionsForUser",
                new GetApplicationRestrictionsForUserHook(context));
        hookMap.put("removeRestrictions", new RemoveRestrictionsHook(context));
        hookMap.put("setDefaultGuestRestrictions",
                new SetDefaultGuestRestrictionsHook(context));
        hookMap.put("getDefaultGuestRestrictions",
                new GetDefaultGuestRestrictionsHook(context));
        hookMap.put("markGuestForDeletion",
                new MarkGuestForDeletionHook(context));
        hookMap.put("setRestrictionsChallenge",
                new SetRestrictionsChallengeHook(context));
        hookMap.put("checkRestrictionsChallenge",
                new CheckRestrictionsChallengeHook(context));
        hookMap.put("hasRestrictionsChallenge",
                new HasRestrictionsChallengeHook(context));
        hookMap.put("setGuestEnabled", new SetGuestEnabledHook(context));
        hookMap.put("isGuestEnabled", new IsGuestEnabledHook(context));
        // wipeUser is registered like the others, but its hook never calls setResult, so
        // MiniUserManager's return value for it is discarded.
        hookMap.put("wipeUser", new WipeUserHook(context));
    }

    // =========================================================================
    // Begin: Utils Methods
    // =========================================================================

    public static class VirtualUidFixer {

        /**
         * Entry point used by the two restriction-setter hooks; it delegates to fixVirtualUid and
         * hands back the same array reference it received, so callers that reassign args keep
         * working on their own array.
         */
        public static Object[] adjustArgs(Method method, Object[] args) {
            // Fix virtual UID.
            return fixVirtualUid(method, args);
        }

        /**
         * Rewrites the argument array in place rather than copying it, so the caller's array is
         * the one that changes. Any other method name, or a newer platform, leaves every element
         * as it was.
         */
        private static Object[] fixVirtualUid(Method method, Object[] args) {
            // LOLLIPOP_MR1 is API level 22, so the rewrite happens only on API 22 and below. The
            // name test uses equalsIgnoreCase, so it matches regardless of letter case, but only
            // these two exact names qualify.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1
                    && (method.getName().equalsIgnoreCase("setUserRestriction") || method
                            .getName().equalsIgnoreCase(
                                    "setSystemControlledUserRestriction"))) {
                // The virtual uid is looked up with a null first argument and the plugin package
                // name from PluginConstants, so every matching call receives the same uid for that
                // package.
                int virtualUid = VirtualUidManager.getInstance().getVirtualUid(null,
                        PluginConstants.PACKAGE_NAME);
                // Index 2 is replaced, so args must hold at least three elements or an
                // ArrayIndexOutOfBoundsException is thrown; the int is autoboxed. Example: with
                // args [a, b, 0] on API 22 and a looked-up uid of v, the array becomes [a, b, v].
                args[2] = virtualUid;
            }
            // Returns the same array object that was passed in, modified or not, so reassigning
            // args in the caller never loses data.
            return args;
        }
    }

    // =========================================================================
    // End: Utils Methods
    // =========================================================================

    private static class CreateUserHook extends MethodHook {

        public CreateUserHook(Context context) {
            super(context);
        }

        /**
         * Logs the intercepted method name under the tag "IUserManagerHookHandle", runs the base
         * beforeInvoke, discards its return value and returns true whenever the base call does not
         * throw; every hook below repeats this exact pattern.
         */
        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        /**
         * The base afterInvoke runs first. setResult is called after it, so the forwarded value is
         * the last result this hook sets.
         */
        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // Fixed parameter types (String, int) steer the reflective lookup to that signature on
            // MiniUserManager, so args is expected to hold two values matching those types, the
            // int as a boxed Integer.
            Class[] classes = { String.class, int.class };
            // The result parameter from the original call is ignored; whatever
            // MiniUserManager.createUser returns is what setResult receives.
            setResult(MethodInvoker.invoke(
                    MiniUserManager.getInstance(), "createUser", classes, args));
        }
    }

    /**
     * Forwards getApplicationRestrictions with an explicit single String parameter type and sets
     * the forwarded value as the result.
     */
    private static class GetApplicationRestrictionsHook extends MethodHook {

        public GetApplicationRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // Only one parameter type is declared, so args is expected to contain exactly one
            // String-compatible value for the lookup to line up.
            Class[] classes = { String.class };
            setResult(MethodInvoker.invoke(
                    MiniUserManager.getInstance(),
                    "getApplicationRestrictions", classes, args));
        }
    }

    /**
     * Forwards getUserInfo with the raw arguments and no declared parameter types, replacing the
     * result with MiniUserManager's answer.
     */
    private static class GetUserInfoHook extends MethodHook {

        public GetUserInfoHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // No class array is passed here, unlike CreateUserHook, so this overload of
            // MethodInvoker.invoke receives only the method name and the caller's args.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getUserInfo", args));
        }
    }

    /**
     * Forwards getUserRestrictions unchanged and sets its return value as the result.
     */
    private static class GetUserRestrictionsHook extends MethodHook {

        public GetUserRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The incoming result is ignored; the forwarded value replaces it.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getUserRestrictions", args));
        }
    }

    /**
     * Forwards hasUserRestriction unchanged and sets MiniUserManager's boolean answer as the
     * result.
     */
    private static class HasUserRestrictionHook extends MethodHook {

        public HasUserRestrictionHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // A primitive boolean from the reflective call arrives boxed, and that boxed value is
            // what setResult receives.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "hasUserRestriction", args));
        }
    }

    /**
     * Routes setUserRestrictions through VirtualUidFixer before forwarding; it never calls
     * setResult.
     */
    private static class SetUserRestrictionsHook extends MethodHook {

        public SetUserRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            // Same logging and unconditional true return as the other hooks; the uid rewrite is
            // done later, in afterInvoke, not here.
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // adjustArgs changes the array in place, so element 2 may already hold the virtual uid
            // when MiniUserManager is called. The rewrite happens only when the reflected method's
            // name matches one of the two names that fixVirtualUid tests for.
            args = VirtualUidFixer.adjustArgs(method, args);
            // The value returned by MiniUserManager is not passed to setResult, so this hook
            // leaves the result as it was.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setUserRestrictions", args);
        }
    }

    /**
     * Forwards getProfileParent with the caller's arguments and sets the forwarded value as the
     * result.
     */
    private static class GetProfileParentHook extends MethodHook {

        public GetProfileParentHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // Any exception thrown by the reflective call propagates out of afterInvoke through
            // the declared exception list, and setResult is then not reached.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getProfileParent", args));
        }
    }

    /**
     * Forwards getCredentialOwnerProfile unchanged and sets its answer as the result.
     */
    private static class GetCredentialOwnerProfileHook extends MethodHook {

        public GetCredentialOwnerProfileHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The forwarded return value is used as-is, with no translation of the id it carries.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getCredentialOwnerProfile", args));
        }
    }

    /**
     * Forwards createProfileForUser with the raw arguments and sets the created value as the
     * result.
     */
    private static class CreateProfileForUserHook extends MethodHook {

        public CreateProfileForUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // No parameter types are declared, so the args array alone has to fit the target
            // signature on MiniUserManager.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "createProfileForUser", args));
        }
    }

    /**
     * Forwards setUserEnabled and drops its return value; no setResult call is made.
     */
    private static class SetUserEnabledHook extends MethodHook {

        public SetUserEnabledHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The return value of the reflective call is ignored here.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setUserEnabled", args);
        }
    }

    /**
     * Forwards removeUser and, unlike most mutating hooks here, sets MiniUserManager's return
     * value as the result.
     */
    private static class RemoveUserHook extends MethodHook {

        public RemoveUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // Because setResult is used, the caller sees MiniUserManager's answer for the removal
            // rather than the original call's.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "removeUser", args));
        }
    }

    /**
     * Forwards setUserName and discards the forwarded return value.
     */
    private static class SetUserNameHook extends MethodHook {

        public SetUserNameHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // Arguments pass through untouched; no uid adjustment is applied to this setter.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setUserName", args);
        }
    }

    /**
     * Forwards setUserIcon with the caller's arguments and makes no setResult call.
     */
    private static class SetUserIconHook extends MethodHook {

        public SetUserIconHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The forwarded return value, if any, is dropped.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setUserIcon", args);
        }
    }

    /**
     * Forwards getUserIcon and, on API 22 and below, converts a returned file descriptor into a
     * decoded Bitmap before setting it as the result.
     */
    private static class GetUserIconHook extends MethodHook {

        public GetUserIconHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The result parameter is reassigned to the forwarded value, so the original call's
            // value is no longer used from this point on.
            result = MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getUserIcon", args);
            // On API 22 and below the icon comes back as a file descriptor; decode it to a Bitmap.
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                // The cast comes before the null test. On API 22 and below, a non-null value that
                // is not a ParcelFileDescriptor throws ClassCastException, while null skips
                // decoding and null is set.
                if ((ParcelFileDescriptor) result != null) {
                    // BitmapFactory.decodeFileDescriptor returns null when the data cannot be
                    // decoded, so callers can still receive null here. On API 23 and up the
                    // forwarded value is passed on unchanged. The descriptor is closed once read.
                    ParcelFileDescriptor fd = (ParcelFileDescriptor) result;
                    // Decoding reads from the raw FileDescriptor behind the ParcelFileDescriptor,
                    // and the decoded value replaces result before the descriptor is closed.
                    result = BitmapFactory
                            .decodeFileDescriptor(((ParcelFileDescriptor) result)
                                    .getFileDescriptor());
                    // A failure to close is only printed, and the already decoded bitmap in result
                    // is still set below.
                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // On API 23 and up this is MiniUserManager's value exactly as returned; on API 22 and
            // below it is the decoded bitmap or null.
            setResult(result);
        }
    }

    /**
     * Forwards getUsers with the caller's arguments and sets the returned collection as the
     * result.
     */
    private static class GetUsersHook extends MethodHook {

        public GetUsersHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The list comes straight from MiniUserManager, with no filtering in this hook.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getUsers", args));
        }
    }

    /**
     * Forwards getProfiles unchanged and sets its answer as the result.
     */
    private static class GetProfilesHook extends MethodHook {

        public GetProfilesHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The forwarded value replaces whatever the original call produced.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getProfiles", args));
        }
    }

    /**
     * Forwards canAddMoreManagedProfiles and sets MiniUserManager's answer as the result.
     */
    private static class CanAddMoreManagedProfilesHook extends MethodHook {

        public CanAddMoreManagedProfilesHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The boolean comes back boxed from the reflective call and is passed on as-is.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "canAddMoreManagedProfiles", args));
        }
    }

    /**
     * Forwards isRestricted unchanged and sets its answer as the result.
     */
    private static class IsRestrictedHook extends MethodHook {

        public IsRestrictedHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // This method takes no user-specific rewrite; the args array is forwarded exactly as
            // received.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "isRestricted", args));
        }
    }

    /**
     * Forwards getUserCreationTime and sets the returned time value as the result.
     */
    private static class GetUserCreationTimeHook extends MethodHook {

        public GetUserCreationTimeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // A primitive long from the reflective call arrives boxed and is handed to setResult
            // unchanged.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getUserCreationTime", args));
        }
    }

    /**
     * Forwards getUserSerialNumber and sets the forwarded number as the result.
     */
    private static class GetUserSerialNumberHook extends MethodHook {

        public GetUserSerialNumberHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // No mapping between serial numbers and ids happens here; MiniUserManager's value is
            // used directly.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getUserSerialNumber", args));
        }
    }

    /**
     * Forwards getUserHandle and sets the forwarded value as the result.
     */
    private static class GetUserHandleHook extends MethodHook {

        public GetUserHandleHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The forwarded value replaces the original call's result.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getUserHandle", args));
        }
    }

    /**
     * Routes setSystemControlledUserRestriction through VirtualUidFixer before forwarding; it
     * makes no setResult call.
     */
    private static class SetSystemControlledUserRestrictionHook extends MethodHook {

        public SetSystemControlledUserRestrictionHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // This name matches one of the two that fixVirtualUid tests for, so on API 22 and
            // below element 2 of args is replaced with the virtual uid before forwarding.
            args = VirtualUidFixer.adjustArgs(method, args);
            // The forwarded call's return value is discarded.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setSystemControlledUserRestriction", args);
        }
    }

    /**
     * Forwards setApplicationRestrictions unchanged and never calls setResult.
     */
    private static class SetApplicationRestrictionsHook extends MethodHook {

        public SetApplicationRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // Unlike the restriction setters above, this call skips VirtualUidFixer, so its
            // arguments are never rewritten.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setApplicationRestrictions", args);
        }
    }

    /**
     * Forwards getApplicationRestrictionsForUser with the raw arguments and no declared types, and
     * sets its answer as the result.
     */
    private static class GetApplicationRestrictionsForUserHook extends
            MethodHook {

        public GetApplicationRestrictionsForUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // This differs from GetApplicationRestrictionsHook, which pins a single String
            // parameter type; here the lookup relies on args alone.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getApplicationRestrictionsForUser", args));
        }
    }

    /**
     * Forwards removeRestrictions and discards any return value.
     */
    private static class RemoveRestrictionsHook extends MethodHook {

        public RemoveRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // No setResult call is made here.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "removeRestrictions", args);
        }
    }

    /**
     * Forwards setDefaultGuestRestrictions unchanged and makes no setResult call.
     */
    private static class SetDefaultGuestRestrictionsHook extends MethodHook {

        public SetDefaultGuestRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The forwarded return value is ignored.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setDefaultGuestRestrictions", args);
        }
    }

    /**
     * Forwards getDefaultGuestRestrictions and sets the returned restrictions as the result.
     */
    private static class GetDefaultGuestRestrictionsHook extends MethodHook {

        public GetDefaultGuestRestrictionsHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The value from MiniUserManager replaces the original result.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "getDefaultGuestRestrictions", args));
        }
    }

    /**
     * Forwards markGuestForDeletion and sets MiniUserManager's return value as the result.
     */
    private static class MarkGuestForDeletionHook extends MethodHook {

        public MarkGuestForDeletionHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // As with removeUser, the caller receives MiniUserManager's answer for this mutating
            // call.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "markGuestForDeletion", args));
        }
    }

    /**
     * Forwards setRestrictionsChallenge and sets its return value as the result.
     */
    private static class SetRestrictionsChallengeHook extends MethodHook {

        public SetRestrictionsChallengeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // Arguments pass through unchanged, and the forwarded value becomes the result.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setRestrictionsChallenge", args));
        }
    }

    /**
     * Forwards checkRestrictionsChallenge and sets the forwarded value as the result.
     */
    private static class CheckRestrictionsChallengeHook extends MethodHook {

        public CheckRestrictionsChallengeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The forwarded answer replaces the original call's result.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "checkRestrictionsChallenge", args));
        }
    }

    /**
     * Forwards hasRestrictionsChallenge and sets its boolean answer as the result.
     */
    private static class HasRestrictionsChallengeHook extends MethodHook {

        public HasRestrictionsChallengeHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The value arrives boxed from the reflective call and is passed on unchanged.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "hasRestrictionsChallenge", args));
        }
    }

    /**
     * Forwards setGuestEnabled and discards the return value.
     */
    private static class SetGuestEnabledHook extends MethodHook {

        public SetGuestEnabledHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // No setResult call is made, so the result is left as it was.
            MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "setGuestEnabled", args);
        }
    }

    /**
     * Forwards isGuestEnabled and sets the forwarded answer as the result.
     */
    private static class IsGuestEnabledHook extends MethodHook {

        public IsGuestEnabledHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The boxed boolean from MiniUserManager becomes the result.
            setResult(MethodInvoker.invoke(MiniUserManager.getInstance(),
                    "isGuestEnabled", args));
        }
    }

    /**
     * Forwards wipeUser with the caller's arguments and never calls setResult.
     */
    private static class WipeUserHook extends MethodHook {

        public WipeUserHook(Context context) {
            super(context);
        }

        @Override
        protected boolean beforeInvoke(Object receiver, Method method,
                Object[] args) throws ClassNotFoundException,
                IllegalAccessException, NoSuchMethodException,
                InvocationTargetException {
            // The log tag is the fixed string "IUserManagerHookHandle" in every hook, not this
            // class's name, so log filters must use that string.
            LogHelper.i("IUserManagerHookHandle",
                    "method:" + method.getName());
            super.beforeInvoke(receiver, method, args);
            return true;
        }

        @Override
        protected void afterInvoke(Object receiver, Method method,
                Object[] args, Object result) throws ClassNotFoundException,
                IllegalAccessException, InstantiationException,
                NoSuchMethodException, InvocationTargetException {
            super.afterInvoke(receiver, method, args, result);
            // The return value of the reflective wipe call is dropped.
            MethodInvoker.invoke(MiniUserManager.getInstance(), "wipeUser",
                    args);
        }
    }
}
